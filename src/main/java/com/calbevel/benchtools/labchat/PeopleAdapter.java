package com.calbevel.benchtools.labchat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.RoundedImageView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.labchat.events.ChatReloadAdapter;
import com.calbevel.benchtools.labchat.events.CloseSwipe;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adapter for chat contacts. How each row looks depends on the person's accept value: 1, 2 and 5
 * hide the invite buttons, and 3 shows accept, decline and block.
 */
public class PeopleAdapter extends BaseAdapter {

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMM, yyyy hh:mm a ");
    Context mContext;
    List<PeopleRecord> peopleList;
    SharedPreferences mPreferences;
    /**
     * Position of the last row whose swipe button was tapped. It is sent in CloseSwipe so the list
     * can close that row.
     */
    int number = 0;

    PeopleAdapter(Context context, List<PeopleRecord> peopleList) {
        mContext = context;
        this.peopleList = peopleList;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public int getCount() {
        return peopleList.size();
    }

    @Override
    public Object getItem(int i) {
        return peopleList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so after a removal the same person can get a different id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.custom_row, viewGroup, false);
            convertView.setTag(new HeaderViewHolder());
        }

        // Rows are recycled, so any text, colour or visibility not set for this row's accept value
        // keeps what the previous person in this view had.
        final HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
        ButterKnife.inject(holder, convertView);

        final PeopleRecord people = peopleList.get(position);
        holder.fullNameField.setText(people.fullName);
        Log.d(getClass().getName(), people.accept + "");
        Log.d(getClass().getName(), people.profileImg + "");
        // Below 3 shows the live online state and 5 always shows "Offline". Other values leave the
        // text untouched.
        if (people.accept < 3) {
            if (people.isOnline) {
                holder.informationField.setText("Online");
                // Only the online case sets a colour, so "Offline" keeps whatever colour the view
                // already had.
                holder.informationField.setTextColor(mContext.getResources().getColor(android.R.color.black));
            } else {
                holder.informationField.setText("Offline");
            }
        } else if (people.accept == 5) {
            holder.informationField.setText("Offline");
        }

        // affiliation must be non-null here. An empty string hides the field instead of showing a
        // blank line.
        if (!people.affiliation.isEmpty()) {
            holder.affiliationField.setText(people.affiliation);
            holder.affiliationField.setVisibility(View.VISIBLE);
        } else {
            holder.affiliationField.setVisibility(View.GONE);
        }

        if (people.accept == 1) {
            holder.fullNameField.setTextColor(Color.BLACK);
            holder.affiliationField.setTextColor(Color.BLACK);
            holder.sectionInviteGroup.setVisibility(View.GONE);
        }

