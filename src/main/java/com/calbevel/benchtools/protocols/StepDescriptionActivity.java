package com.calbevel.benchtools.protocols;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.calbevel.benchtools.R;

public class StepDescriptionActivity extends Activity {

    public static ProtocolExtendedRecord step=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_description_fragment);
        WebView mWebView=(WebView)findViewById(R.id.webContainer);
        mWebView.loadDataWithBaseURL(null,ProtocolsViewerAdapter.head + step.getDescription() + ProtocolsViewerAdapter.footer,  "text/html", "utf-8", null);
    }

}
