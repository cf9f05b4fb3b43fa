/*
 * Fills the rows of an article list and toggles each article's membership in the user's library.
 * getView binds a ViewHolder to each row and sizes its text from preferences. It also sets the PDF
 * icon from statusUrl and the library button's background and selected state, and stores the row's
 * article as the button's tag. A tap goes through handleLibraryButtonClick, which picks addLibrary
 * or removeLibrary from the locally known membership. Their callbacks restore the button and, on
 * an OK reply, update the local library ids held by APIClient.
 */
package com.calbevel.benchtools.pubchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.pubchase.api.Article;

import java.text.DateFormat;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ArticleAdapter extends ArrayAdapter<Article> {
    private final Context mContext;
    private DateFormat dateFormat;
    /**
     * When true, a successful removal also drops the article from this adapter's list.
     */
    private boolean removeArticlesAfterRemovingFromLibrary;
    private SharedPreferences mPreferences;

    static class ViewHolder {
        @InjectView(R.id.title_field) TextView mTitleField;
        @InjectView(R.id.library_button) ImageView mLibraryView;
        @InjectView(R.id.library_progressbar) ProgressBar mLibraryProgressBar;
        @InjectView(R.id.authors_field) TextView mAuthorsField;
        @InjectView(R.id.pdf_view) ImageView mPdfView;
        @InjectView(R.id.date_field) TextView mDateField;
        @InjectView(R.id.journal_field) TextView mJournalField;
    }

    public ArticleAdapter(Context context, ArrayList<Article> objects) {
        // With this constructor, rows stay in the list after they are removed from the library.
        this(context, objects, false);
    }

    public ArticleAdapter(Context ctx, ArrayList<Article> articles, boolean removeArticlesAfterRemovingFromLibrary) {
        super(ctx, R.layout.article_list, articles);
        mContext = ctx;
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(ctx);
        this.removeArticlesAfterRemovingFromLibrary = removeArticlesAfterRemovingFromLibrary;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    // Recycles convertView when given, otherwise inflates a new row.
    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pb_article_list_item, parent, false);
            convertView.setTag(holder = new ViewHolder());
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, recycled rows included, so the holder's fields always point
        // at the views of the row being returned.
        ButterKnife.inject(holder, convertView);
        setTextChangeFont(holder.mTitleField, holder.mDateField, holder.mJournalField, holder.mAuthorsField);

        Article item = getItem(position);

        // Icons by status are 1 red, 2 grey and 3 none. Other values set nothing, so a recycled
        // row keeps the previous article's icon.
        if (item.statusUrl == 1) {
            holder.mPdfView.setImageResource(R.drawable.red_pdf_icon);
        }
        else if (item.statusUrl == 2) {
            holder.mPdfView.setImageResource(R.drawable.grey_pdf_icon);
        }
        else if (item.statusUrl == 3) {
            holder.mPdfView.setImageResource(0);
        }

        holder.mTitleField.setText(item.title);
        holder.mJournalField.setText(item.journalTitle);
        holder.mAuthorsField.setText(item.shortAuthorString());
        if (item.date != null) {
            holder.mDateField.setText(item.date);
        } else {
            // Clearing the text keeps a recycled row from showing the previous article's date.
            holder.mDateField.setText(null);
        }

        // Sort type 2 gives the library background, and any other value gives the recommended one.
        if (Options.getTypeSort(mContext) == 2) {
            holder.mLibraryView.setBackgroundResource(R.drawable.library_button);
        }
        if (Options.getTypeSort(mContext) != 2) {
            holder.mLibraryView.setBackgroundResource(R.drawable.recommended_button);
        }

        // The click handler reads the article from this tag, so it acts on the row's current
        // article even after the row is reused.
        holder.mLibraryView.setTag(item);

        holder.mLibraryView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                handleLibraryButtonClick(holder.mLibraryView, holder.mLibraryProgressBar);
            }
        });

        // selected is set from the locally stored library ids, not from a server reply.
        if (APIClient.articleIsInLibrary(getContext(), item.articleID))
            holder.mLibraryView.setSelected(true);
        else
            holder.mLibraryView.setSelected(false);

        return convertView;
    }

    private void handleLibraryButtonClick(final View libraryButton, final ProgressBar progressBar) {
        // Without a login, only the sign-in dialog appears and no request is sent.
        if (!Options.userIsLoggedIn(mContext)) {
            Options.showLibrarySignInDialog(mContext);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        libraryButton.setVisibility(View.INVISIBLE);

        final Article article = (Article) libraryButton.getTag();
        // The button stays hidden and disabled until a callback enables it again, so a second tap
        // cannot start another request for the same row.
        libraryButton.setEnabled(false);
        final boolean inLibrary = APIClient.articleIsInLibrary(mContext, article.articleID);

        if (inLibrary) {
            removeLibrary(libraryButton, progressBar, article);
        } else {
            addLibrary(libraryButton, progressBar, article);
        }
    }

    public void removeLibrary(final View libraryButton, final ProgressBar progressBar,
                           final Article article) {
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override public void success(ResponseRequest object, Response response) {
                libraryButton.setEnabled(true);
                libraryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                // Only an OK reply changes the local ids and, if configured, the list; any other
                // reply just restores the button. Either way, the selected state is then
                // recomputed from the local ids.
                if (object.request.equals("OK")) {
                    APIClient.removeLibraryID(article.articleID);

                    if (removeArticlesAfterRemovingFromLibrary) {
                        // ArrayAdapter.remove notifies the list under its default settings, so the
                        // row disappears.
                        remove(article);
                    }
                }

                libraryButton.setSelected(APIClient.articleIsInLibrary(mContext, article.articleID));
            }

            // A network or conversion failure only restores the button and leaves its selected
            // state as it was.
            @Override public void failure(RetrofitError retrofitError) {
                libraryButton.setEnabled(true);
                libraryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        };
        client.removearticle(Options.userID(mContext), article.articleID, cb);
    }

    public void addLibrary(final View libraryButton, final ProgressBar progressBar,
                              final Article article) {
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override public void success(ResponseRequest object, Response response) {
                libraryButton.setEnabled(true);
                libraryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);

                // Follows the same flow as removeLibrary, except that adding never changes the
                // list.
                if (object.request.equals("OK")) {
                    APIClient.addLibraryID(article.articleID);
                }

                libraryButton.setSelected(APIClient.articleIsInLibrary(mContext, article.articleID));
            }

            @Override public void failure(RetrofitError retrofitError) {
                libraryButton.setEnabled(true);
                libraryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        };
        client.addarticle(Options.userID(mContext), article.articleID, cb);
    }

    /**
     * Uses the same sizing as the detail screen: the title from TEXT_SIZE_TITLE with default 18,
     * and the other three fields 4 smaller, so 14 by default.
     */
    private void setTextChangeFont(TextView title, TextView date, TextView journal,
                                   TextView author) {
        title.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18));
        date.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 4);
        journal.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 4);
        author.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 4);
    };
}
