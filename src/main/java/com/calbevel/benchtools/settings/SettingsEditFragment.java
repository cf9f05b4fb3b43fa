/*
 * Loads the stored profile into a form and sends edits to the server. onCreateView fills the
 * fields from the default SharedPreferences and wires the save button. The button checks
 * connectivity, then the e-mail format, before calling saveUserInfo. saveUserInfo captures the
 * field values and sends one saveuserinfo request with the user id from Options. Its callback
 * writes back only the fields the server accepted and rebuilds the full name. Then, if the
 * fragment is still attached, it leaves the screen or shows errors.
 */
package com.calbevel.benchtools.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.Options;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Edits the account's first and last name, affiliation, e-mail and password. The fields start
 * from the stored profile; an empty password keeps the current one. Each field the server reports
 * as saved (status 1) is written to the preferences the settings screen reads; status 2 marks a
 * rejected e-mail or password.
 */
public class SettingsEditFragment extends ContentFragment {
    EditText mFirstNameField;
    EditText mLastNameField;
    EditText mAffiliationField;
    EditText mEmailField;
    EditText mPasswordField;
    /**
     * Set in onCreateView and read again by the save callback, so it must exist before any save.
     */
    SharedPreferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_edit, container, false);
        mFirstNameField = (EditText) view.findViewById(R.id.edit_first_name);
        mLastNameField = (EditText) view.findViewById(R.id.edit_last_name);
        mAffiliationField = (EditText) view.findViewById(R.id.edit_affiliation);
        mEmailField = (EditText) view.findViewById(R.id.edit_email);
        mPasswordField = (EditText) view.findViewById(R.id.edit_password);
        Button saveButton = (Button) view.findViewById(R.id.save_button);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFirstNameField.setText(mPreferences.getString(Config.FIRST_NAME, ""));
        mLastNameField.setText(mPreferences.getString(Config.LAST_NAME, ""));
        mAffiliationField.setText(mPreferences.getString(Config.AFFILIATION, ""));
        mEmailField.setText(mPreferences.getString(SignInMainFragment.USERNAME_KEY, ""));
        Functions.setClearError(mEmailField);
        Functions.setClearError(mPasswordField);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first, so an offline tap shows only the toast and never marks the e-mail
                // field.
                if (!Functions.isOnline(getActivity())) {
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_LONG).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmailField.getText().toString()).matches()) {
                    mEmailField.setError(getString(R.string.enter_email));
                } else {
                    saveUserInfo();
                }
            }
        });
        return view;
    }

    private void saveUserInfo() {
        // Values are captured as finals at send time, so the callback stores exactly what was sent
        // even if the fields change while the request is pending.
        final String firstName = mFirstNameField.getText().toString().trim();
        final String lastName = mLastNameField.getText().toString().trim();
        final String affiliation = mAffiliationField.getText().toString().trim();
        final String email = mEmailField.getText().toString().trim();
        // The password is not trimmed; spaces in it are sent as typed.
        final String password = mPasswordField.getText().toString();

        Callback<UserInfo> cb = new Callback<UserInfo>() {
            @Override
            public void success(UserInfo info, Response response) {
                SharedPreferences.Editor editor = mPreferences.edit();
                // Any status other than 1 leaves the stored value as it was.
                if (info.statusFirstName == 1) {
                    editor.putString(Config.FIRST_NAME, firstName);
                }
                if (info.statusLastName == 1) {
                    editor.putString(Config.LAST_NAME, lastName);
                }
                if (info.statusAffiliation == 1) {
                    editor.putString(Config.AFFILIATION, affiliation);
                }
                if (info.statusEmail == 1) {
                    editor.putString(SignInMainFragment.USERNAME_KEY, email);
                }
                if (info.statusPassword == 1) {
                    editor.putString(SignInMainFragment.PASSWORD_KEY, password);
                }
                // Committed before the full name is read, because getString does not see an
                // editor's uncommitted puts.
                editor.commit();
                // The editor is reused after its first commit; e.g. stored "Ann" with only the
                // last name "Smith" accepted gives "Ann Smith", and two empty names trim to "".
                editor.putString(Config.FULL_NAME, (mPreferences.getString(Config.FIRST_NAME, "") + " "
                        + mPreferences.getString(Config.LAST_NAME, "")).trim()).commit();
                // The user may have left the screen before the reply: what follows needs it shown.
                if (!isAdded()) return;

                // The literal on the left means a null request falls to the else branches instead
                // of throwing.
                if ("OK".equals(info.request)) {
                    Toast.makeText(getActivity(), R.string.profile_saved, Toast.LENGTH_LONG).show();
                    Functions.hideSoftInputForView(mPasswordField);
                    getFragmentManager().popBackStack();
                } else if (info.statusEmail != 2 && info.statusPassword != 2) {
                    Functions.showAlertMessage(getActivity(), R.string.error_dialog);
                }
                if (info.statusEmail == 2) {
                    mEmailField.setError(getString(R.string.email_not_accepted));
                }
                if (info.statusPassword == 2) {
                    mPasswordField.setError(getString(R.string.password_not_accepted));
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure nothing is written to preferences, and the dialog is skipped once the
                // fragment is detached.
                if (!isAdded()) return;
                Functions.showAlertMessage(getActivity(), R.string.error_dialog);
            }
        };
        Client client = ClientFactory.makeClient();
        // Retrofit's callback runs on the Android main thread, so the callback above touches views
        // directly.
        client.saveuserinfo(Options.userID(getActivity()), firstName, lastName, affiliation, email, password, cb);
    }
}
