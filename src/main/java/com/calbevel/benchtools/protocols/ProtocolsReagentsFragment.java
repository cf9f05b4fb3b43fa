/*
 * Shows a list of chemicals and opens a link dialog when one is tapped. setChemicals replaces the
 * backing list with the values of a map, onCreateView inflates the layout and binds mListView, and
 * onActivityCreated then builds a ReagentsAdapter over the list held at that moment and wires the
 * click handler. Data from setChemicals should therefore be in place before onActivityCreated
 * runs.
 */
package com.calbevel.benchtools.protocols;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.molarity.Chemical;
import com.calbevel.benchtools.molarity.PublicChemical;
import com.calbevel.benchtools.molarity.VendorChemical;
import com.calbevel.benchtools.reagents.ReagentsMainFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ProtocolsReagentsFragment extends ContentFragment {


    @InjectView(R.id.listView)
    ListView mListView;

    /**
     * Starts as an empty list, so the adapter always gets a non-null list even if setChemicals is
     * never called.
     */
    private ArrayList<Chemical > chemicals = new ArrayList<Chemical>();



    ReagentsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.protocols_reagents_list, container, false);
        ButterKnife.inject(this, contentView);

        getActivity().getActionBar().setTitle(R.string.reagents);

        return contentView;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ReagentsAdapter(getActivity(), chemicals);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whatever list the field holds when the tap happens.
                Chemical chemical = chemicals.get(position);

                // A VendorChemical always opens the dialog with its url. A PublicChemical opens it
                // only when its url is non-null and non-empty. Any other Chemical subtype is
                // ignored.
                if (chemical instanceof VendorChemical) {
                    ReagentsMainFragment.showDialog(((VendorChemical)chemical).url, chemical.chemicalName, getActivity());
                } else if ((chemical instanceof PublicChemical)) {
                    if (((PublicChemical)chemical).url != null && !((PublicChemical)chemical).url.isEmpty()) {
                        ReagentsMainFragment.showDialog(((PublicChemical)chemical).url, chemical.chemicalName, getActivity());
                    }
                }
            }
        });

    }



    public void setChemicals(HashMap<String, Chemical> chemicals) {
        // The order follows HashMap iteration, not insertion or key order, so rows can appear in
        // any order. A null map throws a NullPointerException at values().
        this.chemicals = new ArrayList<Chemical>(chemicals.values());
        Log.d(getClass().getName(), "size " + this.chemicals.size());
    }
}
