/*
 * Lets a user with lab chat enabled search for people and, when a search finds nobody, invite
 * others by email instead. onCreateView inflates the layout, binds the views and wires the
 * listeners. A search typed into the box goes to searchPeople; its result passes through
 * loadFromJSON into the list and then to setEmptyView, which swaps between the result list and the
 * invite section. Each valid address is drawn as a bubble by addEmail and appended to a
 * space-separated box, whose text emailChatInvite sends as a comma-separated list. onResume leaves
 * the screen if no chat id is stored in the default preferences.
 */
package com.calbevel.benchtools.labchat;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.lornetec.utility.SimpleTextWatcher;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.pubchase.Options;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LabChatSearchFragment extends ContentFragment {
    /**
     * Each injected field stays null until ButterKnife.inject runs in onCreateView.
     */
    @InjectView(R.id.people_search_box)
    EditText mSearchField;
    @InjectView(android.R.id.list)
    ListView listView;
    @InjectView(R.id.clear_field)
    ImageView clearView;
    /**
     * A new adapter is built for every search result, but it wraps the same peopleList object,
     * which is cleared and refilled in place.
     */
    private PeopleSearchAdapter peopleAdapter;
    private List<People> peopleList = new ArrayList<People>();

    @InjectView(R.id.empty_field)
    TextView emptyField;

    @InjectView(R.id.send_email)
    Button mSendButton;
    @InjectView(R.id.send_email_section)
    ViewGroup sendEmailSection;
    @InjectView(R.id.emails_send_box)
    EditText mEmailField;
    @InjectView(R.id.emails_box)
    EditText mEmailsBoxField;

    /**
     * Assigned in onCreateView and read in onResume to check Config.CHAT_ID.
     */
    SharedPreferences mPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cl_search_people, container, false);
        // Binding has to come before the listener setup below, because that setup dereferences
        // every injected field.
        ButterKnife.inject(this, view);
        final Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Without this call, onCreateOptionsMenu is never invoked for the fragment and the back
        // item never appears.
        setHasOptionsMenu(true);

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchField.setText("");
            }
        });

        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                // An IME action arrives with a null KeyEvent, while a hardware key sends separate
                // down and up events. Accepting only null or ACTION_DOWN runs the search once per
                // press. Any actionID qualifies, and returning false lets the default editor
                // handling continue.
                if(keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // A query shorter than three characters, such as "ab", shows a toast and makes
                    // no request.
                    if(mSearchField.getText().length() >= 3) {
                        LabChatSearchFragment.this.searchPeople(mSearchField.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.not_enough_characters), Toast.LENGTH_LONG).show();
                    }
                }
                return false;
            }
        });

        mEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {

                // Only the Done action or the Enter key counts, and only on key-down or on a
                // keyless IME event.
                if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) && ((actionID == EditorInfo.IME_ACTION_DONE) || (
                        (keyEvent != null) && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
                    Log.d("emailsbox",mEmailsBoxField.getText().toString());
                    if (emailPattern.matcher(mEmailField.getText().toString()).matches()) {
                        // The box is revealed when its text is still empty, i.e. on the first
                        // address; a successful invite hides it again.
                        if(mEmailsBoxField.getText().toString().isEmpty())
                            mEmailsBoxField.setVisibility(View.VISIBLE);
                        // Every entry ends in a space because addEmail appends one. With entries
                        // E1 and E2 the box reads "E1 E2 ", and prefixing a space gives " E1 E2 ",
                        // which contains " E1 ". That lets the first entry be matched too. A
                        // duplicate address is skipped and left in the input field.
                        if(!(" " + mEmailsBoxField.getText().toString()).contains(" " + mEmailField.getText().toString() + " ")) {
                            mEmailsBoxField.append(addEmail(mEmailField.getText().toString()));
                            mEmailField.setText("");
                        }
                    } else {
                        Functions.showAlertMessage(getActivity(),R.string.malformed_email);
                    }
                }
                return false;
            }
        });


        mSearchField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the search box holds text.
                if (s.length() > 0) clearView.setVisibility(View.VISIBLE);
                if (s.length() == 0) clearView.setVisibility(View.GONE);
            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mEmailsBoxField.getText().toString().isEmpty()) {
                    Functions.showAlertMessage(getActivity(), R.string.comma_separated_email);
                } else {
                    // The addresses are joined into a comma-separated list: box text "E1 E2 "
                    // becomes "E1 E2" after trim and then "E1,E2".
                    emailChatInvite(mEmailsBoxField.getText().toString().trim().replace(" ", ","));
                }
            }
        });



        return view;
    }


    /**
     * Sends the query together with the stored user id; the callback runs later. The list is
     * updated only on a 200 status whose request field is "OK". Failures are ignored, so the list
     * keeps its previous contents.
     */
    private void searchPeople(String key) {
        Client client = ClientFactory.makeClient();

        retrofit.Callback<PeopleResponse> cb = new Callback<PeopleResponse>() {
            @Override
            public void success(PeopleResponse ResponseObject, retrofit.client.Response response) {
                if(response.getStatus() == 200 && ResponseObject.request.equals("OK")) {
                    loadFromJSON(ResponseObject);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        };
        client.searchPeople(Options.userID(getActivity()), key, cb);
    }

    private void loadFromJSON(PeopleResponse response) {
        // The list is refilled in place and then handed to a new adapter. setEmptyView runs
        // afterwards so that visibility matches the new count; an empty result shows the invite
        // section.
        peopleList.clear();
        for(People people : response.people) {
            peopleList.add(people);
        }
        peopleAdapter = new PeopleSearchAdapter(getActivity(), peopleList);
        listView.setAdapter(peopleAdapter);
        setEmptyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_menu_back, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back item pops this fragment off the back stack and consumes the event.
        if (item.getItemId() == R.id.back) {
            getFragmentManager().popBackStack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle(R.string.lab_chat);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_labchat));

        // An absent or empty Config.CHAT_ID makes the screen pop itself on every resume.
        if(mPreferences.getString(Config.CHAT_ID,"").isEmpty())
            getFragmentManager().popBackStack();
    }

    /**
     * When there are no results, hides the list, shows the invite section and makes the address
     * box scroll vertically. Otherwise it clears any pending addresses, hides the invite section
     * and shows the list.
     */
    public void setEmptyView() {
        if(peopleList.size() == 0) {
            listView.setVisibility(View.GONE);
            sendEmailSection.setVisibility(View.VISIBLE);
            mEmailsBoxField.setScroller(new Scroller(getActivity()));
            mEmailsBoxField.setVerticalScrollBarEnabled(true);
        } else {
            mEmailsBoxField.setText("");
            sendEmailSection.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    // Shows the address as a bubble image laid over its text, followed by a space separator
    public SpannableStringBuilder addEmail(String email) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        TextView tv = createContactTextView(email);

        BitmapDrawable bd = (BitmapDrawable) convertViewToDrawable(tv);
        // ImageSpan draws the drawable within its bounds, so the bounds must be set to the
        // bitmap's intrinsic size or nothing visible is drawn.
        bd.setBounds(0,0,bd.getIntrinsicWidth(),bd.getIntrinsicHeight());

        sb.append(email).append(" ");
        // For an address of length n, sb holds the address plus a space, length n+1. The span runs
        // from 0 to n, so the image covers the address while the trailing space stays plain text
        // as the separator.
        sb.setSpan(new ImageSpan(bd), sb.length()-(email.length() + 1)
                , sb.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * The view is never attached to the screen; it exists only to be rendered into a bitmap by
     * convertViewToDrawable.
     */
    public TextView createContactTextView(String text) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        tv.setTextSize(35.0f);
        tv.setTextColor(getResources().getColor(android.R.color.white));
        tv.setBackgroundResource(R.drawable.bubble_edittext);
        return tv;
    }

    /**
     * Measures with UNSPECIFIED so the view takes its natural content size, lays it out at that
     * size and renders it. The returned drawable wraps a mutable ARGB_8888 copy of the drawing
     * cache, made before destroyDrawingCache releases the cache. The return type is Object, so
     * callers cast it to BitmapDrawable.
     */
    public static Object convertViewToDrawable(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();
        return new BitmapDrawable(viewBmp);
    }

    /**
     * On a request value of "OK", shows a confirmation, then hides and clears the address box.
     * Failures are ignored and the addresses remain in the box.
     */
    private void emailChatInvite(String emails) {
        Client client = ClientFactory.makeClient();

        retrofit.Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(ResponseRequest ResponseObject, retrofit.client.Response response) {
                if(ResponseObject.request.equals("OK")) {
                        Functions.showAlertMessage(getActivity(), R.string.invitation_sent);
                        mEmailsBoxField.setVisibility(View.GONE);
                        mEmailsBoxField.setText("");
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        };
        client.emailchatinvite(Options.userID(getActivity()), emails, cb);
    }

}