        // A pending invite. The three buttons send state 4 (accept), 2 (decline) or 3 (block); 2
        // and 3 are the same codes blockUser sends. Each then drops this person's notifications
        // and asks the chat list to reload.
        if (people.accept == 3) {
            holder.sectionInviteGroup.setVisibility(View.VISIBLE);
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatInvitesProcessor.sendStateInvite("accept", people.chatID, mPreferences.getString(Config.CHAT_ID, ""), 4, mContext);
                    NotificationHelper.deleteNotification(mContext, people);
                    PeopleAdapter.this.notifyDataSetChanged();
                    MainBus.bus.post(new ChatReloadAdapter(false));
                }
            });
            holder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatInvitesProcessor.sendStateInvite("decline", people.chatID, mPreferences.getString(Config.CHAT_ID, ""), 2, mContext);
                    NotificationHelper.deleteNotification(mContext, people);
                    PeopleAdapter.this.notifyDataSetChanged();
                    MainBus.bus.post(new ChatReloadAdapter(false));
                }
            });
            holder.blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatInvitesProcessor.sendStateInvite("block", people.chatID, mPreferences.getString(Config.CHAT_ID, ""), 3, mContext);
                    NotificationHelper.deleteNotification(mContext, people);
                    PeopleAdapter.this.notifyDataSetChanged();
                    MainBus.bus.post(new ChatReloadAdapter(false));
                }
            });
        }

        // Values 4 and 6 are not handled here or above, so the invite section keeps its recycled
        // visibility.
        if (people.accept == 2 || people.accept == 5) {
            holder.sectionInviteGroup.setVisibility(View.GONE);
        }

        // profileImg must be non-null. Paths already on a pubchase host, and paths without
        // "/img/", are loaded as given.
        if (!people.profileImg.isEmpty()) {
            if (people.profileImg.contains("dev.pubchase.com/img/") || people.profileImg.contains("www.pubchase.com/img/")) {
                Picasso.with(mContext)
                        .load(people.profileImg)
                        .into(holder.profileView);
            } else if (people.profileImg.contains("/img/")) {
                // Relative image path, build the full URL first
                Picasso.with(mContext)
                        .load(Functions.createUrlImage(people.profileImg).toString())
                        .into(holder.profileView);
            } else {
                Picasso.with(mContext)
                        .load(people.profileImg)
                        .into(holder.profileView);
            }
        } else {
            holder.profileView.setBackgroundResource(R.drawable.paw1);
        }

        // The badge shows the notification count, e.g. three stored notifications show "3". A new
        // BadgeView is attached on every bind.
        if (people.notifications.size() > 0) {
            holder.notificationView.setVisibility(View.VISIBLE);
            BadgeView badge = new BadgeView(mContext, holder.notificationView);
            badge.setText(String.valueOf(people.notifications.size()));
            badge.show();

        } else {
            holder.notificationView.setVisibility(View.GONE);
        }

        holder.swipeBlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationBlockUser("block", people);
                // Setting number after show() is fine because the dialog acts only after a later
                // tap, by which time number holds this row.
                number = position;
            }
        });

        holder.swipeDeclineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmationBlockUser("decline", people);
                number = position;
            }
        });

        holder.swipeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number = position;
                StringBuilder s = new StringBuilder();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
                        .setTitle(s.append("Clear stored conversation history with").append(" ").append(people.fullName).append(" ?"))
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the in-memory collections are cleared here. The row is then
                                // closed through the bus.
                                people.messages.clear();
                                people.notifications.clear();
                                MainBus.bus.post(new CloseSwipe(number, true));
                            }

                        }).setNegativeButton("NO", null);
                alertDialog.show();
            }
        });

        return convertView;
    }

    /**
     * Remove the user from the chat on the server, then delete or block it locally
     *
     * @param type    Action - "block" or "decline"
     * @param people  User the action applies to
     */
    private void blockUser(final String type, final PeopleRecord people) {
        // "block" maps to 3 and every other type to 2, matching the codes the invite buttons send.
        int status;
        if (type.equals("block")) {
            status = 3;
        } else {
            status = 2;
        }
        Log.d(getClass().getName(), "status " + status);
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                // Local changes happen only on HTTP 200. A failed request leaves the list and
                // database untouched, because failure() is empty.
                if (response.getStatus() == 200) {
                    sendBlockPush(people, type);
                    // The person leaves the visible list before the database is updated, so the
                    // row disappears even if the update below fails.
                    peopleList.remove(people);
                    PeopleAdapter.this.notifyDataSetChanged();
                    try {
                        Dao<PeopleRecord, Integer> peopleDao = DBHelper.instance(mContext).getDao(PeopleRecord.class);
                        QueryBuilder<PeopleRecord, Integer> queryBuilderPeople = peopleDao.queryBuilder();
                        // The stored row is found by chatID and the first match is used.
                        queryBuilderPeople.where().eq("chatID", people.chatID);
                        PeopleRecord peopleBlock = queryBuilderPeople.queryForFirst();
                        // Decline deletes the stored person. Block keeps the row with accept set
                        // to 6, so the person stays recorded as blocked.
                        if (type.equals("decline")) {
                            peopleDao.deleteById(peopleBlock._id);
                        } else if(type.equals("block")){
                            peopleBlock.accept = 6;
                            peopleDao.update(peopleBlock);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    MainBus.bus.post(new CloseSwipe(number, true));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        };
        // The request is sent on behalf of the user id stored in Options.
        client.removefromchat(Options.userID(mContext), people.chatID, status, cb);
    }

    /**
     * Sending push message about block
     *
     * @param people Blocked User
     * @param type   Decline, Block action
     */
    private void sendBlockPush(PeopleRecord people, String type) {
        JSONObject invite_json;
        try {
            // The block and decline push reuses the invite-answer message with type as the action.
            // It is sent on the other person's chat id.
            invite_json = new JSONObject(InviteDelta.buildAcceptInvate(type, people.chatID, mPreferences.getString(Config.CHAT_ID, "")));
            Log.d("PUBNUB", "отвечаем юзеру на инвайт" + people.chatID);
            ChatService.sendMessage(invite_json, people.chatID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation for block user
     *
     * @param type Decline, Block action
     * @param people    Blocked User
     */
    private void confirmationBlockUser(final String type, final PeopleRecord people) {
        StringBuilder s = new StringBuilder();
        String block;
        // "block" gets the title "Block"; any other type is titled "Delete".
        if(type.equals("block")) {
            block = "Block";
        } else {
            block = "Delete";
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(s.append(block).append(" ").append(people.fullName).append(" ?"))
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        blockUser(type, people);
                    }
                }).setNegativeButton("NO", null);
        alertDialog.show();
    }

    /**
     * Fields are bound by ButterKnife from the custom_row layout on every getView call.
     */
    static class HeaderViewHolder {
        @InjectView(R.id.full_name)
        TextView fullNameField;
        @InjectView(R.id.affiliation)
        TextView affiliationField;
        @InjectView(R.id.notification_badge)
        View notificationView;
        @InjectView(R.id.profile_image)
        RoundedImageView profileView;
        @InjectView(R.id.section_invite)
        ViewGroup sectionInviteGroup;
        @InjectView(R.id.accept_button)
        Button acceptButton;
        @InjectView(R.id.decline_button)
        Button declineButton;
        @InjectView(R.id.block_button)
        Button blockButton;
        @InjectView(R.id.invite_information)
        TextView informationField;
        @InjectView(R.id.swipe_block_button)
        Button swipeBlockButton;
        @InjectView(R.id.swipe_decline_button)
        Button swipeDeclineButton;
        @InjectView(R.id.swipe_clear_button)
        Button swipeClearButton;
    }
}
