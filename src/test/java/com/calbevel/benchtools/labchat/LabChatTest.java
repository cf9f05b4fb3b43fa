/*
 * Runs the lab chat features in the hosted activity against the test server over HTTP, while a
 * second account stands in for another device. The other party's side goes through http, api,
 * publish and online. The app side goes through signedIn, openChat or friends and list, and
 * runServices, which builds the ChatService the app asked for and waits until its presence
 * appears. Checks read the app's database through DBHelper, what the app published through sentTo
 * and the server's invite state through serverStatus, mostly polled with until because delivery is
 * asynchronous. After every test, stopChat stops presence, destroys the service and drops the
 * shared client's subscriptions.
 */
package com.calbevel.benchtools.labchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.labchat.events.StopPresence;
import com.calbevel.benchtools.settings.SignInMainFragment;
import com.calbevel.benchtools.settings.SignInMainFragment;
import com.calbevel.benchtools.settings.SocialLogin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The lab chat jobs, signed in, against the stub backend and its PubNub part; the other party is driven over HTTP. */
public class LabChatTest extends Hosted {
    /**
     * Password shared by every account created here.
     */
    static final String PW = "secret1";
    /**
     * Set by signedIn; the helpers and tests read the current activity through it.
     */
    MainActivity activity;
    /**
     * Set only by runServices when the app started ChatService; stopChat skips the teardown while
     * it is null.
     */
    ServiceController<ChatService> service;

    // ------------------------------------------------------------ the other party, as another device

