package com.calbevel.benchtools.labcounter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lornetec.utility.Functions;
import com.lornetec.utility.VersionHelper;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.ExperimentEditorFragment;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.SaveDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Editor for one lab-counter sample. It shows one view per counter in a horizontally scrolling
 * grid, plays theme sounds on changes and saves the experiment, project and counters together.
 */
public final class LabCounterMainTest extends ExperimentEditorFragment {
	private static final String KEY_EXPERIMENT_ID = "experiment_id";
	private static final String SOUND_THEME_KEY = "lc_sound_theme";
	// Array of counter views
	private ArrayList<ViewGroup> mCounterViews = new ArrayList<ViewGroup>();
	@InjectView(R.id.lc_counter_grid) GridLayout mCounterGrid;
	@InjectView(R.id.lc_counter_scroll_view) HorizontalScrollView mScrollView;
	@InjectView(R.id.project_field) EditText mProjectNameField;
	@InjectView(R.id.experiment_field) EditText mExperimentNameField;
	private LabCounterExperiment mExperiment;
	// Sound theme played when changing counters
	private SoundTheme mSoundTheme;
	private boolean mEditMode = false;
	/**
	 * Views of one counter cell. It is stored as the cell's tag so other methods can reach its
	 * views from the ViewGroup alone.
	 */
	static class CounterViewHolder {
		@InjectView(R.id.lc_counter_decrement_button) Button decButton;
		@InjectView(R.id.lc_counter_increment_button) Button incButton;
		@InjectView(R.id.lc_remove_button) Button removeButton;
		@InjectView(R.id.lc_counter_value) TextView valueView;
		@InjectView(R.id.lc_counter_name) TextView nameView;
	}

