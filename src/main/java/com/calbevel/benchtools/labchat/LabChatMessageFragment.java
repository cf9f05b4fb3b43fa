/*
 * Shows one chat conversation with a contact and sends text, image or video messages to it.
 * onCreateView binds the views and wires the send, typing, attachment and close listeners. Each
 * onResume registers on MainBus, reloads the contact named by the PEOPLE_ID argument with its
 * messages, and shows and uploads a pending attachment. The attachment state (isImgAttachment,
 * photo, isUploading) lives in static fields shared across instances and is read on every resume.
 * Messages are saved through MessageDbHelper and pushed as JSON through ChatService. The list is
 * rebuilt from peopleRecord.messages whenever bus events report reloads, status changes or an
 * upload result.
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.lornetec.utility.LoadingAPITask;
import com.lornetec.utility.RoundedImageView;
import com.lornetec.utility.SimpleTextWatcher;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.AutoButton;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.journal.album.ImageAdapter;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.labchat.events.ChatReloadAdapter;
import com.calbevel.benchtools.labchat.events.ChatTypingChanged;
import com.calbevel.benchtools.labchat.events.MessageReloadAdapter;
import com.calbevel.benchtools.labchat.events.MessageStatusReload;
import com.calbevel.benchtools.labchat.events.ShowNotificationState;
import com.calbevel.benchtools.labchat.events.UploadImage;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LabChat Message Fragment
 */
public class LabChatMessageFragment extends ContentFragment {

    /**
     * Replaced by each loadMessage call. sendMessage appends to it directly, so sending only works
     * once a contact has been loaded.
     */
    MessageAdapter adapter;

    @InjectView(R.id.send_message)
    AutoButton mSendButton;
    @InjectView(R.id.message_field)
    EditText mMessageField;
    @InjectView(R.id.add_image_attachment)
    ImageView mImageAttachment;
    @InjectView(R.id.section_img_attachment)
    ViewGroup sectionImgAttachment;
    @InjectView(R.id.close_section)
    ImageView closeSectionView;
    @InjectView(R.id.image_attachment)
    RoundedImageView imageView;
    @InjectView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @InjectView(R.id.image_replay)
    TextView mReplayUploadView;
    @InjectView(R.id.tap_to_play)
    ImageView playView;
    @InjectView(android.R.id.list)
    ListView listView;
    @InjectView(R.id.section_typing)
    ViewGroup sectionTyping;
    @InjectView(R.id.user_typing)
    TextView userTypingField;

    /**
     * The open contact. Its chatID addresses every status message and push, and nearly every
     * listener dereferences it, so it must be loaded before the user types or sends.
     */
    PeopleRecord peopleRecord;
    ChatService chatService;

    public static List<String> chatList = new ArrayList<>();
    /**
     * Argument key for the contact's database id. A missing key reads as 0, and any value at or
     * below 0 loads no contact.
     */
    public static final String PEOPLE_ID = "people_id";
    /**
     * Set when a "typing" status goes out. It ensures "aborted" is sent only after that, and only
     * once, when the field becomes empty.
     */
    private boolean isTyping = false;
    /**
     * Fetched again from DBHelper inside sendMessageStatusRead each time it runs.
     */
    Dao<MessageRecord, Integer> dao;

    /**
     * Backing list for the adapter. loadMessage clears and refills it, then sorts it by
     * createDate, oldest first.
     */
    List<MessageRecord> messageList = new ArrayList<>();
    SharedPreferences mPreferences;

    /**
     * Static, so it is shared by every instance. It is cleared by the close button, after a send,
     * and in onDestroyView.
     */
    protected static boolean isImgAttachment = false;
    /**
     * True between onResume and onPause. Because it is static, onShowNotificationState reads it
     * for whichever instance receives the event.
     */
    public static boolean mResumed = false;
    /**
     * The chosen attachment. Type 1 is uploaded with AmazonS3Upload and sent as imgUrl; every
     * other type goes through AmazonVideoS3Upload and videoUrl. An empty amazonPath is read
     * throughout as "not uploaded yet".
     */
    static PhotoRecord photo;
    /**
     * True while a background upload of the attachment is running.
     */
    private static volatile boolean isUploading = false;

