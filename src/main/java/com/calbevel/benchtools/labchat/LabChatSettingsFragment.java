/*
 * Settings screen for lab chat. It lists the contacts stored locally as blocked, clears stored
 * message history after a confirmation, and disables chat on the server. onCreateView binds the
 * views and wires the two buttons. onResume pops the fragment when no chat id is stored and
 * otherwise reloads the blocked list from the database. A successful disable clears the stored
 * chat id, switches to LabChatEnableFragment, posts StopPresence on the main bus and empties the
 * local people table.
 */
package com.calbevel.benchtools.labchat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.labchat.events.StopPresence;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LabChatSettingsFragment extends ContentFragment {

    @InjectView(R.id.disable_button)
    Button disableButton;
    @InjectView(R.id.clear_button)
    Button clearButton;
    @InjectView(R.id.listView)
    ListView listView;

    SharedPreferences mPreferences;
    /**
     * Refilled in place by loadBlockedUsers on each resume, with a new adapter built around it.
     */
    List<PeopleRecord> people = new ArrayList<PeopleRecord>();
    PeopleBlockAdapter adapter;

    StringBuilder sb = new StringBuilder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_settings_fragment, container, false);
        ButterKnife.inject(this, view);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setHasOptionsMenu(true);

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // History is cleared only through YES; NO has a null listener, so it just
                // dismisses the dialog.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Clear stored conversation history?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MessageDbHelper.clearTableHistory(getActivity());
                            }
                        })
                        .setNegativeButton("NO", null);
                builder.show();
            }
        });

        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatDisable();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.lab_chat);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_labchat));

        // popBackStack is asynchronous, so the blocked list below still loads on this pass.
        if(mPreferences.getString(Config.CHAT_ID,"").isEmpty())
            getFragmentManager().popBackStack();

        try {
            loadBlockedUsers();
        } catch (SQLException e) {
            // A database error while loading the list also leaves the screen.
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Only a 200 response changes local state, and apply writes the cleared chat id
     * asynchronously. The fragment is switched before StopPresence is posted and the people table
     * is cleared. Failures are ignored, so the screen stays as it is.
     */
    private void chatDisable() {
        Client client = ClientFactory.makeClient();

        retrofit.Callback<ChatIDResponse> cb = new Callback<ChatIDResponse>() {
            @Override
            public void success(ChatIDResponse ResponseObject, retrofit.client.Response response) {
                if(response.getStatus() == 200) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Config.CHAT_ID, "");
                    editor.apply();
                    getMainActivity().setContentFragment(new LabChatEnableFragment());

                    MainBus.bus.post(new StopPresence());
                    PeopleDbHelper.clearTable(getActivity());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        };
        client.disableChat(Options.userID(getActivity()), cb);
    }

    // Collects the contacts whose accept state marks them as blocked
    private void loadBlockedUsers()throws SQLException {
        Dao<PeopleRecord, Integer> dao = DBHelper.instance(getActivity()).getDao(PeopleRecord.class);
        CloseableIterator<PeopleRecord> iterator = dao.iterator();
        people.clear();
        // hasNext, moveToNext and current together walk every stored row in turn.
        while (iterator.hasNext()) {
            iterator.moveToNext();
            PeopleRecord p = iterator.current();
            // Only records whose accept value equals 6 are listed; rows with any other value are
            // skipped.
            if(p.accept == 6) {
                people.add(p);
            }
        }
        adapter = new PeopleBlockAdapter(getActivity(), people);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_menu_back, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item pops this fragment and consumes the event; any other item falls through to
        // the superclass.
        if (item.getItemId() == R.id.back) {
            getFragmentManager().popBackStack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
