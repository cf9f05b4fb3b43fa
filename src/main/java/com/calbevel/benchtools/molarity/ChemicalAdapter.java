/*
 * Supplies chemicals to a list or drop-down, drawing each row as one line of display text coloured
 * by kind and narrowing the rows by a text query. The chemicals field is what getCount, getItem
 * and getView read, while allChemicals is the full set the filter searches; both start as the same
 * list object. ChemicalFilter sets chemicals to its result, and addAll points both fields at a new
 * list.
 */
package com.calbevel.benchtools.molarity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calbevel.benchtools.R;

import java.util.ArrayList;

public class ChemicalAdapter extends ArrayAdapter<Chemical> implements Filterable {

    /**
     * Rows that getCount, getItem and getView read; a filter result can replace this with a new
     * list of matches.
     */
    private ArrayList<Chemical> chemicals;
    /**
     * Full set the filter searches.
     */
    private ArrayList<Chemical> allChemicals;
    private Filter filter;

    public ChemicalAdapter(Context context, ArrayList<Chemical> chemicals) {
        super(context, R.layout.ml_item_list, chemicals);
        this.chemicals = chemicals;
        this.allChemicals = chemicals;
    }

    @Override
    public int getCount() {
        return chemicals.size();
    }

    @Override
    public Chemical getItem(int position) {
        return chemicals.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate it.
        // to inflate it basically means to render, or show, the view.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.ml_item_list, null);
        }
        TextView textView = (TextView) v.findViewById(R.id.name_field);
        Chemical chemical = chemicals.get(position);
        // Text colour marks the kind: PublicChemical blue, PrivateChemical dark red.
        if (chemical instanceof PublicChemical) {
            textView.setTextColor(getContext().getResources().getColor(R.color.ml_blue));
        } else if (chemical instanceof PrivateChemical) {
            textView.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
        }
        textView.setText(chemical.getChemical());
        return v;
    }

    /**
     * Empties the list held now, then makes the given list both the shown rows and the full set
     * that later filtering searches.
     */
    public void addAll(ArrayList<Chemical> chemicals) {
        this.chemicals.clear();
        this.chemicals = chemicals;
        this.allChemicals = this.chemicals;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (null == filter) {
            filter = new ChemicalFilter();
        }
        return filter;
    }

    /**
     * Filter the values based off the search query
     */
    private class ChemicalFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // A null or empty query reports the full list as the result.
            if (charSequence == null || charSequence.length() == 0) {
                filterResults.values = allChemicals;
                filterResults.count = allChemicals.size();
            } else {
                ArrayList<Chemical> nChemicals = new ArrayList<Chemical>();
                for (Chemical chemical : allChemicals) {
                    // Matching is a case-insensitive substring test on the whole display text, so
                    // a query can hit the name, formula or weight; e.g. "nacl" matches "Sodium
                    // chloride (NaCl) FW-58.44".
                    if (chemical.getChemical().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        nChemicals.add(chemical);
                    }
                }
                filterResults.values = nChemicals;
                filterResults.count = nChemicals.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // With no matches the adapter is only told its data is invalid and chemicals keeps its
            // old value; otherwise the matches become the shown rows.
            if (filterResults.count == 0) {
                notifyDataSetInvalidated();
            } else {
                chemicals = (ArrayList<Chemical>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