    /**
     * ButterKnife.inject must run before any listener is attached, because every injected field is
     * null until it does.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.cl_message_fragment, container, false);
        ButterKnife.inject(this, view);
        setHasOptionsMenu(true);

        // These preferences supply Config.CHAT_ID, the user's own chat id, which falls back to ""
        // when unset.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Sends on the IME send action or on Enter (key down only). Returning false also leaves the event to the
        // default handling.
        mMessageField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent){
                if(actionID == EditorInfo.IME_ACTION_SEND || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)){
                    sendMessage();
                }
                return false;
            }
        });

        // A length of exactly 1 stands in for "started typing". It also fires when text is deleted
        // down to one character: typing "ab" and pressing backspace leaves "a" and sends "typing"
        // again. A length of 0 sends "aborted" only if isTyping was set.
        mMessageField.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if(s.length() == 1){
                    isTyping = true;

                    // Each status gets a fresh id made from the contact's chat id, the user's chat
                    // id, a fixed text and the current date string.
                    String messageID = Functions.createToken(peopleRecord.chatID,
                            mPreferences.getString(Config.CHAT_ID, ""),
                            "The first message",
                            String.valueOf(new Date()));

                    ChatMessagesProcessor.sendStatusMessage("typing",
                            peopleRecord.chatID,
                            mPreferences.getString(Config.CHAT_ID, ""),
                            messageID,
                            TimeUtils.currentUnixTimeStamp());
                }

                if(s.length() == 0 && isTyping){
                    isTyping = false;

                    String messageID = Functions.createToken(peopleRecord.chatID,
                            mPreferences.getString(Config.CHAT_ID, ""),
                            "The first message",
                            String.valueOf(new Date()));

                    ChatMessagesProcessor.sendStatusMessage("aborted",
                            peopleRecord.chatID,
                            mPreferences.getString(Config.CHAT_ID, ""),
                            messageID,
                            TimeUtils.currentUnixTimeStamp());
                }
            }
        });

        // Opening the picker replaces this fragment as the content, so this view goes through
        // onDestroyView.
        mImageAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().setContentFragment(new LabChatImagesFragment());
            }
        });

        // Only the preview and the flag are cleared. photo and any running upload stay as they
        // are, and the next send goes out as text only.
        closeSectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionImgAttachment.setVisibility(View.GONE);
                isImgAttachment = false;
            }
        });

        return view;
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onResume(){
        super.onResume();
        // Registration is paired with the unregister in onPause, so bus events reach this fragment
        // only while it is resumed.
        MainBus.bus.register(this);

        // Arguments are read on every resume, so the contact and its messages are reloaded each
        // time the fragment comes back.
        Bundle args = getArguments();
        if(args != null){
            loadPeopleFromBundle(args);
        }

        Log.d(getClass().getName(), "isImgAttachment " + isImgAttachment);

        // The preview path depends on type. For example, photoName "p7" with type 1 gives
        // /benchtools/journal/p7.jpg on external storage, and type 2 gives
        // /benchtools/journal/thumb/tb_p7.jpg. The image is decoded at a requested 60x60 size.
        if(isImgAttachment){
            sectionImgAttachment.setVisibility(View.VISIBLE);
            StringBuilder path = new StringBuilder();
            if(photo.type == 1) {
                path.append("/benchtools/journal/").append(photo.photoName).append(".jpg");
            }else{
                path.append("/benchtools/journal/thumb/tb_").append(photo.photoName).append(".jpg");
            }

            Log.d("abc", path.toString());

            File image = new File(Environment.getExternalStorageDirectory(), path.toString());
            Bitmap bitmap = ImageAdapter.decodeSampledBitmapFromUri(image.getAbsolutePath(), 60, 60);
            imageView.setImageBitmap(bitmap);
            // Only type 2 shows the play icon. Any other type besides 1 shows the thumbnail
            // without it.
            if(photo.type == 2){
                playView.setVisibility(View.VISIBLE);
            }

                // A non-empty amazonPath is treated as already uploaded, so progress and retry
                // stay hidden. Otherwise the upload starts in the background unless one is running.
                if( !photo.amazonPath.isEmpty()){
                        mProgressBar.setVisibility(View.GONE);
                        mReplayUploadView.setVisibility(View.GONE);
                }else if(!isUploading){
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The flag is set on the main thread before the task starts, so a later resume
                    // during the upload does not start a second one. onUploadImage and
                    // onDestroyView clear it.
                    isUploading = true;

                    // The progress bar is handed to the upload helper. The final argument is
                    // passed as true for both images and videos.
                    LoadingAPITask apiTask = new LoadingAPITask() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            if(photo.type == 1){
                                AmazonS3Upload.putParametersAmazonS3(photo, getActivity(), mProgressBar, true);
                            }else {
                                AmazonVideoS3Upload.putParametersAmazonS3(photo, getActivity(), mProgressBar, true);
                            }
                            return null;
                        }
                    };

                    apiTask.execute();

                    // These logs run right after execute, so they show the paths as they were
                    // before the background upload finishes.
                    Log.d("abc", "amazonPath is "+ photo.amazonPath);
                    Log.d("abc", "amazonThumbPath is "+ photo.amazonThumbPath);
                }
            }

        mResumed = true;
    }

    @Override
    public void onPause(){
        super.onPause();
        MainBus.bus.unregister(this);

        Log.d(getClass().getName(), "onPause");

        // Leaving with unsent text tells the contact that typing was aborted. The text itself
        // stays in the field, and isTyping is not cleared.
        if(mMessageField.getText().length() > 0){

            String messageID = Functions.createToken(peopleRecord.chatID,
                    mPreferences.getString(Config.CHAT_ID, ""),
                    "The first message",
                    String.valueOf(new Date()));

            ChatMessagesProcessor.sendStatusMessage("aborted",
                    peopleRecord.chatID,
                    mPreferences.getString(Config.CHAT_ID, ""),
                    messageID,
                    TimeUtils.currentUnixTimeStamp());
        }

        mResumed = false;
    }

    /**
     * Clears the static attachment state so a later instance starts without a preview. isUploading
     * is cleared even if a background upload is still running. The keyboard is hidden for
     * whichever view has focus, and nothing happens when no view is focused.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(getClass().getName(), "onDeystroy");
        isImgAttachment = false;
        photo = null;
        isUploading = false;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = getActivity().getCurrentFocus();
        if(focused != null){
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The steps run in order: query the contact, refresh messages through
     * MessageDbHelper.updateMessage, rebuild the list, then set the title. Any exception is
     * printed and skips the remaining steps. The icon is set in every case, even when no contact
     * id was given.
     */
    private void loadPeopleFromBundle(Bundle args){
        int peopleID = args.getInt(PEOPLE_ID);

        if(peopleID > 0){
            try{
                Dao<PeopleRecord, Integer> expDao = DBHelper.instance(getActivity()).getDao(PeopleRecord.class);
                peopleRecord = expDao.queryForId(peopleID);
                MessageDbHelper.updateMessage(getActivity());
                loadMessage();
                getActivity().getActionBar().setTitle(peopleRecord.fullName);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_labchat));
    }

