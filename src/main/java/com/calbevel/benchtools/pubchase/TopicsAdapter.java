package com.calbevel.benchtools.pubchase;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.pubchase.api.ScienceField;

import java.util.ArrayList;

/**
 * Rows of science fields: the field's icon (loaded from its URL) and description.
 */
class TopicsAdapter extends ArrayAdapter<ScienceField> {

    public TopicsAdapter(Context ctx, ArrayList<ScienceField> fields) {
        super(ctx, R.layout.pb_topic_list_item, fields);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.pb_topic_list_item, parent, false);
        }
        ScienceField field = getItem(position);
        ((TextView) convertView.findViewById(R.id.topic_description)).setText(field.description);
        // A null path clears the recycled row's icon; Picasso refuses an empty one.
        Picasso.with(getContext()).load(TextUtils.isEmpty(field.icon) ? null : field.icon)
                .into((ImageView) convertView.findViewById(R.id.topic_icon));
        return convertView;
    }
}
