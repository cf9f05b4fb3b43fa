/*
 * Shows a paged list of articles fetched from a remote client, and the concrete subclass picks the
 * query, layout, title and whether scrolling loads more pages. onCreateView binds the views and
 * the adapter, and onActivityCreated triggers the first fetchArticles. fetchArticles checks
 * connectivity and sign-in before loadArticles sends the asynchronous request. The callback passes
 * results to loadFromJSON, which appends them and records totalPages, and onScroll asks for the
 * next page as the end of the list nears. The loading flag, currentPage, totalPages and pid are
 * the state these steps share.
 */
package com.calbevel.benchtools.pubchase;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.api.Article;
import com.calbevel.benchtools.pubchase.api.ArticleSearchResult;
import com.calbevel.benchtools.settings.RegisterMainFragment;
import com.calbevel.benchtools.settings.SignInMainFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ArticleListFragment extends BaseFragment implements AbsListView.OnScrollListener {
    @InjectView(android.R.id.list)
    ListView mListView;
    @InjectView(R.id.empty_field)
    TextView mEmptyField;
    @InjectView(R.id.empty_progressbar)
    ProgressBar mProgressBar;
    @InjectView(R.id.account_section)
    ViewGroup mAccountSection;
    @InjectView(R.id.register_button)
    Button mRegisterButton;
    @InjectView(R.id.sign_button)
    Button mSignInButton;

    /**
     * pid is the page sent with the library, top-ten and search queries, and it follows
     * currentPage only when getInfiniteScroll is true. totalPages comes from the latest response
     * and caps paging in onScroll.
     */
    private int pid, currentPage , totalPages;
    /**
     * True from the moment loadArticles starts until either callback runs, which keeps onScroll
     * from starting a second request meanwhile.
     */
    private boolean loading;
    private ArticleAdapter articleAdapter;
    protected SharedPreferences mPreferences;
    protected Map<String, String> parameters = new HashMap<String, String>();
    /**
     * key starts empty, so the library and search queries send an empty key until it is set. sor
     * goes only to the recommended query, and fid only to the top-ten query.
     */
    protected String fid, key = "", sor;

    //Type of result
    abstract protected int getTypeArticle();
    abstract protected String getTypeTitle();
    abstract public int getResourceLayoutID();
    abstract protected boolean getInfiniteScroll();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final View view = layoutInflater.inflate(getResourceLayoutID(), viewGroup, false);
        // Must come before the lines below, which dereference the injected view fields.
        ButterKnife.inject(this, view);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        articleAdapter = new ArticleAdapter(getActivity(), new ArrayList<Article>());
        mListView.setEmptyView(mEmptyField);
        mListView.setAdapter(articleAdapter);
        mListView.setOnScrollListener(this);
        mListView.setDivider(null);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The chosen article is handed over through a static field, so it has to be set
                // before the new fragment is shown.
                ArticleAbstractFragment.article = articleAdapter.getItem(pos);

                getMainActivity().setContentFragment(new ArticleAbstractFragment());

            }
        });
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        currentPage = 0;
        // Types 3 and 4 are not fetched here: their onStart fetches once the field or key is read.
        if (getTypeArticle() != 3 && getTypeArticle() != 4) {
            fetchArticles(true);
        }
    }

    /**
     * resetList true restarts from page 0 and empties the adapter, while false keeps the existing
     * rows so the next page is appended. Going offline returns before any state changes. A null
     * adapter, which means onCreateView has not run, does nothing.
     */
    protected void fetchArticles(boolean resetList) {
        if (!Functions.isOnline(getActivity())) {
            setEmptyView(getString(R.string.no_network_connection));
            return;
        }

        if (articleAdapter != null) {
            if (resetList) {
                currentPage = 0;
                totalPages = 0;
                articleAdapter.clear();
            }
            if (getInfiniteScroll()) {
                pid = currentPage;
            }
            if ((getTypeArticle() == 2 || getTypeArticle() == 4) && !Options.userIsLoggedIn(getActivity())) {
                setEmptyView(getTypeArticle() == 2
                        ? getResources().getString(R.string.please_sign_in_to_use_the_library)
                        : getResources().getString(R.string.please_sign_in_to_use_the_recommended));
            } else {
                loadArticles();
            }
        }
    }

    /**
     * Signed-in users see msg in the empty field. Signed-out users get the account section instead
     * and msg is not shown, with the buttons opening the sign-in or register screens.
     */
    private void setEmptyView(final String msg) {
        if (Options.userIsLoggedIn(getActivity())) {
            mEmptyField.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mEmptyField.setText(msg);
        } else {
            mEmptyField.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mAccountSection.setVisibility(View.VISIBLE);
            mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().setContentFragment(new SignInMainFragment());
                }
            });
            mRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().setContentFragment(new RegisterMainFragment());
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 40 rows and row 32 first on screen, numberLeft is 8. If currentPage is 1
        // and totalPages is 3, page 2 is requested. At currentPage 2 the check 3 < 3 fails, so
        // paging stops.
        int numberLeft = totalItemCount - firstVisibleItem;
        if (!loading && numberLeft < 10 && currentPage+1 < totalPages) {
            currentPage += 1;
            fetchArticles(false);
        }
    }

    public void loadArticles() {
        Client client = ClientFactory.makeClient();
        loading = true;
        Callback<ArticleSearchResult> cb = new Callback<ArticleSearchResult>() {

            @Override
            public void success(ArticleSearchResult result, Response response) {
                loading = false;
                // The user may have left the screen meanwhile: a detached fragment has no resources.
                if (!isAdded()) return;
                // Only a request field equal to "OK" counts as success, and any other value shows
                // the retrieval error.
                if (result.request.equals("OK")) {
                    mProgressBar.setVisibility(View.GONE);
                    loadFromJSON(result);
                } else {
                    setEmptyView(getResources().getString(R.string.error_retrieving_articles));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                loading = false;
                if (!isAdded()) return;
                setEmptyView(getResources().getString(R.string.error_retrieving_articles));
            }
        };
        if (getTypeArticle() == 1) {
            client.getrecommended(Options.userID(getActivity()), sor, cb);
        } else if (getTypeArticle() == 2) {
            client.getlibraryarticles(Options.userID(getActivity()), pid, key,Options.getFieldSortLibrary(getActivity()), cb);
        } else if (getTypeArticle() == 3) {
            client.gettoptenarticles(Options.userID(getActivity()), fid, pid, cb);
        } else if (getTypeArticle() == 4) {
            client.getsearcharticles(Options.userID(getActivity()), key, pid,Options.getFieldSortRecommended(getActivity()), cb);
        }
    }

    /**
     * A null article list shows the error. Otherwise the total updates the title, totalPages is
     * replaced, and each article has its authors sorted before it is appended. A still-empty
     * adapter shows the no-articles message, and any exception is printed and goes no further.
     */
    public void loadFromJSON(ArticleSearchResult result){
        try {
            if (result.articles == null) {
                setEmptyView(getResources().getString(R.string.error_retrieving_articles));
            } else {
                this.setTotalFieldValue(result.totalArticles);
                totalPages = result.totalPages;
                for (Article article : result.articles) {
                    article.sortAuthors();
                    articleAdapter.add(article);
                }
            }
            if (articleAdapter.getCount() == 0) {
                setEmptyView(getResources().getString(R.string.no_articles_found));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With a sort type other than 2, a count from 1 to 100 appears in brackets, a count above 100
     * appears as ">100", and zero or less shows the bare title, so 250 gives "Title (>100)". With
     * sort type 2, any positive count is shown in full.
     */
    public void setTotalFieldValue (int total) {
        if (Options.getTypeSort(getActivity()) != 2) {
            if ((total > 0) & (total <= 100)){
                getActivity().getActionBar().setTitle(getTypeTitle() + " (" + String.valueOf(total) + ")");
            }
            else getActivity().getActionBar().setTitle(getTypeTitle());
            if (total > 100) getActivity().getActionBar().setTitle(getTypeTitle() + " (" + ">100)");
        }else if (Options.getTypeSort(getActivity()) == 2) {
            if (total > 0)
                getActivity().getActionBar().setTitle(getTypeTitle() + " (" + String.valueOf(total) + ")");
            else getActivity().getActionBar().setTitle(getTypeTitle());
        }

    }
}
