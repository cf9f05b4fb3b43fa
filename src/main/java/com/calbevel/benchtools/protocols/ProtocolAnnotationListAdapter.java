/*
 * Binds Annotation objects to rows of protocols_annotation_list_item, reusing a recycled row when
 * one is given. Every field of the row is set on each call, including hiding an empty affiliation
 * and resetting the picture, so nothing from a previous annotation stays on a reused row. Profile
 * images are loaded with Picasso, and paths beginning with "/" are first turned into a full URL by
 * Functions.createUrlImage.
 */
package com.calbevel.benchtools.protocols;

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
import com.calbevel.benchtools.labchat.Functions;
import com.calbevel.benchtools.protocols.reponse.Annotation;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Annotation rows: text, author, affiliation, picture, votes and creation date. The adapter works
 * on the caller's own list, so removing from that list and calling notifyDataSetChanged updates it.
 */
public class ProtocolAnnotationListAdapter extends ArrayAdapter<Annotation>
{
    /**
     * One date format in the default locale, created per adapter and reused for every row.
     */
    private final DateFormat mDateFormat = DateFormat.getDateInstance();

    public ProtocolAnnotationListAdapter(Context context, List<Annotation> annotations)
    {
        super(context, R.layout.protocols_annotation_list_item, annotations);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.protocols_annotation_list_item, parent, false);
        }
        Annotation annotation = getItem(position);
        ((TextView) convertView.findViewById(R.id.annotation_text)).setText(annotation.annotation);
        ((TextView) convertView.findViewById(R.id.annotation_author)).setText(annotation.full_name);
        TextView affiliation = (TextView) convertView.findViewById(R.id.annotation_affiliation);
        affiliation.setText(annotation.affiliation);
        // GONE rather than INVISIBLE, so a missing affiliation takes no space in the row.
        affiliation.setVisibility(TextUtils.isEmpty(annotation.affiliation) ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.annotation_votes)).setText(
                getContext().getString(R.string.annotation_votes, annotation.score_up, annotation.score_down));
        // created_date is in seconds
        ((TextView) convertView.findViewById(R.id.annotation_date)).setText(
                mDateFormat.format(new Date(annotation.created_date * 1000L)));

        // Server paths ("/img/...") are on the image host; a null path clears a recycled row.
        String image = annotation.profile_image;
        // An empty string is also turned into null, so empty and missing paths both clear the
        // picture.
        if (TextUtils.isEmpty(image)) {
            image = null;
        } else if (image.startsWith("/")) {
            image = Functions.createUrlImage(image).toString();
        }
        // Any path not starting with "/", such as a full URL, reaches Picasso unchanged.
        Picasso.with(getContext()).load(image).into((ImageView) convertView.findViewById(R.id.annotation_picture));
        return convertView;
    }
}
