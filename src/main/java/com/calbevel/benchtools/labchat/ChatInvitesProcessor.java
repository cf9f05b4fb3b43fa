package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.labchat.events.ChatReloadAdapter;
import com.calbevel.benchtools.labchat.events.ShowInviteWindow;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatInvitesProcessor {

    private static ChatService chatService;

    public static void processingMessage(Object message, final SharedPreferences mPreferences, final Context mContext) {

        if (message.toString().contains("invite")) {

            Gson gson = new Gson();

            final InviteDelta delta = gson.fromJson(message.toString(), InviteDelta.class);

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                try {
                    if (PeopleDbHelper.findOrCreatePeopleByUserID(delta.from, mContext) == 0) {
                        PeopleRecord peopleRecord = new PeopleRecord();
                        peopleRecord.affiliation = delta.from_affiliation;
                        peopleRecord.chatID = delta.from;
                        peopleRecord.fullName = delta.from_name;
                        peopleRecord.accept = 3;
                        peopleRecord.profileImg = delta.from_img;
                        PeopleDbHelper.savePeople(peopleRecord, mContext);

                        Notification notification = new Notification();
                        notification.type = "invite";
                        notification.people = peopleRecord;

                        NotificationHelper.createNotification(mContext, notification);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                Handler mHandler = new Handler(Looper.getMainLooper());

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainBus.bus.post(new ChatReloadAdapter(true));
                    }
                });

            }
        }

        if (message.toString().contains("accept")) {

            Gson gson = new Gson();

            final InviteDelta delta = gson.fromJson(message.toString(), InviteDelta.class);

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                try {

                    final Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                    QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                    peopleBuilder.where().eq("chatID", delta.from);
                    final PeopleRecord peopleRecord = peopleBuilder.queryForFirst();
                    peopleRecord.accept = 1;
                    dao.update(peopleRecord);

                    Handler mHandler = new Handler(Looper.getMainLooper());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainBus.bus.post(new ShowInviteWindow(peopleRecord.fullName + " accepted your invite"));
                            MainBus.bus.post(new ChatReloadAdapter(true));
                            ChatPresenceProcessor.hereNow(mContext);

                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        if (message.toString().contains("decline")) {

            Gson gson = new Gson();
            final InviteDelta delta = gson.fromJson(message.toString(), InviteDelta.class);

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                try {

                    final Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);

                    QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                    peopleBuilder.where().eq("chatID", delta.from);
                    final PeopleRecord peopleRecord = peopleBuilder.queryForFirst();
                    Handler mHandler = new Handler(Looper.getMainLooper());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (peopleRecord.accept == 2) {
                                MainBus.bus.post(new ShowInviteWindow(peopleRecord.fullName + " decline your invite"));

                                try {

                                    dao.deleteById(peopleRecord._id);

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }


                            if (peopleRecord.accept == 1) {

                                try {

                                    peopleRecord.accept = 5; //устанавливаем признак блокировки
                                    peopleRecord.isOnline = false;
                                    dao.update(peopleRecord);

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            MainBus.bus.post(new ChatReloadAdapter(true));
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        if (message.toString().contains("block")) {

            Gson gson = new Gson();
            final InviteDelta delta = gson.fromJson(message.toString(), InviteDelta.class);

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                try {

                    final Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);

                    QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                    peopleBuilder.where().eq("chatID", delta.from);
                    final PeopleRecord peopleRecord = peopleBuilder.queryForFirst();
                    Handler mHandler = new Handler(Looper.getMainLooper());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (peopleRecord.accept == 2) {
                                MainBus.bus.post(new ShowInviteWindow(peopleRecord.fullName + " block your invite"));
                                try {

                                    peopleRecord.accept = 4; //устанавливаем признак блокировки
                                    dao.update(peopleRecord);

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (peopleRecord.accept == 1) {
                                MainBus.bus.post(new ShowInviteWindow(peopleRecord.fullName + " blocked you"));

                                try {

                                    peopleRecord.accept = 5; //устанавливаем признак блокировки
                                    peopleRecord.isOnline = false;
                                    dao.update(peopleRecord);

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }

                            MainBus.bus.post(new ChatReloadAdapter(true));
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        if (message.toString().contains("unblock")) {

            Gson gson = new Gson();
            final InviteDelta delta = gson.fromJson(message.toString(), InviteDelta.class);

            if (delta.to.equals(mPreferences.getString(Config.CHAT_ID, ""))) {

                try {

                    final Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);

                    QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                    peopleBuilder.where().eq("chatID", delta.from);
                    final PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                    Handler mHandler = new Handler(Looper.getMainLooper());

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (peopleRecord.accept == 5) {

                                try {

                                        peopleRecord.accept = 1;
                                        peopleRecord.isOnline = true;
                                        dao.update(peopleRecord);

                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                            }
                            MainBus.bus.post(new ChatReloadAdapter(true));
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void sendStateInvite(final String type, final String from_channel,
                                       final String to_channel, int type_accept,
                                       final Context mContext) {

        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {

            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                if (response.getStatus() == 200) {
                    try {
                        JSONObject invite_json = new JSONObject(InviteDelta.buildAcceptInvate(type, from_channel, to_channel));
                        Log.d("PUBNUB", "повторное отправление юзеру" + from_channel);
                        ChatService.sendMessage(invite_json, from_channel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        final Dao<PeopleRecord, Integer> dao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                        QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                        peopleBuilder.where().eq("chatID", from_channel);

                        PeopleRecord peopleRecord = peopleBuilder.queryForFirst();


                        if (type.equals("accept")) {
                            peopleRecord.accept = 1; //Accepted invite
                            dao.update(peopleRecord);
                            ChatPresenceProcessor.hereNow(mContext);
                        } else if (type.equals("decline")) {
                            PeopleDbHelper.findAndDeletePeople(from_channel, mContext);
                        } else if (type.equals("block")) {
                            peopleRecord.accept = 4;
                            dao.update(peopleRecord);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    MainBus.bus.post(new ChatReloadAdapter(true));
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        };
        client.respondtochatinvite(Options.userID(mContext), from_channel, type_accept, cb);
    }

}
