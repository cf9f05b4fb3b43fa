/*
 * Article list for article type 1 with infinite scrolling off, titled from a string resource. On
 * start it reads an optional sort value from its arguments and fetches articles; on resume it sets
 * the action bar title and icon.
 */
package com.calbevel.benchtools.pubchase;

import android.os.Bundle;

import com.calbevel.benchtools.R;

public class RecommendationsFragment extends ArticleListFragment {

    public static final String SORT_PREFS_KEY = "sor";

    @Override
    public String getTypeTitle() {
        return getString(R.string.recommended);
    }

    @Override
    protected boolean getInfiniteScroll() {
        return false;
    }

    @Override
    public int getResourceLayoutID() {
        return R.layout.pb_article_list_fragment;
    }

    @Override
    protected int getTypeArticle() {
        return 1;
    }

    /**
     * A missing sort value keeps the inherited sor, and articles are fetched in either case.
     */
    private void loadArticleFromBundle(Bundle args) {
        String sor = args.getString(SORT_PREFS_KEY);
        if (sor != null) {
            this.sor = sor;
        }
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

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.recommended);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_pubchase));

    }
}
