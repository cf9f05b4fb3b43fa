/*
 * Tests the molarity calculator reached from the drawer's Utilities menu, against the app database
 * and a stub server. Own chemicals are checked on save and update, then added, edited and deleted,
 * synced to get server ids, and fetched back after the local rows are cleared and the user signs
 * in again. Other tests check the mass computed from a picked chemical, the volume and
 * concentration, and the unit spinners. They also cover the order link, the reset button, the
 * public and vendor tables seeded from assets and refreshed from the server, and the move of an
 * old chemical database. The helpers share the fragment's root view, and own() reads the private
 * chemical table directly.
 */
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
import com.calbevel.benchtools.Installation;
import com.calbevel.benchtools.MainActivity;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.settings.RegisterInfo;
import com.calbevel.benchtools.settings.SignInMainFragment;
import com.calbevel.benchtools.settings.SocialLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MolarityTest extends Hosted {

    /** The drawer's Utilities menu, item 3: the molarity calculator. */
    private ChemicalMainFragment openCalculator(MainActivity activity) {
        // Clicking the header row opens the menu; then item 3 is clicked with both position and id
        // set to 3.
        View menu = activity.findViewById(R.id.utilities_menu);
        menu.findViewById(R.id.header_row).performClick();
        ListView items = (ListView) menu.findViewById(R.id.listview);
        items.performItemClick(null, 3, 3);
        return (ChemicalMainFragment) content(activity);
    }

    /** Picks the chemical named so through the search box's own item click. */
    private static void pick(AutoCompleteTextView search, String name) {
        // Compares each adapter item's chemicalName exactly, then calls the box's listener as if
        // row i were tapped, with null views.
        for (int i = 0; i < search.getAdapter().getCount(); i++) {
            if (((Chemical) search.getAdapter().getItem(i)).chemicalName.equals(name)) {
                search.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        }
        // Only the adapter's current, possibly filtered, items are searched.
        throw new AssertionError("no chemical " + name);
    }

    /**
     * Unit spinners are set by position; idling lets the selection listeners recompute before the
     * result text is read.
     */
    private static String mass(View root, int volumeUnit, int concUnit) {
        ((Spinner) root.findViewById(R.id.volume_spinner)).setSelection(volumeUnit);
        ((Spinner) root.findViewById(R.id.concentration_spinner)).setSelection(concUnit);
        idle();
        return ((TextView) root.findViewById(R.id.result_field)).getText().toString();
    }

    /** Signs in as the sign-in screen does (its button's focus handling fails under Robolectric), first registering the account on the stub server if asked. */
    public static void signIn(MainActivity activity, String email, boolean register) {
        // A one-element array so the anonymous callback can write it; it starts true when no
        // registration is asked, so that wait passes at once.
        final boolean[] made = {!register};
        if (register) ClientFactory.makeClient().registeraccount(Installation.id(activity), "Ann Lee", email, "pass1", 0, new Callback<RegisterInfo>() {
            public void success(RegisterInfo info, Response response) { made[0] = true; }
            // A failed registration rethrows the RetrofitError.
            public void failure(RetrofitError error) { throw error; }
        });
        until("the account", () -> made[0]);
        // The sign-in screen is shown and fetched as content before the login, which uses the same
        // password "pass1" as the registration.
        activity.setContentFragment(new SignInMainFragment());
        content(activity);
        new SocialLogin().doLogin(email, "pass1", activity);
        // Sign-in counts as done once the "logged_in" preference is true; the screen then has to
        // leave after its sync.
        until("the sign-in", () -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("logged_in", false));
        until("the sign-in screen to close after its sync", () -> !(content(activity) instanceof SignInMainFragment));
    }

    /**
     * Wraps the checked SQLException so the method can be called inside the until conditions.
     */
    static List<PrivateChemical> own() {
        try {
            return DBHelper.instance(RuntimeEnvironment.getApplication()).getDao(PrivateChemical.class).queryForAll();
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static void type(View root, String name, String formula, String weight) {
        ((TextView) root.findViewById(R.id.search_view)).setText(name);
        ((TextView) root.findViewById(R.id.formula_field)).setText(formula);
        ((TextView) root.findViewById(R.id.weight_field)).setText(weight);
    }

    @Test
    public void ownChemicalsAreAddedEditedDeletedSyncedAndFetchedBackAtSignIn() throws Exception {
        MainActivity activity = start();
        signIn(activity, "chem-owner@lab.example", true);
        openCalculator(activity);
        shadowOf(activity).clickMenuItem(R.id.add_alarm_button);
        ChemicalCreateFragment create = (ChemicalCreateFragment) content(activity);
        View root = create.getView();
        // With the fields empty, saving sets an error on the weight field and stores nothing.
        root.findViewById(R.id.save_button).performClick();
        assertNotNull(((TextView) root.findViewById(R.id.weight_field)).getError());
        assertEquals(0, own().size());
        // A weight of "." is not a number, so nothing is stored either.
        type(root, "Buffer A", "C2H6O", ".");
        root.findViewById(R.id.save_button).performClick();
        assertEquals(0, own().size());

        type(root, "Buffer A", "C2H6O", "46.07");
        root.findViewById(R.id.save_button).performClick();
        // A row counts as synced once its id is above 0.
        until("a server id", () -> own().size() == 1 && own().get(0).id > 0);
        type(root, "Buffer B", "CH4O", "32.04");
        root.findViewById(R.id.save_button).performClick();
        until("server ids for both", () -> own().size() == 2 && own().get(0).id > 0 && own().get(1).id > 0);
        // The two server ids are consecutive.
        assertEquals(own().get(0).id + 1, own().get(1).id);

        AutoCompleteTextView search = (AutoCompleteTextView) root.findViewById(R.id.search_view);
        pick(search, "Buffer A");
        ((TextView) root.findViewById(R.id.weight_field)).setText("");
        root.findViewById(R.id.update_button).performClick();
        assertNotNull(((TextView) root.findViewById(R.id.weight_field)).getError());
        ((TextView) root.findViewById(R.id.weight_field)).setText("50.5");
        root.findViewById(R.id.update_button).performClick();
        pick(search, "Buffer B");
        root.findViewById(R.id.delete_button).performClick();
        until("the delete synced", () -> own().size() == 1);

        // Clearing the local rows and the "logged_in" flag means the next sign-in, without
        // registering, must fetch the chemicals back from the server.
        DBHelper.instance(activity).getDao(PrivateChemical.class).deleteBuilder().delete();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("logged_in", false).commit();
        signIn(activity, "chem-owner@lab.example", false);
        until("the chemicals fetched back", () -> own().size() == 1);
        assertEquals("Buffer A", own().get(0).chemicalName);
        // The updated weight 50.5 comes back, and the deleted Buffer B does not.
        assertEquals(50.5, own().get(0).weight, 0);
    }

    @Test
    public void theCalculatorGivesTheMassOfAPickedChemicalAndResets() {
        MainActivity activity = start();
        PrivateChemical own = new PrivateChemical();
        own.chemicalName = "Buffer A";
        own.linearFormula = "C2H6O";
        own.weight = 46.07;
        own.modificationDate = new Date();
        ChemicalHelper.createPrivateChemical(own, activity);
        ChemicalMainFragment calc = openCalculator(activity);
        View root = calc.getView();
        AutoCompleteTextView search = (AutoCompleteTextView) root.findViewById(R.id.search_view);
        // Sodium chloride comes from the seeded public table with weight 58.44.
        pick(search, "Sodium chloride");
        assertEquals("58.44", ((TextView) root.findViewById(R.id.weight_field)).getText().toString());
        ((EditText) root.findViewById(R.id.volume_field)).setText("500");
        // The result stays empty while the concentration is missing.
        assertEquals("", ((TextView) root.findViewById(R.id.result_field)).getText().toString());
        ((EditText) root.findViewById(R.id.concentration_field)).setText("100");
        // 58.44 × 500 × 100 = 2,922,000, which at unit pair (1, 1) is divided by a million to give
        // 2.922.
        assertEquals("2.922", mass(root, 1, 1));
        ((EditText) root.findViewById(R.id.volume_field)).setText(".");
        assertEquals("", ((TextView) root.findViewById(R.id.result_field)).getText().toString());

        root.findViewById(R.id.order_field).performClick();
        AlertDialog order = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the order dialog starts an ACTION_VIEW intent whose address ends
        // in the tracking parameters.
        order.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString(), web.getDataString().endsWith("utm_source=benchtools&utm_medium=android"));
        // Typing "Buffer" filters the list down to the one own chemical.
        search.setText("Buffer");
        until("the own chemical listed", () -> search.getAdapter().getCount() == 1);
        pick(search, "Buffer A");
        // Own chemicals hide the order field.
        assertEquals(View.GONE, root.findViewById(R.id.order_field).getVisibility());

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
        // 58.44 × 250 × 40 = 584,400 at (0, 0), and each step in either unit divides by 1000, so
        // the value depends on v + c. For example, 0.0005844 is shown as 0.001 and 0.0000005844 as
        // 0, since results are shown to three decimals.
        String[][] expected = {{"584400", "584.4", "0.584"}, {"584.4", "0.584", "0.001"}, {"0.584", "0.001", "0"}};
        for (int v = 0; v < 3; v++)
            for (int c = 0; c < 3; c++)
                assertEquals("volume unit " + v + ", concentration unit " + c, expected[v][c], mass(root, v, c));
    }

    @Test
    public void theTablesAreSeededFromTheAssetsAndThePublicListRefreshedFromTheServer() throws Exception {
        MainActivity activity = start();
        DBHelper db = DBHelper.instance(activity);
        // Right after start there are 8 public and 15 vendor rows.
        assertEquals(8, db.getDao(PublicChemical.class).countOf());
        assertEquals(15, db.getDao(VendorChemical.class).countOf());
        PublicChemical salt = ChemicalHelper.findChemicalById(1, activity);
        assertEquals("Sodium chloride", salt.chemicalName);
        assertEquals(58.44, salt.weight, 0);
        assertEquals(2, ChemicalHelper.findVendorChemicalById(102, activity).vendorId);

        openCalculator(activity);
        // The server refresh adds 3 vendor chemicals, for 18, and fills in public names and urls.
        until("the server's vendor chemicals", () -> ChemicalHelper.getListOfVendorChemicals(activity).size() == 18);
        assertEquals("Potassium chloride", ChemicalHelper.findChemicalById(2, activity).chemicalName);
        assertNotNull(ChemicalHelper.findChemicalById(3, activity).url);
        VendorChemical hepes = ChemicalHelper.findVendorChemicalById(11, activity);
        assertEquals("HEPES", hepes.chemicalName);
        assertEquals(3, hepes.vendorId);
        assertEquals("NR-2001", hepes.sku);
    }

    @Test
    public void theOldChemicalDatabaseIsMigratedOnFirstStart() {
        // Writes four chemicals into the old "ChemicalData" database before the app starts.
        ChemicalDbAdapter old = new ChemicalDbAdapter(RuntimeEnvironment.getApplication()).open();
        old.createChemical("C2H6O", "Ethanol", "46.07", "", "2", "", "", "", 0);
        old.createChemical("CH4O", "Methanol", "32.04", "", "3", "", "", "", 0);
        old.createChemical("NaCl", "Sodium chloride", "58.44", "", "1", "", "", "", 0);
        old.createChemical("H2O", "Water", "18.02", "", "4", "", "", "", 0);
        old.close();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("ChemicalData");
        assertTrue(file.exists());

        MainActivity activity = start();
        List<String> names = new ArrayList<>();
        for (PrivateChemical c : own()) names.add(c.chemicalName + " " + c.linearFormula + " " + c.weight);
        // Only Ethanol and Methanol become private chemicals, in the order they were created, with
        // their weights as doubles.
        assertEquals(List.of("Ethanol C2H6O 46.07", "Methanol CH4O 32.04"), names);
        // After the migration the old database file is gone and the "migration" preference is
        // true.
        assertFalse(file.exists());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("migration", false));
    }
}
