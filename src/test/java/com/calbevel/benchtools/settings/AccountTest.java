/*
 * Runs the account jobs of the settings screens through MainActivity: registration, password and
 * social sign-in, sign-out, profile edit, the sign-in repeated when the application starts again,
 * and manual sync, each waiting on the server's replies. The helpers build on each other:
 * openDrawer and slide step the drawer's animation, signInScreen uses them to reach
 * SignInMainFragment, type and logIn fill its fields, and signedIn chains account, start and
 * logIn. Many steps put TIMESTAMP to 1 and then wait for it to pass 1, treating that as the sign
 * that the journal upload ending a sign-in or sync has run.
 */
package com.calbevel.benchtools.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevel.benchtools.BenchToolsApplication;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.DashboardMainFragment;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.LoginResponse;
import com.calbevel.benchtools.labchat.PeopleRecord;
import com.calbevel.benchtools.pubchase.Options;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The account jobs of the settings screens, from the drawer, against the stub server. */
public class AccountTest extends Hosted {
    /**
     * The one password every account here is made with; the password questions are given it so
     * they pass.
     */
    static final String PW = "secret1";

    // ------------------------------------------------------------ helpers

    static SharedPreferences prefs() {
        // The default preferences of the test application, where the account keys are read and
        // written, such as logged_in, the names and the timestamps.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Slides the drawer open, drawing it frame by frame as the screen would. */
    static void openDrawer(MainActivity a) {
        DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        d.openDrawer(GravityCompat.START);
        slide(d, true);
    }

    static void slide(DrawerLayout d, boolean open) {
        // Runs at most 100 frames of 20 ms, about two simulated seconds; the loop stops as soon as
        // the drawer's open state matches and does not fail if it never does.
        for (int i = 0; i < 100 && d.isDrawerOpen(GravityCompat.START) != open; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Advancing the looper clock runs the animation's callbacks, and computeScroll moves
            // the drawer on toward its target.
            d.computeScroll();
        }
    }

    /** Opens the drawer and taps its sign-in text (signed out) or Settings button (signed in). */
    static SignInMainFragment signInScreen(MainActivity a) {
        openDrawer(a);
        // Reading logged_in at call time lets the same helper reach the screen both before and
        // after a sign-in.
        a.findViewById(prefs().getBoolean("logged_in", false) ? R.id.settings_button : R.id.sign_in).performClick();
        SignInMainFragment f = (SignInMainFragment) content(a);
        DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        // The tap is expected to close the drawer, so frames are run until it reports closed.
        slide(d, false);
        // Robolectric's record of the current focus is set to the view the window holds focused,
        // so code that asks the activity for its focused view gets that view.
        shadowOf(a).setCurrentFocus(a.getWindow().getCurrentFocus());
        return f;
    }

    static <T extends View> T view(Fragment f, int id) {
        // The cast is unchecked, so a wrong type at the caller fails only where the result is
        // assigned.
        return (T) f.getView().findViewById(id);
    }

    static void type(View field, String text) {
        field.requestFocus();
        // The field is focused and recorded as the activity's current focus before the text is
        // set, the state a tap followed by typing would leave.
        shadowOf((android.app.Activity) field.getContext()).setCurrentFocus(field);
        ((EditText) field).setText(text);
    }

    /** Taps Edit on the sign-in screen and types the password into the dialog that asks for it. */
    static Dialog passwordAsked(MainActivity a, String password) {
        view(signInScreen(a), R.id.bt_edit_button).performClick();
        // The latest dialog is taken to be the password question that the Edit tap opens.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.password_field)).setText(password);
        return ask;
    }

    /** The shown alert dialog whose title or message is the text. */
    static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only alert dialogs still showing count. Title and message pass through
            // String.valueOf, so a missing one compares as the text null instead of throwing. Null
            // is returned when none matches, and the waits read that as not shown yet.
            if (d instanceof AlertDialog && d.isShowing()) {
                ShadowAlertDialog s = shadowOf((AlertDialog) d);
                if (text.equals(String.valueOf(s.getTitle())) || text.equals(String.valueOf(s.getMessage()))) return (AlertDialog) d;
            }
        }
        return null;
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tests expect the no_network toast right after the tap,
        // without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static <T> Callback<T> noted(final Object[] out) {
        // Either outcome fills out[0], with the reply or the RetrofitError, so a wait on it also
        // ends on failure; out is a one-element array because the anonymous class can only capture
        // effectively final locals.
        return new Callback<T>() {
            public void success(T t, Response response) { out[0] = t; }
            public void failure(RetrofitError e) { out[0] = e; }
        };
    }

    /** Makes an account on the server, as another device would. */
    static void account(String email, String password) {
        Object[] out = {null};
        // The first argument is the e-mail with an other- prefix, so each e-mail gives its own
        // value.
        ClientFactory.makeClient().registeraccount("other-" + email, "Ada Lovelace", email, password, 2, AccountTest.<RegisterInfo>noted(out));
        // Success is not asserted, so a refusal, such as for an address already registered, still
        // lets the test go on.
        until("the registration", () -> out[0] != null);
    }

    static void logIn(SignInMainFragment f, String email, String password) {
        type(view(f, R.id.username_field), email);
        type(view(f, R.id.password_field), password);
        view(f, R.id.bt_login_button).performClick();
    }

    static SignInMainFragment signOut(MainActivity a) {
        SignInMainFragment f = signInScreen(a);
        // TIMESTAMP is put to 1 first, so the wait at the end can see the sign-out's upload move
        // it past 1.
        prefs().edit().putInt(Config.TIMESTAMP, 1).commit();
        // While the user is signed in, this same button signs out.
        view(f, R.id.bt_login_button).performClick();
        idle();
        // The question about deleting all images is answered with the negative button.
        dialog("Do you want to delete all images?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until("the last journal upload", () -> prefs().getInt(Config.TIMESTAMP, 0) > 1);
        return f;
    }

    /** The app's start again; its sign-in ends with a journal upload, which sets the timestamp. */
    static void restart() {
        // TIMESTAMP is reset to 1 before onCreate runs again, so callers can wait for the upload
        // that the repeated sign-in ends with.
        prefs().edit().putInt(Config.TIMESTAMP, 1).commit();
        ((BenchToolsApplication) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Started, with an account signed in from the sign-in screen. */
    MainActivity signedIn(String email) {
        account(email, PW);
        MainActivity a = start();
        // Both timestamps are put to 1 before the sign-in, so the waits that follow detect the
        // chemicals sync and the journal upload by their values growing past 1.
        prefs().edit().putLong(Config.CHEMICALS_TIMESTAMP, 1).putInt(Config.TIMESTAMP, 1).commit();
        logIn(signInScreen(a), email, PW);
        // The wait needs all three: the flag set, the dashboard shown and the upload done.
        until("the sign-in and its journal upload", () -> prefs().getBoolean("logged_in", false)
                && content(a) instanceof DashboardMainFragment && prefs().getInt(Config.TIMESTAMP, 0) > 1);
        return a;
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void registerChecksItsFieldsThenCreatesTheAccount() {
        MainActivity a = start();
        signInScreen(a);
        // The register button lives in the action bar's custom view, not in the fragment.
        a.getActionBar().getCustomView().findViewById(R.id.action_register_button).performClick();
        idle();
        RegisterMainFragment f = (RegisterMainFragment) content(a);
        // On the register screen the action bar shows the sign-in button.
        assertTrue(a.getActionBar().getCustomView().findViewById(R.id.action_sign_button).isShown());
        EditText name = view(f, R.id.full_name_dialog), email = view(f, R.id.email_dialog), pw = view(f, R.id.password_dialog);
        View register = view(f, R.id.bt_register_button);

        // With all fields empty, one tap sets an error on each of the three fields, not just on
        // the first.
        register.performClick();
        assertNotNull(name.getError());
        assertNotNull(email.getError());
        assertNotNull(pw.getError());

        type(name, "Grace Hopper");
        type(email, "grace@example");
        type(pw, PW);
        // An address with no dot in its domain is refused on the device: the error is set, and
        // even after idling no dialog has been shown.
        register.performClick();
        assertNotNull(email.getError());
        idle();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        type(email, "grace@lab.example");
        register.performClick();
        until("the success dialog", () -> dialog(str(R.string.success_registration)) != null);
        dialog(str(R.string.success_registration)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog clears the form, checked here on the e-mail field.
        assertEquals("", email.getText().toString());

        type(name, "Grace Hopper");
        type(email, "grace@lab.example");
        type(pw, PW);
        register.performClick();
        // Registering the same address a second time is refused, after a wait, with the quoted
        // message in an alert.
        until("the server's refusal", () -> dialog("This e-mail address is already registered.") != null);

        offline();
        // Offline, the toast is already there when the click returns, so the check needs no wait.
        register.performClick();
        assertEquals(str(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInWritesTheProfileAndSyncs() {
        MainActivity a = signedIn("ada@lab.example");
        assertEquals("Ada Lovelace", prefs().getString(Config.FULL_NAME, ""));
        // The first name is expected to be the first word of the full name.
        assertEquals("Ada", prefs().getString(Config.FIRST_NAME, ""));
        assertEquals("ada@lab.example", prefs().getString("username", ""));
        // The stored user id is this installation's id.
        assertEquals(Installation.id(a), prefs().getString(Config.USER_ID, ""));
        assertTrue(prefs().getString(Config.PROFILE_IMAGE, "").startsWith(ClientFactory.SERVER));
        File avatar = new File(Environment.getExternalStorageDirectory(), "benchtools/system/avatar.png");
        // The avatar is downloaded in the background to external storage, so the test waits for
        // its file.
        until("the avatar", avatar::exists);
        // signedIn put this timestamp to 1, so a larger value shows that the sync of private
        // chemicals ran after the sign-in.
        until("the private chemicals' sync", () -> prefs().getLong(Config.CHEMICALS_TIMESTAMP, 0) > 1);

        openDrawer(a);
        // The drawer's sign-in text now shows the full name, and the Settings button is visible.
        assertEquals("Ada Lovelace", ((TextView) a.findViewById(R.id.login)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.settings_button).getVisibility());
    }

    @Test
    public void signInRefusesEmptyFieldsAWrongPasswordAndNoNetwork() {
        account("bad@lab.example", PW);
        MainActivity a = start();
        SignInMainFragment f = signInScreen(a);
        view(f, R.id.bt_login_button).performClick();
        // One tap with both fields empty sets an error on each field.
        assertNotNull(((EditText) view(f, R.id.username_field)).getError());
        assertNotNull(((EditText) view(f, R.id.password_field)).getError());

        logIn(f, "bad@lab.example", "wrong");
        until("the refusal", () -> dialog(str(R.string.error_login)) != null);
        // After the refusal dialog the logged_in flag is still unset.
        assertFalse(prefs().getBoolean("logged_in", false));

        offline();
        logIn(f, "bad@lab.example", PW);
        assertEquals(str(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsTheAccountAndTakesANewId() throws Exception {
        MainActivity a = signedIn("out@lab.example");
        String oldId = Installation.id(a);
        // A chat id and a people row are planted before the sign-out, so the checks after it show
        // that the sign-out clears them.
        prefs().edit().putString(Config.CHAT_ID, "chat-1").commit();
        PeopleRecord p = new PeopleRecord();
        p.fullName = "Someone";
        DBHelper.instance(a).getDao(PeopleRecord.class).create(p);

        SignInMainFragment f = signOut(a);

        assertFalse(prefs().getBoolean("logged_in", false));
        assertEquals("", prefs().getString(Config.FULL_NAME, "x"));
        assertEquals("", prefs().getString(Config.CHAT_ID, "x"));
        assertFalse(prefs().contains(SignInMainFragment.PASSWORD_KEY));
        // A count of 0 means the whole people table was emptied, not just the planted row.
        assertEquals(0, DBHelper.instance(a).getDao(PeopleRecord.class).countOf());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "benchtools/system/avatar.png").exists());
        // A new installation id is taken at sign-out.
        assertNotEquals(oldId, Installation.id(a));
        // the next calls (register, chat, edit) send the "uid" preference: it must be the new id
        assertEquals(Installation.id(a), prefs().getString(Config.USER_ID, ""));
        // Once signed out, the screen shows the social_login section again.
        assertEquals(View.VISIBLE, view(f, R.id.social_login).getVisibility());
    }

    /** The "browser": follows the sign-in page to the app's callback address. */
    static Uri browse(Intent view) throws Exception {
        // The app is expected to open the server's OAuth authenticate page with a token.
        assertTrue(view.getDataString(), view.getDataString().startsWith(ClientFactory.SERVER + "/oauth/authenticate?oauth_token="));
        HttpURLConnection c = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        // Redirects are not followed, so the Location header of the first reply, the app's
        // callback address, can be read and returned.
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        c.disconnect();
        return Uri.parse(location);
    }

    @Test
    public void signInWithTwitterComesBackToTheApp() throws Exception {
        MainActivity a = start();
        view(signInScreen(a), R.id.twitter_button).performClick();
        Uri callback = browse(shadowOf(a).getNextStartedActivity());

        // The old activity is paused and stopped, and a new one is built from an ACTION_VIEW
        // intent carrying the callback, as when the browser hands the address back; controller is
        // replaced so later lifecycle calls reach the new activity.
        controller.pause().stop();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, callback)).setup();
        // The dialog is told apart by its email_field, so an earlier dialog without that field
        // does not end the wait.
        until("the e-mail question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.email_field) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.email_field)).setText("bird@lab.example");
        ask.findViewById(R.id.confirmation_button).performClick();
        // The sync text is read from the static mSyncMessageField, and the wait also needs it to
        // start with the last_synchronized text.
        until("the sign-in and its sync", () -> prefs().getBoolean("logged_in", false)
                && SignInMainFragment.mSyncMessageField.getText().toString().startsWith(str(R.string.last_synchronized)));
        assertEquals(3, prefs().getInt(Config.SOCIAL_LOGIN, 1));
        assertEquals("bird@lab.example", prefs().getString("username", ""));
        assertTrue(prefs().getString(Config.FULL_NAME, "").startsWith("Bench User"));
        assertFalse(prefs().getString(SocialConstants.TWITTER_TOKEN, "").isEmpty());
    }

    /** Signs in through a stand-in's form in the activity the sign-in screen starts. */
    void socialSignIn(MainActivity a, int button, String id, String email) {
        // TIMESTAMP is put to 1 so the wait below can see the upload that the social sign-in ends
        // with.
        prefs().edit().putInt(Config.TIMESTAMP, 1).commit();
        view(signInScreen(a), button).performClick();
        // The main activity is paused, as it would be behind the activity it starts.
        controller.pause();
        Intent started = shadowOf(a).getNextStartedActivity();
        // The double cast through Class<?> gives buildActivity a single Activity class type for
        // either choice of button.
        ActivityController<?> social = Robolectric.buildActivity((Class<android.app.Activity>) (Class<?>) (button == R.id.google_button
                ? GooglePlusActivity.class : FacebookActivity.class), started).setup();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // The form's view is a LinearLayout whose first five children are taken as EditTexts and
        // filled in order; a different child order would put the values into the wrong fields.
        android.widget.LinearLayout fields = (android.widget.LinearLayout) shadowOf(form).getView();
        String[] values = {id, email, "Lin", "Social", ""};
        for (int i = 0; i < values.length; i++) ((EditText) fields.getChildAt(i)).setText(values[i]);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait needs the flag, the social activity finishing, the upload, and backgroundDone
        // from Hosted.
        until("the sign-in and its sync", () -> prefs().getBoolean("logged_in", false) && social.get().isFinishing()
                && prefs().getInt(Config.TIMESTAMP, 0) > 1 && backgroundDone());
        idle();
        // The main activity resumes only after the sign-in and its sync are done, as when the user
        // comes back to it.
        controller.resume();
        // The protocols synced while the sign-in was in front open at once, with no "Loading...".
        a.onItemClick(null, null, 1, 1);
        // Drawer position 1 is expected to open the protocols screen without delay.
        assertTrue(content(a) instanceof com.calbevel.benchtools.protocols.ProtocolsFragment);
    }

    @Test
    public void signInWithGoogleAndWithFacebookAndAgainAtTheNextStart() {
        MainActivity a = start();
        socialSignIn(a, R.id.google_button, "g-77", "lin@lab.example");
        assertEquals(2, prefs().getInt(Config.SOCIAL_LOGIN, 1));
        assertEquals("Lin Social", prefs().getString(Config.FULL_NAME, ""));
        // The full name is blanked before each restart, so its return shows that the sign-in at
        // start ran again with the same provider.
        prefs().edit().putString(Config.FULL_NAME, "").commit();
        restart();
        until("the Google sign-in of the next start", () -> "Lin Social".equals(prefs().getString(Config.FULL_NAME, ""))
                && prefs().getInt(Config.TIMESTAMP, 0) > 1);

        // Signing out between the two runs lets the second button start from a signed-out app.
        signOut(a);
        socialSignIn(a, R.id.facebook_button, "fb-88", "lin@lab.example");
        assertEquals(4, prefs().getInt(Config.SOCIAL_LOGIN, 1));
        prefs().edit().putString(Config.FULL_NAME, "").commit();
        restart();
        until("the Facebook sign-in of the next start", () -> "Lin Social".equals(prefs().getString(Config.FULL_NAME, ""))
                && prefs().getInt(Config.TIMESTAMP, 0) > 1);
        assertTrue(prefs().getBoolean("logged_in", false));
    }

    @Test
    public void theNextStartSignsInAgainOrSignsOutWhenRefused() {
        MainActivity a = signedIn("again@lab.example");
        Object[] out = {null};
        // Changing the profile through the client, as another device would, leaves the device's
        // stored name out of date until the next start.
        ClientFactory.makeClient().saveuserinfo(Options.userID(a), "Ada", "Byron", "Lab 7", "", "", AccountTest.<UserInfo>noted(out));
        until("the change made elsewhere", () -> out[0] != null);
        restart();
        until("the profile of the next start", () -> "Ada Byron".equals(prefs().getString(Config.FULL_NAME, ""))
                && prefs().getInt(Config.TIMESTAMP, 0) > 1);
        // The affiliation is also taken from the server at the next start.
        assertEquals("Lab 7", prefs().getString(Config.AFFILIATION, ""));

        out[0] = null;
        // Only the last argument is set this time; the wait below calls it the password changed
        // elsewhere, so the stored password no longer works.
        ClientFactory.makeClient().saveuserinfo(Options.userID(a), "", "", "", "", "changed", AccountTest.<UserInfo>noted(out));
        until("the password changed elsewhere", () -> out[0] != null);
        String oldId = Installation.id(a);
        restart();
        // With the sign-in refused at start, the app signs out and takes a new installation id,
        // which the stored user id follows, as with a manual sign-out.
        until("the sign-out", () -> !prefs().getBoolean("logged_in", true));
        assertNotEquals(oldId, Installation.id(a));
        assertEquals(Installation.id(a), prefs().getString(Config.USER_ID, ""));
    }

    @Test
    public void aSocialAccountIsOfferedItsSignInOrAPasswordReset() throws Exception {
        Object[] out = {null};
        // The account is made through the Twitter sign-in route instead of through registration.
        ClientFactory.makeClient().authenticate_twitter("other-tw", "tw@lab.example", "", "4242", "Tom", "Bird", "", AccountTest.<LoginResponse>noted(out));
        until("the Twitter account", () -> out[0] != null);
        MainActivity a = start();
        SignInMainFragment f = signInScreen(a);
        String offer = "You used twitter to create your account, please press [Login with twitter] to login or [reset your password] to login with CalbeVel account.";
        // A guessed password brings up the offer dialog instead of the wrong-password one.
        logIn(f, "tw@lab.example", "guess");
        until("the offer", () -> dialog(offer) != null);
        dialog(offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button leads to the social sign-in page, which browse checks by its
        // address.
        browse(shadowOf(a).getNextStartedActivity());

        logIn(f, "tw@lab.example", "guess");
        until("the offer again", () -> dialog(offer) != null);
        PrintStream stdout = System.out;
        ByteArrayOutputStream mail = new ByteArrayOutputStream();
        // Standard output is swapped for a buffer while the reset runs, because the reset mail is
        // read from what gets printed; the finally block restores it even if the wait fails.
        System.setOut(new PrintStream(mail, true));
        try {
            dialog(offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            until("the reset notice", () -> dialog(str(R.string.reset_password)) != null);
        } finally {
            System.setOut(stdout);
        }
        // The new password is the word after "reset to:" in the printed line for this address.
        Matcher m = Pattern.compile("mail to tw@lab.example\\] .* reset to: (\\w+)").matcher(mail.toString());
        assertTrue(mail.toString(), m.find());
        logIn(f, "tw@lab.example", m.group(1));
        until("the sign-in with the mailed password and its sync", () -> prefs().getBoolean("logged_in", false)
                && content(a) instanceof DashboardMainFragment);
    }

    @Test
    public void editProfileChecksThePasswordAndSavesTheNewName() {
        MainActivity a = signedIn("edit@lab.example");
        // A wrong password brings a Wrong password alert at once, and the question stays open for
        // another try.
        Dialog ask = passwordAsked(a, "nope");
        ask.findViewById(R.id.confirmation_button).performClick();
        assertNotNull(dialog("Wrong password"));
        ((EditText) ask.findViewById(R.id.password_field)).setText(PW);
        ask.findViewById(R.id.confirmation_button).performClick();
        until("the edit screen", () -> content(a) instanceof SettingsEditFragment);
        SettingsEditFragment e = (SettingsEditFragment) content(a);
        EditText email = view(e, R.id.edit_email), pw = view(e, R.id.edit_password);
        View save = view(e, R.id.save_button);

        // An address without an at sign is refused at once with an error on the field.
        type(email, "edit-at-lab");
        save.performClick();
        assertNotNull(email.getError());
        type(email, "edit@lab.example");
        type(pw, "ab");
        save.performClick();
        // The too-short password is refused only after a wait, so the test polls for its error.
        until("the refused password", () -> pw.getError() != null);

        // The password field is emptied before this save, and the typed names and affiliation then
        // show on the sign-in screen and in the drawer.
        type(pw, "");
        type(view(e, R.id.edit_first_name), "Marie");
        type(view(e, R.id.edit_last_name), "Curie");
        type(view(e, R.id.edit_affiliation), "Radium Institute");
        save.performClick();
        until("the sign-in screen again", () -> content(a) instanceof SignInMainFragment);
        SignInMainFragment f = (SignInMainFragment) content(a);
        assertEquals("Marie Curie", ((TextView) view(f, R.id.user_fullname)).getText().toString());
        assertEquals("Radium Institute", ((TextView) view(f, R.id.user_affiliation)).getText().toString());
        openDrawer(a);
        assertEquals("Marie Curie", ((TextView) a.findViewById(R.id.login)).getText().toString());

        // Saved, then left before the server's reply: the name is still kept, the screen gone back to stays.
        ask = passwordAsked(a, PW);
        ask.findViewById(R.id.confirmation_button).performClick();
        until("the edit screen again", () -> content(a) instanceof SettingsEditFragment);
        type(view(content(a), R.id.edit_first_name), "Pierre");
        view(content(a), R.id.save_button).performClick();
        a.getFragmentManager().popBackStackImmediate();
        until("the new name kept", () -> "Pierre".equals(prefs().getString(Config.FIRST_NAME, "")));
        assertTrue(content(a) instanceof SignInMainFragment);

        // The password taken, then the screen left before the profile comes: no edit screen opens.
        ask = passwordAsked(a, PW);
        // The full name is cleared first, so the profile's arrival can be seen as the name
        // becoming non-empty again.
        prefs().edit().putString(Config.FULL_NAME, "").commit();
        ask.findViewById(R.id.confirmation_button).performClick();
        a.getFragmentManager().popBackStackImmediate();
        until("the profile", () -> !prefs().getString(Config.FULL_NAME, "").isEmpty());
        assertFalse(content(a) instanceof SettingsEditFragment);
    }

    @Test
    public void syncNowUploadsTheJournalAndShowsTheDate() {
        MainActivity a = signedIn("sync@lab.example");
        SignInMainFragment f = signInScreen(a);
        // TIMESTAMP is put to 1 so the upload that the sync runs shows up as the value growing
        // past 1.
        prefs().edit().putInt(Config.TIMESTAMP, 1).commit();
        view(f, R.id.start_sync_button).performClick();
        until("the upload", () -> prefs().getInt(Config.TIMESTAMP, 0) > 1);
        // The sync message then starts with the last_synchronized text.
        assertTrue(((TextView) view(f, R.id.sync_message_field)).getText().toString().startsWith(str(R.string.last_synchronized)));

        offline();
        // Offline, the sync button gives the no_network toast straight away.
        view(f, R.id.start_sync_button).performClick();
        assertEquals(str(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }
}
