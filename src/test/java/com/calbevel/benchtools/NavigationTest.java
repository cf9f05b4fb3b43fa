/*
 * Drives the hosted app through its navigation paths and checks, after each tap, which fragment
 * fills the content frame. Each test launches via start(). opens() runs one tap, settles the main
 * looper, and asserts both the new screen's class and that a different fragment instance is now
 * shown. back() undoes one step and checks where it lands. The bus listener registered around each
 * test records when start-up has finished. Helpers tap list rows, dialog buttons, dashboard tiles
 * and sort entries as a user would.
 */
package com.calbevel.benchtools;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;

import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.colony.ColonyCamera;
import com.calbevel.benchtools.growthcurves.GrowthCurvesMainFragment;
import com.calbevel.benchtools.journal.JournalMainFragment;
import com.calbevel.benchtools.labchat.LabChatEnableFragment;
import com.calbevel.benchtools.labcounter.LabCounterMainFragment;
import com.calbevel.benchtools.molarity.ChemicalMainFragment;
import com.calbevel.benchtools.protocols.ProtocolsFragment;
import com.calbevel.benchtools.pubchase.EssaysFragment;
import com.calbevel.benchtools.pubchase.LibraryFragment;
import com.calbevel.benchtools.pubchase.Options;
import com.calbevel.benchtools.pubchase.PubChaseMenu;
import com.calbevel.benchtools.pubchase.RecommendationsFragment;
import com.calbevel.benchtools.pubchase.SearchFragment;
import com.calbevel.benchtools.pubchase.TopicsFragment;
import com.calbevel.benchtools.reagents.ReagentsMainFragment;
import com.calbevel.benchtools.settings.RegisterInfo;
import com.calbevel.benchtools.settings.SignInMainFragment;
import com.calbevel.benchtools.timer.LabTimerMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Each entry of the drawer, its menus and the dashboard opens its screen; Back returns. */
public class NavigationTest extends Hosted {
    /**
     * Set by each test from start(); every helper reads it, so helpers may only run after that.
     */
    MainActivity activity;

    /**
     * Null until the first ProtocolsEvent arrives; JUnit makes a new test instance for each test,
     * so it starts null every time.
     */
    ProtocolsEvent startupDone;
    final Object protocolsListener = new Object() {
        @Subscribe
        public void onProtocolsEvent(ProtocolsEvent event) {
            startupDone = event;
        }
    };

    /** The start-up work (protocol sync, vendor list and logos) ends with a ProtocolsEvent, posted on the main looper. */
    @Before
    public void listen() {
        MainBus.bus.register(protocolsListener);
    }

    @After
    public void stopListening() {
        // The bus is a static field, so without this a finished test's listener would keep
        // receiving events.
        MainBus.bus.unregister(protocolsListener);
    }

