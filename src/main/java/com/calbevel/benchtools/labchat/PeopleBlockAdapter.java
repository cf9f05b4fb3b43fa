/*
 * Feeds a list view with rows for people stored as PeopleRecord entries and lets the user unblock
 * each one. getView fills a recycled row through a HeaderViewHolder kept as the view's tag. The
 * row's button calls sendInvite, which posts an unblock request through the API client. On an HTTP
 * 200 reply the person is removed from peopleList, the matching database row gets accept set to 1,
 * and sendUnblockPush publishes a chat message to that person. On failure only the button and
 * spinner are restored.
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PeopleBlockAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Stored by reference, so clearData and the unblock callback change the caller's own list
     * object.
     */
    List<PeopleRecord> peopleList;
    /**
     * Default preferences, read for this user's own chat id when building the unblock message.
     */
    SharedPreferences mPreferences;

    PeopleBlockAdapter(Context context, List<PeopleRecord> peopleList) {
        mContext = context;
        this.peopleList = peopleList;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public int getCount() {
        return peopleList.size();
    }

    @Override
    public Object getItem(int position) {
        return peopleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;

        // reuse views
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cl_block_list_item, viewGroup, false);
            // Only a newly inflated row gets a fresh holder; recycled rows keep the one already
            // attached.
            convertView.setTag(new HeaderViewHolder());
        }

        // asign header views
        holder = (HeaderViewHolder) convertView.getTag();
        // Injection runs on every bind, new or recycled, so the holder points at this row's
        // widgets before they are filled.
        ButterKnife.inject(holder, convertView);

        // get current item
        final PeopleRecord people = peopleList.get(position);
        holder.fullNameField.setText(people.fullName);
        // A null affiliation is hidden with GONE so it takes no space. A recycled row may have
        // been hidden before, so the else branch makes it visible again.
        if (people.affiliation == null) {
            holder.affiliationField.setVisibility(View.GONE);
        } else {
            holder.affiliationField.setVisibility(View.VISIBLE);
            holder.affiliationField.setText(people.affiliation);
        }

        // profileImg must be non-null here. An empty string clears the image and shows the
        // fallback background instead of loading.
        if (!people.profileImg.isEmpty()) {
            if (people.profileImg.contains("dev.pubchase.com/img/") || people.profileImg.contains("www.pubchase.com/img/")) {
                Picasso.with(mContext).load(people.profileImg).into(holder.profileView);
            } else if (people.profileImg.contains("/img/")) {
                Picasso.with(mContext).load(Functions.createUrlImage(people.profileImg).toString()).into(holder.profileView);
            } else {
                Picasso.with(mContext).load(people.profileImg).into(holder.profileView);
            }
        } else {
            // Cancels any load still pending for this recycled ImageView, so a late result from an
            // earlier row cannot replace the placeholder.
            Picasso.with(mContext).cancelRequest(holder.profileView);
            holder.profileView.setImageDrawable(null);
            holder.profileView.setBackgroundResource(R.drawable.paw1);
        }

        // A new listener replaces the old one on each bind, so a recycled row's button acts on the
        // person it now shows.
        holder.unblockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.unblockButton.setVisibility(View.INVISIBLE);
                sendInvite(people, holder.unblockButton, holder.progressBar);
            }
        });

        return convertView;
    }

    public void clearData() {
        peopleList.clear();
    }

    static class HeaderViewHolder {
        @InjectView(R.id.full_name)
        TextView fullNameField;

        @InjectView(R.id.affiliation)
        TextView affiliationField;

        @InjectView(R.id.user_avatars)
        RoundedImageView profileView;

        @InjectView(R.id.unblock_people)
        Button unblockButton;

        @InjectView(R.id.progress_bar)
        ProgressBar progressBar;
    }

    /**
     * Sends the unblock through client.chatunblock for the current user and the person's chatID.
     * The button and spinner are passed in so the callback can restore them.
     */
    private void sendInvite(final PeopleRecord people, final View unblockButton, final ProgressBar progressBar) {

        Client client = ClientFactory.makeClient();

        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                // Only status 200 changes anything. Any other status that reaches success leaves
                // the spinner showing and the button hidden.
                if (response.getStatus() == 200) {

                    // PeopleRecord does not override equals, so this removes the same object that
                    // was bound to the row. The refresh then drops the row at once.
                    peopleList.remove(people);
                    notifyDataSetChanged();
                    try {
                        DBHelper helper = DBHelper.instance(mContext);

                        Dao<PeopleRecord, Integer> dao = helper.getDao(PeopleRecord.class);
                        QueryBuilder<PeopleRecord, Integer> peopleBuilder = dao.queryBuilder();
                        // Takes the first stored row with this chatID and marks it accepted with
                        // accept = 1.
                        peopleBuilder.where().eq("chatID", people.chatID);
                        PeopleRecord peopleRecord = peopleBuilder.queryForFirst();

                        peopleRecord.accept = 1;
                        dao.update(peopleRecord);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    unblockButton.setVisibility(View.VISIBLE);

                    // The chat message goes out after the local update, even when that update
                    // threw SQLException.
                    sendUnblockPush(people, "unblock");
                }

            }

            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.INVISIBLE);
                unblockButton.setVisibility(View.VISIBLE);
            }
        };
        client.chatunblock(Options.userID(mContext), people.chatID, cb);
    }

    private void sendUnblockPush(PeopleRecord people, String type) {
        try {
            // The message carries the unblock type, the target chatID and this user's saved chat
            // id. The chat id defaults to an empty string when none is stored.
            JSONObject invite_json = new JSONObject(InviteDelta.buildAcceptInvate(type, people.chatID,
                    mPreferences.getString(Config.CHAT_ID, "")));
            Log.d("PUBNUB", "отвечаем юзеру на инвайт" + people.chatID);
            ChatService.sendMessage(invite_json, people.chatID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
