/*
 * Shows the lab-chat contact list: people records are read from the local database, split into
 * online and offline groups each sorted by full name, and shown online-first in a swipeable list,
 * with a tappable empty message leading to people search when nothing remains. Tapping a record
 * with accept 1 opens its message screen, requesting chat history once and saving that flag;
 * tapping a record with accept 2 offers to resend the invite through the server and then a chat
 * push. The list is rebuilt in onStart and on bus reload events, which are acted on only between
 * onResume and onPause, the window tracked by mResumed.
 */
package com.calbevel.benchtools.labchat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.com.fortysevendeg.swipelistview.SwipeListView;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.pubchase.Options;
import com.calbevel.benchtools.labchat.events.ChatReloadAdapter;
import com.calbevel.benchtools.labchat.events.ChatServiceReady;
import com.calbevel.benchtools.labchat.events.CloseSwipe;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabChatMainFragment extends ContentFragment {
    /**
     * Day, short month name, year and 12-hour time with an AM/PM marker; the trailing space is
     * part of the pattern and lands before "." in the dialog text.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMM, yyyy hh:mm a ");

    @InjectView(R.id.list)
    SwipeListView listView;

    @InjectView(R.id.empty_field)
    TextView emptyField;

    private SharedPreferences mPreferences;
    private PeopleAdapter adapter;
    /**
     * Backs the adapter and is indexed by row position in onClickFrontView; loadPeople clears and
     * refills this same list instance.
     */
    private List<PeopleRecord> peopleRecords = new ArrayList<PeopleRecord>();
    /**
     * Assigned by loadPeople and used on tap to save the history flag, so it is null until a load
     * has run.
     */
    Dao<PeopleRecord, Integer> dao;
    ChatService mChatService;
    /**
     * True only between onResume and onPause; reload events arriving outside that window are
     * ignored.
     */
    private boolean mResumed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_main_fragment, container, false);
        // Must run before listView or emptyField is touched below; it also makes taps on the empty
        // message call findPeople.
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);

        // Supplies this user's chat id and profile fields for the resume check and for invite
        // messages.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d("swipe", String.format("onStartClose %d", position));
            }

            @Override
            public void onClickFrontView(int position) {
                listView.setItemChecked(position, true);
                Log.d("swipe", String.format("onClickFrontView %d", position));

                // Position indexes peopleRecords directly, so row order must match the order built
                // by loadPeople.
                final PeopleRecord people = peopleRecords.get(position);
                if (people.accept == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("people_id", people._id);

                    LabChatMessageFragment chatMessageFragment = new LabChatMessageFragment();
                    chatMessageFragment.setArguments(bundle);
                    Log.d(this.getClass().getName(), "" + people._id);

                    // History is requested only while isHistory is false; setting and saving the
                    // flag right after means later taps skip the request, and if the update fails
                    // the flag is still true in memory for this list.
                    if (!people.isHistory) {
                        ChatPresenceProcessor.getHistory(
                                mPreferences, getActivity(), people.chatID);
                        try {
                            people.isHistory = true;
                            dao.update(people);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                    getMainActivity().setContentFragment(chatMessageFragment);
                }

                // Asks before resending, showing the person's name and the record's createDate.
                if (people.accept == 2) {
                    AlertDialog inviteDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("You already invited " + people.fullName + " on " +
                                DATE_FORMAT.format(people.createDate) + ". Send another invite?")
                    .setPositiveButton("Send invite", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The invite again: on the server, then its push with this user's profile.
                            ClientFactory.makeClient().invitePeople(Options.userID(getActivity()), people.chatID, new Callback<ResponseRequest>() {
                                @Override
                                public void success(ResponseRequest responseRequest, Response response) {
                                    try {
                                        // Builds the invite from this user's saved profile, using
                                        // empty strings for unset preferences, and pushes it to
                                        // the person's chat id; a JSON parse failure is only
                                        // printed.
                                        ChatService.sendMessage(new JSONObject(InviteDelta.buildInvite(people.chatID, mPreferences.getString(Config.CHAT_ID, ""),
                                                mPreferences.getString(Config.FULL_NAME, ""), mPreferences.getString(Config.AFFILIATION, ""),
                                                mPreferences.getString(Config.PROFILE_IMAGE, ""))), people.chatID);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {
                                    // The server reply can arrive after the fragment has left its
                                    // activity, when getActivity returns null, so the toast is
                                    // skipped then.
                                    if (getActivity() != null) {
                                        Toast.makeText(getActivity(), "Invite could not be sent", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();

                    inviteDialog.show();
                }
            }

            @Override
            public void onClickBackView(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));
                // Tapping the revealed back view slides the row closed again.
                listView.closeAnimate(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }

        });
//        these are the swipe listview settings. you can change these
//        setting as your requirement
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        listView.setSwipeActionRight(0);
        // Converted from dp so the offset keeps its physical size, e.g. 50 dp at densityDpi 320
        // gives 100 px.
        listView.setOffsetLeft(convertDpToPixel(50f)); // left side offset
        listView.setOffsetRight(convertDpToPixel(0f)); // right side offset
        listView.setAnimationTime(50); // animation time


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.lab_chat);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_labchat));

        // Leave the chat screen when no chat id has been set up yet.
        if (mPreferences.getString(Config.CHAT_ID, "").isEmpty()) {
            // Registration below still runs after the pop request, which keeps it paired with the
            // unregister in onPause.
            getFragmentManager().popBackStack();
        }
        mResumed = true;
        // Subscribing only while resumed keeps reload and swipe events from touching views when
        // the fragment is not in front.
        MainBus.bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        MainBus.bus.unregister(this);
    }

    /**
     * Rebuilds peopleRecords from every database row except those with accept 4 or 6, puts online
     * people sorted by name ahead of offline people sorted by name, and installs a new adapter;
     * e.g. online Zoe, offline Amy, online Bob yield Bob, Zoe, Amy.
     */
    private void loadPeople() throws SQLException {
        List<PeopleRecord> peopleRecordsOffline = new ArrayList<PeopleRecord>();

        dao = DBHelper.instance(getActivity()).getDao(PeopleRecord.class);

        CloseableIterator<PeopleRecord> iterator = dao.iterator();

        peopleRecordsOffline.clear();
        // Clearing in place rather than replacing the list keeps onClickFrontView reading the same
        // instance the new adapter shows.
        peopleRecords.clear();

        while (iterator.hasNext()) {
            iterator.moveToNext();
            PeopleRecord p = iterator.current();

            if (p.accept != 4 && p.accept != 6) {

                if (p.isOnline) {
                    peopleRecords.add(p);
                } else {
                    peopleRecordsOffline.add(p);
                }
            }
        }

        Collections.sort(peopleRecords, new Comparator<PeopleRecord>() {
            @Override
            public int compare(PeopleRecord o1, PeopleRecord o2) {
                // Plain case-sensitive String order, so "Zoe" sorts ahead of "adam"; fullName must
                // be non-null.
                return o1.fullName.compareTo(o2.fullName);
            }
        });

        Collections.sort(peopleRecordsOffline, new Comparator<PeopleRecord>() {
            @Override
            public int compare(PeopleRecord o1, PeopleRecord o2) {
                return o1.fullName.compareTo(o2.fullName);
            }
        });

        // Offline people follow all online people, each group keeping its own name order.
        peopleRecords.addAll(peopleRecordsOffline);

        // A fresh adapter is set on every load instead of refreshing the old one.
        adapter = new PeopleAdapter(getActivity(), peopleRecords);

        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // A SQLException is swallowed, leaving peopleRecords as it stood when the failure
            // happened.
            loadPeople();
        } catch (SQLException e) {
            // TODO: Process
        }
        // The adapter is still null here only if no load has ever reached its creation.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Runs even after a failed load, so the empty message shows whenever the list ended up
        // empty.
        setEmptyView();

        Log.d(this.getClass().getName(), "onStart");
    }

    @Subscribe
    public void onChatReloadAdapter(ChatReloadAdapter event) {
        // Both conditions are needed: the event must ask for a reload and the fragment must be
        // between onResume and onPause.
        if (event.reload && mResumed) {
            Log.d("PUBNUB", " обновляем адаптер");
            if (adapter != null) {
                try {
                    loadPeople();
                } catch (SQLException e) {
                    // TODO: Process
                }
            }

            adapter.notifyDataSetChanged();
            setEmptyView();

        }
    }

    public void setEmptyView() {
        // Exactly one of the two views is visible: the empty message when there are no records,
        // the list otherwise.
        if (peopleRecords.size() == 0) {
            emptyField.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyField.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onStartChatService(ChatServiceReady event) {
        mChatService = event.chatService;
    }

    /**
     * px = dp × densityDpi / 160, truncated toward zero; e.g. 50 dp at densityDpi 240 gives 75,
     * and 0 dp gives 0.
     */
    public int convertDpToPixel(float dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.cl_find_people, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search and settings each replace the content fragment and report the item as handled;
        // other items go to the superclass.
        if (item.getItemId() == R.id.find_people) {
            getMainActivity().setContentFragment(new LabChatSearchFragment());
        } else if (item.getItemId() == R.id.chat_settings) {
            getMainActivity().setContentFragment(new LabChatSettingsFragment());
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @OnClick(R.id.empty_field)
    public void findPeople() {
        getMainActivity().setContentFragment(new LabChatSearchFragment());
    }

    @Subscribe
    public void onCloseSwipe(CloseSwipe event) {
        // Closes the row at the given position only when the event's state is true.
        if (event.state) {
            listView.closeAnimate(event.position);
        }
    }
}
