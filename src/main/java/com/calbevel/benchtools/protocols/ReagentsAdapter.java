/*
 * Adapts a list of chemicals for a list view, showing each chemical's name and, for some
 * chemicals, a navigation icon. Rows are recycled through a HeaderViewHolder kept in the view's
 * tag, and ButterKnife injects the holder's fields from the row view. The icon shows for vendor
 * chemicals and for public chemicals with a non-empty url.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.calbevel.benchtools.R;
import com.calbevel.benchtools.molarity.Chemical;
import com.calbevel.benchtools.molarity.PublicChemical;
import com.calbevel.benchtools.molarity.VendorChemical;

import java.util.ArrayList;

public class ReagentsAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Chemical> chemicals;

    public ReagentsAdapter(Context context, ArrayList<Chemical> chemicals) {
        // Keeps the caller's list itself, so getCount and getView follow any later changes to it.
        mContext = context;
        this.chemicals = chemicals;
    }

    @Override
    public int getCount() {
        return chemicals.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder holder;

        // A new row is inflated only when there is no view to recycle; a recycled row carries its
        // holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.protocols_reagents_list_item, viewGroup, false);
            holder = new HeaderViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Injection runs on every call, binding the holder's fields to this row's views.
        ButterKnife.inject(holder, convertView);

        Chemical chemical = chemicals.get(position);
        holder.mNameField.setText(chemical.chemicalName);
        // A PublicChemical with a null or empty url hides the icon, and so does any chemical that
        // is neither vendor nor public.
        if (chemical instanceof VendorChemical){
            holder.mNavigationView.setVisibility(View.VISIBLE);
        }else if (chemical instanceof PublicChemical && ((PublicChemical) chemical).url != null && !(((PublicChemical) chemical).url.isEmpty())){
            holder.mNavigationView.setVisibility(View.VISIBLE);
        }else{
            holder.mNavigationView.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class HeaderViewHolder {
        @InjectView(R.id.name_field)
        TextView mNameField;
        @InjectView(R.id.navigation_item)
        ImageView mNavigationView;
    }
}
