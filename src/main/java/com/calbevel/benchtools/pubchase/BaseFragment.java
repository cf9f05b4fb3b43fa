/*
 * Adds a settings item to the options menu that opens a modal dialog for picking title and
 * abstract font sizes, and stores the picks in default shared preferences. Each seek bar's
 * position is an index into an integer array of sizes. Dragging a bar resizes a sample text field,
 * and releasing it saves the size together with a flag that marks it as chosen by the user. A
 * reset button clears both flags, and another button replaces the main content with a new
 * fragment.
 */
package com.calbevel.benchtools.pubchase;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calbevel.benchtools.AutoImageButton;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;

public class BaseFragment extends ContentFragment {

    /**
     * Package-private and set in onCreate, so it must be assigned before openSettings or any
     * subclass reads it.
     */
    SharedPreferences mPreferences;
    private MenuItem menuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Without this call the framework never invokes onCreateOptionsMenu, so the settings entry
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pb_settings_menu, menu);
        menuItem = menu.findItem(R.id.article_total_menu_item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The settings item is consumed here; any other id goes to the superclass so that it can
        // still handle its own items.
        switch (item.getItemId()) {
            case R.id.settings:
                openSettings();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void openSettings() {
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        final View dialog = LayoutInflater.from(getActivity()).inflate(R.layout.pb_settings_fragment, null);

        final SeekBar mTitleSeekBar = (SeekBar) dialog.findViewById(R.id.title_seekbar);
        final SeekBar mAbstractSeekBar = (SeekBar) dialog.findViewById(R.id.abstract_seekbar);

        Button mDefaultButton = (Button) dialog.findViewById(R.id.default_button);
        AutoImageButton mMendeleyButton = (AutoImageButton) dialog.findViewById(R.id.mendeley_button);
        Button mCloseButton = (Button) dialog.findViewById(R.id.close_button);

        final TextView mTitleField = (TextView) dialog.findViewById(R.id.title_field);
        final TextView mAbstractField = (TextView) dialog.findViewById(R.id.abstract_field);

        // Labels and values are parallel arrays: the label count sets the bar range, and the value
        // at the same index is the size applied. The values array therefore needs at least as many
        // entries as there are labels.
        final String[] titleFontLabels = getResources().getStringArray(R.array.title_fontsize_labels);
        final int[] titleFontValues = getResources().getIntArray(R.array.title_fontsize_values);

        final String[] abstractFontLabels = getResources().getStringArray(R.array.abstract_fontsize_labels);
        final int[] abstractFontValues = getResources().getIntArray(R.array.abstract_fontsize_values);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialog);
        final AlertDialog dlg = builder.create();

        mTitleSeekBar.setMax(titleFontLabels.length - 1);

        // The saved position is restored only after the user has picked a size. The loop finds the
        // index whose value equals the saved size; with values {12,14,16,18,20} and a saved 18,
        // progress becomes 3. There is no break, so the last match wins. If nothing matches,
        // neither the bar nor the field changes here.
        if (mPreferences.getBoolean(Config.TEXT_SIZE_CHANGE_TITLE, false)) {
            int titlePref = mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18); //default font size = 18

            for (int i = 0; i < titleFontValues.length; i++) {
                if (titleFontValues[i] == titlePref) {
                    mTitleSeekBar.setProgress(i);
                    mTitleField.setTextSize(titleFontValues[i]);
                }
            }
        }

        mMendeleyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends the installation id to the link and passes the resulting string as a
                // fragment argument. The dialog is dismissed after the content swap so that it
                // does not stay over the new screen.
                String url = ClientFactory.host("https://www.pubchase.com/mendeley?uid=" + Installation.id(getActivity()));
                Bundle bundle = new Bundle();
                bundle.putString("mendeley_key", url);

                MendeleyFragment fragment = new MendeleyFragment();
                fragment.setArguments(bundle);
                getMainActivity().setContentFragment(fragment);
                dlg.dismiss();
            }
        });


        mTitleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also fires for the setProgress calls made below the listener registration,
                // so programmatic moves resize the preview as well.
                mTitleField.setTextSize(titleFontValues[seekBar.getProgress()]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when a touch ends, so each drag makes one write and programmatic
                // setProgress calls never save. The flag makes the next dialog restore this
                // position.
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(Config.TEXT_SIZE_TITLE, titleFontValues[seekBar.getProgress()]);
                editor.putBoolean(Config.TEXT_SIZE_CHANGE_TITLE, true);
                editor.apply();
            }
        });


        // Same scheme as the title bar, using the abstract arrays and preference keys.
        mAbstractSeekBar.setMax(abstractFontLabels.length - 1);

        if (mPreferences.getBoolean(Config.TEXT_SIZE_CHANGE_ABSTRACT, false)) {
            int abstractPref = mPreferences.getInt(Config.TEXT_SIZE_ABSTRACT, 18); //default font size = 18

            for (int i = 0; i < abstractFontValues.length; i++) {

                if (abstractFontValues[i] == abstractPref) {
                    mAbstractSeekBar.setProgress(i);
                    mAbstractField.setTextSize(abstractFontValues[i]);
                }
            }
        }

        mAbstractSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAbstractField.setTextSize(abstractFontValues[seekBar.getProgress()]);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(Config.TEXT_SIZE_ABSTRACT, abstractFontValues[seekBar.getProgress()]);
                editor.putBoolean(Config.TEXT_SIZE_CHANGE_ABSTRACT, true); // true when user sets font size
                editor.apply();
            }
        });

        // Clearing both flags makes later dialogs ignore the stored sizes and open at index 3. The
        // stored 20 is what other screens read for their text sizes.
        mDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(Config.TEXT_SIZE_CHANGE_TITLE, false);
                editor.putBoolean(Config.TEXT_SIZE_CHANGE_ABSTRACT, false);

                editor.putInt(Config.TEXT_SIZE_ABSTRACT, 20);
                editor.putInt(Config.TEXT_SIZE_TITLE, 20);

                editor.apply();

                // The size is also set directly, so the field is correct even if no change
                // callback fires.
                mAbstractSeekBar.setProgress(3);
                mAbstractField.setTextSize(abstractFontValues[3]);
                mTitleSeekBar.setProgress(3);
                mTitleField.setTextSize(titleFontValues[3]);
            }
        });

        // With no user choice, both bars start at index 3, so each values array needs at least
        // four entries.
        if (!mPreferences.getBoolean(Config.TEXT_SIZE_CHANGE_ABSTRACT, false)) {
            mAbstractSeekBar.setProgress(3);
            mAbstractField.setTextSize(abstractFontValues[3]);
        }

        if (!mPreferences.getBoolean(Config.TEXT_SIZE_CHANGE_TITLE, false)) {
            mTitleSeekBar.setProgress(3);
            mTitleField.setTextSize(titleFontValues[3]);
        }


        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // Back presses and outside touches do not dismiss the dialog. It closes only through the
        // close button or the content-swap button.
        dlg.setCancelable(false);
        dlg.show();
    }


}
