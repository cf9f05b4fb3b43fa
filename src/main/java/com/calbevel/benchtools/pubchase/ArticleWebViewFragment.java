/*
 * Shows an article page in a WebView and turns PDF downloads from it into a launch of the local
 * reader. onActivityCreated reads the URL and article id from the arguments. When a URL is
 * present, it installs a WebViewClient and a DownloadListener. The client keeps navigation inside
 * the view, shows a progress dialog while loading and toggles back mode, and the listener opens a
 * stored PDF or fetches it first. mBackMode, set through setBackMode, decides which menu
 * onCreateOptionsMenu inflates, and onOptionsItemSelected maps its items to goBack and reload.
 */
package com.calbevel.benchtools.pubchase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;

public class ArticleWebViewFragment   extends ContentFragment {
    public static final String URL="article_url";
    public static final String ARTICLE_ID = "article_id";

    @InjectView(R.id.article_webview)
    WebView mWebView;


    /**
     * Created by the first onLoadResource and nulled in onPageFinished, so a page load gets one
     * dialog rather than one per resource.
     */
    ProgressDialog mProgressDialog;

    String url,articleId;
    private boolean mBackMode;


    // Def PDF download
    DownloadPDF downloadPDF;
    ProgressDialog dialog;
    String fileName;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final View view = layoutInflater.inflate(R.layout.article_webview, viewGroup, false);
        ButterKnife.inject(this, view);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle!=null){
            loadURLFromBundle(bundle);
        }

    }

    private void loadURLFromBundle(Bundle bundle){
        // Missing keys default to empty, and an empty URL leaves the WebView blank with no client
        // or listener installed.
        url = bundle.getString(URL, "");
        articleId = bundle.getString(ARTICLE_ID, "");
        if (!url.isEmpty()){
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setJavaScriptEnabled(false);
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in this same view and returning true keeps navigation
                    // inside it, which builds the history that canGoBack checks.
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onLoadResource(WebView view, String url) {
                    if (mProgressDialog == null){
                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.setMessage("Loading! Please, wait...");
                        mProgressDialog.show();
                    }

                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;

                    }

                    // After each page finishes, the menu switches to the back variant when there
                    // is history and to the reload variant otherwise.
                    if (view.canGoBack()){
                        setBackMode(true);
                    } else {
                        setBackMode(false);
                    }

                }
            });
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String urls, String userAgent,
                                            String contentDisposition, String mimeType,
                                            long contentLength) {
                    // Downloads of any other MIME type are ignored.
                    if(mimeType.equals("application/pdf")){
                        fileName = articleId + ".pdf";
                        // A file already stored for this article opens at once. Otherwise it
                        // downloads as the article id plus ".pdf", and the reader opens when the
                        // download ends.
                        if (Functions.checkFile(articleId)){
                            /* Run class for open the PDF file */
                            Intent intent = new Intent(getActivity(), PDFReaderAct.class);
                            intent.putExtra(ARTICLE_ID, articleId);
                            intent.putExtra("save_status", Functions.checkFile(articleId));
                            startActivity(intent);
                        }	else{
                            String url_download = ClientFactory.host("http://pubchase.example/source?tid=1&aid=" + articleId);
                            downloadPDF = new DownloadPDF(fileName, url_download){
                                @Override
                                protected void onPreExecute(){
                                    dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
                                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    dialog.setTitle("Please wait");
                                    dialog.setMessage("Download file...");
                                    dialog.show();
                                }

                                @Override
                                protected void onProgressUpdate(Integer... values){
                                    dialog.setProgress(values[0]);
                                }

                                @Override
                                protected void onPostExecute(Integer status){
                                    /* dismiss dialog if download finished */
                                    dialog.dismiss();
                                    // The dialog is dismissed first, and a fragment no longer
                                    // attached to an activity then skips starting the reader.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    /* Run class for open the PDF file */
                                    Intent intent = new Intent(getActivity(), PDFReaderAct.class);
                                    intent.putExtra(ARTICLE_ID, articleId);
                                    // Checked again here, so save_status reflects whether the file
                                    // exists after the download.
                                    intent.putExtra("save_status", Functions.checkFile(articleId));
                                    startActivity(intent);
                                }
                            };
                            downloadPDF.execute();
                        }
                    }
                }});

            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mBackMode){
            inflater.inflate(R.menu.pb_webview_menu, menu);
        } else {
            inflater.inflate(R.menu.pb_webview_menu_reload, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Back and reload count as handled, and other items return the superclass result.
        boolean ret = true;

        switch ( item.getItemId() )
        {

            case R.id.back:
                mWebView.goBack();
                break;
            case R.id.reload:
                mWebView.reload();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Invalidating the menu makes the activity call onCreateOptionsMenu again, which reads
     * mBackMode. With no activity attached, only the flag changes.
     */
    private void setBackMode(boolean isBackMode){
        mBackMode = isBackMode;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
}
