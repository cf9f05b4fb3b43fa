package com.calbevel.benchtools.labchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.labchat.events.StopPresence;
import com.calbevel.benchtools.settings.SocialLogin;
import com.calbevel.benchtools.settings.SocialLogin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The lab chat jobs, signed in, against the stub backend and its PubNub part; the other party is driven over HTTP. */
public class LabChatTest extends Hosted {
    static final String PW = "secret1";
    MainActivity activity;

    // ------------------------------------------------------------ the other party, as another device

    static String http(String method, String path, String form) {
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

    static JsonObject api(String uid, String m, String... kv) {
        StringBuilder f = new StringBuilder("uid=" + uid);
        try { for (int i = 0; i < kv.length; i += 2) f.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")); }
        catch (Exception e) { throw new RuntimeException(e); }
        return new JsonParser().parse(http("POST", "/api/v1/" + m, f.toString())).getAsJsonObject();
    }

    static String email(String who) { return who + System.nanoTime() + "@lab.example"; }

    /** Another device: an account with chat on; returns {uid, chat_id, e-mail}. */
    static String[] peer(String name) {
        String uid = "dev" + System.nanoTime(), mail = email("peer");
        api(uid, "mregister", "ufn", name, "zll", mail, "zlp", PW);
        return new String[]{uid, api(uid, "menablechat").get("chat_id").getAsString(), mail};
    }

    /** The peer is online: it polls its own channel once, as its ChatService would. */
    static void online(String[] p) { http("GET", "/subscribe/YOUR_SUBSCRIBE_KEY/" + p[1] + "/0/0?uuid=" + p[1], null); }

    static void publish(String channel, String json) {
        try { http("GET", "/publish/YOUR_PUBLISH_KEY/YOUR_SUBSCRIBE_KEY/0/" + channel + "/0/" + URLEncoder.encode(json, "UTF-8").replace("+", "%20"), null); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    // ------------------------------------------------------------ the app

    /** Starts the app and signs in a new account (registered on the stub, then the sign-in screen's own login). */
    MainActivity signedIn(String mail) {
        activity = start();
        api(Installation.id(activity), "mregister", "ufn", "Ann Lee", "zll", mail, "zlp", PW);
        activity.settingsOpen();
        content(activity);
        new SocialLogin().doLogin(mail, PW, activity);
        until("signed in", () -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("logged_in", false));
        return activity;
    }

    String chatId() { return PreferenceManager.getDefaultSharedPreferences(activity).getString(Config.CHAT_ID, ""); }

    /** The drawer's chat label, then the enable screen's button: chat on, contact list shown. */
    LabChatMainFragment openChat() {
        activity.findViewById(R.id.chat_item_label).performClick();
        until("the enable screen", () -> content(activity) instanceof LabChatEnableFragment);
        content(activity).getView().findViewById(R.id.activate_button).performClick();
        until("the contact list", () -> content(activity) instanceof LabChatMainFragment);
        return (LabChatMainFragment) content(activity);
    }

    static List<PeopleRecord> people(MainActivity a) {
        try { return DBHelper.instance(a).getDao(PeopleRecord.class).queryForAll(); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @After
    public void stopChat() {
        if (activity != null) { MainBus.bus.post(new StopPresence()); idle(); }
        ChatService.pubnub.unsubscribeAll();
    }

    // ------------------------------------------------------------ the jobs

    @Test
    public void enableChatShowsTheContactsWithWhoIsOnline() {
        String mail = email("ann");
        String[] bob = peer("Bob Stone");
        api(bob[0], "memailchatinvite", "emails", mail);
        online(bob);
        signedIn(mail);
        LabChatMainFragment list = openChat();
        assertTrue(chatId().startsWith("c"));
        until("Bob online", () -> people(activity).size() == 1 && people(activity).get(0).isOnline);
        PeopleRecord p = people(activity).get(0);
        assertEquals(bob[1], p.chatID);
        assertEquals(3, p.accept);
        until("his row", () -> list.listView.getAdapter() != null && list.listView.getAdapter().getCount() == 1);
    }
}