    protected void sendMessage(){
        // Nothing happens when the field is empty and no attachment is flagged. A flagged
        // attachment can be sent with empty text.
        if(!mMessageField.getText().toString().isEmpty() || isImgAttachment){
            final MessageRecord message = new MessageRecord();
            message.people = peopleRecord;
            message.textMessage = mMessageField.getText().toString();

            // Address 1 marks messages that sendMessageStatusRead may push again, while address 2
            // marks messages that get read receipts.
            message.address = 1;
            // Status is 4 while the attachment has no amazonPath, otherwise 1. loadMessage
            // re-pushes status 4 messages whose media url is non-empty.
            if(isImgAttachment){
                if(photo.amazonPath.isEmpty()) {
                    message.status = 4;
                }else{
                    message.status = 1;
                }
            }else{
                message.status = 1;
            }

            // The id is built from the user's chat id, the contact's chat id, the current Unix
            // seconds and the contact's createDate. The own id comes first here, the reverse of
            // the order used for status-message tokens.
            message.messageID = Functions.createToken(mPreferences.getString(Config.CHAT_ID, ""),
                                    peopleRecord.chatID,
                                    String.valueOf(System.currentTimeMillis() / 1000L),
                                    String.valueOf(peopleRecord.createDate));

            // Type 1 fills imgUrl, and any other type fills videoUrl. Both take thumbUrl from
            // photo. A text-only message gets photo_id -1, and its thumbUrl is left unset.
            if(isImgAttachment){
                if(photo.type == 1){
                    message.imgUrl = photo.amazonPath;
                    message.thumbUrl = photo.amazonThumbPath;
                }else{
                    message.thumbUrl = photo.amazonThumbPath;
                    message.videoUrl = photo.amazonPath;
                }
                message.photo_id = photo._id;
            }else{
                message.imgUrl = null;
                message.videoUrl = null;
                message.photo_id = -1;
            }

            // The message is saved before any push, so a not-yet-uploaded attachment still
            // persists with status 4.
            MessageDbHelper.saveMessage(message, getActivity());

            // An attachment without amazonPath is only saved here. loadMessage pushes it later,
            // once its media url is non-empty.
            if (isImgAttachment){
                if( !photo.amazonPath.isEmpty()) {
                    sendMessagePush(message, true);
                }
            }else{
                sendMessagePush(message, false);
            }

            // Only the flag, the text and the preview are reset. photo keeps pointing at the sent
            // attachment.
            isImgAttachment = false;
            mMessageField.setText("");
            sectionImgAttachment.setVisibility(View.GONE);
            // The new message is appended without a reload, so it sits at the end whatever its
            // createDate.
            adapter.add(message);
            adapter.notifyDataSetChanged();
            scrollDown();
        }
    }

