/*
 * Collapsible side menu made of a header row with a title and a list of utility entries; each row
 * shows a label from setItems and an icon from items_image at the same index. The layout is
 * inflated lazily on the first setItems call, and the list starts detached. Tapping the header
 * attaches or detaches the list and posts a CloseMenu event on MainBus, while openMenu and
 * closeMenu toggle it without posting or recoloring. The static position marks the highlighted
 * entry and colors both the title and the rows, and item taps reach the OnClickEventListener by
 * index.
 */
package com.calbevel.benchtools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevel.benchtools.pubchase.event.CloseMenu;

import java.util.List;

public class UtilitiesMenu extends LinearLayout {

    private ViewGroup rootLayout;
    private ListView listView;
    /**
     * Icons are indexed by row position, so the item list must have no more entries than this
     * array, five here.
     */
    int[] items_image = {
            R.drawable.growthcurves_side, R.drawable.timer_side, R.drawable.counter_side, R.drawable.molarity_side, R.drawable.colony_inv
    };

    private List<String> items;

    MenuAdapter adapter;

    public TextView titleField;

    /**
     * Static, so shared by every UtilitiesMenu; -1 means no entry is selected, which keeps the
     * collapsed title gray.
     */
    public static int position = -1;

    public UtilitiesMenu(Context context) {
        this(context, null);
    }

    public UtilitiesMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UtilitiesMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.ExpandableMenu).recycle();
        }
    }

    private void buildListView() {
        // Inflates into this view, so the layout's views become children of the menu and are found
        // with findViewById below.
        LayoutInflater.from(getContext()).inflate(R.layout.expandable_menu_utils, this);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        listView = (ListView) findViewById(R.id.listview);
        titleField = (TextView) findViewById(R.id.menu_label);
        titleField.setTextColor(getResources().getColor(R.color.bt_dark_gray));
        View headerRow = findViewById(R.id.header_row);


        headerRow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // A list with no parent is collapsed; the parent check is the only open or closed
                // state kept.
                if (listView.getParent() == null) {
                    rootLayout.addView(listView);
                    MainBus.bus.post(new CloseMenu(true, 2));
                    titleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                } else {
                    rootLayout.removeView(listView);
                    // On collapse the title stays highlighted only if an entry is selected.
                    if (position == -1){
                        titleField.setTextColor(getResources().getColor(R.color.bt_dark_gray));
                    } else {
                        titleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                    }
                    MainBus.bus.post(new CloseMenu(false, 2));
                }
            }
        });
        // Detached after wiring so the menu starts collapsed; setItems can still set the adapter
        // while the list is off screen.
        rootLayout.removeView(listView);
    }

    public void openMenu() {
        // The parent checks make both calls safe to repeat, since adding a view that already has a
        // parent throws.
        if (listView.getParent() == null) {
            rootLayout.addView(listView);
        }
    }

    public void closeMenu() {
        if (listView.getParent() != null) {
            rootLayout.removeView(listView);
        }
    }


    /**
     * Requires a prior setItems call, because the adapter is created there; it redraws the rows,
     * for example after position changes.
     */
    public void adapterReload(){
        adapter.notifyDataSetChanged();
    }

    public void setItems(List<String> items) {
        if (listView == null) {
            // Builds the layout only once; later calls just replace the items and adapter.
            buildListView();
        }
        this.items = items;
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (onClickEventListener != null) {
                    // Only the row index is passed on; the listener maps it back to an item
                    // itself.
                    onClickEventListener.onItemClick(i);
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
            // Rows do not rely on getItem or getItemId; getView reads items directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            // A fresh row is inflated on every call; convertView is not reused.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.expandable_menu_item_utils, null);
            TextView menuLabel = (TextView) v.findViewById(R.id.menu_item_label);
            ImageView menuImage = (ImageView) v.findViewById(R.id.image_icon);

            menuLabel.setText(items.get(position));
            menuImage.setBackgroundResource(items_image[position]);

            // The parameter position shadows the static field, so the field is reached through the
            // class name.
            if (position == UtilitiesMenu.position){
                menuLabel.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
            } else {
                menuLabel.setTextColor(getResources().getColor(R.color.bt_dark_gray));
            }

            return v;
        }
    }

    private OnClickEventListener onClickEventListener;

    public void setOnClickEventListener(OnClickEventListener clickEventListener) {
        onClickEventListener = clickEventListener;
    }

    public interface OnClickEventListener {
        public void onItemClick(int position);
    }

}
