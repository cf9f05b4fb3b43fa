/*
 * Shows one step's HTML description in a WebView, wrapped in the head and footer shared with
 * ProtocolsViewerAdapter.
 */
package com.calbevel.benchtools.protocols;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.calbevel.benchtools.R;

public class StepDescriptionActivity extends Activity {

    public static ProtocolExtendedRecord step=null;
    /** Intent extra with the step's description, which a recreated activity still has. */
    public static final String DESCRIPTION = "description";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.step_description_fragment);
        WebView mWebView=(WebView)findViewById(R.id.webContainer);
        // The page is built only from the DESCRIPTION extra, so it does not depend on the static
        // step field.
        mWebView.loadDataWithBaseURL(null,ProtocolsViewerAdapter.head + getIntent().getStringExtra(DESCRIPTION) + ProtocolsViewerAdapter.footer,  "text/html", "utf-8", null);
    }

}
