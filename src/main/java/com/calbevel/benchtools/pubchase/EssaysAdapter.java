/*
 * Supplies list rows for a list of essays. Each row keeps its holder as the view tag. getView
 * binds the holder's views, fills them from the essay at that position, and sizes the text from
 * the stored title size in default shared preferences.
 */
package com.calbevel.benchtools.pubchase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.pubchase.api.Essay;

import java.util.ArrayList;

class EssaysAdapter extends ArrayAdapter<Essay> {

    private final Context mContext;
    SharedPreferences mPreferences;

    public EssaysAdapter(Context ctx, ArrayList<Essay> essays) {
        super(ctx, R.layout.article_list, essays);
        mContext = ctx;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows already carry a holder in their tag. Only newly inflated rows get a fresh
        // one.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.pb_essays_list_item,
                    parent, false);
            convertView.setTag(new EssaysAdapter.ViewHolder());
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Looks up all six views again on every call, including for reused rows.
        ButterKnife.inject(holder, convertView);

        Essay essays = getItem(position);
        holder.mTitleField.setText(essays.title);
        // The quote is parsed as HTML, so its tags render as styled text.
        holder.mQuoteField.setText(Html.fromHtml(essays.leadQuote));
        holder.mFullNameField.setText("By " + essays.fullName);
        holder.mEssayOnPaperField.setText(mContext.getString(R.string.essay_on_paper) +
                essays.articleTitle);
        Picasso.with(mContext).load(essays.profileImg).into(holder.mProfileView);
        // Set to an empty string when there is no date, so a recycled row does not keep the
        // previous essay's date.
        holder.mDateField.setText(essays.date != null ? essays.date + " " : "");


        // Reapplied on each bind, so reused rows pick up a size changed since they were first
        // shown.
        setTextChangeFont(holder.mTitleField, holder.mDateField, holder.mQuoteField, holder.mFullNameField, holder.mEssayOnPaperField);

        return convertView;
    }

    public void setTextChangeFont(TextView title, TextView date, TextView quote, TextView fullName, TextView essay) {

        title.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18));
        date.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 2);
        fullName.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 2);
        quote.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 4);
        essay.setTextSize(mPreferences.getInt(Config.TEXT_SIZE_TITLE, 18) - 4);

    }

    static class ViewHolder {
        @InjectView(R.id.profile_view)
        ImageView mProfileView;
        @InjectView(R.id.title_field)
        TextView mTitleField;
        @InjectView(R.id.date_field)
        TextView mDateField;
        @InjectView(R.id.fullname_field)
        TextView mFullNameField;
        @InjectView(R.id.quote_field)
        TextView mQuoteField;
        @InjectView(R.id.essay_on_paper_field)
        TextView mEssayOnPaperField;
    }

}
