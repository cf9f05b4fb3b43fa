/*
 * Shows one essay: its title, date, author, linked paper title, author image and an HTML abstract
 * in a WebView. onCreateView binds the views, configures the WebView and applies sizes based on
 * the stored title size. onActivityCreated then fills the views from the static essay field, which
 * must be set before the fragment is shown. If it is null, the views keep their layout content.
 */
package com.calbevel.benchtools.pubchase;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.pubchase.api.Essay;

public class EssaysAbstractFragment extends ContentFragment {

    @InjectView(R.id.title_field)
    TextView mTitleField;
    @InjectView(R.id.abstract_webView)
    WebView mAbstractWebView;
    @InjectView(R.id.date_field)
    TextView mDateField;
    @InjectView(R.id.fullname_field)
    TextView mFullNameField;
    @InjectView(R.id.pdf_field)
    TextView mPdfField;
    @InjectView(R.id.profile_view)
    ImageView mProfileView;
    SharedPreferences mPreferences;
    /**
     * Static, so every instance shares it and the last assignment wins.
     */
    public static Essay essay;
    /**
     * Prepended to the abstract so the viewport meta tag applies: page width follows the device
     * width and user zoom is off.
     */
    private String head = "<head>\n" +
            "<meta name=\"viewport\" content=\"width=device-width, target-densityDpi=device-dpi, " +
            "user-scalable=no\">" +
            "</head>";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pg_essays_abstract_fragment, container, false);
        // Binding must come before any field access, and the preferences must be read before
        // setTextChangeFont uses them.
        ButterKnife.inject(this, view);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mAbstractWebView.getSettings().setJavaScriptEnabled(true);
        mAbstractWebView.setInitialScale(1);
        mAbstractWebView.getSettings().setUseWideViewPort(true);
        mAbstractWebView.setWebChromeClient(new WebChromeClient() {});
        mAbstractWebView.getSettings().setDefaultFontSize(35);
        mAbstractWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        setTextChangeFont();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (essay != null) {
            mTitleField.setText(essay.title);

            // If there is no date, the field keeps whatever the layout gave it.
            if (essay.date != null) {
                mDateField.setText(essay.date);
            }
            mFullNameField.setText("By " + essay.fullName);
            Picasso.with(getActivity()).load(essay.profileImg).into(mProfileView);
            mPdfField.setText(getString(R.string.essay_on_paper) + essay.articleTitle);
            // With a null base URL, relative links in the abstract have no page to resolve
            // against.
            mAbstractWebView.loadDataWithBaseURL(null, head + essay.abstractText, "text/html", "UTF-8", null);
        }
    }

    private void setTextChangeFont(){


        mTitleField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18));
        mDateField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18)-2);
        mFullNameField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18)-2);
        mPdfField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18)-4);

    }
}
