/*
 * Shows the vendor chemical list with a search box and a barcode action. onCreateView binds the
 * views and creates the adapter, and onActivityCreated then loads the full list into it. The
 * search watcher filters the adapter, or reloads the full list when the text is cleared.
 * onActivityResult takes a scanned SKU, resets the list and the search text, then highlights and
 * scrolls to the matching chemical and remembers the SKU, so updateHighlight can move the
 * highlight to that chemical's new row after each search. Tapping a row offers to open the
 * chemical's URL.
 */
package com.calbevel.benchtools.reagents;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.Functions;
import com.lornetec.utility.SimpleTextWatcher;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.molarity.ChemicalHelper;
import com.calbevel.benchtools.molarity.VendorChemical;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReagentsMainFragment extends ContentFragment{

    ReagentsAdapter adapter;
    ProgressDialog dialog;

    final static int SKU_REQUEST = 101;

    /**
     * Extra key under which the scan screen returns the scanned SKU; onActivityResult reads it.
     */
    protected static String SKU = "sku";

    @InjectView(R.id.listView) ListView mListView;
    @InjectView(R.id.search_field) EditText mSearchField;
    @InjectView(R.id.empty_view) TextView mEmptyView;

    ArrayList<VendorChemical> chemicals = new ArrayList<VendorChemical>();

    /**
     * SKU of the last scan that matched; it stays null until a scan matches, and while it is null
     * updateHighlight changes nothing.
     */
    String scannedSku;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.rg_main_fragment, container, false);
        ButterKnife.inject(this, rootView);
        // Set has option menu to be able to scan a chemical barcode.
        setHasOptionsMenu(true);

        // The watcher reads the adapter field only when the text changes; the field is assigned a
        // few lines below, before the view is returned.
        mSearchField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !s.toString().isEmpty()) {
                    // Filtering is asynchronous, so the highlight is recomputed in the completion
                    // listener, after the filtered list has been published.
                    adapter.getFilter().filter(s, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            updateHighlight();
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Clearing the text reloads the full list directly instead of filtering with
                    // an empty constraint, then places the highlight on that list again.
                    adapter.addAll(ChemicalHelper.getListOfVendorChemicals(getActivity()));
                    updateHighlight();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter = new ReagentsAdapter(getActivity(), new ArrayList<VendorChemical>());
        mListView.setAdapter(adapter);
        // The empty view appears whenever the adapter has no rows, for example when no chemical
        // matches the search.
        mListView.setEmptyView(mEmptyView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                VendorChemical chemical = adapter.getItem(position);
                // Show dialog to approve to order product or not.
                showDialog(chemical.url, chemical.chemicalName, getActivity());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Let the system choose the orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Change title and icon according to fragment.
        getActivity().getActionBar().setTitle(R.string.reagents);
        getMainActivity().getActionBar().setIcon(R.drawable.icon_reagents);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound views become null here and must not be used until the next onCreateView binds
        // them again.
        ButterKnife.reset(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get all VendorChemicals.
        chemicals = ChemicalHelper.getListOfVendorChemicals(getActivity());
        // onActivityCreated runs after onCreateView, so the adapter already exists here; the
        // chemicals field keeps a reference to the list given to it.
        adapter.addAll(chemicals);
        Log.d(getClass().getName(), "chemicals size "  + chemicals.size());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.barcode_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.barcode) {
            Intent intent = new Intent(getActivity(), BarcodeMainFragment.class);
            startActivityForResult(intent, SKU_REQUEST);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled; a cancelled scan leaves the list, the search text
        // and the highlight unchanged.
        if (resultCode == getActivity().RESULT_OK) {
            // Receive scanned SKU code.
            String sku = data.getStringExtra(SKU);
            // Show full list of chemicals.
            adapter.addAll(ChemicalHelper.getListOfVendorChemicals(getActivity()));
            // Clearing the text reaches the watcher as a text change; the position set below then
            // overrides any highlight the watcher computed from the older scannedSku.
            mSearchField.setText("");
            boolean isFound = false;
            int count = 0;
            // Find position of the scanned item.
            for (VendorChemical chemical : ChemicalHelper.getListOfVendorChemicals(getActivity())) {
                if (chemical.sku.equals(sku)) {
                    isFound = true;
                    break;
                }
                count++;
            }
            if (isFound) {
                // The highlight is a row index; the search watcher recomputes it for the scanned chemical.
                scannedSku = sku;
                adapter.position = count;
                adapter.notifyDataSetChanged();
                // Scroll to the scanned chemical.
                mListView.setSelection(count);
            } else {
                // scannedSku keeps its earlier value here, so later searches still track the
                // chemical that was scanned before.
                Functions.showAlertMessage(getActivity(), "Product not found");
            }
        }
    }

    /**
     * Scans the displayed rows for scannedSku and stores the first matching index, or
     * INVALID_POSITION (-1), which no row equals, so nothing is highlighted; for example, if a
     * search leaves the scanned chemical as the only row, the highlight moves to row 0.
     */
    private void updateHighlight() {
        if (scannedSku == null) {
            return;
        }
        int highlighted = AdapterView.INVALID_POSITION;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (scannedSku.equals(adapter.getItem(i).sku)) {
                highlighted = i;
                break;
            }
        }
        adapter.position = highlighted;
    }

    // Method to show dialog to order a chemical.
    public static void showDialog (final String url, String chemicalName, final Context mContext) {
        AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
        ad.setTitle(chemicalName);
        ad.setMessage(R.string.order_dialog_title);
        ad.setPositiveButton(R.string.order_positive_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                Uri uriUrl = Uri.parse(url);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                mContext.startActivity(launchBrowser);
            }
        });
        ad.setNegativeButton(R.string.order_negative_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // Do nothing.
            }
        });
        ad.setCancelable(true);
        ad.show();
    }

    //method to query the db and retrieve url for the barcode
    protected String getUrlOfVendorChemical(String sku) throws SQLException {
        Dao<VendorChemical, Integer> dao = DBHelper.instance(getActivity()).getDao(VendorChemical.class);
        QueryBuilder<VendorChemical, Integer> queryBuilder = dao.queryBuilder();
        //this comparison is simple equals
        queryBuilder.where().eq("sku", sku);
        PreparedQuery<VendorChemical> preparedQuery = queryBuilder.prepare();
        List<VendorChemical> chemicalsList = dao.query(preparedQuery);
        String url = null;
        if (chemicalsList.size() > 0) {
            url = chemicalsList.get(0).url;
        }
        return url;
    }
}
