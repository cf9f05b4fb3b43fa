/*
 * Lets the user view and edit one growth-curves experiment as a grid of numeric readings, with
 * sample names down the side and time points across the top. The layout is built in onCreateView
 * and holds no data yet. The experiment is then chosen in onActivityCreated from the arguments,
 * the saved state, the most recently modified stored experiment, or a new empty one, in that
 * order. onResume copies it into the cells through setExperiment. From then on, text watchers on
 * every cell write edits straight back into the shared mExperiment, and the header and data scroll
 * views mirror one another. The options menu saves under new names, opens chart, calculation and
 * notes screens, and toggles an edit mode in which time points are set through a date-time dialog.
 */
package com.calbevel.benchtools.growthcurves;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.Functions;
import com.lornetec.utility.ObservableHorizontalScrollView;
import com.lornetec.utility.ObservableScrollView;
import com.lornetec.utility.SimpleTextWatcher;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.ExperimentEditorFragment;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.NotesEditorFragmentTest;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.SaveDialog;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class GrowthCurvesMainFragment extends ExperimentEditorFragment {
    @InjectView(R.id.gc_experiment_name) EditText mExperimentNameField;
    @InjectView(R.id.gc_project_name) EditText mProjectNameField;
    @InjectView(R.id.gc_reset_overlay) View mResetOverlay;

    /**
     * mRowHeader holds one time-point cell per data column and mColumnHeader one sample-name cell
     * per data row. mDataTable holds ROWS × COLUMNS value cells in row-major order, and every
     * method maps a cell to its row and column by its child index.
     */
    @InjectView(R.id.gc_column_header) GridLayout mColumnHeader;
    @InjectView(R.id.gc_row_header) GridLayout mRowHeader;
    @InjectView(R.id.gc_data_table) GridLayout mDataTable;

    /**
     * Scroll views work in pairs, column header with vertical data scroll and row header with
     * horizontal data scroll. Each one forwards its position to its partner.
     */
    @InjectView(R.id.gc_column_header_scroll) ObservableScrollView mColumnHeaderScroll;
    @InjectView(R.id.gc_row_header_scroll) ObservableHorizontalScrollView mRowHeaderScroll;

    @InjectView(R.id.gc_data_scroll_vertical) ObservableScrollView mDataScrollVertical;
    @InjectView(R.id.gc_data_scroll_horizontal) ObservableHorizontalScrollView mDataScrollHorizontal;

    @InjectView(R.id.gc_reset_values) Button mResetButton;

    /**
     * When true, tapping a time-point header opens the date-time dialog and the data cells cannot
     * take focus.
     */
    private boolean mEditMode = false;
    /**
     * Captured in onCreateOptionsMenu; setEditMode dereferences it, so edit mode can only change
     * once the menu exists.
     */
    private Menu mMenu;
    private Tracker tracker;

    private GrowthCurvesExperiment mExperiment;

    protected GrowthCurvesExperiment getExperiment() {
        return mExperiment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Arguments take priority over saved state here, even though onCreate already loaded
            // an experiment from the saved state.
            if(getArguments() != null)
                mExperiment = (GrowthCurvesExperiment) loadExperimentFromBundle(getArguments());
            else if(savedInstanceState != null)
                mExperiment = (GrowthCurvesExperiment) loadExperimentFromBundle(savedInstanceState);
            Dao<GrowthCurvesExperiment, Integer> dao = DBHelper.instance(getActivity()).getDao(GrowthCurvesExperiment.class);

            // Falls back to the stored experiment with the latest modification_date; the false
            // flag sorts in descending order, so queryForFirst returns the newest.
            if(mExperiment == null) {
                QueryBuilder<GrowthCurvesExperiment, Integer> builder = dao.queryBuilder();
                builder.orderBy("modification_date", false);
                mExperiment = builder.queryForFirst();
            }

            // With nothing stored yet, a blank-named experiment is inserted and then refreshed so
            // the object matches the stored row.
            if(mExperiment == null) {
                mExperiment = new GrowthCurvesExperiment();
                mExperiment.name = "";
                dao.create(mExperiment);
                dao.refresh(mExperiment);
            }

            // The editor listeners and setExperiment dereference project, so it must not stay
            // null.
            if(mExperiment.project == null)
                mExperiment.project = getDefaultProject();
        }

        catch(SQLException e) {
            e.printStackTrace();
            Functions.showAlertMessage(getActivity(), R.string.error_loading_experiment);
            // An experiment that loaded with a project keeps the screen usable after the alert.
            // Otherwise the screen is disabled: the experiment is cleared, the menu is turned off
            // and the whole view is hidden.
            if(mExperiment == null || mExperiment.project == null) {
                mExperiment = null;
                setHasOptionsMenu(false);
                getView().setVisibility(View.GONE);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // On a failed restore the exception is only printed; onActivityCreated tries again and
        // shows an alert if it fails there too.
        if(savedInstanceState != null) {
            try {
                mExperiment = (GrowthCurvesExperiment) loadExperimentFromBundle(savedInstanceState);
            }

            catch(SQLException e) {
                e.printStackTrace();
            }
        }
        setHasOptionsMenu(true);
        // Used in onResume to report a screen view each time the fragment comes to the front.
        tracker = EasyTracker.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gc_main_fragment, container, false);
        // Must run before any of the injected fields below are touched.
        ButterKnife.inject(this, view);

        mProjectNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                // Only the Done action commits the name; the typed text then replaces the project
                // name, the project stops being a scratch project, and the experiment is saved.
                // Returning false leaves the action to default handling.
                if(actionID == EditorInfo.IME_ACTION_DONE) {
                    mExperiment.project.name = textView.getText().toString();
                    mExperiment.project.isScratchProject = false;
                    saveExperiment(mExperiment, true);
                }
                return false;
            }
        });

        mExperimentNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                if(actionID == EditorInfo.IME_ACTION_DONE) {
                    mExperiment.name = textView.getText().toString();
                    mExperiment.project.isScratchProject = false;
                    saveExperiment(mExperiment, true);
                }
                return false;
            }
        });

        // With the column count fixed, addView wraps to a new grid row after every COLUMNS cells,
        // which produces the row-major order setExperiment relies on.
        mDataTable.setColumnCount(GrowthCurvesExperiment.COLUMNS);

        // Horizontal scrolling of the time-point header moves the data table horizontally; the
        // listener further down moves it back the other way.
        mRowHeaderScroll.setScrollListener(new ObservableHorizontalScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(HorizontalScrollView updatedView, int l, int t, int oldl, int oldt) {
                mDataScrollHorizontal.scrollTo(l, t);
            }
        });

        // Vertical scrolling of the sample-name header moves the data table vertically.
        mColumnHeaderScroll.setScrollListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(ScrollView updatedView, int l, int t, int oldl, int oldt) {
                mDataScrollVertical.scrollTo(l, t);
            }
        });

        mDataScrollVertical.setScrollListener(new ObservableScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(ScrollView updatedView, int l, int t, int oldl, int oldt) {
                mColumnHeaderScroll.scrollTo(l, t);
            }
        });

        mDataScrollHorizontal.setScrollListener(new ObservableHorizontalScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(HorizontalScrollView updatedView, int l, int t, int oldl, int oldt) {
                mRowHeaderScroll.scrollTo(l, t);
            }
        });

        // The overlay stays hidden until edit mode is turned on.
        mResetOverlay.setVisibility(View.GONE);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.reset_experiment)
                    .setMessage(R.string.are_you_sure_you_want_to_reset_the_experiment)
                    .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Clears the data, then repaints every cell from the now-empty
                            // experiment.
                            mExperiment.resetData();
                            setExperiment(mExperiment);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });

                builder.show();
            }
        });
        // Builds the grid here, before onActivityCreated picks an experiment; the cell watchers
        // read mExperiment only when text changes.
        layoutTable();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    private void addRow() {
        // The data row is derived from how many cells exist already; e.g. after two full rows the
        // count is 2 × COLUMNS, giving row 2.
        final int dataRow = mDataTable.getChildCount() / GrowthCurvesExperiment.COLUMNS;

        for(int dataCol = 0; dataCol < GrowthCurvesExperiment.COLUMNS; dataCol++) {
            final EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.gc_data_cell, mDataTable, false);
            final boolean isOdd;
            // isOdd is true when the cell lands at an even child index (0, 2, 4…). Cells therefore
            // alternate within a row, and rows shift the pattern only when COLUMNS is odd.
            if(mDataTable.getChildCount() % 2 == 0) isOdd = true;
            else isOdd = false;

            final int finalDataCol = dataCol;
            editText.addTextChangedListener(new SimpleTextWatcher() {
                 @Override
                 public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    try {
                        // Recolours first, so clearing a cell switches it to the empty drawable
                        // even though parsing then fails.
                        setDataCellBackground(editText, isOdd);
                        // Empty or non-numeric text throws NumberFormatException. The catch stores
                        // NEGATIVE_INFINITY, which setExperiment shows as a blank cell because it
                        // only displays values ≥ 0.
                        float value = Float.valueOf(charSequence.toString());

                        mExperiment.setValue(dataRow, finalDataCol, value);
                        // The first value entered in a column stamps that time point with the
                        // current moment and shows it in the matching time-point header.
                        if (mExperiment.sampleDates.get(finalDataCol) == null) {
                             TextView tv = (TextView) mRowHeader.getChildAt(finalDataCol);
                             Date now = new Date();
                             mExperiment.sampleDates.set(finalDataCol, now);
                             formatRowHeaderCell(tv, now);
                        }

                        // The first value in an unnamed row gives the row a default name; e.g. row
                        // 0 becomes "Sample01" and row 11 "Sample12". Setting the header text
                        // fires its own watcher, which stores the same name again.
                        if (mExperiment.sampleNames.get(dataRow) == null || mExperiment.sampleNames.get(dataRow).isEmpty()) {
                             TextView tv = (TextView) mColumnHeader.getChildAt(dataRow);
                             String name = String.format("Sample%02d", dataRow + 1);
                             mExperiment.sampleNames.set(dataRow, name);
                             tv.setText(name);
                        }
                    }

                    catch (NumberFormatException e) {
                        mExperiment.setValue(dataRow, finalDataCol, Float.NEGATIVE_INFINITY);
                    }
                 }
             });

            mDataTable.addView(editText);
            // Colours the new cell straight away, because its watcher only fires on later text
            // changes.
            setDataCellBackground(editText, isOdd);
        }

        EditText editText = (EditText) getActivity().getLayoutInflater().inflate(R.layout.gc_column_header_cell, mColumnHeader, false);

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke in a sample-name cell is written to sampleNames at once; nothing
                // is saved to storage here.
                mExperiment.sampleNames.set(dataRow, charSequence.toString());
            }
        });
        // The first sample-name cell (child count 0) gets the odd drawable, and the rest alternate
        // from there.
        if (mColumnHeader.getChildCount() % 2 == 0) {
            editText.setBackgroundResource(R.drawable.gcurvces_odd_sample_name_cell);
        } else {
            editText.setBackgroundResource(R.drawable.gcurves_even_sample_name_cell);
        }
        mColumnHeader.addView(editText);
    }

    private void formatRowHeaderCell(TextView tv, Date date) {
        // A null date clears the header; otherwise it shows month/day/year followed by 12-hour
        // time with an AM/PM marker.
        if(date != null) {
            tv.setText(DateFormat.format("MM/dd/yyyy h:mma", date));
        }
        else {
            tv.setText("");
        }
    }

    /**
     * Adds COLUMNS time-point headers and then ROWS rows of cells. Calling it twice would append a
     * second set, because row indices come from the current child counts.
     */
    private void layoutTable() {
        for(int dataCol = 0; dataCol < GrowthCurvesExperiment.COLUMNS; dataCol++) {
            final int finalDataCol = dataCol;
            final TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.gc_row_header_cell, mRowHeader, false);
            tv.setBackgroundResource(R.drawable.gcurves_time_point_header);

            tv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Opens the dialog only in edit mode and only on finger-up. Returning false
                    // leaves the touch unconsumed.
                    if(mEditMode && motionEvent.getAction() == MotionEvent.ACTION_UP)
                        showDateTimeDialog(tv, finalDataCol);
                    return false;
                }
            });
            mRowHeader.addView(tv);
        }

        for(int row = 0; row < GrowthCurvesExperiment.ROWS; row++)
            addRow();
    }

    /**
     * Needs layoutTable to have built the grid and the experiment's project to be non-null.
     */
    private void setExperiment(GrowthCurvesExperiment e) {
        mExperiment = e;
        mProjectNameField.setText(mExperiment.project.name);
        mExperimentNameField.setText(mExperiment.name);

        for(int col = 0; col < GrowthCurvesExperiment.COLUMNS; col++) {
            TextView tv = (TextView) mRowHeader.getChildAt(col);
            Date date = mExperiment.sampleDates.get(col);
            formatRowHeaderCell(tv, date);
        }
        // Setting a header's text fires its watcher, which writes the same name back into
        // sampleNames.
        for(int row = 0; row < GrowthCurvesExperiment.ROWS; row++) {
            EditText et = (EditText) mColumnHeader.getChildAt(row);
            et.setText(mExperiment.sampleNames.get(row));
        }
        for(int row = 0; row < GrowthCurvesExperiment.ROWS; row++) {
            for(int col = 0; col < GrowthCurvesExperiment.COLUMNS; col++) {
                // Row-major lookup: row 2, column 3 sits at child 2 × COLUMNS + 3.
                EditText et = (EditText) mDataTable.getChildAt(row * GrowthCurvesExperiment.COLUMNS + col);
                float value = mExperiment.getValue(row, col);
                // Negative values, including NEGATIVE_INFINITY from unparsable input, are shown as
                // an empty cell. Each setText fires the cell's watcher, which writes the shown
                // value back through setValue and may stamp a missing time point or sample name.
                if(value >= 0) et.setText(String.valueOf(value));
                else et.setText(null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mMenu = menu;
        inflater.inflate(R.menu.gc_main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The base class gets the first chance at every item; the switch handles only items it
        // declines, and unknown ids return false.
        if(!super.onOptionsItemSelected(item)) {
            switch(item.getItemId()) {
            case R.id.bt_action_save_as:
                SaveExperiment();
                break;

            case R.id.gc_action_graph:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ChartFragment mChartFragment = new ChartFragment();
                // The experiment reaches ChartFragment through a static setter before the
                // transaction. Back-stacking lets the back key return to this grid.
                ChartFragment.setExperiment(mExperiment);
                ft.addToBackStack(null);
                ft.replace(R.id.content_frame, mChartFragment);
                ft.commit();
                break;

            case R.id.gc_action_calculate:
                ft = getFragmentManager().beginTransaction();
                ft.addToBackStack(null);
                ft.replace(R.id.content_frame, new CalculateFragment());
                ft.commit();
                break;

            case R.id.bt_action_notes:
                // Notes are edited for the current in-memory experiment object.
                NotesEditorFragmentTest notes = new NotesEditorFragmentTest(getActivity(), mExperiment);
                notes.notesEditor();
                break;

            case R.id.gc_action_edit_mode:
                setEditMode(!mEditMode);
                break;

            default:
                handled = false;
            }
        }

        return handled;
    }

    /**
     * Pairs with the register in onResume, so this fragment receives bus events only while
     * resumed.
     */
    public void onPause() {
        super.onPause();
        MainBus.bus.unregister(this);
    }

    public void onResume() {
        super.onResume();
        MainBus.bus.register(this);
        getActivity().getActionBar().setTitle(R.string.growth_curves);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_growth));
        // After a load failure mExperiment is null and the cells are left untouched; otherwise
        // each resume repaints the grid from the model.
        if(mExperiment != null) setExperiment(mExperiment);
        // Sets the analytics screen name to this class's simple name, then sends an app-view hit.
        tracker.set("&cd", getClass().getSimpleName());
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the class and id are stored; onCreate and onActivityCreated reload the experiment
        // from the database by them.
        if(mExperiment != null) setExperimentClassAndIDInBundle(GrowthCurvesExperiment.class, mExperiment._id, outState);
    }

    private void setDataCellBackground(EditText editText, boolean isOdd) {
        // Picks one of four drawables from the cell's parity and whether it has text.
        if(editText.getText().length() > 0) {
            if (isOdd) {
                editText.setBackgroundResource(R.drawable.gcurves_odd_grid_cell_with_value);
            }
            else {
                editText.setBackgroundResource(R.drawable.gcurves_even_grid_cell_with_value);
            }
        }
        else {
            if (isOdd) {
                editText.setBackgroundResource(R.drawable.gcurves_odd_grid_cell_empty);
            }
            else {
                editText.setBackgroundResource(R.drawable.gcurves_even_grid_cell_empty);
            }
        }
    }

    private void setEditMode(boolean newEditMode) {
        mEditMode = newEditMode;
        // Relabels the same menu item as Done while editing and Edit otherwise.
        MenuItem menuItem = mMenu.findItem(R.id.gc_action_edit_mode);
        if(mEditMode) menuItem.setTitle(R.string.done);
        else menuItem.setTitle(R.string.edit);

        if(mEditMode) {
            // Fades the overlay in over 250 ms and restyles the time-point headers as editable.
            mResetOverlay.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(250);
            mResetOverlay.startAnimation(anim);
            for(int i = 0; i < mRowHeader.getChildCount(); i++) {
                final EditText editText = (EditText) mRowHeader.getChildAt(i);
                editText.setBackgroundResource(R.drawable.gcurves_edit_time_point_cell_header);
            }
        }

        else {
            mResetOverlay.setVisibility(View.GONE);
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(250);
            mResetOverlay.startAnimation(anim);
            for(int i = 0; i < mRowHeader.getChildCount(); i++) {
                final EditText editText = (EditText) mRowHeader.getChildAt(i);
                editText.setBackgroundResource(R.drawable.gcurves_time_point_header);
            }
        }

        // In edit mode the data cells cannot take focus, so values can't be typed while time
        // points are being set. Leaving edit mode restores focus.
        for(int pos = 0; pos < mDataTable.getChildCount(); pos++) {
            EditText et = (EditText) mDataTable.getChildAt(pos);
            et.setFocusable(!mEditMode);
            et.setFocusableInTouchMode(!mEditMode);
        }
    }

    private void showDateTimeDialog(final TextView tv, final int dataCol) {
        final Calendar calendar = Calendar.getInstance();
        // Starts the pickers at the stored time point, or at the current moment when the column
        // has none.
        if(mExperiment.sampleDates.get(dataCol) != null) calendar.setTime(mExperiment.sampleDates.get(dataCol));

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.gc_date_time_dialog, null);
        final DatePicker dp = (DatePicker) ButterKnife.findById(root, R.id.date_picker);
        // DatePicker months are zero-based like Calendar.MONTH, so the value passes through
        // unchanged.
        dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker tp = (TimePicker) ButterKnife.findById(root, R.id.time_picker);
        tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(calendar.get(Calendar.MINUTE));

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.set_date)
            .setView(root)
            .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Clearing focus makes the pickers commit any value still being typed before
                    // it is read.
                    dp.clearFocus();
                    tp.clearFocus();

                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, dp.getYear());
                    cal.set(Calendar.MONTH, dp.getMonth());
                    cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
                    cal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
                    cal.set(Calendar.MINUTE, tp.getCurrentMinute());
                    // Seconds are zeroed because the pickers only resolve to the minute.
                    cal.set(Calendar.SECOND, 0);

                    Date newDate = cal.getTime();
                    // Updates the model and the header only; the experiment is not saved here.
                    mExperiment.sampleDates.set(dataCol, newDate);
                    formatRowHeaderCell(tv, newDate);
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }
        );

        Dialog dateTimeDialog = builder.create();
        dateTimeDialog.show();
    }

    private void showSaveAsDialog(final boolean loggedIn) {
        // The dialog starts with the names currently shown in the two name fields.
        final SaveDialog saveDialog = SaveDialog.newInstance(mProjectNameField.getText(), mExperimentNameField.getText(), false);
        saveDialog.setOnSaveListener(new SaveDialog.OnSaveListener() {
            @Override
            public void onSave(final CharSequence projectName, final CharSequence experimentName) {
                try {
                    final int project_id = findOrCreateProjectByName(String.valueOf(projectName));
                    // When findOrCreateProjectByName returns 0, the experiment is created with
                    // project and experiment ids of 0. Otherwise the experiment name is looked up
                    // within that project.
                    if (project_id == 0) {
                        createExperiment(String.valueOf(projectName), String.valueOf(experimentName), 0, 0, loggedIn);
                    }
                    else {
                        final int id = findOrCreateExperimentByName(String.valueOf(experimentName), String.valueOf(projectName));
                        // A zero id from the lookup means no clash, so the experiment is created
                        // under the found project.
                        if (id == 0) {
                            createExperiment(String.valueOf(projectName), String.valueOf(experimentName), project_id, 0, loggedIn);
                        }
                        else {
                            // A name clash asks before overwriting. On OK the old row is deleted
                            // and the experiment is written again under the same id.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.overwrite_experiment)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            final Dao<GrowthCurvesExperiment, Integer> mGCDao = DBHelper.instance(getActivity()).getDao(GrowthCurvesExperiment.class);
                                            mGCDao.deleteById(id);
                                            createExperiment(String.valueOf(projectName), String.valueOf(experimentName), project_id, id, loggedIn);
                                        }
                                        catch (SQLException e) {
                                            e.printStackTrace();
                                            Functions.showAlertMessage(getActivity(), R.string.error_saving_experiment);
                                        }
                                    }
                                });
                            builder.show();
                        }
                    }
                }
                catch (SQLException e) {
                    e.printStackTrace();
                    Functions.showAlertMessage(getActivity(), R.string.error_saving_experiment);
                }
            }
        });
        saveDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Renames and re-ids the current experiment object in place rather than copying it, then saves
     * it. A journal request is also sent when the caller reported a logged-in, online user.
     */
    private void createExperiment(String projectName, String experimentName, int project_id, int experiment_id, boolean loggedIn) {
        mExperiment.project.isScratchProject = false;
        mExperiment.project._id = project_id;
        mExperiment._id = experiment_id;
        mExperiment.project.name = projectName;
        mExperiment.name = experimentName;
        // samplename is filled from getNumberSamples before saving.
        mExperiment.samplename = mExperiment.getNumberSamples();
        saveExperiment(mExperiment, true);
        if (loggedIn) JSONRequestLC.createJournal(getActivity(), false, false);
    }

    private void SaveExperiment() {
        // Logged in and online
        if(Options.userIsLoggedIn(getActivity()) & Functions.isOnline(getActivity())) {
            showSaveAsDialog(true);
        }
        // Not logged in or offline
        else {
            showSaveAsDialog(false);
        }
    }
}
