/*
 * Supplies autocomplete suggestions for protocols from either the local or the global protocol
 * table, chosen by the bPrivate flag. Each cursor row holds a protocol as JSON in a "json" column.
 * That JSON is parsed both to draw a suggestion row with its name and method number and to give
 * the name placed in the text field when a suggestion is picked.
 */
package com.calbevel.benchtools.protocols;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.calbevel.benchtools.R;

class SearchProtocolsAdapter extends CursorAdapter {
    Context context;
    ProtocolsDatabase db;
    AutoCompleteTextView searchProtocols;
    boolean bIsPrivate;
    Switch isPrivate;
    LayoutInflater mInflater;

    public SearchProtocolsAdapter(Fragment fragment, AutoCompleteTextView searchProtocols, boolean bPrivate) {
        super(fragment.getActivity(), null);
        this.context = fragment.getActivity();
        this.searchProtocols = searchProtocols;
        db = ProtocolsDatabase.getInstance(context);
        bIsPrivate = bPrivate;
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (getFilterQueryProvider() != null) {
            return getFilterQueryProvider().runQuery(constraint);
        }
        return bIsPrivate ? db.searchLocalProtocol(constraint == null ? "" : constraint.toString()) : db.searchGlobalProtocol(constraint == null ? "" : constraint.toString());

    }

    @Override
    public String convertToString(Cursor cursor) {
        final int columnIndex = cursor.getColumnIndexOrThrow("json");
        final String json = cursor.getString(columnIndex);
        Protocol protocol = Protocol.getFromJSON(json);
        return protocol.getName();
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int columnIndex = cursor.getColumnIndexOrThrow("json");
        final String json = cursor.getString(columnIndex);
        Protocol protocol = Protocol.getFromJSON(json);
        String sName = protocol.getName();
        String sVersion = protocol.getVersion();
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView method = (TextView) view.findViewById(R.id.method);
        name.setText(sName);
        // Versions are zero-based in the data and shown one-based, so version "0" shows as "Method
        // №1". A non-numeric version throws NumberFormatException.
        method.setText("Method №" + String.valueOf(Integer.valueOf(sVersion) + 1));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.protocols_search_item, parent, false);
        return view;



    }
}
