/*
 * Backs the reagent list with vendor chemicals and a case-insensitive prefix filter. It keeps two
 * list references: the displayed list, which getCount, getItem and getView read, and the
 * unfiltered list, which the filter searches. addAll points both at the same new list, while
 * filter results replace only the displayed one, so a new search never narrows an already narrowed
 * list. The position field marks one displayed row to draw in the highlight colour.
 */
package com.calbevel.benchtools.reagents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbevel.benchtools.R;
import com.calbevel.benchtools.molarity.VendorChemical;

import java.util.ArrayList;

/**
 * Adapter for VendorChemicals list.
 */
public class ReagentsAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private ArrayList<VendorChemical> chemicals;
    /**
     * Unfiltered source for searches; only the constructor and addAll assign it.
     */
    private ArrayList<VendorChemical> allChemicals;
    private Filter filter;

    /**
     * Displayed row index to highlight; the default -1 matches no row, so nothing is highlighted
     * until the fragment sets it.
     */
    int position = -1;

    public ReagentsAdapter(Context context, ArrayList<VendorChemical> chemicals) {
        this.mContext = context;
        this.chemicals = chemicals;
        allChemicals = chemicals;
    }

    @Override
    public int getCount() {
        return this.chemicals.size();
    }

    @Override
    public VendorChemical getItem(int index) {
        return this.chemicals.get(index);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /* view holder class */
    static class HeaderViewHolder {

        @InjectView(R.id.name_field) TextView mNameField;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.protocols_reagents_list_item, parent, false);
            holder = new HeaderViewHolder();
            convertView.setTag(holder);
        }
        // The holder is read back from the tag even right after creation, and inject rebinds its
        // field to this row view on every call.
        holder = (HeaderViewHolder) convertView.getTag();
        ButterKnife.inject(holder, convertView);
        VendorChemical chemical = chemicals.get(position);
        holder.mNameField.setText(chemical.chemicalName);

        // Highlight the scanned chemical.
        if (position == this.position) {
            holder.mNameField.setBackgroundColor(mContext.getResources().getColor(R.color.reagents_cell));
        } else {
            // Rows that are not highlighted are reset to white because a recycled view may still
            // carry the highlight colour.
            holder.mNameField.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }
        return convertView;
    }

    public void addAll(ArrayList<VendorChemical> chemicals) {
        // The previous list object is emptied in place before it is dropped, so any caller still
        // holding it sees it become empty.
        this.chemicals.clear();
        this.chemicals = chemicals;
        allChemicals = this.chemicals;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ChemicalFilter();
        }
        return filter;
    }

    /* private custom filter class */
    private class ChemicalFilter extends Filter {

        /**
         * Under Android's Filter this runs off the main thread, so it only reads the unfiltered
         * list and builds a result instead of changing the displayed list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                // An empty constraint reports the full list; publishResults assigns it on the UI thread.
                results.values = allChemicals;
                results.count = allChemicals.size();
            } else {
                // Example: constraint "na" keeps a chemical whose getChemical() is "NaCl", because
                // both sides are upper-cased to "NA" and "NACL" before the prefix test.
                ArrayList<VendorChemical> nChemicals = new ArrayList<VendorChemical>();
                for (VendorChemical chemical : allChemicals) {
                    // Keep items of the original list whose name starts with the constraint.
                    if (chemical.getChemical().toUpperCase().startsWith(constraint.toString().toUpperCase())) {
                        nChemicals.add(chemical);
                    }
                }
                results.values = nChemicals;
                results.count = nChemicals.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.count == 0) {// No items matched
                // Clear the list by passing empty collection.
                chemicals = new ArrayList<VendorChemical>();
                notifyDataSetChanged();
            } else {
                // An empty constraint returns the unfiltered list object itself, so afterwards
                // both references point at one list again.
                chemicals = (ArrayList<VendorChemical>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
