/*
 * Shows the account registration form, checks the full name, email and password on the device, and
 * sends them to the server through a Retrofit callback. onCreateView inflates and binds the form
 * and wires the register button. onStart either pops this screen off the back stack when
 * preferences say the user is logged in, or puts a custom action-bar view with a sign-in button in
 * place, which onDestroyView removes. A valid submission runs registrationAccount, then the
 * callback's success, then infoStatusRegistration, which picks one of three dialogs. mPreferences
 * is set in onCreateView and read in onStart, so onCreateView must run first.
 */
package com.calbevel.benchtools.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.Options;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterMainFragment extends ContentFragment {
    @InjectView(R.id.privacy_policy_dialog) TextView privacyPolicyField;
    @InjectView(R.id.email_dialog) EditText emailField;
    @InjectView(R.id.password_dialog) EditText passwordField;
    @InjectView(R.id.full_name_dialog) EditText fullNameField;
    @InjectView(R.id.bt_register_button) Button registerButton;
    /**
     * Default shared preferences, assigned in onCreateView and read for the "logged_in" flag in
     * onStart.
     */
    SharedPreferences mPreferences;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings_register, container, false);
        // Must follow inflate: fills the five @InjectView fields from this layout and throws if
        // any id is missing, so every later use of those fields depends on this call.
        ButterKnife.inject(this, view);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Held in a final local so the click listener below can reuse it on each submission.
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        Functions.setClearError(fullNameField);
        Functions.setClearError(emailField);
        Functions.setClearError(passwordField);

        // Only on API level 14 and up is the policy string parsed as HTML with clickable links;
        // older devices get a separate plain-text string instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            privacyPolicyField.setText(Html.fromHtml(
                    getActivity().getResources().getString(R.string.privacy_policy)));
            privacyPolicyField.setMovementMethod(LinkMovementMethod.getInstance());
        } else
            privacyPolicyField.setText(R.string.privacy_policy_no_html);

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a network the fields are not checked at all; only a long toast is shown.
                if (Functions.isOnline(getActivity())) {
                    // Each field is checked on its own, so every problem shows at once; for
                    // example an empty name and the email "a@" both get errors while a filled
                    // password stays clear.
                    if (fullNameField.getText().toString().isEmpty())
                        fullNameField.setError(getResources().getString(R.string.enter_full_name));
                    if (emailField.getText().toString().isEmpty()
                            || !emailPattern.matcher(emailField.getText().toString()).matches())
                        emailField.setError(getResources().getString(R.string.enter_email));
                    if (passwordField.getText().toString().isEmpty())
                        passwordField.setError(getResources().getString(R.string.enter_password));
                    // Repeats the same three checks as one condition, so the request is sent only
                    // when none of them set an error.
                    if (!fullNameField.getText().toString().isEmpty()
                            && !emailField.getText().toString().isEmpty()
                            && emailPattern.matcher(emailField.getText().toString()).matches()
                            && !passwordField.getText().toString().isEmpty()) {
                                registrationAccount(fullNameField.getText().toString(),
                                                    emailField.getText().toString(),
                                                    passwordField.getText().toString());
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }


    /**
     * Sends one registration request asynchronously; the outcome arrives later on the callback,
     * not as a return value.
     */
    public void registrationAccount(String fullNameAccount, String emailAccount,
                                    String passwordAccount) {
        Client client = ClientFactory.makeClient();

        // success passes the HTTP status on with the parsed body. Errors reaching failure show a
        // toast with the generic failure text.
        Callback<RegisterInfo> cb = new Callback<RegisterInfo>() {

            @Override
            public void success(final RegisterInfo info, Response response) {
                // The reply can arrive after the fragment has left its activity; returning here
                // stops infoStatusRegistration from building dialogs without a context.
                if (getActivity() == null)
                    return;
                final int response_code = response.getStatus();
                infoStatusRegistration(response_code, info);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Any Retrofit error ends here with the same toast, shown only while an activity
                // is still attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), R.string.failure_registration,
                                   Toast.LENGTH_LONG).show();
            }
        };

        // Sends the stored user id from Options with the three typed values and the literal 2, and
        // hands over the callback.
        client.registeraccount(Options.userID(getActivity()), fullNameAccount,
                               emailAccount, passwordAccount, 2, cb);
    }


    /**
     * Status 200 with request "OK" shows the success dialog, status 200 with any other request
     * shows the server's status text, and any other code shows the generic failure dialog; for
     * example 200 with request "FAIL" and status "Email in use" shows "Email in use".
     */
    public void infoStatusRegistration(int status_code, RegisterInfo info) {
        // Logs both reply fields for every reply that reaches success, before any status check.
        Log.d(getClass().getName(), "request " + info.request + " status " + info.status);
        if (status_code == 200)
            if (info.request.equals("OK")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.success);
                dialog.setMessage(R.string.success_registration);
                dialog.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Empties all three inputs only once the success dialog is closed
                                // with OK.
                                fullNameField.setText("");
                                passwordField.setText("");
                                emailField.setText("");
                                dialog.dismiss();
                            }
                        }
                );
                dialog.show();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                // The server's status text becomes the whole message, with no title.
                dialog.setMessage(info.status);
                dialog.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This dialog also empties the form on OK, so the user retypes
                                // every field.
                                fullNameField.setText("");
                                passwordField.setText("");
                                emailField.setText("");
                                dialog.dismiss();
                            }
                        }
                );
                dialog.show();
        } else {
                // Only this failure path keeps the typed values; its OK just closes the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.oops);
                dialog.setMessage(R.string.failure_registration);
                dialog.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
                dialog.show();
        }
    }


    /**
     * Does nothing beyond the superclass call.
     */
    public void onPause() {
        super.onPause();
    }


    /**
     * Undoes what onStart set up: removes the custom action-bar view and brings the title back for
     * whatever is shown next, unless that screen has already put up its own.
     */
    public void onDestroyView() {
        super.onDestroyView();
        // When onStart took the logged-in branch cView was never inflated, so this matches only if
        // the action bar has no custom view at all.
        if (getActivity().getActionBar().getCustomView() == cView) {
            getActivity().getActionBar().setCustomView(null);
            getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    /**
     * Custom action-bar view inflated in onStart; onDestroyView compares against it to tell
     * whether the bar still shows this screen's view.
     */
    View cView;


    public void onStart() { super.onStart();
        // A logged-in user never sees the form: the back stack is popped instead, using the
        // preferences loaded in onCreateView.
        if (mPreferences.getBoolean("logged_in", false)) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().getActionBar()
                    .setIcon(getResources().getDrawable(R.drawable.ic_launcher));
            // The title is hidden and custom display turned on so cView takes the bar;
            // onDestroyView turns the title back on.
            getActivity().getActionBar().setDisplayShowTitleEnabled(false);
            getActivity().getActionBar().setDisplayShowCustomEnabled(true);
            cView = getActivity().getLayoutInflater()
                    .inflate(R.layout.settings_actionbar_register, null);
            // MATCH_PARENT sizes go through RelativeLayout params into ActionBar params so the
            // custom view spans the whole bar.
            final RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                                                    ActionBar.LayoutParams.MATCH_PARENT);
            ActionBar.LayoutParams ActBarParams = new ActionBar.LayoutParams(layoutParams);
            getActivity().getActionBar().setCustomView(cView, ActBarParams);
            Button signInButton = (Button) cView.findViewById(R.id.action_sign_button);
            signInButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Switches to the sign-in screen, then hides the
                                                    // soft keyboard only if some view still has focus,
                                                    // since hideSoftInputFromWindow needs that view's
                                                    // window token.
                                                    getMainActivity()
                                                            .setContentFragment(
                                                                    new SignInMainFragment());
                                                    InputMethodManager imm = (InputMethodManager)
                                                        getActivity()
                                                        .getSystemService(Context
                                                                .INPUT_METHOD_SERVICE);
                                                    View focus = getActivity().getCurrentFocus();
                                                    if (focus != null)
                                                        imm.hideSoftInputFromWindow(
                                                            focus.getWindowToken(), 0);
                                                }
                                            }
            );
        }
    }
}