	/**
	 * Builds a pressed/normal background from drawable names resolved at run time. A name with no
	 * matching drawable resolves to id 0.
	 */
	private Drawable getButtonDrawable(String offStateName, String onStateName) {
		// Create a new drawable state for the button using the correct colors.
		StateListDrawable stateDrawable = new StateListDrawable();
		int offRes = getResources().getIdentifier(offStateName, "drawable",
				getActivity().getPackageName());
		int onRes = getResources().getIdentifier(onStateName, "drawable",
				getActivity().getPackageName());
		Drawable offD = getResources().getDrawable(offRes);
		Drawable onD = getResources().getDrawable(onRes);
		// A StateListDrawable uses the first state that matches, and the empty state matches
		// everything, so the pressed state must be added first.
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, onD);
		stateDrawable.addState(new int[] {}, offD);
		return stateDrawable;
	}
	/**
	 * Add a counter's view to the grid.
	 * @param animate Animate onto the screen if true
	 */
	private void addCounter(LabCounter counter, boolean animate) {
		// Inflate a new counter view
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The view is not attached yet. It joins the grid only after its listeners are set up.
		final ViewGroup counterView = (ViewGroup) inflater.inflate(
				R.layout.lc_counter, mCounterGrid, false);
		
		// Set up UI elements
		final CounterViewHolder holder = new CounterViewHolder();
		counterView.setTag(holder);
		ButterKnife.inject(holder, counterView);
		holder.valueView.setText(String.valueOf(counter.count));
		holder.valueView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open a dialog to set a counter value
				final EditText input = new EditText(getActivity());
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
				input.setText(String.valueOf(counter.count));
				final AlertDialog dialog = new AlertDialog.Builder(
						getActivity()).setTitle("Set Counter Value")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										int val;
										try {
											// Values outside int range, such as 3000000000, also
											// throw here and leave the counter unchanged.
											val = Integer.valueOf(input
													.getText().toString());
										} catch (NumberFormatException e) {
											// Leave the counter unchanged on blank or invalid input
											Functions.hideSoftInputForView(input);
											return;
										}
										counter.count = val;
										holder.valueView.setText(String
												.valueOf(counter.count));
										try {
											mExperiment.counters.update(counter);
											Functions.hideSoftInputForView(input);
										} catch (SQLException e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Functions.hideSoftInputForView(input);
									}
								}).setView(input).create();
				// The keyboard is forced open and the text selected so that typing replaces the
				// old value at once.
				dialog.setOnShowListener(new OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						final InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						input.selectAll();
						input.requestFocus();
					}
				});
				dialog.show();
			}
		});
		// This is the counter's index when it was created, used to pick its sound. It stays fixed
		// if earlier counters are removed later. With 5 sounds, the sixth counter (index 5) uses
		// sound 0.
		final int counterCount = mCounterViews.size();
		// Add the click handler to the decrement button
		holder.decButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int soundID = mSoundTheme.mDecrementSoundIDs.get(counterCount
						% mSoundTheme.mDecrementSoundIDs.size());
				playSoundEffect(soundID);
				counter.decrement();
				holder.valueView.setText(String.valueOf(counter.count));
			}
		});
		holder.decButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Zero the counter with a long click
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity())
						.setMessage(
								R.string.are_you_sure_you_want_to_reset_this_counter)
						.setTitle(R.string.reset_counters)
						.setPositiveButton(R.string.reset,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										counter.count = 0;
										holder.valueView.setText(String
												.valueOf(0));
									}
								}).setNegativeButton(android.R.string.cancel,
								null);
				builder.show();
				return true;
			}
		});
		holder.incButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int soundID = mSoundTheme.mIncrementSoundIDs.get(counterCount
						% mSoundTheme.mDecrementSoundIDs.size());
				playSoundEffect(soundID);
				counter.increment();
				holder.valueView.setText(String.valueOf(counter.count));
			}
		});
		holder.removeButton.setVisibility(View.INVISIBLE);
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete the model counter entry on release if this counter
				// exists in the database already.
				if (counter._id != 0) {
					deleteCounterFromDB(counter);
				}
				final ViewPropertyAnimator anim = counterView.animate()
						.setInterpolator(new AccelerateInterpolator())
						.setDuration(250).alpha(0).scaleX(0.8f).scaleY(0.8f);
				// The view's animator is reused by later animations, so this listener clears
				// itself when it ends.
				anim.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Remove the view from the layout
						mExperiment.counters.remove(counter);
						mCounterViews.remove(counterView);
						mCounterGrid.removeView(counterView);
						resizeCounters();
						// Remove the animation listener
						counterView.animate().setListener(null);
					}
				});
			}
		});
		holder.nameView.setText(counter.name);
		holder.nameView.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Functions.hideSoftInputForView(v);
					v.clearFocus();
					// Only apply the name change if the field isn't blank.
					final String newName = v.getText().toString().trim();
					if (newName.length() > 0) {
						counter.name = v.getText().toString();
						try {
							mExperiment.counters.update(counter);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						// Replace the contents with the old name.
						holder.nameView.setText(counter.name);
					}
				}
				// Returning false lets the editor's default handling of the action continue.
				return false;
			}
		});
		// Add to the end of the grid
		mCounterViews.add(counterView);
		// The view must be in mCounterViews before resizeCounters so that it gets sized with the
		// rest.
		mCounterGrid.addView(counterView);

		// Reset counter widths
		resizeCounters();
		
		if (animate) {
			// Animate the view onto the screen
			counterView.setAlpha(0);
			counterView.setScaleX(0.8f);
			counterView.setScaleY(0.8f);
			counterView.animate()
					.setInterpolator(new AccelerateInterpolator())
					.setDuration(250).alpha(1).scaleX(1).scaleY(1);
		}

		// Runs once, after the next layout, when the grid's width already includes the new
		// counter, so the scroll reaches the end.
		mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mScrollView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						mScrollView.smoothScrollTo(mCounterGrid.getWidth(), 0);
					}
				});
		final int numColors = 11;
		// Uses the size after the add, so indices start at 1. The first counter uses counter_1_*,
		// the tenth counter_10_*, the eleventh counter_0_* and the twelfth counter_1_* again.
		String offStateName = String.format("counter_%d_normal", mCounterViews.size() % numColors);
		String onStateName = String.format("counter_%d_pressed", mCounterViews.size() % numColors);
		VersionHelper.setBackground(holder.incButton, getButtonDrawable(offStateName, onStateName));
		// Set the letter
		String label = String.format("%c", (char) (mCounterViews.size() + 64));
		holder.incButton.setText(label);
		// Set minus button colors
		String offMinusStateName = String.format("counter_minus_%d_normal", mCounterViews.size() % numColors);
		String onMinusStateName = String.format("counter_minus_%d_pressed", mCounterViews.size() % numColors);
		VersionHelper.setBackground(holder.decButton, getButtonDrawable(offMinusStateName, onMinusStateName));
		// A counter added during edit mode shows its remove button straight away.
		setEditModeForCounter(counterView, mEditMode);
	}
	/**
	 * Saves the current sample, then starts a new one with the same counter names, all set to
	 * zero.
	 */
	private void addSample() {
		/// Save the old sample. The data is ready in the experiment currently, so this
		/// is as simple as calling saveState.
		saveState();
		// Only retain the counters to start a new sample.
		mExperiment._id = 0;
		for (LabCounter counter : mExperiment.counters) {
			counter._id = 0;
			counter.count = 0;
		}
		// Set the sample name to "New Sample #".
		final int sampleNo = mExperiment.project.lcExperiments.size() + 1;
		mExperiment.name = String.format("New Sample %d", sampleNo);
		// Save the new sample into the DB
		saveState();
		// Reload the experiment, and re-add counters
		loadExperiment(mExperiment);
	}

	/**
	 * Failures are only logged, and the in-memory list is left unchanged here.
	 */
	private void deleteCounterFromDB(LabCounter counter) {
		try {
			final DBHelper helper = DBHelper.instance(getActivity());
			final Dao<LabCounter, Integer> counterDao = helper.getDao(LabCounter.class);
			counterDao.delete(counter);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected LabCounterExperiment getExperiment() {
		return mExperiment;
	}

	/**
	 * Rebuilds every counter view from the model. An experiment with no counters gets one
	 * "Category A", which is not stored until the next saveState.
	 */
	private void loadExperiment(LabCounterExperiment experiment) {
		mExperiment = experiment;
		mCounterViews.clear();
		mCounterGrid.removeAllViews();
		// If the experiment's count is zero, then construct a new counter
		if (mExperiment.counters.size() == 0) {
			final LabCounter counter = new LabCounter();
			counter.name = "Category A";
			counter.experiment = mExperiment;
			mExperiment.counters.add(counter);
		}
		// For each counter, re-add it to the grid
		for (LabCounter counter : mExperiment.counters) {
			addCounter(counter, false);
		}
		mExperimentNameField.setText(mExperiment.name);
		mProjectNameField.setText(mExperiment.project.name);
	}

	private void loadDefaultSoundTheme() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// A stored index past the end of NUMBER falls back to theme 0.
		int theme = prefs.getInt(SOUND_THEME_KEY, 0);
		// If the stored theme is no longer valid, set it to zero
		if (theme > SoundTheme.NUMBER.values().length - 1)
			theme = 0;
		mSoundTheme = SoundTheme.getThemeNumber(getActivity(),
				SoundTheme.NUMBER.values()[theme]);
	}

	private void playSoundEffect(int effectID) {
		final float volume = 1.0f;
		// Plays at full volume on both channels, priority 0, no loop, normal rate.
		mSoundTheme.mSoundPool.play(effectID, volume, volume, 0, 0, 1f);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The experiment comes from the first of these that gives one: the arguments, the saved
		// state, the most recently modified experiment in the database, or a new empty experiment
		// that is inserted.
		super.onActivityCreated(savedInstanceState);
		// Here, we should load the existing experiment from the database.
		// If none exists, then we should create a new one.
		// The UI is set up in the onCreateView.
		try {
			if (getArguments() != null) {
				mExperiment = (LabCounterExperiment) loadExperimentFromBundle(getArguments());
			} else if (savedInstanceState != null) {
				mExperiment = (LabCounterExperiment) loadExperimentFromBundle(savedInstanceState);
			}
			final DBHelper helper = DBHelper.instance(getActivity());
			final Dao<LabCounterExperiment, Integer> dao = helper.getDao(LabCounterExperiment.class);
			if (mExperiment == null) {
				QueryBuilder<LabCounterExperiment, Integer> builder = dao.queryBuilder();
				builder.orderBy("modification_date", false);
				mExperiment = builder.queryForFirst();
			}
			if (mExperiment == null) {
				mExperiment = new LabCounterExperiment();
				mExperiment.name = "";
				dao.create(mExperiment);
				// Refresh the contents of the experiment to load all related data as well
				dao.refresh(mExperiment);
			}
			// Assign the default project if the experiment has none
			if (mExperiment.project == null) {
				mExperiment.project = getDefaultProject();
			}
			loadExperiment(mExperiment);
		} catch (SQLException e) {
			e.printStackTrace();
			Functions
					.showAlertMessage(getActivity(),
							R.string.error_loading_experiment);
		}
		// The views have no size until layout, so resizing waits for the first layout pass.
		queueCounterResize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resize the content to fit onto the screen.
		queueCounterResize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.lc_main_fragment,
				container, false);
		ButterKnife.inject(this, view);
		loadDefaultSoundTheme();
		setHasOptionsMenu(true);
		mExperimentNameField
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							mExperiment.name = v.getText().toString();
							// Renaming the sample or the project marks the project as no longer a
							// scratch project.
							mExperiment.project.isScratchProject = false;
							saveState();
						}
						return false;
					}
				});
		mProjectNameField
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Save the project name on edit.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							mExperiment.project.name = v.getText().toString();
							mExperiment.project.isScratchProject = false;
							saveState();
						}
						return false;
					}
				});
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (mEditMode) {
			inflater.inflate(R.menu.lc_edit_menu, menu);
		} else {
			inflater.inflate(R.menu.lc_main_menu, menu);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean actionTaken = false;
		// The parent class handles items first, and only items it leaves unhandled reach this
		// switch.
		if (!super.onOptionsItemSelected(item)) {
			actionTaken = true;
			switch (item.getItemId()) {
			case R.id.lc_action_reset:
				resetCounters();
				break;
			case R.id.lc_action_add_counter:
				// Exit edit mode on adding a counter.
				setEditMode(false);
				final LabCounter counter = new LabCounter();
				// Uses the count before the add, so the first counter is 'A'. The 27th wraps back
				// to 'A'.
				final int counterLetter = mExperiment.counters.size() % 26;
				counter.name = String.format("Category %c", 'A'
						+ counterLetter);
				counter.experiment = mExperiment;
				mExperiment.counters.add(counter);
				addCounter(counter, true);
				// Play the "Add Counter" sound
				playSoundEffect(mSoundTheme.mNewCounterSoundID);
				break;
			case R.id.lc_action_add_sample:
				addSample();
				break;
			case R.id.lc_action_done:
				// Exit edit mode when done editing
				setEditMode(false);
				break;
			case R.id.lc_action_edit:
				// Enter edit mode
				setEditMode(true);
				break;
			case R.id.bt_action_save_as:
				SaveDialog dialog = SaveDialog.newInstance(mProjectNameField
						.getText(), mExperimentNameField.getText(), false);
				dialog.setOnSaveListener(new SaveDialog.OnSaveListener() {

					@Override
					public void onSave(CharSequence projectName,
							CharSequence experimentName) {
						mExperiment.project.name = projectName.toString();
						mExperiment.name = experimentName.toString();
						saveState();
						// Reload the experiment to fully update the UI
						loadExperiment(mExperiment);

					}
				});
				dialog.show(getFragmentManager(), "dialog");
				break;
			default:
				actionTaken = false;
				break;
			}
		}
		return actionTaken;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveState();
		// Save the experiment ID to shared preferences
		final SharedPreferences prefs = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		// Runs after saveState, so a newly inserted experiment already has its id.
		prefs.edit().putInt(KEY_EXPERIMENT_ID, mExperiment._id).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getActionBar().setTitle(R.string.lab_counter);
		// Resuming always leaves edit mode and rebuilds the menu.
		setEditMode(false);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back through loadExperimentFromBundle only when the fragment has no arguments.
		outState.putInt(KEY_EXPERIMENT_ID, mExperiment._id);
	}

	/**
	 * Defers resizeCounters to the next layout pass, when the scroll view and grid have real
	 * sizes. The listener removes itself so it runs once.
	 */
	private void queueCounterResize() {
		// Set up the callback for when the layout is finally rendered.
		mCounterGrid.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						mCounterGrid.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						resizeCounters();
					}
				});
	}

	private void resetCounters() {
		for (LabCounter counter : mExperiment.counters) {
			counter.count = 0;
		}
		// Reset the displayed values
		for (ViewGroup vg : mCounterViews) {
			final CounterViewHolder holder = (CounterViewHolder) vg.getTag();
			holder.valueView.setText(String.valueOf(0));
		}
	}

	/**
	 * Sizes every cell to fill the visible area and sets the column count. In landscape there are
	 * 4 columns and 1 row. In portrait there are 3 columns and 2 rows, so 7 counters give
	 * ceil(7/2) = 4 columns, and the extra column scrolls.
	 */
	private void resizeCounters() {
		final int numCounters = mCounterViews.size();
		// By default, there are four counters in a single row
		int numRows = 1;
		int numColumns = 4;
		// If the height is more than the width, we are in portrait mode.
		if (mScrollView.getWidth() < mScrollView.getHeight()) {
			numRows = 2;
			numColumns = 3;
		}
		// Handle the "large tablet" case (height is over 480)
		if (numCounters > numColumns && mCounterGrid.getHeight() > 480) {
			numRows = 2;
		}
		// Determine the size of each counter
		float width = mScrollView.getWidth() / numColumns;
		float height = mScrollView.getHeight() / numRows;

		for (ViewGroup counter : mCounterViews) {
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.height = (int) height;
			lp.width = (int) width;
			counter.setLayoutParams(lp);
		}
		// Set the grid's number of columns
		// Set the grid size explicitly so that we can scroll horizontally
		if (numCounters < numColumns) {
			mCounterGrid.setColumnCount(numColumns);
		} else {
			int numCols = (int) Math.ceil(numCounters / (float) numRows);
			mCounterGrid.setColumnCount(Math.max(numCols, numColumns));
		}
		mCounterGrid.requestLayout();
	}

	/**
	 * Saves the project, then the experiment, then each counter in one transaction, so a failure
	 * stores none of them. Errors are logged and shown to the user.
	 */
	private void saveState() {
		// Save all components to the database.
		try {
			final DBHelper helper = DBHelper.instance(getActivity());
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						public Object call() throws Exception {
							final Dao<Project, Integer> projectDao = helper
									.getDao(Project.class);
							projectDao
									.createOrUpdate(mExperiment.project);
							final Dao<LabCounterExperiment, Integer> experimentDao = helper
									.getDao(LabCounterExperiment.class);
							experimentDao.createOrUpdate(mExperiment);
							final Dao<LabCounter, Integer> counterDao = helper
									.getDao(LabCounter.class);
							for (final LabCounter counter : mExperiment.counters) {
								counterDao.createOrUpdate(counter);
							}
							return null;
						}
					});
		} catch (SQLException e) {
			e.printStackTrace();
			Functions.showAlertMessage(getActivity(),
					R.string.lc_error_saving_counters);
		}
	}

	/**
	 * Switches the theme and stores its ordinal, which loadDefaultSoundTheme reads on the next
	 * start.
	 */
	private void selectSoundTheme(SoundTheme.NUMBER theme) {
		mSoundTheme = SoundTheme.getThemeNumber(getActivity(), theme);
		// Save the preference of which theme we used
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SOUND_THEME_KEY, theme.ordinal());
		editor.commit();
	}

	private void setEditMode(boolean editMode) {
		mEditMode = editMode;
		for (ViewGroup vg : mCounterViews) {
			setEditModeForCounter(vg, mEditMode);

		}
		// Set whether editing is enabled in the title field and sample field
		// depending on whether we're in edit mode.
		mExperimentNameField.setFocusableInTouchMode(editMode);
		mProjectNameField.setFocusableInTouchMode(editMode);
		// Update the action bar content.
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Shows or hides this counter's remove button with a 150 ms fade and sets whether its name can
	 * be edited.
	 */
	private void setEditModeForCounter(ViewGroup counter, boolean editMode) {
		final CounterViewHolder holder = (CounterViewHolder) counter.getTag();
		if (editMode) {
			// Show the counter remove button on all counter views, and enable
			// editing of the names
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.removeButton.setAlpha(0f);
			holder.removeButton.animate().setDuration(150).alpha(1f);
			holder.nameView.setFocusableInTouchMode(true);
		} else {
			// Hide all remove buttons, and disable editing of the names
			holder.removeButton.setAlpha(1f);
			final ViewPropertyAnimator anim = holder.removeButton.animate()
					.setDuration(150).alpha(0f);
			anim.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// INVISIBLE rather than GONE, so the cell layout does not shift when the
					// button hides.
					holder.removeButton.setVisibility(View.INVISIBLE);
					holder.removeButton.animate().setListener(null);
				}
			});
			holder.nameView.setFocusableInTouchMode(false);
		}
	}
}
