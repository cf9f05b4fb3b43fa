/*
 * Feeds a list view with people search results and lets the user send each one a chat invite.
 * getView binds a recycled row through its tagged HeaderViewHolder and shows the invite button as
 * active or already sent, based on inviteStatus. A click calls sendInvite, which posts the invite
 * through the API client. On an HTTP 200 reply it publishes an invite chat message and stores the
 * person locally as a PeopleRecord with accept 2 if no record with that chat id exists. It also
 * marks the in-memory People as invited.
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.calbevel.benchtools.Config;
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

public class PeopleSearchAdapter extends BaseAdapter {

    Context mContext;
    List<People> peopleList;
    SharedPreferences mPreferences;

    PeopleSearchAdapter(Context context, List<People> peopleList) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cl_search_list_item, viewGroup, false);
            convertView.setTag(new HeaderViewHolder());
        }

        // asign header views
        holder = (HeaderViewHolder) convertView.getTag();
        ButterKnife.inject(holder, convertView);

        // get current item
        final People people = peopleList.get(position);
        holder.fullNameField.setText(people.fullName);
        if (people.affiliation == null) {
            holder.affiliationField.setVisibility(View.GONE);
        } else {
            holder.affiliationField.setVisibility(View.VISIBLE);
            holder.affiliationField.setText(people.affiliation);
        }

        // This adapter has no empty-image branch, so profileImage must be non-null. Paths
        // containing /img/ are turned into full URLs by Functions.createUrlImage.
        if (people.profileImage.contains("/img/")) {
            Picasso.with(mContext).load(Functions.createUrlImage(people.profileImage).toString()).into(holder.profileView);
        } else {
            Picasso.with(mContext).load(people.profileImage).into(holder.profileView);
        }

        // 0 means not yet invited. Any other value shows the accepted icon and disables the
        // button. Both branches set the state because rows are recycled.
        if (people.inviteStatus == 0) {
            holder.sendInviteButton.setBackgroundResource(R.drawable.add_invite);
            holder.sendInviteButton.setClickable(true);
            holder.sendInviteButton.setEnabled(true);
        } else {
            holder.sendInviteButton.setBackgroundResource(R.drawable.navigation_accept);
            holder.sendInviteButton.setEnabled(false);
        }

        // The listener is replaced on every bind. The disabled state set above is what blocks
        // repeat clicks on an already invited person.
        holder.sendInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.sendInviteButton.setVisibility(View.INVISIBLE);
                sendInvite(people, holder.sendInviteButton, holder.progressBar);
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

        @InjectView(R.id.send_invite)
        ImageView sendInviteButton;

        @InjectView(R.id.invite_progress_bar)
        ProgressBar progressBar;
    }

    /**
     * Sends the invite for the current user to the person's chat_id. The row's button and spinner
     * are passed in so the callback can restore them.
     */
    private void sendInvite(final People people, final View sendInviteButton, final ProgressBar progressBar) {

        Client client = ClientFactory.makeClient();

        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                // Work happens only on status 200. The chat message is sent before the database
                // step, so it goes out even if saving fails.
                if (response.getStatus() == 200) {

                    sendInvitePush(people);
                    try {
                        // A result of 0 means no stored person has this chat id, so only then is a
                        // record built. This keeps an existing contact from being stored twice.
                        if (PeopleDbHelper.findOrCreatePeopleByUserID(people.chat_id, mContext) == 0) {
                            PeopleRecord peopleRecord = new PeopleRecord();
                            // A null affiliation is saved as an empty string. The block list hides
                            // the field only on null, so there it shows as a visible, empty field.
                            peopleRecord.affiliation = (people.affiliation == null) ? "" : people.affiliation;
                            peopleRecord.chatID = people.chat_id;
                            peopleRecord.fullName = people.fullName;
                            peopleRecord.accept = 2;
                            peopleRecord.user_id = people.user_id;
                            peopleRecord.profileImg = people.profileImage;

                            PeopleDbHelper.savePeople(peopleRecord, mContext);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    progressBar.setVisibility(View.INVISIBLE);
                    sendInviteButton.setVisibility(View.VISIBLE);
                    sendInviteButton.setBackgroundResource(R.drawable.navigation_accept);
                    sendInviteButton.setEnabled(false);
                    // Updating the shared People object keeps the sent state when the row is
                    // rebound after scrolling, without a new request.
                    people.inviteStatus = 1;
                    Toast.makeText(mContext, "Invite sent", Toast.LENGTH_LONG).show();

                }
            }

            // Failure restores the button so the user can retry. No list or database state
            // changes.
            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.INVISIBLE);
                sendInviteButton.setVisibility(View.VISIBLE);
                Toast.makeText(mContext, "Invite failed", Toast.LENGTH_LONG).show();
            }
        };
        client.invitePeople(Options.userID(mContext), people.chat_id, cb);
    }

    private void sendInvitePush(People people) {
        try {
            // The invite carries this user's saved chat id, name, affiliation and profile image,
            // each defaulting to an empty string when missing.
            JSONObject invite_json = new JSONObject(InviteDelta.buildInvite(people.chat_id, mPreferences.getString(Config.CHAT_ID, ""),
                    mPreferences.getString(Config.FULL_NAME, ""), mPreferences.getString(Config.AFFILIATION, ""),
                    mPreferences.getString(Config.PROFILE_IMAGE, "")));
            ChatService.sendMessage(invite_json, people.chat_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
