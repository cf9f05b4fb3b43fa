/*
 * A screen listing the top science fields from the API; tapping one opens a TopicsDetailFragment
 * for it. onCreateView inflates the layout, binds the views through ButterKnife and wires an empty
 * adapter, and the empty section shows while there are no rows. onStart fetches when online and
 * shows a no-network message otherwise. The Retrofit callback either fills the list and the
 * parallel fields list or shows an error through setEmptyMessage. Both callbacks return early once
 * the fragment is detached.
 */
package com.calbevel.benchtools.pubchase;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.api.ScienceDelta;
import com.calbevel.benchtools.pubchase.api.ScienceField;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TopicsFragment extends BaseFragment {

    /**
     * Parallel to the adapter's items so a click position indexes the same field; success replaces
     * the rows of both together.
     */
    private ArrayList<ScienceField> fields  = new ArrayList<ScienceField>();
    /**
     * Created in onCreateView, which runs before onStart, so the fetch callbacks always find it
     * set.
     */
    private TopicsAdapter topicsAdapter;

    @InjectView(android.R.id.list)
    ListView mListView;

    @InjectView(R.id.empty_section)
    LinearLayout mEmptySection;

    @InjectView(R.id.empty_field) TextView mEmptyField;

    @InjectView(R.id.empty_progressbar) ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pb_top_ten_fragment, container, false);
        // Must run before any bound field is used; it throws if the layout lacks one of the four
        // views.
        ButterKnife.inject(this, v);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

        topicsAdapter = new TopicsAdapter(getActivity(), new ArrayList());
        mListView.setAdapter(topicsAdapter);
        // The ListView shows mEmptySection while the adapter has no rows and hides it once rows
        // arrive.
        mListView.setEmptyView(mEmptySection);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes fields, which matches the adapter rows because success adds
                // to both in the same order. For example, with three fields returned, tapping row
                // 2 picks the third field.
                ScienceField field = fields.get(i);
                Bundle data = new Bundle();
                data.putString( TopicsDetailFragment.SCIENCE_FIELD_NAME_KEY, field.description);
                // TopicsDetailFragment reads these keys in loadArticleFromBundle and uses the id
                // only if it is above 0.
                data.putInt( TopicsDetailFragment.SCIENCE_FIELD_INTENT_KEY, field.scienceFieldId);

                TopicsDetailFragment fragment  = new TopicsDetailFragment();
                fragment.setArguments(data);

                getMainActivity().setContentFragment(fragment);
            }
        });


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.topics);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_pubchase));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Functions.isOnline(this.getActivity())) {
            fetchScienceFields();
        } else {
            // When offline no fetch is made, and rows from an earlier fetch stay in the list.
            mEmptyField.setText(getString(R.string.no_network_connection));
            mEmptyField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the top ten science fields.
     */
    public void fetchScienceFields() {
        Client client = ClientFactory.makeClient();
        Callback<ScienceDelta> cb = new Callback<ScienceDelta>() {
            @Override
            public void success(ScienceDelta obj, Response response) {
                // The user may have left the screen meanwhile: a detached fragment has no resources.
                if (!isAdded()) return;
                // Any request value other than OK takes the error path and leaves the current rows
                // untouched.
                if ( obj.request.equals("OK") ) {
                    // Every start fetches again, so the last fetch's rows go first.
                    fields.clear();
                    topicsAdapter.clear();
                    for ( ScienceField field : obj.topTenFields) {
                        fields.add(field);
                        topicsAdapter.add(field);
                    }
                } else {
                    setEmptyMessage(getResources().getString(R.string.error_retrieving_articles));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
               if (!isAdded()) return;
               setEmptyMessage(getResources().getString(R.string.error_retrieving_articles));
            }
        };

        // The call is asynchronous: this method returns at once and a callback runs later, which
        // is why both callbacks check isAdded. On Android, Retrofit delivers callbacks on the main
        // thread, so they can touch views directly.
        client.gettoptenfields(Options.userID(getActivity()), cb);
    }

    /**
     * Sets the empty message ListView displays
     */
    public void setEmptyMessage(String emptyMessage) {
        // Showing the text and hiding the progress bar switches the empty section from its loading
        // state to a message.
        mEmptyField.setText(emptyMessage);
        mEmptyField.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }
}
