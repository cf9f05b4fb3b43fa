/*
 * Hosts a navigation drawer whose entries each swap a fragment into content_frame, and keeps the
 * drawer's highlight in step with whichever fragment is showing. onCreate inflates the layout,
 * binds the views, seeds first-run preferences, runs the one-time data migration and wires up the
 * drawer, the main list and the two expandable menus. Every navigation goes through
 * setContentFragment, which pushes to the back stack and closes the drawer, and updateSidekick
 * then reads the current fragment to set the highlights. Between onResume and onPause the activity
 * is registered on the shared event bus, so its subscriber methods react to timer, chat,
 * publication-menu and protocol events only while it is in the foreground. Intents carrying chat,
 * alarm, protocol or OAuth data are handled through readIntent.
 */
package com.calbevel.benchtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.lornetec.utility.Functions;
import com.lornetec.utility.events.PubMenuItemSelected;
import com.lornetec.utility.events.PubSearchSelected;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.colony.ColonyCamera;
import com.calbevel.benchtools.growthcurves.GrowthCurvesMainFragment;
import com.calbevel.benchtools.journal.JournalMainFragment;
import com.calbevel.benchtools.labchat.AlarmNotification;
import com.calbevel.benchtools.labchat.ChatPresenceProcessor;
import com.calbevel.benchtools.labchat.ChatService;
import com.calbevel.benchtools.labchat.EnableChatDelta;
import com.calbevel.benchtools.labchat.LabChatEnableFragment;
import com.calbevel.benchtools.labchat.LabChatMainFragment;
import com.calbevel.benchtools.labchat.LabChatMessageFragment;
import com.calbevel.benchtools.labchat.NotificationHelper;
import com.calbevel.benchtools.labchat.People;
import com.calbevel.benchtools.labchat.events.ChatReloadAdapter;
import com.calbevel.benchtools.labchat.events.ChatStateChanged;
import com.calbevel.benchtools.labchat.events.ShowInviteWindow;
import com.calbevel.benchtools.labchat.events.ShowNotificationState;
import com.calbevel.benchtools.labcounter.LabCounterMainFragment;
import com.calbevel.benchtools.molarity.ChemicalDbAdapter;
import com.calbevel.benchtools.molarity.ChemicalMainFragment;
import com.calbevel.benchtools.molarity.Migration;
import com.calbevel.benchtools.protocols.ProtocolsFragment;
import com.calbevel.benchtools.protocols.player.ProtocolsPlayerViewerFragment;
import com.calbevel.benchtools.pubchase.EssaysFragment;
import com.calbevel.benchtools.pubchase.LibraryFragment;
import com.calbevel.benchtools.pubchase.Options;
import com.calbevel.benchtools.pubchase.PubChaseMenu;
import com.calbevel.benchtools.pubchase.RecommendationsFragment;
import com.calbevel.benchtools.pubchase.SearchFragment;
import com.calbevel.benchtools.pubchase.TopicsFragment;
import com.calbevel.benchtools.pubchase.event.CloseMenu;
import com.calbevel.benchtools.reagents.ReagentsMainFragment;
import com.calbevel.benchtools.settings.SignInMainFragment;
import com.calbevel.benchtools.settings.TwitterLogin;
import com.calbevel.benchtools.timer.AlarmBroadcastReceiver;
import com.calbevel.benchtools.timer.LabTimerMainFragment;
import com.calbevel.benchtools.timer.TimerService;
import com.calbevel.benchtools.timer.event.TimerDialogState;
import com.calbevel.benchtools.timer.event.TimerServiceReady;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Static, so it outlives any single activity instance; onCreate reassigns it on each creation,
     * and the drawer code sets or clears the avatar in it.
     */
    static public ImageView mLoginImageView;
    /**
     * Index of the highlighted entry in the drawer's main list, read by MenuAdapter; -1 means no
     * entry is highlighted. updateSidekick sets 0, 1 or 2 to match MENU_ENTRIES order.
     */
    public static int position = -1;
    /**
     * While false, tapping the protocols entry shows a loading dialog instead of opening the list;
     * onProtocolsEvent sets it back to true.
     */
    public static boolean isProtocolsReady = true;
    @InjectView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
    @InjectView(R.id.left_drawer_r) RelativeLayout mDrawerLinear;
    @InjectView(R.id.left_drawer) ScrollView mDrawerScroll;
    @InjectView(R.id.login) TextView mAccountTextView;
    @InjectView(R.id.navigation_list) ListView mNavigationList;
    @InjectView(R.id.settings_button) Button mSettingsButton;
    @InjectView(R.id.sign_in) TextView mSignInField;
    @InjectView(R.id.email_login) TextView mEmailField;
    @InjectView(R.id.hide_login) TextView mHideLoginField;
    @InjectView(R.id.section_open_login) ViewGroup sectionOpenLogin;
    @InjectView(R.id.section_account) ViewGroup sectionLogin;
    @InjectView(R.id.utilities_menu) UtilitiesMenu expandableMenu;
    @InjectView(R.id.notification_field) View notificationField;
    @InjectView(R.id.journal_item_label) TextView journalView;
    @InjectView(R.id.chat_item_label) TextView chatView;
    /**
     * Name of a private preferences file used only for the first-run flag; every other setting
     * here goes to the default shared preferences.
     */
    private static final String MY_SETTINGS = "my_settings";
    /**
     * Count bubble attached to notificationField; onChatReloadAdapter updates it from the unread
     * chat total.
     */
    BadgeView badge;
    private ActionBarDrawerToggle mDrawerToggle;
    private SharedPreferences mPreferences;
    private TimerService mTimerService;
    /**
     * True while the account details (email and name) are expanded under the login section;
     * sectionOpenLogin flips it.
     */
    private boolean isHideLogin = false;
    /**
     * True only from the end of onResume until onPause, that is, while the activity is in the
     * foreground.
     */
    private boolean mResumed = false;
    /**
     * Guards readIntent in onStart so the launch intent is processed once; it starts true after a
     * restore so the original launch intent is not replayed.
     */
    private boolean mIntentRead = false;
    /**
     * Array order defines the list positions. Index 1 must stay protocols, because onItemClick
     * treats index 1 specially, and updateSidekick assigns 0, 1 and 2 to the Dashboard, Protocol
     * and Reagent matches.
     */
    private static final MenuEntry[] MENU_ENTRIES = new MenuEntry[]{
            new MenuEntry(R.string.dashboard, R.drawable.dashboard_side, DashboardMainFragment.class),
            new MenuEntry(R.string.protocols, R.drawable.protocols_side, ProtocolsFragment.class),
            new MenuEntry(R.string.reagents, R.drawable.reagents_side, ReagentsMainFragment.class),
    };
    MenuAdapter adapter;

    PubChaseMenu pubchaseMenu;

    public ProgressDialog protocolsDialog;
    ChemicalDbAdapter dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);
        setContentView(R.layout.main);
        // Must follow setContentView, because binding looks up views in the inflated layout and
        // throws if a required one is missing.
        ButterKnife.inject(this);
        mIntentRead = savedInstanceState != null;
        badge = new BadgeView(this, notificationField);
        pubchaseMenu = (PubChaseMenu) findViewById(R.id.pubchase_menu);
        // Resets the stored publication sort type code to 0 on every creation.
        Options.setTypeSort(this, 0);
        mLoginImageView = (ImageView) findViewById(R.id.login_image);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences sp = this.getSharedPreferences(MY_SETTINGS, Context.MODE_PRIVATE);
        boolean hasVisited = sp.getBoolean("hasVisited", false);
        // First-run branch. The flag is committed first, then the defaults are written once per
        // install: experiment counters start at 1, their flags are off, the timestamps are
        // recorded and the counter sound is on.
        if (!hasVisited) {
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("hasVisited", true);
            e.commit();
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(Config.EXPERIMENT_LABCOUNTER_ID, 1);
            editor.putInt(Config.EXPERIMENT_GROWTHCURVES_ID, 1);
            editor.putBoolean(Config.EXPERIMENT_GC_FLAG, false);
            editor.putBoolean(Config.EXPERIMENT_LC_FLAG, false);
            editor.putInt(Config.TIME_PUBLIC_CHEMICAL, 1385850175); //default time for public chemical in database
            // Milliseconds since the epoch divided down to whole seconds and narrowed to int; for
            // example, 123,456,789 ms becomes 123,456.
            int current_time = (int) (System.currentTimeMillis() / 1000);
            editor.putInt(Config.TIMESTAMP, current_time);
            editor.putLong(Config.CHEMICALS_TIMESTAMP, TimeUtils.unixTimestampFromDate(new Date()));
            editor.putBoolean(Config.STATE_SOUND_LC, true);
            editor.commit();
        }
        // The chat service is started only when the device is online, a chat id has been stored
        // and the service is not already running.
        if ((Functions.isOnline(this)) && !mPreferences.getString(Config.CHAT_ID, "").isEmpty() && (!Functions.isServiceRunning(this, ChatService.class))) {
            Intent service = new Intent(this, ChatService.class);
            startService(service);
        }
        pubchaseMenuInitialize();
        Options.setStartApp(this, false);
        // The migration flag is written only after doMigration returns. A NullPointerException
        // skips the write, so the migration is tried again on the next creation.
        if (!mPreferences.getBoolean(Config.MIGRATION, false)) {
            try {
                Migration.doMigration(this);
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(Config.MIGRATION, true);
                editor.commit();
            } catch (final NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Also drives the action bar's home icon. The callbacks below refresh the drawer's account
        // section each time the drawer opens and collapse it when the drawer closes.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_closed) {
            @Override
            public void onDrawerOpened(View drawerView) {
                updateFields();
                if (Options.userIsLoggedIn(MainActivity.this)) {
                    final File new_dir = new File(Environment.getExternalStorageDirectory() + "/benchtools/system/avatar.png");
                    mEmailField.setText(mPreferences.getString("username", ""));
                    mLoginImageView.setImageDrawable(Drawable.createFromPath(new_dir.getAbsolutePath()));
                    mAccountTextView.setText(mPreferences.getString(Config.FULL_NAME, ""));
                    // Resets to collapsed, so the first tap on the login section after opening the
                    // drawer expands the details.
                    isHideLogin = false;
                } else {
                    sectionOpenLogin.setVisibility(View.GONE);
                    // While signed out, this listener is set on every open; it opens the sign-in
                    // screen and closes the drawer, just as the settings button does.
                    mSignInField.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsOpen();
                            mDrawerLayout.closeDrawer(mDrawerLinear);
                        }
                    });
                }
                invalidateOptionsMenu();
                updateSidekick();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
                Functions.hideSoftInputForView(findViewById(android.R.id.content));
                updateSidekick();
                // Collapses the email and name lines that sectionOpenLogin may have expanded.
                mEmailField.setVisibility(View.GONE);
                mAccountTextView.setVisibility(View.GONE);
                mHideLoginField.setVisibility(View.VISIBLE);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        adapter = new MenuAdapter();
        mNavigationList.setAdapter(adapter);
        mNavigationList.setOnItemClickListener(this);
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsOpen();
                mDrawerLayout.closeDrawer(mDrawerLinear);
            }
        });
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        // On a restore, the fragment manager brings back the previous content, so the dashboard is
        // added only on a fresh start. Its back-stack entry is the one onBackPressed pops last
        // before finishing.
        if (savedInstanceState == null) {
            setContentFragment(new DashboardMainFragment());
            updateSidekick();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    //Method, for show tab which value user click
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int index, long id) {
        try {
            // The condition reduces to index == 1 && !isProtocolsReady, meaning protocols are
            // still loading. A progress dialog is shown unless one is already up, and
            // onProtocolsEvent later opens the list. Every other tap instantiates the entry's
            // class.
            if (index == 1 && (index != 1 || !isProtocolsReady)) {
                if (index == 1 && !isProtocolsReady && (protocolsDialog == null || !protocolsDialog.isShowing())) {
                    protocolsDialog = new ProgressDialog(this);
                    protocolsDialog.setCancelable(false);
                    protocolsDialog.setMessage("Loading...");
                    protocolsDialog.show();
                }
            } else {
                // Fragment classes are created by reflection, so each needs a public no-argument
                // constructor; a failure is rethrown as an unchecked exception.
                final Class clazz = MENU_ENTRIES[index].clazz;
                final Fragment f = (Fragment) clazz.newInstance();
                Functions.hideSoftInputForView(findViewById(android.R.id.content));
                setContentFragment(f);
            }
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings menu item is consumed without any action. Other items, including the home
        // icon, go to the drawer toggle first so it can open or close the drawer.
        if (item.getItemId() == R.id.settings_menu_item) return true;
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeping registration to the foreground means bus events posted while the activity is
        // paused never reach it.
        MainBus.bus.unregister(this);
        mResumed = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after a restore so the drawer indicator matches whether the drawer was left open.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainBus.bus.register(this);
        updateFields();
        if (mTimerService != null) {
            // The single & evaluates both sides. When the timer service, once announced by
            // onTimerServiceReady, reports running timers, the timer notification is raised again
            // on return.
            if (!mResumed & mTimerService.getRunTimers().size() != 0 ) {
                AlarmBroadcastReceiver.timerNotification(MainActivity.this);
            }
        }
        // Set last, so an event delivered during the register call above still sees false.
        mResumed = true;
    }

    @Override
    protected void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A chat notification tapped while this (single-top) activity exists: read as onStart does.
        setIntent(intent);
        readIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mIntentRead) {
            mIntentRead = true;
            readIntent();
        }
    }

    private void readIntent() {
        // Runs on the first onStart of a new activity and on every onNewIntent, so each delivered
        // intent's extras are acted on once. A "people" value that isn't a decimal integer throws
        // NumberFormatException.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("people")) {
                final Bundle bundle = new Bundle();
                bundle.putInt("people_id", Integer.parseInt(extras.getString("people")));
                LabChatMessageFragment fragment = new LabChatMessageFragment();
                fragment.setArguments(bundle);
                setContentFragment(fragment);
            } else if (extras.containsKey("ALARM_ID_KEY")) {
                LabTimerMainFragment fragment = new LabTimerMainFragment();
                fragment.setArguments(extras);
                setContentFragment(fragment);
            }
            // The people and alarm cases exclude each other, but this check runs on its own. An
            // intent carrying both people and id/pType pushes the chat fragment and then the
            // protocol viewer, which ends on top with the chat screen one back-press below it.
            if (extras.containsKey("id") && extras.containsKey("pType")) {
                final Bundle bundle = new Bundle();
                bundle.putString("type", extras.getString("pType"));
                // id is read as an int and widened to long for the viewer's position argument.
                bundle.putLong("position", extras.getInt("id"));
                ProtocolsPlayerViewerFragment fragment = new ProtocolsPlayerViewerFragment();
                fragment.setArguments(bundle);
                setContentFragment(fragment);
            }
        }
        // The OAuth callback is handled only when the device is online, the user is not yet signed
        // in, and the data URI starts with the callback prefix; the oauth_verifier query parameter
        // goes to TwitterLogin.
        if (Functions.isOnline(this)) {
            if (!Options.userIsLoggedIn(this)) {
                final Uri uri = getIntent().getData();
                if (uri != null && uri.toString().startsWith("oauth://callback.example")) {
                    String verifier = uri.getQueryParameter("oauth_verifier");
                    TwitterLogin twitterLogin = new TwitterLogin(this, verifier);
                    twitterLogin.loginTwitter();
                }
            }
        }
    }

    public void setContentFragment(@NotNull final Fragment fragment) {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Every navigation is pushed to the back stack, so back returns to the previous screen;
        // onBackPressed finishes the activity once the stack is empty.
        ft.addToBackStack("content");
        ft.replace(R.id.content_frame, fragment);
        // Allowing state loss lets this run after onSaveInstanceState, for example from network or
        // bus callbacks, without throwing. The cost is that such a change may not survive a
        // restore.
        ft.commitAllowingStateLoss();
        mDrawerLayout.closeDrawer(mDrawerLinear);
    }

    public void pubchaseMenuInitialize() {
        // List order fixes the indices the listener below maps to fragments: 0 growth curves, 1
        // timer, 2 counter, 3 molarity, 4 colony counter.
        expandableMenu.setItems(Arrays.asList(getString(R.string.growth_curves), getString(R.string.lab_timer), getString(R.string.lab_counter), getString(R.string.molarity_calculator), "Colony Counter"));
        expandableMenu.setOnClickEventListener(new UtilitiesMenu.OnClickEventListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {
                    setContentFragment(new GrowthCurvesMainFragment());
                }
                if (index == 1) {
                    setContentFragment(new LabTimerMainFragment());
                }
                if (index == 2) {
                    setContentFragment(new LabCounterMainFragment());
                }
                if (index == 3) {
                    setContentFragment(new ChemicalMainFragment());
                }
                if (index == 4) {
                    setContentFragment(new ColonyCamera());
                }
            }
        });
        // Indices 0 to 3 map to recommendations, topics, library and essays. Each stores a sort
        // type code with Options (1, 3, 2 and 3) before the menu refreshes its sort control.
        pubchaseMenu.setItems(Arrays.asList(getString(R.string.recommended), getString(R.string.topics), getString(R.string.library), getString(R.string.essays)));
        pubchaseMenu.setOnClickEventListener(new PubChaseMenu.OnClickEventListener() {
            @Override
            public void onItemClick(int index) {
                if (index == 0) {
                    setContentFragment(new RecommendationsFragment());
                    Options.setTypeSort(MainActivity.this, 1);
                }
                if (index == 1) {
                    setContentFragment(new TopicsFragment());
                    Options.setTypeSort(MainActivity.this, 3);
                }
                if (index == 2) {
                    setContentFragment(new LibraryFragment());
                    Options.setTypeSort(MainActivity.this, 2);
                }
                if (index == 3) {
                    setContentFragment(new EssaysFragment());
                    Options.setTypeSort(MainActivity.this, 3);
                }
                pubchaseMenu.setVisibilitySort();
            }
        });
    }

    /**
     * The View parameter is unused; it gives the method the signature of a view click callback.
     */
    public void startJournal(final View view)
    {
        setContentFragment(new JournalMainFragment());
    }

    public void startChat(final View v) {
        startFragmentChat();
    }

    /**
     * When signed in and online with a non-blank full name, the chat list opens if a chat id is
     * stored; otherwise the server is asked whether chat is enabled. With a blank name, a dialog
     * offers the settings screen instead. The second block then covers the signed-out case with a
     * sign-in dialog and the offline case with a network alert, so at most one of the two blocks
     * acts in any state.
     */
    public void startFragmentChat() {
        if (Functions.isOnline(this) && Options.userIsLoggedIn(this)) {
            if (!mPreferences.getString(Config.FULL_NAME, "").trim().isEmpty()) {
                if (mPreferences.getString(Config.CHAT_ID, "").isEmpty()) {
                    chatEnableOrDisable();
                } else {
                    ChatPresenceProcessor.hereNow(this);
                    setContentFragment(new LabChatMainFragment());
                }

            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Warning");
                builder.setMessage("You need to set up your name and affiliation to enable chat").setCancelable(false).setPositiveButton("Show Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                MainActivity.this.setContentFragment(new SignInMainFragment());
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
        if (!Options.userIsLoggedIn(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.please_sign_in_to_use_the_chat).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setContentFragment(new SignInMainFragment());
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else if (!Functions.isOnline(this)) {
            Functions.showAlertMessage(this, R.string.no_network_connection);
        }
    }

    /**
     * Sets the drawer's account section for the current sign-in state. The signed-in branch leaves
     * the details collapsed and clears isHideLogin, so the next tap expands them.
     */
    private void updateFields() {
        if (Options.userIsLoggedIn(this)) {
            isHideLogin = false;
            mAccountTextView.setVisibility(View.GONE);
            mHideLoginField.setVisibility(View.VISIBLE);
            mSignInField.setVisibility(View.GONE);
            mEmailField.setVisibility(View.GONE);
            mSettingsButton.setVisibility(View.VISIBLE);
            sectionOpenLogin.setVisibility(View.VISIBLE);
        } else {
            mLoginImageView.setImageDrawable(null);
            sectionOpenLogin.setVisibility(View.GONE);
            mSignInField.setVisibility(View.VISIBLE);
            mSettingsButton.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onTimerDialogState(final TimerDialogState event) {
        // Raises the timer notification again only when the event's state is true and the activity
        // is in the foreground.
        if (event.state & mResumed) AlarmBroadcastReceiver.timerNotification(MainActivity.this);
    }

    @Subscribe
    public void onTimerServiceReady(final TimerServiceReady event) {
        // Stored so onResume can ask for running timers; stays null until this event arrives.
        mTimerService = event.timerService;
    }

    @Subscribe
    public void onPubMenuItemSelected(final PubMenuItemSelected event) {
        // Only positions 0 and 2 switch the content here; any other position only refreshes the
        // sort control.
        pubchaseMenu.setVisibilitySort();
        if (event.position == 0) {
            setContentFragment(new RecommendationsFragment());
        }
        if (event.position == 2) {
            setContentFragment(new LibraryFragment());
        }
    }

    @Subscribe
    public void onPubSearchSelected(final PubSearchSelected event) {
        // Search uses sort type code 4, distinct from the menu entries' codes, and passes the
        // search text to the fragment under "key".
        Options.setTypeSort(MainActivity.this, 4);
        pubchaseMenu.setVisibilitySort();
        final Bundle bundle = new Bundle();
        bundle.putString("key", event.key);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        setContentFragment(fragment);
    }

    public void settingsOpen() {
        setContentFragment(new SignInMainFragment());
    }

    @Subscribe
    public void onChatStateChanged(final ChatStateChanged event) {
        // Starts the chat service under the same three conditions as onCreate once chat becomes
        // enabled. chatEnableOrDisable posts this event after storing the chat id, so the id check
        // passes.
        if (event.state) {
            if (Functions.isOnline(this) && (!mPreferences.getString(Config.CHAT_ID, "").isEmpty()) && (!Functions.isServiceRunning(this, ChatService.class))) {
                Intent service = new Intent(this, ChatService.class);
                startService(service);
            }
        }
    }

    /**
     * Asks the server for the user's chat info; the callback runs later, possibly after state is
     * saved, which setContentFragment tolerates. On success with request "OK", enabled 0 opens the
     * enable screen, while enabled 1 stores the chat id, saves both invitation lists, announces
     * the new state and opens the chat list. Any other request value shows an error dialog, and a
     * failure leaves the screen unchanged.
     */
    public void chatEnableOrDisable() {
        Client client = ClientFactory.makeClient();
        Callback<EnableChatDelta> cb = new Callback<EnableChatDelta>() {
            @Override
            public void success(EnableChatDelta responseDelta, Response response) {
                if (responseDelta.request.equals("OK")) {
                    if (responseDelta.enabled == 0) {
                        setContentFragment(new LabChatEnableFragment());
                    }
                    if (responseDelta.enabled == 1) {
                        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString(Config.CHAT_ID, responseDelta.chatID);
                        editor.apply();
                        // People this user invited are saved with false and people who invited
                        // this user with true.
                        for (People people_i : responseDelta.chat_info.i_invited) {
                            EnableChatDelta.savePeople(people_i, MainActivity.this, false);
                        }
                        for (People people_me : responseDelta.chat_info.invited_me) {
                            EnableChatDelta.savePeople(people_me, MainActivity.this, true);
                        }
                        // apply updates the in-memory preferences at once, so onChatStateChanged,
                        // reached through this post, already sees the new chat id.
                        MainBus.bus.post(new ChatStateChanged(true, responseDelta.chatID));
                        ChatPresenceProcessor.hereNow(MainActivity.this);
                        setContentFragment(new LabChatMainFragment());
                    }
                } else {
                    Functions.showAlertMessage(MainActivity.this, R.string.error_dialog);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        };
        client.getchatinfo(Options.userID(this), cb);
    }

    @Subscribe
    public void onChatReloadAdapter(final ChatReloadAdapter event) {
        // The badge shows the unread total when it is above zero (a total of 3 shows "3"); a total
        // of zero hides it.
        if (NotificationHelper.totalNotification(this) > 0) {
            badge.setText(String.valueOf(NotificationHelper.totalNotification(this)));
            badge.show();
        } else badge.hide();
    }

    @Subscribe
    public void onShowNotificationState(final ShowNotificationState event) {
        // A system notification is raised only when the message screen is not in the foreground,
        // judged by that fragment's static flag.
        if (!LabChatMessageFragment.mResumed) {
            AlarmNotification.showNotification(this, event.messageRecord);
        }
    }

    @Subscribe
    public void onShowInviteWindow(final ShowInviteWindow event) {
        // Invitation alerts are shown only while the activity is in the foreground.
        if (mResumed) Functions.showAlertMessage(this, event.message);
    }

    /**
     * Clears every highlight: both labels are greyed, the static positions of the main list and
     * both menus are set to -1, and all three are redrawn. updateSidekick calls this first and
     * then highlights the current fragment.
     */
    public void noSelectionView() {
        chatView.setTextColor(getResources().getColor(R.color.bt_dark_gray));
        journalView.setTextColor(getResources().getColor(R.color.bt_dark_gray));
        position = -1;
        adapter.notifyDataSetChanged();
        PubChaseMenu.position = -1;
        UtilitiesMenu.position = -1;
        expandableMenu.adapterReload();
        pubchaseMenu.adapterReload();
        expandableMenu.titleField.setTextColor(getResources().getColor(R.color.bt_dark_gray));
        pubchaseMenu.mTitleField.setTextColor(getResources().getColor(R.color.bt_dark_gray));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.section_open_login)
    public void sectionOpenLogin() {
        // True means expanded. With a full name, the name line is shown and the email sits flush
        // below it; without one, the name is hidden and the email gets a 20-pixel top margin.
        // Collapsing hides both lines and shows the hide-login label again.
        isHideLogin = !isHideLogin;
        if (!isHideLogin) {
            mEmailField.setVisibility(View.GONE);
            mAccountTextView.setVisibility(View.GONE);
            mHideLoginField.setVisibility(View.VISIBLE);
        } else {
            if (!mPreferences.getString(Config.FULL_NAME, "").trim().isEmpty()) {
                mAccountTextView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                mEmailField.setLayoutParams(params);
            } else {
                mAccountTextView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 20, 0, 0);
                mEmailField.setLayoutParams(params);
            }
            mEmailField.setVisibility(View.VISIBLE);
            mHideLoginField.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onCloseMenu(final CloseMenu event) {
        // Position 1 is the utilities menu and position 2 the publication menu. Both inner
        // branches clear the highlights, and when a menu still holds a selection, updateSidekick
        // restores the highlight for the shown fragment; the non-closing case does the same.
        if (event.isClose) {
            if (event.position == 1) expandableMenu.closeMenu();
            if (event.position == 2) pubchaseMenu.closeMenu();
            if (PubChaseMenu.position == -1 && UtilitiesMenu.position == -1) {
                noSelectionView();
            } else {
                noSelectionView();
                updateSidekick();
            }
        } else {
            noSelectionView();
            updateSidekick();
        }
    }

    protected void updateSidekick() {
        // Picks the highlight by substring of the current fragment's toString(), which for a
        // platform Fragment begins with its class name, and the first match wins. For example,
        // LabChatMessageFragment highlights chat and ProtocolsPlayerViewerFragment highlights list
        // position 1. A fragment matching none of the names, such as the sign-in screen, is left
        // with no highlight after noSelectionView, and renaming a fragment class changes which
        // branch it hits.
        final Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null) {
            noSelectionView();
            if (fragment.toString().contains("Dashboard")) {
                position = 0;
                adapter.notifyDataSetChanged();
            } else if (fragment.toString().contains("Protocol")) {
                position = 1;
                adapter.notifyDataSetChanged();
            } else if (fragment.toString().contains("Chat")) {
                chatView.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
            } else if (fragment.toString().contains("Journal")) {
                journalView.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
            } else if (fragment.toString().contains("Reagent")) {
                position = 2;
                adapter.notifyDataSetChanged();
            } else if (fragment.toString().contains("Chemical")) {
                expandableMenu.titleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                UtilitiesMenu.position = 3;
                expandableMenu.adapterReload();
            } else if (fragment.toString().contains("Counter")) {
                expandableMenu.titleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                UtilitiesMenu.position = 2;
                expandableMenu.adapterReload();
            } else if (fragment.toString().contains("Timer")) {
                expandableMenu.titleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                UtilitiesMenu.position = 1;
                expandableMenu.adapterReload();
            } else if (fragment.toString().contains("Growth")) {
                expandableMenu.titleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                UtilitiesMenu.position = 0;
                expandableMenu.adapterReload();
            } else if (fragment.toString().contains("Essays")) {
                pubchaseMenu.mTitleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                PubChaseMenu.position = 3;
                pubchaseMenu.adapterReload();
            } else if (fragment.toString().contains("Recommend")) {
                pubchaseMenu.mTitleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                PubChaseMenu.position = 0;
                pubchaseMenu.adapterReload();
            } else if (fragment.toString().contains("Library")) {
                pubchaseMenu.mTitleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                PubChaseMenu.position = 2;
                pubchaseMenu.adapterReload();
            } else if (fragment.toString().contains("Topics")) {
                pubchaseMenu.mTitleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                PubChaseMenu.position = 1;
                pubchaseMenu.adapterReload();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super pops the top back-stack entry, and updateSidekick then highlights the fragment now
        // visible. Once the stack is empty, as after backing past the first dashboard, the
        // activity finishes instead of showing an empty frame.
        super.onBackPressed();
        updateSidekick();
        if ((getFragmentManager().getBackStackEntryCount() == 0)) {
            finish();
        }
    }

    /**
     * One main drawer entry: its label string, its icon drawable and the fragment class that
     * onItemClick instantiates.
     */
    private static final class MenuEntry {
        public final int labelResourceID;
        public final int drawableResourceID;
        public final Class clazz;

        public MenuEntry(int labelResourceID, int drawableResourceID, Class clazz) {
            this.labelResourceID = labelResourceID;
            this.drawableResourceID = drawableResourceID;
            this.clazz = clazz;
        }
    }

    /**
     * Adapter for the main drawer list. getItem returns null and getItemId returns 0 because
     * clicks are resolved by index into MENU_ENTRIES.
     */
    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MENU_ENTRIES.length;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup viewGroup) {
            // A new row is inflated on every call. Its highlight colour comes from the static
            // position, so calling notifyDataSetChanged after changing position recolours the
            // rows.
            View v = getLayoutInflater().inflate(R.layout.navigation_drawer_item, null);
            final TextView menuLabel = (TextView) v.findViewById(R.id.menu_item_label);
            final ImageView menuImage = (ImageView) v.findViewById(R.id.image_icon);
            menuLabel.setText(MENU_ENTRIES[position].labelResourceID);
            menuImage.setBackgroundResource(MENU_ENTRIES[position].drawableResourceID);
            if (position == MainActivity.position) {
                menuLabel.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
            } else {
                menuLabel.setTextColor(getResources().getColor(R.color.bt_dark_gray));
            }
            return v;
        }
    }

    @Subscribe
    public void onProtocolsEvent(ProtocolsEvent event) {
        // Marks protocols as ready. If the loading dialog from onItemClick is still showing, it is
        // dismissed and the protocols list opens, completing the tap that was waiting.
        isProtocolsReady = true;
        if (protocolsDialog != null) {
            if (protocolsDialog.isShowing()) {
                protocolsDialog.dismiss();
                setContentFragment(new ProtocolsFragment());
            }
        }
    }
}
