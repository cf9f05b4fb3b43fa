// Sign-in stand-in for the Google+ and Facebook sign-ins (Google Play services, Facebook SDK), which
// no registry here serves: it hands back the account the user gives in a plain form (id, e-mail,
// first and last name, picture URL) instead of asking the provider.
package signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SocialSignIn {
    public interface Callback {
        void onAccount(String id, String email, String firstName, String lastName, String imageUrl);

        void onCancel();
    }

    public static void signIn(Activity activity, String provider, final Callback callback) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText[] fields = new EditText[5];
        String[] hints = { provider + " id", "E-mail", "First name", "Last name", "Picture URL" };
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(hints[i]);
            form.addView(fields[i]);
        }
        new AlertDialog.Builder(activity).setTitle("Sign in with " + provider).setView(form)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onAccount(fields[0].getText().toString(), fields[1].getText().toString(),
                                fields[2].getText().toString(), fields[3].getText().toString(),
                                fields[4].getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
