/*
 * Presents the user's saved library as an article list with infinite scroll and a search box,
 * built on ArticleListFragment, which uses the hooks overridden here. onCreate starts an
 * asynchronous refresh of the set of library article ids, which is stored through
 * APIClient.setLibraryIDs. onStart restores the search key from preferences, clearing it first
 * unless the stored sort type is 2. For signed-in users only, it also makes Enter in the box save
 * the key and fetch again.
 */
package com.calbevel.benchtools.pubchase;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.api.LibraryIDs;

import java.util.HashSet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LibraryFragment extends ArticleListFragment {

    @InjectView(R.id.search_field)
    EditText mSearchField;

    @Override
    protected boolean getInfiniteScroll() {
        return true;
    }

    @Override
    public int getResourceLayoutID() {
        return R.layout.pb_library_fragment;
    }

    @Override
    public String getTypeTitle() {
        return getString(R.string.library);
    }

    /**
     * Returns 2, the same number that onStart compares against the stored sort type.
     */
    @Override
    protected int getTypeArticle() {
        return 2;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateLibraryIDs(getActivity());
    }

    public void onResume() {
        super.onResume();

        getActivity().getActionBar().setTitle(R.string.library);
        getActivity().getActionBar().setIcon(R.drawable.icon_pubchase);
    }

    public void onStart() {
        super.onStart();

        // The saved key survives only when the stored sort type is 2; otherwise it is cleared
        // before being read back, so the box starts empty.
        if (Options.getTypeSort(getActivity()) != 2) {
            Options.setSearchFieldLibrary(getActivity(), "");
        }
        key = Options.getSearchFieldLibrary(getActivity());
        mSearchField.setText(key);

        // Signed-out users get no Enter handler, so for them the box never starts a search.
        if (Options.userIsLoggedIn(getActivity())) {
            mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                    // Actions that arrive without a KeyEvent are ignored, and only an Enter
                    // key-down runs a search.
                    if (keyEvent != null) {
                        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            // An empty box clears key for this fetch but leaves the previously
                            // saved key in preferences.
                            if (mSearchField.getText().length() > 0) {
                                key = mSearchField.getText().toString();
                                Options.setSearchFieldLibrary(getActivity(), key);
                            } else {
                                key = "";
                            }
                            fetchArticles(true);
                        }
                    }
                    // Returning false leaves the event to the default handling as well.
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, both this class's and the parent's, once the view is gone.
        ButterKnife.reset(this);
    }

    /**
     * Runs asynchronously; on failure nothing happens, and APIClient.setLibraryIDs is not called.
     */
    public static void updateLibraryIDs(final Context context) {
        Client client = ClientFactory.makeClient();
        Callback<LibraryIDs> cb = new Callback<LibraryIDs>() {
            public void success(LibraryIDs object, Response response) {
                // Only an "OK" status replaces the set, and duplicate article ids collapse into
                // one entry in the HashSet.
                if (object.request.equals("OK")) {
                    HashSet<String> newIDs = new HashSet<String>();
                    for (LibraryIDs.IDs id : object.libraryArticleIds) {
                        newIDs.add(id.articleId);
                    }
                    APIClient.setLibraryIDs(newIDs);
                }
            }
            public void failure(RetrofitError retrofitError) {}
        };
        client.getlibraryids(Options.userID(context), cb);
    }
}