    /**
     * Rebuilds from whatever peopleRecord.messages currently holds. Pending pushes go out in that
     * source order, before sorting. The media url checked is videoUrl when it is set, and imgUrl
     * otherwise, so an image message with an empty imgUrl stays pending.
     */
    private void loadMessage(){
        messageList.clear();
        for(MessageRecord message : peopleRecord.messages){
            Log.d("abc", "video url in message in adapter is " + message.videoUrl);
            messageList.add(message);
            if (message.status == 4 && !(message.videoUrl == null ? message.imgUrl : message.videoUrl).isEmpty()) {
                sendMessagePush(message, true);
            }
        }
        // Ascending createDate puts the newest message last, which is the row scrollDown selects.
        Collections.sort(messageList, new Comparator<MessageRecord>() {
            @Override
            public int compare(MessageRecord lhs, MessageRecord rhs) {
                return lhs.createDate.compareTo(rhs.createDate);
            }
        });
        // Read receipts are sent before the new adapter is built, so rows already show status 3
        // for the messages marked read.
        sendMessageStatusRead();
        adapter = new MessageAdapter(getActivity(), messageList, getMainActivity());
        listView.setAdapter(adapter);
        scrollDown();
    }

    private void scrollDown(){
        // Selecting the last index moves the list to the newest message.
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * The boolean parameter shadows the static isImgAttachment and picks the payload builder.
     * false sends plain text with MessageDelta. true picks MessageImageDelta when videoUrl is
     * null, and MessageVideoDelta otherwise.
     */
    private void sendMessagePush(MessageRecord message, boolean isImgAttachment){
        try{
            JSONObject invite_json;
            if (!isImgAttachment){
                invite_json = new JSONObject(MessageDelta.buildMessage(peopleRecord.chatID,
                        mPreferences.getString(Config.CHAT_ID, ""),
                        message.messageID,
                        message.textMessage,
                        TimeUtils.currentUnixTimeStamp()));
            }else{
                if (message.videoUrl == null){
                    invite_json = new JSONObject(MessageImageDelta.buildMessage(peopleRecord.chatID,
                            mPreferences.getString(Config.CHAT_ID, ""),
                            message.messageID,
                            message.textMessage,
                            TimeUtils.currentUnixTimeStamp(),
                            message.imgUrl,
                            message.thumbUrl));
                    Log.d("abc", "invite_json with img is " + invite_json.toString());
                }else{
                    invite_json = new JSONObject(MessageVideoDelta.buildMessage(peopleRecord.chatID,
                            mPreferences.getString(Config.CHAT_ID, ""),
                            message.messageID,
                            message.textMessage,
                            TimeUtils.currentUnixTimeStamp(),
                            message.thumbUrl,
                            message.videoUrl));
                    Log.d("abc", "invite_json with video is " + invite_json.toString());
                }

                // Only attachment pushes update the stored status, and they do it before sending.
                MessageDbHelper.updateMessageStatus(getActivity(), message);
            }

            Log.d(getClass().getName(), " " + invite_json);
            // A JSONException while parsing the built string is printed, and nothing is sent.
            ChatService.sendMessage(invite_json, peopleRecord.chatID);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    @Subscribe
    public void onMessageReloadAdapter(MessageReloadAdapter event){
        // An event whose state is false is ignored.
        if(event.state){
            try {
                // loadMessage already sends read receipts and scrolls, so both run twice here. The
                // second pass finds no incoming status-2 messages left, since they are now 3, but
                // it pushes outgoing status-1 messages again while the contact is online.
                loadMessage();
                adapter.notifyDataSetChanged();
                sendMessageStatusRead();
                scrollDown();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void onMessageStatusReload(MessageStatusReload event){
        // The same rebuild as a message reload, without the extra read-receipt pass or scroll.
        if(event.state){
            loadMessage();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Incoming messages (address 2) at status 2 are set to 3 in the database and confirmed with
     * "readconf" under their own message id. Outgoing messages (address 1) at status 1 are pushed
     * again while the contact is online, as attachments when thumbUrl is non-empty. If the
     * database update fails, readconf is still sent and the in-memory status stays 3.
     */
    private void sendMessageStatusRead(){
        List<MessageRecord> messageRecordList = new ArrayList<>();
        messageRecordList.clear();

            for(MessageRecord message : messageList){
                //markAsRead
                if(message.status == 2 && message.address == 2){
                    try {
                        dao = DBHelper.instance(getActivity()).getDao(MessageRecord.class);
                        message.status = 3;
                        dao.update(message);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    ChatMessagesProcessor.sendStatusMessage("readconf",
                            peopleRecord.chatID,
                            mPreferences.getString(Config.CHAT_ID, ""),
                            message.messageID,
                            TimeUtils.currentUnixTimeStamp());
                }

                if(message.status == 1 && message.address == 1 && peopleRecord.isOnline){
                    sendMessagePush(message, message.thumbUrl != null && !message.thumbUrl.isEmpty());
                }


            } // for
            // After the loop, the contact's notifications are deleted and the chat list is told to
            // reload with state false.
            NotificationHelper.deleteNotification(getActivity(), peopleRecord);
            MainBus.bus.post(new ChatReloadAdapter(false));
    }

    @Subscribe
    public void onChatTypingChanged(ChatTypingChanged event){
        // Events for any other chat id are ignored.
        if(event.chatID.equals(peopleRecord.chatID)){
            Log.d("TYPING USER", peopleRecord.chatID);
            if (event.state){
                sectionTyping.setVisibility(View.VISIBLE);
                userTypingField.setText(peopleRecord.fullName + " is typing ...");
            }else{
                // INVISIBLE hides the typing row but keeps its space in the layout.
                sectionTyping.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe
    public void onShowNotificationState(ShowNotificationState event){
        // A notification shows only while a fragment is resumed, and only for a message from a
        // contact other than the open one, compared by _id.
        if(mResumed && peopleRecord._id != event.messageRecord.people._id){
            AlarmNotification.showNotification(getActivity(), event.messageRecord);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Change to menu back (left 'arrow')
        inflater.inflate(R.menu.actionbar_menu_back, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The back item pops the fragment back stack. Any other item falls through to the
        // superclass, whose return value is passed on.
        if(item.getItemId() == R.id.back){
            getFragmentManager().popBackStack();
        }else{
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Subscribe
    public void onUploadImage(UploadImage event){
        // isUploading is cleared for both outcomes.
        isUploading = false;
        if(event.isUpload){
            // On success the messages are refreshed from the database and rebuilt. A status-4
            // message whose media url is now filled is pushed during loadMessage.
            MessageDbHelper.updateMessage(getActivity());
            loadMessage();
        }else{
            mReplayUploadView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            // ImageView.setAlpha(int) takes 0 to 255, so 70 dims the preview to roughly 27%
            // opacity.
            imageView.setAlpha(70);

            // Each failure installs a fresh retry listener that shows progress, sets isUploading
            // and runs the same type-based upload again.
            mReplayUploadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mReplayUploadView.setVisibility(View.GONE);
                    isUploading = true;

                    LoadingAPITask apiTask = new LoadingAPITask() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            if(photo.type == 1){
                                AmazonS3Upload.putParametersAmazonS3(photo, getActivity(), mProgressBar, true);
                                Log.d("abc", "AmazonS3Upload");
                            }else {
                                AmazonVideoS3Upload.putParametersAmazonS3(photo, getActivity(), mProgressBar, true);
                                Log.d("abc", "amazonPath for video is " + photo.amazonPath);
                            }
                            return null;
                        }
                    };

                    apiTask.execute();
                }
            });
        }
    }
}
