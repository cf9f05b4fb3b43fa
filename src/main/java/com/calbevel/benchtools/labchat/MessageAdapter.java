/*
 * Feeds a ListView with chat rows built from a shared list of MessageRecord objects. getView
 * inflates or reuses one row layout that holds both an address-1 section and an address-2 section.
 * It binds the views through ButterKnife into a HeaderViewHolder kept in the row's tag, then shows
 * the section matching the message's address and hides the other. Thumbnails come from a remote
 * URL through Picasso or, for address 1 with an empty thumbUrl, from a local file decoded in the
 * background. Tapping a thumbnail swaps a preview fragment into the activity's content frame.
 */
package com.calbevel.benchtools.labchat;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    /**
     * The pattern yields day of month, short month name, year, 12-hour clock time and the AM/PM
     * marker, followed by a trailing space.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMM, yyyy hh:mm a ");

    Context mContext;
    SharedPreferences mPreferences;

    Activity activity;

    /**
     * The caller's list is kept, not copied, so both add methods and any outside change to that
     * list alter what the adapter reports.
     */
    List<MessageRecord> messageList;

    /**
     * The context is used for inflation, Picasso and resources; the activity supplies the fragment
     * manager for previews.
     */
    MessageAdapter(Context context, List<MessageRecord> messageList, Activity activity) {
        this.mContext = context;
        this.messageList = messageList;
        this.activity = activity;
    }

    /**
     * One holder carries both sections of the row. getView sets visibility on both every time, so
     * a recycled row never shows the other address's content.
     */
    static class HeaderViewHolder {
        @InjectView(R.id.message_incoming)
        TextView messageInField;
        @InjectView(R.id.content_incoming)
        LinearLayout contentInView;
        @InjectView(R.id.section_message_incoming)
        LinearLayout sectionInView;
        @InjectView(R.id.info_incoming)
        TextView InfoInField;
        @InjectView(R.id.thumbnail_incomming)
        ImageView thumbnailInView;
        @InjectView(R.id.tap_to_play_in)
        ImageView playViewIn;
        @InjectView(R.id.tap_to_play_out)
        ImageView playViewOut;


        @InjectView(R.id.message_outcoming)
        TextView messageOutField;
        @InjectView(R.id.content_outcoming)
        LinearLayout contentOutView;
        @InjectView(R.id.section_message_outcoming)
        LinearLayout sectionOutView;
        @InjectView(R.id.info_outgoing)
        TextView InfoOutField;
        @InjectView(R.id.thumbnail_outcomming)
        ImageView thumbnailOutView;
    }

    static class ItemViewHolder {
        @InjectView(R.id.title_date)
        TextView dateField;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Only a fresh inflation gets a new, empty holder; recycled rows reuse the holder already
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cl_message_item, viewGroup, false);
            convertView.setTag(new HeaderViewHolder());
        }

        HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
        // Binding runs on every call, for new and recycled rows alike, so the holder's fields
        // always point at views in this convertView.
        ButterKnife.inject(holder, convertView);

        final MessageRecord message = messageList.get(position);

        // address 1 is shown in the incoming section, address 2 in the outgoing one
        if (message.address == 1) {

            // textMessage must be non-null here. An empty string hides the text view instead of
            // showing blank text.
            if (!message.textMessage.isEmpty()) {
                holder.messageInField.setText(message.textMessage);
                holder.messageInField.setVisibility(View.VISIBLE);
            } else {
                holder.messageInField.setVisibility(View.GONE);
            }

            holder.contentInView.setVisibility(View.VISIBLE);
            holder.contentOutView.setVisibility(View.GONE);

            holder.InfoInField.setText(message.getStatusMessage());
            // The message itself becomes the tag that the background decode compares against
            // before it touches the view.
            holder.thumbnailInView.setTag(message);
            holder.playViewIn.setVisibility(View.GONE);

            // Three cases apply. A null thumbUrl hides the thumbnail, a non-empty one loads
            // remotely with Picasso, and an empty one decodes the local file of the linked photo.
            if (message.thumbUrl != null) {
                if (!message.thumbUrl.isEmpty()) {

                    holder.thumbnailInView.setVisibility(View.VISIBLE);

                    Picasso.with(mContext).load(message.thumbUrl).into(holder.thumbnailInView);

                    if (message.videoUrl != null) {
                        holder.playViewIn.setVisibility(View.VISIBLE);
                    }

                    holder.thumbnailInView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("abc", "onClick " + message.imgUrl + message.thumbUrl + message.videoUrl);

                            // A video URL takes precedence. The image preview opens only when
                            // there is no usable video URL, and neither opens when both are null
                            // or empty.
                            if (message.videoUrl != null && !message.videoUrl.isEmpty()) {
                                videoPreview(message.videoUrl, true);
                            } else if (message.imgUrl != null && !message.imgUrl.isEmpty()) {
                                imagePreview(message.imgUrl, true);
                            }
                        }
                    });

                } else {

                    // Clears any listener left from the message this recycled view showed before,
                    // since a local-only thumbnail has no preview target.
                    holder.thumbnailInView.setOnClickListener(null);

                    // Decodes off the UI thread, downsampled for a 220x220 target. The result is
                    // applied only if the thumbnail is still bound to this message.
                    new AsyncTask<String, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(String... params) {

                            Bitmap bm = com.calbevel.benchtools.journal.album.ImageAdapter.decodeSampledBitmapFromUri(params[0], 220, 220);

                            return bm;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            super.onPostExecute(result);

                            if (holder.thumbnailInView.getTag() != message) {
                                return;
                            }

                            if (result == null) {
                                holder.thumbnailInView.setBackground(mContext.getResources().getDrawable(R.drawable.paw1));
                            } else {
                                holder.thumbnailInView.setImageBitmap(result);
                            }
                        }
                    }.execute(PhotoDBHelper.getLocalPath(message.photo_id, mContext));

                    holder.thumbnailInView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.thumbnailInView.setVisibility(View.GONE);
            }
        }

        // This is checked separately rather than as an else. A message whose address is neither 1
        // nor 2 leaves every view as the recycled row last had it.
        if (message.address == 2) {

            Log.d("abc", "message video is" + message.videoUrl);
            Log.d("abc", "message image is" + message.imgUrl);
            Log.d("abc", "message thumb is" + message.thumbUrl);

            if (!message.textMessage.isEmpty()) {
                holder.messageOutField.setText(message.textMessage);
                holder.messageOutField.setVisibility(View.VISIBLE);
            } else {
                holder.messageOutField.setVisibility(View.GONE);
            }

            holder.contentOutView.setVisibility(View.VISIBLE);
            holder.contentInView.setVisibility(View.GONE);
            holder.playViewOut.setVisibility(View.GONE);

            if (message.thumbUrl != null) {
                if (!message.thumbUrl.isEmpty()) {

                    holder.thumbnailOutView.setVisibility(View.VISIBLE);

                    Picasso.with(mContext).load(message.thumbUrl).into(holder.thumbnailOutView);

                    if (message.videoUrl != null) {
                        holder.playViewOut.setVisibility(View.VISIBLE);
                    }

                    holder.thumbnailOutView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("abc", "onClick " + message.imgUrl + message.thumbUrl + message.videoUrl);

                            if (message.videoUrl != null && !message.videoUrl.isEmpty()) {
                                videoPreview(message.videoUrl, true);
                            } else if (message.imgUrl != null && !message.imgUrl.isEmpty()) {
                                imagePreview(message.imgUrl, true);
                            }
                        }
                    });

                } else {
                    // Unlike the address-1 branch, an empty thumbUrl here hides the thumbnail
                    // rather than decoding a local file.
                    holder.thumbnailOutView.setVisibility(View.GONE);
                }
            } else {
                holder.thumbnailOutView.setVisibility(View.GONE);
            }

            // This side shows only the formatted creation date, while the address-1 side shows the
            // status text from getStatusMessage.
            holder.InfoOutField.setText(DATE_FORMAT.format(message.createDate));
        }

        return convertView;
    }

    /**
     * Only appends to the backing list; the ListView redraws after notifyDataSetChanged is called
     * on this adapter.
     */
    public void add(MessageRecord message) {
        messageList.add(message);
    }

    public void add(List<MessageRecord> messageList) {
        this.messageList.addAll(messageList);
    }

    /**
     * The URL and the from flag travel to ImagePreview as arguments. The fragment replaces
     * whatever fills content_frame, and the transaction joins the back stack under "content", so
     * Back undoes the replacement.
     */
    private void imagePreview(String url, boolean from) {
        Log.d("abc", "in imagePreview, url is " + url);

        Bundle bundle = new Bundle();
        bundle.putString("image_url", url);
        bundle.putBoolean("from", from);
        ImagePreview fragment = new ImagePreview();
        fragment.setArguments(bundle);

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.addToBackStack("content");
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Same transaction as imagePreview but with VideoPreview. The video URL is stored under the
     * same "image_url" key, which any reader of these arguments must use.
     */
    private void videoPreview(String url, boolean from) {
        Log.d("abc", "in videoPreview, url is " + url);

        Bundle bundle = new Bundle();
        bundle.putString("image_url", url);
        bundle.putBoolean("from", from);
        VideoPreview fragment = new VideoPreview();
        fragment.setArguments(bundle);

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.addToBackStack("content");
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

}
