/*
 * Expandable sort picker: a header shows the current choice, and tapping it adds or removes a list
 * of sort options. setItems must be called before use; it builds the views once and then loads the
 * option labels and matching server values for the sort type stored in Options. Picking an option
 * stores its position and lowercased server value in Options, then posts a MainBus event chosen by
 * that sort type.
 */
package com.calbevel.benchtools.pubchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetec.utility.events.PubMenuItemSelected;
import com.lornetec.utility.events.PubSearchSelected;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;

import java.util.Arrays;
import java.util.List;

public class SortExpandableMenu extends LinearLayout {
    private ListView mListView;

    private TextView mValueField;
    private List<String> items;
    private ViewGroup mRootSection;

    /**
     * Display labels, where index i matches sortItemsForServer[i]; setItems replaces these
     * defaults with resource arrays for types 1, 2 and 4.
     */
    public String[] sortItems = new String[]{"Published", "Relevance"};

    /**
     * Values saved, lowercased, in Options when the option at the same index is picked, e.g. Date
     * is saved as date.
     */
    public String[] sortItemsForServer = new String[]{"Date", "Relevance"};


    /**
     * Inflates the sort menu layout and wires the header to toggle the option list.
     */

    private void buildListView() {
        //Inflate the view from the layout resource.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.pb_sort_expandable_menu, this);

        mRootSection = (ViewGroup) findViewById(R.id.root_section);
        mListView = (ListView) findViewById(R.id.listView);
        mValueField = (TextView) findViewById(R.id.value_field);

        View mHeaderSection = findViewById(R.id.header_section);
        mHeaderSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list with no parent means the picker is collapsed, so the tap adds it;
                // otherwise the tap removes it.
                if (mListView.getParent() == null) {
                    mRootSection.addView(mListView);
                } else {
                    mRootSection.removeView(mListView);
                }
            }
        });
        // Starts collapsed, so the first header tap opens the list.
        mRootSection.removeView(mListView);
    }

    public SortExpandableMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.ExpandableMenu).recycle();


        }
    }

    public SortExpandableMenu(Context context) {
        this(context, null);
    }

    public SortExpandableMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setItems() {
        // The views are built only on the first call; later calls reuse them and just reload the
        // options.
        if (mListView == null) {
            buildListView();
        }

        // Types 4 and 1 share the recommended arrays and stored position, and type 2 uses the
        // library ones; for any other type the previous arrays and header label are kept.
        if (Options.getTypeSort(getContext()) == 4) {
            sortItems = getResources().getStringArray(R.array.sort_options_recommended);
            sortItemsForServer = getResources().getStringArray(R.array.sort_options_recommended_server);
            // The header shows the label at the stored position, e.g. stored position 1 shows the
            // second label.
            mValueField.setText(sortItems[Options.getPositionSortRecommended(getContext())]);
        } else if (Options.getTypeSort(getContext()) == 1) {
            sortItems = getResources().getStringArray(R.array.sort_options_recommended);
            sortItemsForServer = getResources().getStringArray(R.array.sort_options_recommended_server);
            mValueField.setText(sortItems[Options.getPositionSortRecommended(getContext())]);
        } else if (Options.getTypeSort(getContext()) == 2) {
            sortItems = getResources().getStringArray(R.array.sort_options_library);
            sortItemsForServer = getResources().getStringArray(R.array.sort_options_library_server);
            mValueField.setText(sortItems[Options.getPositionSortLibrary(getContext())]);
        }
        // items wraps sortItems, and MenuAdapter reads it, so the list shows the arrays chosen
        // above.
        items = Arrays.asList(sortItems);
        mListView.setDivider(null);
        mListView.setAdapter(new MenuAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each type saves to its own store and posts its own event: type 2 posts
                // PubMenuItemSelected(2), type 4 reposts the current search text, and type 1 posts
                // PubMenuItemSelected(0).
                if (Options.getTypeSort(getContext()) == 2) {
                    Options.setPositionSortLibrary(getContext(), position, sortItemsForServer[position].toLowerCase());
                    MainBus.bus.post(new PubMenuItemSelected(2));
                }
                if (Options.getTypeSort(getContext()) == 4) {
                    Options.setPositionSortRecommended(getContext(), position, sortItemsForServer[position].toLowerCase());
                    // Reads the static search field of PubChaseMenu, so a PubChaseMenu must have
                    // run setItems.
                    MainBus.bus.post(new PubSearchSelected(PubChaseMenu.mSearchField.getText().toString()));
                }
                if (Options.getTypeSort(getContext()) == 1) {
                    Options.setPositionSortRecommended(getContext(), position, sortItemsForServer[position].toLowerCase());
                    MainBus.bus.post(new PubMenuItemSelected(0));
                }

            }
        });
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated new and shows only its label; the current choice appears in the
            // header, not as a highlighted row.
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View customView = layoutInflater.inflate(
                    R.layout.pb_expandable_sort_list_item, null);

            TextView mItemField = (TextView) customView
                    .findViewById(R.id.item_field);
            mItemField.setText(items.get(position));

            return customView;
        }

    }
}