    @Test
    public void theDrawerListLabelsAndSettingsOpenTheirScreens() {
        activity = start();
        ListView list = activity.findViewById(R.id.navigation_list);
        // Protocols, tapped at once, waits behind "Loading..." until the start-up work is done.
        clickItem(list, 1);
        // The screen can appear before start-up ends, so the two conditions are waited for
        // separately; the dialog check below needs both.
        until("the protocols screen", () -> content(activity) instanceof ProtocolsFragment);
        until("the end of the start-up work", () -> startupDone != null);
        // Once start-up is over, the loading dialog must be absent, either never made or no longer
        // showing.
        assertTrue(activity.protocolsDialog == null || !activity.protocolsDialog.isShowing());
        // Each step starts from the screen the previous one left, so reordering these changes what
        // opens() compares against.
        opens(ReagentsMainFragment.class, () -> clickItem(list, 2));
        opens(DashboardMainFragment.class, () -> clickItem(list, 0));
        opens(JournalMainFragment.class, () -> activity.findViewById(R.id.journal_item_label).performClick());
        opens(SignInMainFragment.class, () -> activity.findViewById(R.id.settings_button).performClick());
        // Signed out, Chat asks to sign in first and its Settings button leads there.
        activity.findViewById(R.id.chat_item_label).performClick();
        // The positive button of the sign-in prompt is the tap that actually changes the screen.
        opens(SignInMainFragment.class, () -> dialogButton(DialogInterface.BUTTON_POSITIVE));
        // The home button opens the drawer, whose sign-in text leads to the settings.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because Bitmap.createBitmap rejects a zero
        // width or height.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // Frames are capped at 100 of 16 ms each, about 1.6 s of animation time, before the
        // assertion below gives up.
        for (int i = 0; i < 100 && !activity.mDrawerLayout.isDrawerOpen(activity.mDrawerLinear); i++) {
            window.draw(frame); // the drawer slides as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(activity.mDrawerLayout.isDrawerOpen(activity.mDrawerLinear));
        opens(SignInMainFragment.class, () -> activity.findViewById(R.id.sign_in).performClick());
        back(SignInMainFragment.class);
        // Signed in with a name, Chat asks the server about the chat and opens its enable screen.
        Object[] account = {null};
        String uid = Options.userID(activity);
        // The one-element array lets the callback hand its result out, since a lambda or anonymous
        // class can only capture effectively final locals.
        ClientFactory.makeClient().registeraccount(uid, "Ann Lee", uid + "@example.org", "secret", 0, new Callback<RegisterInfo>() {
            public void success(RegisterInfo info, Response response) { account[0] = info; }
            public void failure(RetrofitError error) { account[0] = error; }
        });
        // Only a RegisterInfo ends the wait; a failure leaves the error in the slot, and the wait
        // ends in its timeout failure.
        until("the account", () -> account[0] instanceof RegisterInfo);
        // commit() writes synchronously, so the signed-in flag and the name are stored before the
        // tap reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("logged_in", true).putString(Config.FULL_NAME, "Ann Lee").commit();
        activity.findViewById(R.id.chat_item_label).performClick();
        // until() is used here rather than opens(), because this screen depends on the server's
        // answer and not only on the looper.
        until("the chat screen", () -> content(activity) instanceof LabChatEnableFragment);
    }

    @Test
    public void theUtilitiesAndPubChaseMenusOpenTheirScreens() {
        activity = start();
        // The header is tapped first so that the list inside the menu can be found on the next
        // line.
        activity.findViewById(R.id.utilities_menu).findViewById(R.id.header_row).performClick();
        ListView tools = activity.findViewById(R.id.utilities_menu).findViewById(R.id.listview);
        // The order must match the menu's rows: row i is tapped and screens[i] is expected.
        Class<?>[] screens = {GrowthCurvesMainFragment.class, LabTimerMainFragment.class,
                LabCounterMainFragment.class, ChemicalMainFragment.class, ColonyCamera.class};
        for (int i = 0; i < screens.length; i++) {
            final int index = i;
            opens(screens[i], () -> clickItem(tools, index));
        }
        PubChaseMenu pubchase = activity.findViewById(R.id.pubchase_menu);
        pubchase.findViewById(R.id.header_section).performClick();
        Class<?>[] pages = {RecommendationsFragment.class, TopicsFragment.class, LibraryFragment.class, EssaysFragment.class};
        for (int i = 0; i < pages.length; i++) {
            final int index = i;
            // mListView is static on PubChaseMenu, so it is read from the class, not from the
            // found view.
            opens(pages[i], () -> clickItem(PubChaseMenu.mListView, index));
        }
        // Library's sort list reopens the library; Recommended's, the recommendations.
        clickItem(PubChaseMenu.mListView, 2);
        opens(LibraryFragment.class, () -> sortItem(pubchase, 1));
        clickItem(PubChaseMenu.mListView, 0);
        opens(RecommendationsFragment.class, () -> sortItem(pubchase, 1));
        PubChaseMenu.mSearchField.setText("protein");
        // The Enter key on the field runs the search, and sort entry 0 afterwards must rerun it as
        // a new SearchFragment.
        opens(SearchFragment.class, () -> PubChaseMenu.mSearchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        opens(SearchFragment.class, () -> sortItem(pubchase, 0));
        // The time frame is saved on the server, then the search runs again.
        Fragment search = content(activity);
        pubchase.mTimeMenuView.findViewById(R.id.header_section).performClick();
        // The seek bar receives a lone ACTION_UP at (1, 1). The result is waited for with until(),
        // because the rerun depends on the server reply.
        pubchase.mTimeMenuView.findViewById(R.id.time_seekbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        until("the search again", () -> content(activity) instanceof SearchFragment && content(activity) != search);
        back(SearchFragment.class);
    }

    @Test
    public void eachDashboardTileOpensItsScreenAndBackReturns() {
        activity = start();
        // Tiles are tapped only after the ProtocolsEvent has arrived, so start-up is over before
        // the first tile.
        until("the end of the start-up work", () -> startupDone != null);
        // Pages 1-9 hold a tile each, page 0 one for each part; signed out, Chat leads to the sign-in.
        Object[][] tiles = {{1, R.id.pt_main_menu_button, ProtocolsFragment.class},
                {2, R.id.rg_main_menu_button, ReagentsMainFragment.class}, {3, R.id.pb_main_menu_button, EssaysFragment.class},
                {4, R.id.chat_main_menu_button, SignInMainFragment.class}, {5, R.id.gc_main_menu_button, GrowthCurvesMainFragment.class},
                {6, R.id.lt_main_menu_button, LabTimerMainFragment.class}, {7, R.id.lc_main_menu_button, LabCounterMainFragment.class},
                {8, R.id.ml_main_menu_button, ChemicalMainFragment.class}, {9, R.id.jl_main_menu_button, JournalMainFragment.class},
                {0, R.id.jl_main_menu_button, JournalMainFragment.class}, {0, R.id.pb_main_menu_button, EssaysFragment.class},
                {0, R.id.pt_main_menu_button, ProtocolsFragment.class}, {0, R.id.rg_main_menu_button, ReagentsMainFragment.class},
                {0, R.id.chat_main_menu_button, SignInMainFragment.class}};
        // Each row is {page, button id, expected screen}. Back must return to the dashboard after
        // each one, so every row starts from the same place.
        for (Object[] t : tiles) {
            opens((Class<?>) t[2], () -> {
                tile((int) t[0], (int) t[1]);
                // For Chat, the prompt's positive button is what changes the screen, so it belongs
                // inside the step that opens() checks.
                if (t[2] == SignInMainFragment.class) dialogButton(DialogInterface.BUTTON_POSITIVE);
            });
            back(DashboardMainFragment.class);
        }
        // The Utilities tile is judged by its effect, the menu list becoming findable, rather than
        // by a screen change.
        tile(0, R.id.ut_main_menu_button);
        assertNotNull(activity.findViewById(R.id.utilities_menu).findViewById(R.id.listview));
    }

    /** Pages the dashboard to the page and taps its tile. */
    void tile(int page, int id) {
        // The pager is looked up in the current content fragment, so the dashboard must be the
        // screen shown.
        ViewPager pager = content(activity).getView().findViewById(R.id.viewPager);
        // false skips the paging animation; idle() then lets the pager attach the page and its
        // neighbours.
        pager.setCurrentItem(page, false);
        idle();
        // Neighbouring pages are children too, so every child is searched for the button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Page 0 is the one with the Utilities tile.
            if (child.findViewById(id) != null && (page == 0) == (child.findViewById(R.id.ut_main_menu_button) != null)) {
                child.findViewById(id).performClick();
                return;
            }
        }
        // Reached when no attached page holds the button in the wanted form.
        throw new AssertionError("no tile on page " + page);
    }

    void opens(Class<?> screen, Runnable click) {
        // content() runs pending transactions first, so this is the screen actually shown before
        // the tap.
        Fragment before = content(activity);
        click.run();
        idle();
        assertTrue(screen.getSimpleName() + " expected, shown: " + content(activity), screen.isInstance(content(activity)));
        // Identity, not class: reopening the same kind of screen, as the sort entries do, must
        // still produce a new fragment.
        assertTrue(before != content(activity));
    }

    /**
     * Back. Robolectric's stand-in for Activity.onBackPressed only marks the activity finished, so the platform's part,
     * popping the back stack, is done here; then MainActivity's own onBackPressed runs.
     */
    void back(Class<?> screen) {
        // The pop happens immediately, so the stack is already shorter when MainActivity's own
        // handler runs next.
        activity.getFragmentManager().popBackStackImmediate();
        activity.onBackPressed();
        idle();
        assertTrue("shown: " + content(activity), screen.isInstance(content(activity)));
    }

    void sortItem(PubChaseMenu menu, int i) {
        // The list exists only once its header has opened the menu, so the header is tapped only
        // while the list is missing.
        if (menu.mSortMenuView.findViewById(R.id.listView) == null) menu.mSortMenuView.findViewById(R.id.header_section).performClick();
        clickItem(menu.mSortMenuView.findViewById(R.id.listView), i);
    }

    static void clickItem(ListView list, int i) {
        // The row view comes straight from the adapter, so the list need not have laid out its
        // children; performItemClick then calls the item listener as a tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    static void dialogButton(int which) {
        // This takes the most recently shown alert dialog, so the prompt must have been shown just
        // before.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
    }
}
