/*
 * Builds an expandable navigation menu. Its header, when tapped, adds or removes a search field, a
 * sort menu, a time-frame menu and a list of entries inside a root layout. setItems must run
 * first, because it inflates the layout and creates every child view that the header, openMenu,
 * closeMenu and setVisibilitySort later move. Whether the menu is open is read from whether the
 * search field currently has a parent, not from a flag. The sort type stored in Options decides
 * which of the sort and time-frame menus show, and menu actions are reported through MainBus
 * events or the OnClickEventListener.
 */
package com.calbevel.benchtools.pubchase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornetec.utility.events.PubSearchSelected;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.pubchase.event.ChangeStateMenu;
import com.calbevel.benchtools.pubchase.event.CloseMenu;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PubChaseMenu extends LinearLayout {
    /**
     * Static, so each menu built by setItems replaces the list that every instance and the static
     * methods see.
     */
    public static ListView mListView;
    public MenuAdapter adapter;
    private List<String> items;
    /**
     * One icon per row, matched by position: row 0 gets the first drawable, so the item list can
     * hold at most four entries.
     */
    int[] items_image = new int[] {R.drawable.pc_recommendations_inv, R.drawable.pc_topics_inv, R.drawable.pc_library_inv, R.drawable.pc_essays_inv};


    View mHeaderSection;

    public TextView mTitleField;

    /**
     * Static so that searchArticles and SortExpandableMenu can read the typed search text; it
     * holds the field of whichever menu last ran setItems.
     */
    public static TextView mSearchField;

    /**
     * Index of the selected row, shared across instances. -1 means nothing is selected, which
     * keeps the title gray on collapse, and MenuAdapter highlights the row whose index equals it.
     */
    public static int position = -1;

    public SortExpandableMenu mSortMenuView;

    public TimeFrameExpandableMenu mTimeMenuView;

    private ViewGroup mRootSection;

    /**
     * Receives row taps from the list; while it is null, taps are ignored.
     */
    private OnClickEventListener onClickEventListener;

    public interface OnClickEventListener {
        void onItemClick(int position);
    }
    /**
     * Inflates the menu layout and wires the header to expand or collapse the menu.
     */
    private void buildListView() {
        //Inflate the view from the layout resource.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the root attaches the layout's children directly to the
        // menu, which is why the findViewById calls below find them.
        inflater.inflate(R.layout.pb_expandable_menu, this);

        mRootSection = (ViewGroup) findViewById(R.id.root_section);
        mSearchField = (TextView) findViewById(R.id.search_field);
        mListView = (ListView) findViewById(R.id.listView);
        mSortMenuView = (SortExpandableMenu) findViewById(R.id.sort_menu);
        mTimeMenuView = (TimeFrameExpandableMenu) findViewById(R.id.time_menu);

        mTitleField = (TextView) findViewById(R.id.title_field);
        mTitleField.setTextColor(getResources().getColor(R.color.bt_dark_gray));
        mHeaderSection = findViewById(R.id.header_section);
        // A search field with no parent means the menu is collapsed, so the first branch expands
        // it and the second collapses it.
        mHeaderSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchField.getParent() == null) {
                    // Views are appended in this order so that they stack as search field, sort
                    // menu, time menu, then list.
                    MainBus.bus.post(new CloseMenu(true, 1));
                    mTitleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                    mRootSection.addView(mSearchField);
                    mRootSection.addView(mSortMenuView);
                    // The sort menu shows for sort types 1, 2 and 4; for type 3 it is still added
                    // but set to GONE, so it takes no space.
                    if (((Options.getTypeSort(getContext()) < 3 && Options.getTypeSort(getContext()) > 0) || Options.getTypeSort(getContext()) == 4)) {
                        mSortMenuView.setItems();
                        mSortMenuView.setVisibility(VISIBLE);
                    } else {
                        mSortMenuView.setVisibility(GONE);
                    }
                    mRootSection.addView(mTimeMenuView);
                    // The time-frame menu shows only for type 4.
                    if (Options.getTypeSort(getContext()) == 4) {
                        mTimeMenuView.setItems();
                        mTimeMenuView.setVisibility(VISIBLE);
                    } else {
                        mTimeMenuView.setVisibility(GONE);
                    }
                    mRootSection.addView(mListView);
                } else {
                    // After collapsing, the title stays highlighted only when a row is selected.
                    if (position == -1) {
                        mTitleField.setTextColor(getResources().getColor(R.color.bt_dark_gray));
                    } else {
                        mTitleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                    }
                    MainBus.bus.post(new CloseMenu(false, 1));
                    mRootSection.removeView(mSearchField);
                    mRootSection.removeView(mSortMenuView);
                    mRootSection.removeView(mTimeMenuView);
                    mRootSection.removeView(mListView);
                }
            }
        });

        // Starts collapsed: removing the four views here is what makes the first header tap take
        // the expand branch.
        mRootSection.removeView(mSearchField);
        mRootSection.removeView(mSortMenuView);
        mRootSection.removeView(mTimeMenuView);
        mRootSection.removeView(mListView);
    }

    public PubChaseMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.ExpandableMenu).recycle();
        }
    }

    public PubChaseMenu(Context context) {
        this(context, null);
    }

    public PubChaseMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void closeMenu(){
        // The views exist only after setItems, so before then this does nothing; removing a view
        // that is not attached leaves the layout as it is.
        if ( mSearchField != null) {
            mRootSection.removeView(mSearchField);
            mRootSection.removeView(mSortMenuView);
            mRootSection.removeView(mTimeMenuView);
            mRootSection.removeView(mListView);
        }
    }

    public void setItems(List<String> items) {
        // Always rebuild the views for a new item list
        mSearchField=null;
        if (mSearchField == null) {
            buildListView();
        }
        this.items = items;
        mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent keyEvent) {
                // Acts only on the Enter key-down event, so the matching key-up posts no second
                // search; an empty field posts nothing but still highlights the title.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSearchField.getText().length() > 0) {
                        MainBus.bus.post(new PubSearchSelected(mSearchField.getText().toString()));
                    }
                    mTitleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
                }
                // Returning false lets the field's default Enter handling run as well.
                return false;
            }
        });
        // A fresh adapter reads the items field assigned above, so the list shows this call's
        // entries.
        adapter = new MenuAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (onClickEventListener != null) {
                	onClickEventListener.onItemClick(position);
                }
            }
        });
    }

    public void setOnClickEventListener(OnClickEventListener l) {
        onClickEventListener = l;
    }
    /**
     * Redraws the rows from the current items, e.g. after the selected position changes; the
     * adapter exists only once setItems has run.
     */
    public void adapterReload() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Removes the list, time and sort views and re-adds them in stacking order so that the menus
     * sit above the list. Type 1 or 2 shows the sort menu only, type 3 shows the list alone, and
     * type 4 shows both menus; any other value leaves the layout unchanged.
     */
    public void setVisibilitySort() {
        if ((Options.getTypeSort(getContext()) < 3 && Options.getTypeSort(getContext()) > 0)) {
            mRootSection.removeView(mListView);
            mRootSection.removeView(mTimeMenuView);
            mRootSection.removeView(mSortMenuView);
            mRootSection.addView(mSortMenuView);
            mSortMenuView.setItems();
            mSortMenuView.setVisibility(VISIBLE);
            mRootSection.addView(mListView);
        } else if (Options.getTypeSort(getContext()) == 3) {
            mRootSection.removeView(mListView);
            mRootSection.removeView(mTimeMenuView);
            mRootSection.removeView(mSortMenuView);
            mRootSection.addView(mListView);
        } else if (Options.getTypeSort(getContext())==4) {
            mRootSection.removeView(mListView);
            mRootSection.removeView(mTimeMenuView);
            mRootSection.removeView(mSortMenuView);
            mRootSection.addView(mSortMenuView);
            mSortMenuView.setItems();
            mSortMenuView.setVisibility(VISIBLE);
            mRootSection.addView(mTimeMenuView);
            mTimeMenuView.setItems();
            mTimeMenuView.setVisibility(VISIBLE);
            mRootSection.addView(mListView);
        }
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
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            View customView = layoutInflater.inflate(
                    R.layout.expandable_menu_list_item, null);

            TextView menuLabel = (TextView) customView
                    .findViewById(R.id.menu_item_label);

            ImageView menuImage = (ImageView) customView
                    .findViewById(R.id.image_icon);

            menuLabel.setText(items.get(position));

            menuImage.setBackgroundResource(items_image[position]);

            // The row whose index matches the shared selection is highlighted; all other rows are
            // gray.
            if (position==PubChaseMenu.position){
                menuLabel.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
            } else {
                menuLabel.setTextColor(getResources().getColor(R.color.bt_dark_gray));
            }
            return customView;
        }

    }



    /**
     * Static, so it can be called without a menu instance. It reads the search text from the
     * shared static field, so some menu must have run setItems first.
     */
    public static void searchArticles(int index, final Context mContext){
        Client client = ClientFactory.makeClient();

        Callback<Object> cb = new Callback<Object>() {
            @Override
            public void success(Object article, Response response) {
                // Only a 200 response switches the stored sort type to 4 and then posts the
                // current search text, so listeners already see type 4 when they handle the
                // search.
                if (response.getStatus()==200 ){
                    Options.setTypeSort(mContext, 4);
                    MainBus.bus.post(new PubSearchSelected(mSearchField.getText().toString()));
                }
            }
            @Override
            public void failure(RetrofitError arg0) {
            }
        };
        // Sends the user ID, the given index and 1 to setsettingspub; the callback above runs when
        // the request completes.
        client.setsettingspub(Options.userID(mContext), index, 1, cb);

    }

    public void openMenu() {
        // Performs the same expansion as a header tap but posts ChangeStateMenu instead of
        // CloseMenu; it does nothing if the menu is already open.
        if (mSearchField.getParent() == null) {
            MainBus.bus.post(new ChangeStateMenu(true));
            mTitleField.setTextColor(getResources().getColor(R.color.bt_text_navigation_drawer));
            mRootSection.addView(mSearchField);
            mRootSection.addView(mSortMenuView);
            if (((Options.getTypeSort(getContext()) < 3 && Options.getTypeSort(getContext()) > 0) || Options.getTypeSort(getContext()) == 4)) {
                mSortMenuView.setItems();
                mSortMenuView.setVisibility(VISIBLE);
            } else {
                mSortMenuView.setVisibility(GONE);
            }
            mRootSection.addView(mTimeMenuView);
            if (Options.getTypeSort(getContext()) == 4) {
                mTimeMenuView.setItems();
                mTimeMenuView.setVisibility(VISIBLE);
            } else {
                mTimeMenuView.setVisibility(GONE);
            }
            mRootSection.addView(mListView);

        }
    }
}
