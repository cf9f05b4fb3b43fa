/*
 * Shows one article, taken from the static article field, as a detail screen and wires up its
 * buttons. onCreateView binds the views and sizes their text from preferences, and
 * onActivityCreated fills in the title, abstract, authors, journal and date. onStart chooses what
 * the PDF button does from the article's statusUrl and sets up the title link and the share
 * action. A PDF download runs through a DownloadPDF task whose callbacks drive a progress dialog
 * and then open PDFReaderAct, and onPause cancels a running task and closes its dialog.
 */
package com.calbevel.benchtools.pubchase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.api.Article;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ArticleAbstractFragment extends BaseFragment {

    /**
     * Set by downloadPdf and cleared only by onPause, so it may still refer to a task that has
     * already finished.
     */
    private DownloadPDF downloadPDF;
    ProgressDialog dialog;
    String fileName;
    /**
     * Static and shared by every instance, and every click handler reads it at click time. It must
     * be set before this fragment starts, because onStart reads it without a null check.
     */
    public static Article article;

    @InjectView(R.id.article_title_field) TextView mTitleField;
    @InjectView(R.id.article_abstract_field) TextView mAbstractField;
    @InjectView(R.id.journal_title_field) TextView mJournalTitleField;
    @InjectView(R.id.article_date_field) TextView mDateField;
    @InjectView(R.id.article_authors_field) TextView mAuthorsField;
    @InjectView(R.id.pdf_button) Button mPdfButton;
    @InjectView(R.id.related_button) Button mRelatedButton;
    @InjectView(R.id.share_button) ImageButton mShareButton;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pg_article_abstract_fragment, container, false);
        ButterKnife.inject(this, view);
        // Must follow the inject call, because it sizes the bound text views.
        setTextChangeFont();
        return view;
    }

    @Override public void onPause() {
        super.onPause();
        // The dialog is closed only when a task was held, since the dialog is created in that
        // task's onPreExecute.
        if (downloadPDF != null) {
            downloadPDF.cancel(true);
            downloadPDF = null;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Any value other than 1 hides the related button and leaves the PDF button alone,
        // centered, with wrap_content layout params in place of its own.
        if (article.hasRelated!=1) {
            mRelatedButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity=Gravity.CENTER_HORIZONTAL;
            mPdfButton.setLayoutParams(params);
        }

        // statusUrl picks the PDF button's text and action. A value of 3 opens the article URL in
        // ArticleWebViewFragment, while 1 and 2 show a PDF already on the device or download it
        // first. Any other value keeps the button's layout text and gives it no listener.
        if (article.statusUrl == 3) {
            mPdfButton.setText(R.string.view_article);
            mPdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("article_url", article.url);
                    bundle.putString("article_id", article.articleID);
                    ArticleWebViewFragment webViewFragment = new ArticleWebViewFragment();
                    webViewFragment.setArguments(bundle);
                    getMainActivity().setContentFragment(webViewFragment);
                }
            });
        }
        if (article.statusUrl == 1) {
            // With status 1, both the download and the viewing of a stored file pass isSave true.
            if (!APIClient.fileIsInDevice(article.articleID)) {
                mPdfButton.setText(R.string.cloud_pdf);
                mPdfButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadPdf(article.articleID, true);
                    }
                });
            }
            else {
                mPdfButton.setText(R.string.view_pdf);
                mPdfButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPdfFile(true);
                    }
                });
            }
        }
        if (article.statusUrl == 2) {
            if (APIClient.fileIsInDevice(article.articleID)) {
                mPdfButton.setText(R.string.view_pdf);
                mPdfButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPdfFile(true);
                    }
                });
            } else {
                // With status 2 and no file on the device, a file named like the download target
                // is deleted from pubchase/, for example 1234.pdf for article id 1234. The button
                // then offers a download with isSave false.
                fileName = article.articleID + ".pdf";
                Functions.deleteFile(fileName, "pubchase/");
                mPdfButton.setText(R.string.download_pdf);
                mPdfButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadPdf(article.articleID, false);
                    }
                });
            }


        }

            // Tapping the title opens article.url with ACTION_VIEW, and the system chooses the
            // app.
            mTitleField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(article.url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Calendar cal = Calendar.getInstance();
                    // Builds HTML and sends it as a Spanned from Html.fromHtml. The year in the
                    // citation line is the article's ("yyyy-MM-dd..."), or the current calendar
                    // year when the article has no date of that form.
                    Date published = article.date == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(article.date, new ParsePosition(0));
                    if (published != null) cal.setTime(published);
                    String abstractDeatailsHTML = "Sharing an article from <a href='http://www.pubchase.com'>PubChase</a><br>";
                    abstractDeatailsHTML += String.format("<a href='%s'>%s</a><br>", article.url, article.url);

                    // For volume 12 and pages 100 to 110, the citation line reads like Smith J,
                    // Doe A, Lee K, et. al. (2014) Title. Journal 12:100-110.
                    abstractDeatailsHTML += String.format("%s. (%d) %s. %s %d:%d-%d <br><br>",
                        authorsEtAllString(article),
                        cal.get(Calendar.YEAR),
                        article.title,
                        article.journalTitle,
                        article.volume,
                        article.startPage,
                        article.endPage);

                    abstractDeatailsHTML += "<b>Abstract</b>:<br>";
                    // The abstract is appended as it is, so Html.fromHtml below reads any markup
                    // in it as HTML.
                    abstractDeatailsHTML += article.abstractText;

                    Intent sendMail = new Intent(Intent.ACTION_SEND);
                    sendMail.setType("text/html");
                    sendMail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.sharing_a_link_from_paperchase));
                    // The text extra is the Spanned result, not the HTML string, so receivers get
                    // styled text rather than raw tags.
                    sendMail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(abstractDeatailsHTML));
                    startActivity(sendMail);
            }
        });
    }

    /**
     * Lists at most three authors as last name then initials, joined by a comma and a space, and
     * adds et. al when there are more. Five authors give A X, B Y, C Z, et. al, and two give A X,
     * B Y. It expects a non-null author list.
     */
    private String authorsEtAllString(Article paper) {
        List<Article.Author> authors = paper.authors;
        boolean needsEllipsis = false;
        if (authors.size() > 3) {
            authors = new ArrayList<Article.Author>(authors.subList(0, 3));
            needsEllipsis = true;
        }
        List<String> authorStrings = new ArrayList<String>();
        for (Article.Author author : authors)
            authorStrings.add(author.lastName + " " + author.initials);
        if (needsEllipsis)
            authorStrings.add("et. al");
        return TextUtils.join(", ", authorStrings);
    }

    @Override public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.pubchase);
        getActivity().getActionBar().setIcon(R.drawable.icon_pubchase);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded by a null check, unlike onStart; with no article, the fields keep their layout
        // contents.
        if (article!=null) {
            mTitleField.setText(article.title);
            // A null or empty abstract shows the literal text No abstract in dark gray instead.
            if (article.abstractText!=null && !article.abstractText.isEmpty()) {
                mAbstractField.setText(article.abstractText);
            } else {
                mAbstractField.setText("No abstract");
                mAbstractField.setTextColor(getResources().getColor(R.color.dark_gray));
            }
            String authorsText = article.authorString();
            // An empty author string hides the row entirely rather than leaving a blank line.
            if (authorsText.length() > 0) {
                mAuthorsField.setText(authorsText);
                mAuthorsField.setVisibility(View.VISIBLE);
            } else {
                mAuthorsField.setVisibility(View.GONE);
            }
            mJournalTitleField.setText(article.journalTitle);
            // The date is shown as the article stores it, and a null date leaves the layout's
            // text.
            if (article.date!=null) {
                mDateField.setText(article.date);
            }
        }
    }

    /**
     * The title size comes from the TEXT_SIZE_TITLE preference, default 18. Date, journal and
     * authors use that value minus 4, which is 14 by default and 16 for a stored 20. The abstract
     * has its own preference, default 18.
     */
    public void setTextChangeFont() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mTitleField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18));
        mDateField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 4);
        mJournalTitleField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 4);
        mAuthorsField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 4);
        mAbstractField.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_ABSTRACT, 18));
    };

    /**
     * Stores the task in downloadPDF and names the target file from the article id, for example
     * 1234.pdf. isSave is only carried through to viewPdfFile when the download finishes.
     */
    private void downloadPdf(String articleId, final boolean isSave) {
        String fileUrl = ClientFactory.host("http://pubchase.com/source?tid=1&aid=" + articleId);
        fileName = articleId + ".pdf";
        downloadPDF = new DownloadPDF(fileName, fileUrl) {
            @Override protected void onPreExecute() {
                // Each download creates its own dialog here, in the horizontal style that
                // setProgress below updates.
                dialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_DARK);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setTitle("Please wait");
                dialog.setMessage("Download file...");
                dialog.show();
            }

            @Override protected void onProgressUpdate(Integer... values) {
                // Only the first reported value is used as the dialog's progress.
                dialog.setProgress(values[0]);
            }

            // After closing the dialog, the reader opens whatever the integer result is.
            @Override protected void onPostExecute(Integer integer) {
                dialog.dismiss();
                viewPdfFile(isSave);
            }
        };
        downloadPDF.execute();
    }

    /**
     * Passes the reader only the article id and the save flag, with the id read from the static
     * article at call time.
     */
    private void viewPdfFile(boolean isSave) {
        Intent intent = new Intent(getActivity(), PDFReaderAct.class);
        intent.putExtra("article_id", article.articleID);
        intent.putExtra("save_status", isSave);
        startActivity(intent);
    }
}