    static String http(String method, String path, String form) {
        // Sends one request to SERVER plus path; a form, when given, is sent as a URL-encoded
        // UTF-8 body. The reply body is returned as UTF-8 text, and an error status surfaces as a
        // RuntimeException, because getInputStream throws for 4xx and 5xx.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ClientFactory.SERVER + path).openConnection();
            c.setRequestMethod(method);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /**
     * Posts "uid=..." followed by the pairs in kv, with the values URL-encoded and the keys as
     * given, then parses the reply as a JSON object. For example, api("d1", "menablechat") posts
     * "uid=d1" to /api/v1/menablechat. kv is read two entries at a time, so an odd count throws.
     */
    static JsonObject api(String uid, String m, String... kv) {
        StringBuilder f = new StringBuilder("uid=" + uid);
        try { for (int i = 0; i < kv.length; i += 2) f.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")); }
        catch (Exception e) { throw new RuntimeException(e); }
        return new JsonParser().parse(http("POST", "/api/v1/" + m, f.toString())).getAsJsonObject();
    }

    /**
     * The nanoTime suffix makes each address unique, so repeated registrations never collide.
     */
    static String email(String who) { return who + System.nanoTime() + "@lab.example"; }

    /** Another device: an account with chat on; returns {uid, chat_id, e-mail}. */
    static String[] peer(String name) {
        // Registers a fresh device id, turns chat on for it and takes the chat_id from that reply.
        String uid = "dev" + System.nanoTime(), mail = email("peer");
        api(uid, "mregister", "ufn", name, "zll", mail, "zlp", PW);
        return new String[]{uid, api(uid, "menablechat").get("chat_id").getAsString(), mail};
    }

    /** The peer is online: it polls its own channel once, as its ChatService would. */
    static void online(String[] p) { http("GET", "/subscribe/YOUR_SUBSCRIBE_KEY/" + p[1] + "/0/0?uuid=" + p[1], null); }

    static void publish(String channel, String json) {
        // URLEncoder turns spaces into '+', which in a path is not a space, so they are rewritten
        // as %20.
        try { http("GET", "/publish/YOUR_PUBLISH_KEY/YOUR_SUBSCRIBE_KEY/0/" + channel + "/0/" + URLEncoder.encode(json, "UTF-8").replace("+", "%20"), null); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    // ------------------------------------------------------------ the app

    /** Starts the app and signs in a new account (registered on the stub, then the sign-in screen's own login). */
    MainActivity signedIn(String mail) {
        activity = start();
        // The account is registered under the app's own installation id, so the server already
        // holds it when the app's sign-in screen logs in.
        api(Installation.id(activity), "mregister", "ufn", "Ann Lee", "zll", mail, "zlp", PW);
        activity.settingsOpen();
        content(activity);
        new SocialLogin().doLogin(mail, PW, activity);
        until("signed in, the journal synced and the sign-in screen closed", () -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("logged_in", false)
                && !(content(activity) instanceof SignInMainFragment));
        return activity;
    }

    /**
     * Empty when chat is off; the disable test waits for exactly that.
     */
    String chatId() { return PreferenceManager.getDefaultSharedPreferences(activity).getString(Config.CHAT_ID, ""); }

    /** The drawer's chat label, then the enable screen's button: chat on, contact list shown. */
    LabChatMainFragment openChat() {
        activity.findViewById(R.id.chat_item_label).performClick();
        until("the enable screen", () -> content(activity) instanceof LabChatEnableFragment);
        content(activity).getView().findViewById(R.id.activate_button).performClick();
        until("the contact list", () -> content(activity) instanceof LabChatMainFragment);
        // The ChatService exists only once runServices has built it.
        runServices();
        return (LabChatMainFragment) content(activity);
    }

    /** Signed in with chat on and the peer already a contact (his e-mail invite accepted on the server); the list open. */
    LabChatMainFragment friends(String[] p, String mail) {
        befriend(p, mail);
        return list();
    }

    /** Signed in, chat on at the server and the peer's invite accepted there; returns this user's chat id. */
    String befriend(String[] p, String mail) {
        // The peer's e-mail invite is made before this account signs in. Chat is then enabled for
        // the app's id through the API, and the peer's invite is answered with status 4, the value
        // serverStatus later reports for an accepted contact.
        api(p[0], "memailchatinvite", "emails", mail);
        signedIn(mail);
        String me = Installation.id(activity), chat = api(me, "menablechat").get("chat_id").getAsString();
        api(me, "mrespondtochatinvite", "chat_id", p[1], "status", "4");
        return chat;
    }

    /** The drawer's chat label with chat already on: the contact list. */
    LabChatMainFragment list() {
        activity.findViewById(R.id.chat_item_label).performClick();
        // Also waits for at least one stored person, so the contacts are synced before the service
        // starts.
        until("the contact list", () -> content(activity) instanceof LabChatMainFragment && !people(activity).isEmpty());
        runServices();
        return (LabChatMainFragment) content(activity);
    }

    /** Android runs the services the app started (the ChatService): here they are created and started. */
    void runServices() {
        Intent i;
        // Drains every start request the app made and builds only the ChatService ones, each
        // created and started with flags 0 and start id 1; a later one replaces the earlier
        // controller.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (i.getComponent().getClassName().equals(ChatService.class.getName())) service = Robolectric.buildService(ChatService.class, i).create().startCommand(0, 1);
        String me = chatId();
        // The service counts as listening once the server's presence list for this user's channel
        // contains this chat id.
        until("the chat service listening", () -> http("GET", "/v2/presence/sub_key/YOUR_SUBSCRIBE_KEY/channel/" + me, null).contains(me));
    }

    /** Row i of a list, laid out as on screen. */
    static View row(ListView l, int i) {
        // Measures and lays out at 480 by 800 so the rows exist as children. getChildAt counts
        // from the first visible row, so i must be on screen.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 800);
        return l.getChildAt(i);
    }

    /** A finger's tap on the front of row i of the swipe list. */
    static void tap(ListView l, int i) {
        View r = row(l, i);
        float y = r.getTop() + r.getHeight() / 2f;
        // A down event at x 20, at the row's vertical middle, reaches the swipe list before the
        // click on the row's front view.
        l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        r.findViewById(R.id.swipelist_frontview).performClick();
        idle();
    }

    /** What this app published on a channel (the flat history). */
    static String sentTo(String channel) { return http("GET", "/history/YOUR_SUBSCRIBE_KEY/" + channel + "/0/100", null); }

    static MessageRecord message(MainActivity a, String id) {
        // First stored message with that messageID, or null.
        try { List<MessageRecord> l = DBHelper.instance(a).getDao(MessageRecord.class).queryForEq("messageID", id); return l.isEmpty() ? null : l.get(0); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static TextView drawerBadge(MainActivity a) {
        // Reads MainActivity's private badge field by reflection.
        try { java.lang.reflect.Field f = MainActivity.class.getDeclaredField("badge"); f.setAccessible(true); return (TextView) f.get(a); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    static long messages(MainActivity a) {
        try { return DBHelper.instance(a).getDao(MessageRecord.class).countOf(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    static List<PeopleRecord> people(MainActivity a) {
        try { return DBHelper.instance(a).getDao(PeopleRecord.class).queryForAll(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** Says YES in the dialog now shown. */
    static void yes() {
        // Presses the positive button of the latest dialog, then lets its work run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The other party invites this user: on the server and with the push his app sends. */
    static void invites(String[] p, String me, String name) {
        api(p[0], "msendinvite", "chat_id", me);
        publish(me, InviteDelta.buildInvite(me, p[1], name, "Lab", "/img/x.png"));
    }

    static PeopleRecord person(MainActivity a, String chat) {
        for (PeopleRecord p : people(a)) if (p.chatID.equals(chat)) return p;
        return null;
    }

    /** The status the server holds between the other party and this user (0: none). */
    static int serverStatus(String[] p, String me) {
        // Searches both the i_invited and invited_me lists of the peer's chat info and returns the
        // first matching invite_status. The tests below expect 1 after an invite, 3 after a block
        // and 4 after an accept.
        JsonObject info = api(p[0], "mgetchatinfo").getAsJsonObject("chat_info");
        for (String k : new String[]{"i_invited", "invited_me"})
            for (com.google.gson.JsonElement e : info.getAsJsonArray(k))
                if (e.getAsJsonObject().get("chat_id").getAsString().equals(me)) return e.getAsJsonObject().get("invite_status").getAsInt();
        return 0;
    }

    @After
    public void stopChat() {
        // StopPresence is posted and handled while the service still exists; only then is the
        // service destroyed.
        if (service != null) { MainBus.bus.post(new StopPresence()); idle(); service.destroy(); }
        // pubnub is static and shared across tests, so its subscriptions are dropped even when no
        // service was built.
        ChatService.pubnub.unsubscribeAll();
    }

    // ------------------------------------------------------------ the jobs

    @Test
    public void enableChatShowsTheContactsWithWhoIsOnline() {
        String mail = email("ann");
        String[] bob = peer("Bob Stone");
        // The peer invites this address by e-mail before the account exists.
        api(bob[0], "memailchatinvite", "emails", mail);
        online(bob);
        signedIn(mail);
        LabChatMainFragment list = openChat();
        // Chat ids the server hands out start with "c".
        assertTrue(chatId().startsWith("c"));
        until("Bob online", () -> people(activity).size() == 1 && people(activity).get(0).isOnline);
        PeopleRecord p = people(activity).get(0);
        assertEquals(bob[1], p.chatID);
        // The person created from that e-mail invite has accept 3.
        assertEquals(3, p.accept);
        until("his row", () -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);
    }

    @Test
    public void aConversationSendsAndReceivesWithTypingMarksAndHistory() {
        String[] bob = peer("Bob Stone");
        online(bob);
        String me = befriend(bob, email("ann"));
        // Published before the list opens, so it is read as history when the conversation opens.
        publish(me, MessageDelta.buildMessage(me, bob[1], "h1", "hello from before", 1700000000));
        LabChatMainFragment list = list();
        until("Bob online", () -> people(activity).get(0).isOnline);
        tap(list.listView, 0);
        until("the conversation", () -> content(activity) instanceof LabChatMessageFragment);
        LabChatMessageFragment talk = (LabChatMessageFragment) content(activity);
        // Opening the conversation sends a readconf and marks the stored message status 3.
        until("the history read, read mark sent", () -> sentTo(bob[1]).contains("readconf") && message(activity, "h1").status == 3);
        // A received message has address 2.
        assertEquals(2, message(activity, "h1").address);

        publish(me, MessageDelta.buildStatusMessage("typing", me, bob[1], "t1", 1700000001));
        until("Bob is typing", () -> talk.sectionTyping.getVisibility() == View.VISIBLE);
        EditText field = talk.mMessageField;
        field.setText("h");
        // These two edits are what make the app publish typing marks; the published history must
        // later hold both a typing mark and an aborted one.
        field.setText("hi Bob");
        talk.mSendButton.performClick();
        // Sending clears the field, and the new message is status 1 at once.
        assertEquals("", field.getText().toString());
        MessageRecord sent = talk.messageList.get(talk.messageList.size() - 1);
        assertEquals(1, sent.status);
        until("sent to Bob", () -> sentTo(bob[1]).contains("hi Bob"));
        assertTrue(sentTo(bob[1]).contains("\"typing\"") && sentTo(bob[1]).contains("aborted"));

        publish(me, MessageDelta.buildMessage(me, bob[1], "m2", "and live", 1700000004));
        // The adapter counts 3: the history message, the own message and the live one. Typing
        // marks add no row.
        until("his live message shown, delivered and read", () -> sentTo(bob[1]).contains("delivconf") && talk.adapter.getCount() == 3
                && message(activity, "m2").status == 3);
        // The peer's confirmations move the own message from 1 to 2 (delivered), then to 3 (read).
        publish(me, MessageDelta.buildStatusMessage("delivconf", me, bob[1], sent.messageID, 1700000002));
        until("delivered", () -> message(activity, sent.messageID).status == 2);
        publish(me, MessageDelta.buildStatusMessage("readconf", me, bob[1], sent.messageID, 1700000003));
        until("read", () -> message(activity, sent.messageID).status == 3);
    }

    @Test
    public void findPeopleAndInviteOneOrByEmail() {
        String[] carl = peer("Carl Hahn");
        // The local part of the peer's address is unique, so the search returns exactly one match.
        String key = carl[2].substring(0, carl[2].indexOf('@'));
        signedIn(email("ann"));
        LabChatMainFragment list = openChat();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.find_people));
        LabChatSearchFragment search = (LabChatSearchFragment) content(activity);
        search.mSearchField.setText(key);
        search.mSearchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until("Carl found", () -> search.listView.getAdapter() != null && search.listView.getAdapter().getCount() == 1);
        row(search.listView, 0).findViewById(R.id.send_invite).performClick();
        until("Carl invited", () -> !people(activity).isEmpty() && sentTo(carl[1]).contains("invite"));
        // Inviting stores the person with accept 2, and the server shows status 1.
        assertEquals(2, people(activity).get(0).accept);
        assertEquals(1, serverStatus(carl, chatId()));
        assertTrue("invited: no second invite", !row(search.listView, 0).findViewById(R.id.send_invite).isEnabled());
        search.onOptionsItemSelected(new RoboMenuItem(R.id.back));
        LabChatMainFragment back = list();
        tap(back.listView, 0);
        yes();
        // Splitting on "\"invite\"" gives one more part than there are matches:
        // "a\"invite\"b\"invite\"c" yields 3 parts, which means two invites were published.
        until("invited again", () -> sentTo(carl[1]).split("\"invite\"").length == 3);
        assertTrue(!sentTo(carl[1]).contains("accept") && serverStatus(carl, chatId()) == 1);
        back.onOptionsItemSelected(new RoboMenuItem(R.id.find_people));
        LabChatSearchFragment mail = (LabChatSearchFragment) content(activity);
        mail.mSearchField.setText(key);
        mail.mSearchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("Carl found with the keyboard's search key", () -> mail.listView.getAdapter() != null && mail.listView.getAdapter().getCount() == 1);
        // A search with no match shows the e-mail section.
        mail.mSearchField.setText("nobody" + System.nanoTime());
        mail.mSearchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until("the e-mail section", () -> mail.sendEmailSection.getVisibility() == View.VISIBLE);
        String dora = email("dora");
        mail.mEmailField.setText(dora);
        mail.mEmailField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(mail.mEmailsBoxField.getText().toString().contains(dora));
        // A suffix of an address already in the box is still added, and the field is cleared.
        mail.mEmailField.setText(dora.substring(1));
        mail.mEmailField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("an address within another is added too", "", mail.mEmailField.getText().toString());
        mail.mSendButton.performClick();
        // The invitation counts as sent once the box is empty.
        until("the invitation sent", () -> mail.mEmailsBoxField.getText().length() == 0);
        String[] d = {"dev" + System.nanoTime()};
        api(d[0], "mregister", "ufn", "Dora Maar", "zll", dora, "zlp", PW);
        api(d[0], "menablechat");
        // An account registered after the e-mail invite finds it waiting in invited_me.
        assertEquals(1, api(d[0], "mgetchatinfo").getAsJsonObject("chat_info").getAsJsonArray("invited_me").size());
    }

    @Test
    public void anInviteIsAcceptedDeclinedOrBlockedAndContactsAreManagedBySwipe() {
        String[] dan = peer("Dan A"), eve = peer("Eve B"), fay = peer("Fay C");
        signedIn(email("ann"));
        LabChatMainFragment list = openChat();
        String me = chatId();
        invites(dan, me, "Dan A");
        invites(eve, me, "Eve B");
        invites(fay, me, "Fay C");
        // Rows follow the order of the invites, so the three inviters sit in rows 0, 1 and 2.
        until("three invites", () -> people(activity).size() == 3 && list.listView.getAdapter().getCount() == 3);
        row(list.listView, 0).findViewById(R.id.accept_button).performClick();
        until("Dan accepted", () -> person(activity, dan[1]).accept == 1 && sentTo(dan[1]).contains("accept"));
        row(list.listView, 1).findViewById(R.id.decline_button).performClick();
        until("Eve declined", () -> person(activity, eve[1]) == null && sentTo(eve[1]).contains("decline"));
        // The declined inviter's row is gone, so the third inviter is now row 1.
        row(list.listView, 1).findViewById(R.id.block_button).performClick();
        // A blocked invite stays stored with accept 4 but leaves the list, so one row remains.
        until("Fay blocked", () -> person(activity, fay[1]).accept == 4 && list.listView.getAdapter().getCount() == 1);
        // On the server: accept gives 4, decline 0 and block 3.
        assertEquals(4, serverStatus(dan, me));
        assertEquals(0, serverStatus(eve, me));
        assertEquals(3, serverStatus(fay, me));

        publish(me, MessageDelta.buildMessage(me, dan[1], "d1", "hi", 1700000000));
        until("Dan's message", () -> person(activity, dan[1]).messages.size() == 1);
        // The swipe clear empties this contact's messages only after the confirmation.
        row(list.listView, 0).findViewById(R.id.swipe_clear_button).performClick();
        yes();
        assertEquals(0, person(activity, dan[1]).messages.size());
        // The swipe decline deletes the contact here and on the server.
        row(list.listView, 0).findViewById(R.id.swipe_decline_button).performClick();
        yes();
        until("Dan deleted", () -> person(activity, dan[1]) == null && serverStatus(dan, me) == 0);
    }

    @Test
    public void chatSettingsClearTheHistoryUnblockAndDisable() {
        String[] bob = peer("Bob Stone");
        LabChatMainFragment list = friends(bob, email("ann"));
        String me = chatId();
        publish(me, MessageDelta.buildMessage(me, bob[1], "b1", "hi", 1700000000));
        until("Bob's message", () -> message(activity, "b1") != null);
        row(list.listView, 0).findViewById(R.id.swipe_block_button).performClick();
        yes();
        // Blocking an existing contact sets accept 6, while blocking from an invite sets 4; the
        // server shows 3 in both cases.
        until("Bob blocked", () -> person(activity, bob[1]).accept == 6 && serverStatus(bob, me) == 3);

        list.onOptionsItemSelected(new RoboMenuItem(R.id.chat_settings));
        LabChatSettingsFragment settings = (LabChatSettingsFragment) content(activity);
        // Row 0 of the settings list is the blocked contact; unblocking restores accept 1,
        // publishes an unblock and sets server status 4.
        row(settings.listView, 0).findViewById(R.id.unblock_people).performClick();
        until("Bob unblocked", () -> person(activity, bob[1]).accept == 1 && sentTo(bob[1]).contains("unblock"));
        assertEquals(4, serverStatus(bob, me));
        settings.clearButton.performClick();
        yes();
        // Clearing the history empties the whole message table.
        assertEquals(0, messages(activity));
        settings.disableButton.performClick();
        // Disabling clears the chat id and the people and returns to the enable screen; the server
        // then reports enabled as 0.
        until("chat off", () -> chatId().isEmpty() && people(activity).isEmpty() && content(activity) instanceof LabChatEnableFragment);
        assertEquals(0, api(Installation.id(activity), "mgetchatinfo").get("enabled").getAsInt());
    }

    /** The contact whose conversation is shown (-1: none). */
    static int talkingWith(MainActivity a) {
        // PEOPLE_ID holds the shown contact's _id, as compared below with person(...)._id.
        return content(a) instanceof LabChatMessageFragment ? content(a).getArguments().getInt(LabChatMessageFragment.PEOPLE_ID) : -1;
    }

    @Test
    public void aNewMessageNotifiesBadgesAndItsTapOpensTheConversation() {
        String[] bob = peer("Bob Stone"), cal = peer("Cal Ray");
        String mail = email("ann");
        api(cal[0], "memailchatinvite", "emails", mail);
        String me = befriend(bob, mail);
        // The app also accepts the second peer's e-mail invite, so two contacts can write.
        api(Installation.id(activity), "mrespondtochatinvite", "chat_id", cal[1], "status", "4");
        LabChatMainFragment list = list();
        publish(me, MessageDelta.buildMessage(me, bob[1], "n1", "first", 1700000000));
        publish(me, MessageDelta.buildMessage(me, bob[1], "n2", "second", 1700000001));
        publish(me, MessageDelta.buildMessage(me, cal[1], "c1", "from Cal", 1700000002));
        // Three unread messages across two contacts; each contact gets its own notification,
        // tagged with its name and id 0.
        until("three unread", () -> NotificationHelper.totalNotification(activity) == 3);
        until("the drawer badge", () -> "3".equals(drawerBadge(activity).getText().toString()) && drawerBadge(activity).getVisibility() == View.VISIBLE);
        View rowBadge = row(list.listView, 0).findViewById(R.id.notification_badge);
        assertEquals(View.VISIBLE, rowBadge.getVisibility());
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(nm).getNotification("Bob Stone", 0);
        // Two messages from one sender are merged into a single notification.
        assertEquals("2 new messages", shadowOf(shown).getContentText().toString());
        Intent calTap = shadowOf(shadowOf(nm).getNotification("Cal Ray", 0).contentIntent).getSavedIntent();

        // Bob's tap with the app in front: paused, the new intent, resumed (no onStart).
        controller.pause().newIntent(shadowOf(shown.contentIntent).getSavedIntent()).resume();
        idle();
        assertEquals("Bob's notification opens Bob", person(activity, bob[1])._id, talkingWith(activity));
        // Only the second contact's single unread message is left.
        until("Bob's read: Cal's badge stays", () -> NotificationHelper.totalNotification(activity) == 1 && "1".equals(drawerBadge(activity).getText().toString()));
        assertEquals(3, message(activity, "n1").status);

        // Cal's tap with the app stopped: SDK 35 restarts it, then delivers the intent.
        controller.pause().stop().restart().newIntent(calTap).resume();
        idle();
        assertEquals("Cal's notification opens Cal", person(activity, cal[1])._id, talkingWith(activity));
        until("read: the badges go", () -> NotificationHelper.totalNotification(activity) == 0 && drawerBadge(activity).getVisibility() != View.VISIBLE);

        // Back from Cal: a later restart keeps the screen the user is on (the tap is not read again).
        activity.onBackPressed();
        idle();
        Object back = content(activity);
        controller.pause().stop().restart().resume();
        idle();
        assertTrue("no second conversation", back == content(activity));
    }

    /** A journal photo (1) or video (2) on the card, with its thumbnail, as the journal keeps them. */
    PhotoRecord journalFile(int type) throws Exception {
        // Both files get the text "bytes of <path>" and their folders are created, so the uploaded
        // copies can be recognised by that prefix when fetched back.
        PhotoRecord p = new PhotoRecord();
        p.photoName = "j" + System.nanoTime();
        p.type = type;
        p.createDate = new java.util.Date();
        for (String path : new String[]{p.getLocalPath(), p.getThumbLocalPath()}) {
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), ("bytes of " + path).getBytes(StandardCharsets.UTF_8));
        }
        PhotoDBHelper.savePhotoRecord(p, activity);
        return p;
    }

    /** The thumbnail of the received media message with this id, as laid out (received ones show on the "out" side). */
    static View receivedThumb(ListView l, String id) {
        // Lays the list out, then maps each visible child to its item through the first visible
        // position. Throws an AssertionError when the message is not on screen.
        row(l, 0);
        for (int i = 0; i < l.getChildCount(); i++)
            if (((MessageRecord) l.getItemAtPosition(l.getFirstVisiblePosition() + i)).messageID.equals(id))
                return l.getChildAt(i).findViewById(R.id.thumbnail_outcomming);
        throw new AssertionError("message " + id + " not shown");
    }

    static PhotoRecord savedPhoto(MainActivity a, int type) {
        // A saved received file is expected as a state-4 record of the matching type; the first
        // one found is returned.
        try { for (PhotoRecord p : DBHelper.instance(a).getDao(PhotoRecord.class).queryForEq("state", 4)) if (p.type == type) return p; }
        catch (Exception e) { throw new RuntimeException(e); }
        return null;
    }

    @Test
    public void anImageAndAVideoAreSentAndReceivedOnesAreViewedAndSaved() throws Exception {
        String[] bob = peer("Bob Stone");
        LabChatMainFragment list = friends(bob, email("ann"));
        String me = chatId();
        tap(list.listView, 0);
        until("the conversation", () -> content(activity) instanceof LabChatMessageFragment);
        LabChatMessageFragment talk = (LabChatMessageFragment) content(activity);
        // Type 1 sends an image, then type 2 a video; each journal file just made is the grid's
        // last cell.
        for (int type = 1; type <= 2; type++) {
            journalFile(type);
            talk.mImageAttachment.performClick();
            LabChatImagesFragment grid = (LabChatImagesFragment) content(activity);
            grid.mGridView.performItemClick(null, grid.mGridView.getAdapter().getCount() - 1, 0);
            assertTrue(content(activity) == talk && talk.sectionImgAttachment.getVisibility() == View.VISIBLE);
            talk.mSendButton.performClick();
            MessageRecord m = talk.messageList.get(talk.messageList.size() - 1);
            // Status 4 holds while the upload runs and becomes 1 once the message is published.
            assertEquals("sending while the upload runs", 4, m.status);
            String kind = type == 1 ? "imgurlmsg" : "videourlmsg";
            until("uploaded and sent", () -> sentTo(bob[1]).contains(kind) && message(activity, m.messageID).status == 1);
        }
        List<MessageRecord> sent = talk.messageList;
        MessageRecord img = sent.get(sent.size() - 2), video = sent.get(sent.size() - 1);
        // The uploaded files come back from the server with the prefix that journalFile wrote.
        assertTrue(http("GET", img.imgUrl.replace(ClientFactory.SERVER, ""), null).startsWith("bytes of"));
        assertTrue(http("GET", video.videoUrl.replace(ClientFactory.SERVER, ""), null).startsWith("bytes of"));

        // The peer sends back the app's own uploaded urls as a received image.
        publish(me, MessageImageDelta.buildMessage(me, bob[1], "i1", "", 1700000000, img.imgUrl, img.thumbUrl));
        until("his image", () -> message(activity, "i1") != null && talk.adapter.getCount() > 2);
        receivedThumb(talk.listView, "i1").performClick();
        ImagePreview image = (ImagePreview) content(activity);
        image.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        until("the image saved as a picture", () -> savedPhoto(activity, 1) != null && new File(savedPhoto(activity, 1).getLocalPath()).exists());
        // Back to the conversation, which is looked up again below instead of reusing talk.
        controller.get().getFragmentManager().popBackStack();
        idle();

        // This builder takes the thumbnail url before the video url, the reverse of the image
        // builder.
        publish(me, MessageVideoDelta.buildMessage(me, bob[1], "v1", "", 1700000001, video.thumbUrl, video.videoUrl));
        LabChatMessageFragment again = (LabChatMessageFragment) content(activity);
        until("his video shown", () -> again.adapter.getCount() > 0 && ((MessageRecord) again.adapter.getItem(again.adapter.getCount() - 1)).messageID.equals("v1"));
        receivedThumb(again.listView, "v1").performClick();
        VideoPreview clip = (VideoPreview) content(activity);
        clip.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        until("the video saved as a video", () -> savedPhoto(activity, 2) != null && new File(savedPhoto(activity, 2).getLocalPath()).exists());
    }
}
