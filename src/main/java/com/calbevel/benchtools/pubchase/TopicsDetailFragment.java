/*
 * An article list for one science field, set up from its arguments. onStart reads the field id and
 * name from the bundle that TopicsFragment builds, stores the id in fid, sets the action bar title
 * and icon, and fetches articles. The article type and the sort type saved in onResume are both 3,
 * and infinite scroll is on.
 */
package com.calbevel.benchtools.pubchase;

import android.os.Bundle;

import com.calbevel.benchtools.R;

public final class TopicsDetailFragment extends ArticleListFragment {
    public static final String SCIENCE_FIELD_INTENT_KEY = "science_field";
    public static final String SCIENCE_FIELD_NAME_KEY = "science_field_name";

    String fieldName;

    @Override
    public int getResourceLayoutID() {
            return R.layout.pb_article_list_fragment;
    }

    @Override
    public void onResume(){
        super.onResume();
        Options.setTypeSort(getActivity(), 3);
    }

    @Override
    protected boolean getInfiniteScroll() {
        return true;
    }

    @Override
    protected int getTypeArticle() {
        return 3;
    }

    @Override
    protected String getTypeTitle() {
        return fieldName;
    }

    private void loadArticleFromBundle(Bundle fields) {
        int fid = fields.getInt(SCIENCE_FIELD_INTENT_KEY, 0);
        // An id of 0 or less, including a missing key, leaves the inherited fid unchanged.
        if ( fid > 0 )
            this.fid = String.valueOf(fid);
        this.fieldName = fields.getString(SCIENCE_FIELD_NAME_KEY);
        getActivity().getActionBar().setTitle(this.fieldName);
        getActivity().getActionBar().setIcon(R.drawable.icon_pubchase);
        this.fetchArticles(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();

        if (args != null) {
            // onStart runs each time the fragment becomes visible again, so the title is set and
            // fetchArticles(true) runs again each time.
            loadArticleFromBundle(args);
        }
    }
}
