package com.calbevel.benchtools.molarity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.Hosted;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.settings.SocialLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MolarityTest extends Hosted {

    /** The drawer's Utilities menu, item 3: the molarity calculator. */
    private ChemicalMainFragment openCalculator(MainActivity activity) {
        View menu = activity.findViewById(R.id.utilities_menu);
        menu.findViewById(R.id.header_row).performClick();
        ListView items = (ListView) menu.findViewById(R.id.listview);
        items.performItemClick(null, 3, 3);
        return (ChemicalMainFragment) content(activity);
    }

    /** Picks the chemical named so through the search box's own item click. */
    private static void pick(AutoCompleteTextView search, String name) {
        for (int i = 0; i < search.getAdapter().getCount(); i++) {
            if (((Chemical) search.getAdapter().getItem(i)).chemicalName.equals(name)) {
                search.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        throw new AssertionError("no chemical " + name);
    }

    private static String mass(View root, int volumeUnit, int concUnit) {
        ((Spinner) root.findViewById(R.id.volume_spinner)).setSelection(volumeUnit);
        ((Spinner) root.findViewById(R.id.concentration_spinner)).setSelection(concUnit);
        idle();
        return ((TextView) root.findViewById(R.id.result_field)).getText().toString();
    }

    @Test
    public void theCalculatorGivesTheMassOfAPickedChemicalAndResets() {
        MainActivity activity = start();
        ChemicalMainFragment calc = openCalculator(activity);
        View root = calc.getView();
        AutoCompleteTextView search = (AutoCompleteTextView) root.findViewById(R.id.search_view);
        pick(search, "Sodium chloride");
        assertEquals("58.44", ((TextView) root.findViewById(R.id.weight_field)).getText().toString());
        ((EditText) root.findViewById(R.id.volume_field)).setText("500");
        assertEquals("", ((TextView) root.findViewById(R.id.result_field)).getText().toString());
        ((EditText) root.findViewById(R.id.concentration_field)).setText("100");
        assertEquals("2.922", mass(root, 1, 1));

        root.findViewById(R.id.order_field).performClick();
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().endsWith("utm_source=benchtools&utm_medium=android"));

        root.findViewById(R.id.reset_button).performClick();
        assertEquals("", search.getText().toString());
        assertEquals("", ((TextView) root.findViewById(R.id.result_field)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.order_field).getVisibility());
    }

    @Test
    public void eachUnitPairScalesTheMassByAThousandPerStep() {
        MainActivity activity = start();
        View root = openCalculator(activity).getView();
        pick((AutoCompleteTextView) root.findViewById(R.id.search_view), "Sodium chloride");
        ((EditText) root.findViewById(R.id.volume_field)).setText("250");
        ((EditText) root.findViewById(R.id.concentration_field)).setText("40");
        String[][] expected = {{"584400", "584.4", "0.584"}, {"584.4", "0.584", "0.001"}, {"0.584", "0.001", "0"}};
        for (int v = 0; v < 3; v++)
            for (int c = 0; c < 3; c++)
                assertEquals("volume unit " + v + ", concentration unit " + c, expected[v][c], mass(root, v, c));
    }
}
