/*
 * Shows a paged list of essays fetched through a remote client, with one text field serving both
 * as the status message and as the "a request is pending" flag. onActivityCreated resets the page
 * and calls fetchArticles, whose callback hands a good response to loadFromJSON; that method
 * appends the essays to the adapter and records totalPages. onScroll asks for the next page near
 * the end of the list, but only while the message is not the loading text. setEmptyMessage shows
 * text and hides the spinner, and onResume picks spinner or text from the message. Tapping a row
 * hands the essay over through a static field of EssaysAbstractFragment.
 */
package com.calbevel.benchtools.pubchase;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.api.Essay;
import com.calbevel.benchtools.pubchase.api.Essays;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EssaysFragment extends BaseFragment implements AbsListView.OnScrollListener {

    @InjectView(android.R.id.list) ListView mListView;
    @InjectView(R.id.empty_field) TextView mEmptyField;
    @InjectView(R.id.empty_progressbar) ProgressBar mProgressBar;

    /**
     * Created in onCreateView and only appended to, so pages build up in the order their responses
     * arrive.
     */
    private EssaysAdapter essaysAdapter;
    /**
     * Zero-based page index sent with each request; onScroll advances it before fetching.
     */
    protected int currentPage = 0;
    /**
     * Set from each successful response and 0 until the first one arrives, which keeps onScroll
     * from paging too early.
     */
    protected int totalPages;

    protected void fetchArticles() {
        // When offline, only the message changes and no request is made.
        if (!Functions.isOnline(getActivity())) {
            setEmptyMessage(getString(R.string.no_network_connection));
        } else {
            // The loading text set here is what onScroll checks to block a second request until
            // this one ends.
            setEmptyMessage(getResources().getString(R.string.loading));
            Client client = ClientFactory.makeClient();
            Callback<Essays> cb = new Callback<Essays>() {
                public void success(Essays object, Response response)
                {
                    // The user may have left the screen meanwhile: a detached fragment has no
                    // resources.
                    if (!isAdded()) return;
                    // The status must equal "OK" exactly; any other status shows the retrieval
                    // error and adds no rows.
                    if (object.request.equals("OK"))
                        loadFromJSON(object);
                    else
                        setEmptyMessage(getResources().getString(R.string.error_retrieving_articles));
                }
                public void failure(RetrofitError retrofitError)
                {
                    if (!isAdded()) return;
                    setEmptyMessage(getResources().getString(R.string.error_retrieving_articles));
                }
            };
            // The request carries the stored user id and the current page; the result comes back
            // later through success or failure.
            client.getessays(Options.userID(getActivity()), currentPage, cb);
        }
    }

    public void loadFromJSON(Essays result) {
        try {
            // A response with no essay list counts as a failed retrieval.
            if (result.essays == null) {
                setEmptyMessage(getResources().getString(R.string.error_retrieving_articles));
            } else {
                // Each page overwrites totalPages, so the latest response decides where paging
                // stops.
                totalPages = result.totalPages;
                // The page has come: the message no longer says "loading", so the spinner goes.
                setEmptyMessage("");

                for (Essay essay : result.essays) {
                    essaysAdapter.add(essay);
                }
            }

            // The check is on the whole adapter, not this page: once rows exist, an empty later
            // page leaves the cleared message in place.
            if (essaysAdapter.getCount() == 0)
                setEmptyMessage(getResources().getString(R.string.no_articles_found));
        } catch (Exception e) {
            // Errors are logged and not rethrown.
            Log.e(getClass().getName(), "error fetching articles", e);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pb_article_list_fragment, container, false);
        // Must run before the fields below are used; it throws if any of the three views is
        // missing from the layout.
        ButterKnife.inject(this, view);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // A fresh, empty adapter each time the view is built, so earlier rows are dropped;
        // onActivityCreated then starts again at page 0.
        essaysAdapter = new EssaysAdapter(getActivity(), new ArrayList<Essay>());

        mListView.setAdapter(essaysAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The essay goes through a static field, so it must be set before the new fragment
                // is shown, and every instance shares it.
                EssaysAbstractFragment.essay = essaysAdapter.getItem(position);
                getMainActivity().setContentFragment(new EssaysAbstractFragment());
            }
        });

        return view;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reset so a recreated fragment fetches from the first page again, matching its new, empty
        // adapter.
        currentPage = 0;
        fetchArticles();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Paging waits until the adapter holds at least one row, so scrolling cannot start it before
     * the first page arrives, and while the message says "loading", so one page is asked at a time.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mListView.getAdapter() != null && mListView.getAdapter().getCount() != 0) {
            // Example: with 45 rows and first visible item 36, 9 rows remain (below 10), so at
            // currentPage 0 with totalPages 3 page 1 is requested; at currentPage 2 the test 3 < 3
            // fails and paging stops.
            if (((totalItemCount - firstVisibleItem) < 10) && ((currentPage + 1) < totalPages)
                    && !mEmptyField.getText().toString().equals(getResources().getString(R.string.loading))) {
                currentPage++;
                fetchArticles();
            }
        }
    }

    /**
     * Always hides the spinner, even when given the loading text; onResume is what brings the
     * spinner back for that text.
     */
    public void setEmptyMessage(String emptyMessage) {
        mEmptyField.setText(emptyMessage);
        mEmptyField.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    public void onResume() {
        super.onResume();

        // The text doubles as state: the searching or loading string means a request is out, so
        // the spinner replaces it, and any other text, empty included, is shown.
        if (mEmptyField.getText().toString().equals(getResources().getString(R.string.searching)) || mEmptyField.getText().toString().equals(getResources().getString(R.string.loading))) {
            mEmptyField.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mEmptyField.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        getActivity().getActionBar().setTitle(R.string.essays);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_pubchase));
    }
}
