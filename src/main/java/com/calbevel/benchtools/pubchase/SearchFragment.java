/*
 * Article list for article type 4 with infinite scrolling on, whose title is the search term. On
 * start it takes the term from its arguments, shows it in the action bar, and fetches the first
 * page of results.
 */
package com.calbevel.benchtools.pubchase;

import android.os.Bundle;

import com.calbevel.benchtools.R;

public class SearchFragment extends ArticleListFragment {
    public static final String SEARCH_TERM_KEY = "key";

    @Override
    protected boolean getInfiniteScroll() {
        return true;
    }

    @Override
    public int getResourceLayoutID() {
        return R.layout.pb_article_list_fragment;
    }

    @Override
    protected int getTypeArticle() {
        return 4;
    }

    @Override
    protected String getTypeTitle() {
        return key;
    }

    private void loadArticleFromBundle(Bundle args) {
        String key = args.getString(SEARCH_TERM_KEY);
        if (key != null) {
            this.key = key;
        }
        getActivity().getActionBar().setTitle(key);
        getActivity().getActionBar().setIcon(R.drawable.icon_pubchase);

        // The fetch runs even when no term was passed, using the inherited key.
        fetchArticles(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            loadArticleFromBundle(args);
        }
    }

}
