/*
 * Runs the lab counter screen: a horizontally scrolling grid of tally counters, each tied to one
 * LabCounter of the current LabCounterExperiment, with project, experiment and sample name fields
 * beside it. onActivityCreated chooses the experiment, loadExperiment rebuilds one counter view
 * per LabCounter through addCounter, and resizeCounters sizes those views from the scroll view's
 * dimensions and a two-finger pinch ratio. The edit mode chosen from the options menu reveals the
 * remove buttons and makes the names editable, and invalidateOptionsMenu swaps the menu when that
 * mode changes. Save and add-sample actions pass through statusNetwork into a save-as dialog or a
 * direct save, and saveState writes the project, the experiment and the counters in one
 * transaction.
 */
package com.calbevel.benchtools.labcounter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.lornetec.utility.Functions;
import com.lornetec.utility.RegExp;
import com.lornetec.utility.VersionHelper;
import com.calbevel.benchtools.Config;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.ExperimentEditorFragment;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.NotesEditorFragmentTest;
import com.calbevel.benchtools.Project;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.SaveDialogLC;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.growthcurves.SaveProject;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Main fragment for LabCounter.
 */
public final class LabCounterMainFragment extends ExperimentEditorFragment {
  /**
   * Preference key under the default shared preferences that holds the ordinal of the chosen
   * SoundTheme.NUMBER. selectSoundTheme writes it and loadDefaultSoundTheme reads it.
   */
  private static final String SOUND_THEME_KEY = "lc_sound_theme";

  @InjectView(R.id.lc_counter_grid)
  GridLayout mCounterGrid;
  @InjectView(R.id.lc_counter_scroll_view)
  HorizontalScrollView mScrollView;
  @InjectView(R.id.project_field)
  EditText mProjectNameField;
  @InjectView(R.id.experiment_field)
  EditText mExperimentNameField;
  @InjectView(R.id.sample_field)
  EditText mSampleNameField;

  /**
   * Counter views in the order they were added, kept in step with mCounterGrid's children. Each
   * view's tag is its CounterViewHolder, which resetCounters and setEditModeForCounter read back.
   */
  private ArrayList<ViewGroup> mCounterViews = new ArrayList<ViewGroup>();
  private SoundTheme mSoundTheme;
  private LabCounterExperiment mExperiment;
  /**
   * Chooses which menu onCreateOptionsMenu inflates, and whether a newly added counter shows its
   * remove button.
   */
  private boolean mEditMode = false;
  SharedPreferences mPreferences;
  /**
   * Counter size captured when a pinch finger lifts. While savedWidth is 0, resizeCounters derives
   * the size from the scroll view instead.
   */
  private float savedHeight,savedWidth;
  /**
   * Scratch list refilled in onActivityCreated with the experiments of non-scratch projects. Its
   * last entry becomes the experiment that is shown.
   */
  private List<Object> rows = new ArrayList<Object>();
    private float counterHeight;
    private float counterWidth;
    /**
     * The pinch scale is currentDistance / pinchFirstDistance. Both values start out equal, so the
     * ratio is 1 until a two-finger gesture changes them.
     */
    private int pinchFirstDistance = 1;
    private int currentDistance =1;
    /**
     * Grid shape left by the last resizeCounters call. numColumns carries over between calls and
     * feeds the next width calculation.
     */
    private int numRows = 1;
    private int numColumns = 4;
    private Tracker tracker;
  /**
   * Holds one counter view's child widgets, and is stored as that view's tag so that any code
   * holding the view can reach them.
   */
  static class CounterViewHolder {
    @InjectView(R.id.lc_counter_decrement_button)
    Button decButton;
    @InjectView(R.id.lc_counter_increment_button)
    Button incButton;
    @InjectView(R.id.lc_remove_button)
    Button removeButton;
    @InjectView(R.id.lc_counter_value)
    TextView valueView;
    @InjectView(R.id.lc_counter_name)
    TextView nameView;
  }

  /**
   * Builds a StateListDrawable that shows the on drawable while pressed and the off drawable
   * otherwise. Both names are resolved at run time through getIdentifier, so the names built in
   * addCounter must match existing drawable resources. The empty state set matches every state, so
   * it has to be added after the pressed entry.
   */
  private Drawable getButtonDrawable(String offStateName, String onStateName) {
    StateListDrawable d = new StateListDrawable();
    int offRes = getResources().getIdentifier(offStateName, "drawable", getActivity().getPackageName());
    int onRes = getResources().getIdentifier(onStateName, "drawable", getActivity().getPackageName());
    Drawable offD = getResources().getDrawable(offRes);
    Drawable onD = getResources().getDrawable(onRes);
    d.addState(new int[] { android.R.attr.state_pressed }, onD);
    d.addState(new int[] { }, offD);
    return d;
  }

  /**
   * Inflates the counter layout without attaching it, binds a holder to it, and wires listeners
   * that change both the given LabCounter and the holder's widgets. The counter is then appended
   * to mCounterViews and the grid, and the sizes are recomputed. The caller must already have
   * added the counter to mExperiment.counters, because the remove button takes it out of that
   * collection again.
   */
  private void addCounter(final LabCounter counter, boolean animate) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    final ViewGroup counterView = (ViewGroup)inflater.inflate(R.layout.lc_counter, mCounterGrid, false);
    final CounterViewHolder holder = new CounterViewHolder();
    counterView.setTag(holder);
    ButterKnife.inject(holder, counterView);

    holder.valueView.setText(String.valueOf(counter.count));
    holder.valueView.setOnClickListener(new View.OnClickListener() {
      @Override
        public void onClick(View v) {
          // Tapping the value opens a dialog with a numeric field, preset to the current count.
          final EditText input = new EditText(getActivity());
          input.setInputType(InputType.TYPE_CLASS_NUMBER);
          input.setText(String.valueOf(counter.count));
          AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Set Counter Value")
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
              public void onClick(DialogInterface dialog, int whichButton) {
		// Empty input sets the count to 0. Input that does not parse, such as 99999999999 (more
		// than int can hold), only hides the keyboard and keeps the old count.
		int val = 0;
		if(input.getText().toString().isEmpty() != true) {
			try {
			  val = Integer.valueOf(input.getText().toString());
			} catch (NumberFormatException e) {
			  Functions.hideSoftInputForView(input);
			  return;
			}
		}
		counter.count = val;
		holder.valueView.setText(String.valueOf(val));
		try {
		  // Writes the changed counter through the experiment's counters collection. If the write
		  // throws, the new value stays on screen and the keyboard is not hidden.
		  mExperiment.counters.update(counter);

		  Functions.hideSoftInputForView(input);
		} catch (SQLException e) {
		  e.printStackTrace();
		}
            }

          }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
              public void onClick(DialogInterface dialog, int whichButton) {
                Functions.hideSoftInputForView(input);
              }

          }).setView(input).create();
          dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
              public void onShow(DialogInterface dialog) {
                // Forces the soft keyboard open and selects the existing text, so that typing
                // replaces the old value.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                input.selectAll();
                input.requestFocus();
              }

          });
          dialog.show();
        }

    });

    // The list size before this counter is appended, which makes it the counter's zero-based
    // position. It is captured once for choosing sounds, so a counter keeps the same sound even
    // after others are removed.
    final int counterCount = mCounterViews.size();
    holder.decButton.setOnClickListener(new View.OnClickListener() {
      @Override
        public void onClick(View v) {
          // The position cycles through the theme's decrement sounds. With 3 sounds, the fourth
          // counter (position 3) plays sound 0. A sound plays only when the STATE_SOUND_LC
          // preference is true, and that preference defaults to false.
          int soundID = mSoundTheme.mDecrementSoundIDs.get(counterCount % mSoundTheme.mDecrementSoundIDs.size());
          if(mPreferences.getBoolean(Config.STATE_SOUND_LC, false))
            playSoundEffect(soundID);

          // The new count only lives in memory here; it reaches the database the next time
          // saveState runs.
          counter.decrement();
          holder.valueView.setText(String.valueOf(counter.count));
        }

    });
    holder.decButton.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
        public boolean onLongClick(View v) {
          // A long press on minus asks for confirmation before zeroing this one counter. Returning
          // true consumes the press, so no decrement click follows it.
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
            .setMessage(R.string.are_you_sure_you_want_to_reset_this_counter)
            .setTitle(R.string.reset_counters)
            .setPositiveButton(R.string.reset,
              new DialogInterface.OnClickListener() {
                @Override
                  public void onClick(DialogInterface dialog, int which) {
                    counter.count = 0;
                    holder.valueView.setText(String.valueOf(0));
                  }

              })
            .setNegativeButton(android.R.string.cancel, null);
          builder.show();
          return true;
        }

    });

    holder.incButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int soundID = mSoundTheme.mIncrementSoundIDs.get(counterCount % mSoundTheme.mIncrementSoundIDs.size());
          if(mPreferences.getBoolean(Config.STATE_SOUND_LC, false))
            playSoundEffect(soundID);

          counter.increment();
          holder.valueView.setText(String.valueOf(counter.count));
        }

    });
    // Starts hidden. setEditModeForCounter at the end of this method shows the button again if
    // edit mode is on.
    holder.removeButton.setVisibility(View.INVISIBLE);
    holder.removeButton.setOnClickListener(new View.OnClickListener() {
      @Override
        public void onClick(View v) {
          // An _id of 0 marks a counter that was never stored, so only stored counters are deleted
          // from the database.
          if(counter._id != 0) {
            deleteCounterFromDB(counter);
          }

          ViewPropertyAnimator anim = counterView.animate()
          .setInterpolator(new AccelerateInterpolator())
          .setDuration(250)
          .alpha(0f)
          .scaleX(0.8f)
          .scaleY(0.8f);
          // The model, the list and the grid are only updated once the fade ends, so the animation
          // plays on a view that is still attached. The listener is cleared afterwards because the
          // view's animator is reused, for example by later edit-mode fades, where it would
          // otherwise fire again.
          anim.setListener(new AnimatorListenerAdapter() {
            @Override

              public void onAnimationEnd(Animator animation) {
                mExperiment.counters.remove(counter);

                mCounterViews.remove(counterView);
                mCounterGrid.removeView(counterView);
                resizeCounters();

                counterView.animate().setListener(null);
              }

          });
        }

    });

    holder.nameView.setText(counter.name);
    holder.nameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override

        public boolean onEditorAction(final TextView tv, int actionID, KeyEvent event) {
          // The emptiness check uses the trimmed text, but the stored name is the untrimmed text.
          // A blank or whitespace-only name restores the previous name. Returning false leaves the
          // Done key's default handling in place.
          if (actionID == EditorInfo.IME_ACTION_DONE) {
            Functions.hideSoftInputForView(tv);
            tv.clearFocus();

            String newName = tv.getText().toString().trim();
            if (newName.length() > 0) {
              counter.name = tv.getText().toString();
              try {
                mExperiment.counters.update(counter);
              } catch (SQLException e) {
                e.printStackTrace();
              }

            } else {
              holder.nameView.setText(counter.name);
            }

          }

          return false;
        }

    });

    // The view is appended before resizeCounters runs so that it is included in the sizing. From
    // here on, mCounterViews.size() is the counter's one-based position, which the styling below
    // uses.
    mCounterViews.add(counterView);
    mCounterGrid.addView(counterView);
    resizeCounters();

    if (animate) {
      counterView.setAlpha(0f);
      counterView.setScaleX(0.8f);
      counterView.setScaleY(0.8f);
      counterView.animate()
        .setInterpolator(new AccelerateInterpolator())
        .setDuration(250)
        .alpha(1f)
        .scaleX(1.0f)
        .scaleY(1.0f);
    }


    // After the next layout pass, scrolls to the grid's right end so that the new counter is
    // visible. The listener removes itself so it fires only once, using the removal method that
    // matches the API level.
    mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
	if (Build.VERSION.SDK_INT >= 16)
	{
	  mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
	else
	{
	  mScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	mScrollView.smoothScrollTo(mCounterGrid.getWidth(), 0);
      }
    });

    // Get the button stack setup with a nice look.
    int numColors = 11;
    // Color resources cycle by position modulo 11. The first counter uses counter_1_normal, the
    // eleventh counter_0_normal and the twelfth counter_1_normal again.
    String offStateName = String.format("counter_%d_normal", mCounterViews.size() % numColors);
    String onStateName = String.format("counter_%d_pressed", mCounterViews.size() % numColors);
    VersionHelper.setBackground(holder.incButton, getButtonDrawable(offStateName, onStateName));
    // The label letter is derived from the one-based position: position 1 gives 'A' and position 3
    // gives 'C'.
    String label = String.format("%c", (char)('A' - 1 + mCounterViews.size()));
    holder.incButton.setText(label);

    String offMinusStateName = String.format("counter_minus_%d_normal", mCounterViews.size() % numColors);
    String onMinusStateName = String.format("counter_minus_%d_pressed", mCounterViews.size() % numColors);
    VersionHelper.setBackground(holder.decButton, getButtonDrawable(offMinusStateName, onMinusStateName));
    setEditModeForCounter(counterView, mEditMode);
  }

  /**
   * Starts a new sample from the current experiment. It clears the notes, zeroes every count and
   * resets every counter _id to 0, so the next saveState creates fresh counter rows. The sample
   * name is rebuilt from the field: if findMatchNumber returns "3", sampleNumber becomes 4 and is
   * appended to findMatch's result. If no number is found, 1 is used.
   */
  private void addSample() {
    mExperiment.notes = "";

    for(LabCounter counter : mExperiment.counters) {
      counter._id = 0;
      counter.count = 0;
    }

    String sampleNo = RegExp.findMatchNumber(mSampleNameField.getText().toString());

    int sampleNumber;
    String SampleName;
    if(sampleNo.isEmpty()) {
      sampleNumber = 1;

    } else {
      sampleNumber = Integer.parseInt(sampleNo) + 1;

    }

    // An empty sample field falls back to the experiment's stored sample name as the base for the
    // new name.
    if(mSampleNameField.getText().toString().isEmpty()) {
      SampleName = RegExp.findMatch(mExperiment.samplename);
    } else {
      SampleName = RegExp.findMatch(mSampleNameField.getText().toString());
    }

    mExperiment.samplename = SampleName + String.valueOf(sampleNumber);
    loadExperiment(mExperiment);

  }

  /**
   * Deletes the counter's row through the LabCounter DAO. On failure the error is only logged, and
   * the caller's view removal goes ahead anyway.
   */
  private void deleteCounterFromDB(final LabCounter counter) {
    try {
      DBHelper helper = DBHelper.instance(getActivity());
      Dao<LabCounter, Integer> counterDao = helper.getDao(LabCounter.class);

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
   * Replaces the current experiment and rebuilds every counter view without animation. An
   * experiment with no counters gets one "Category A" counter, which is added in memory only.
   * experiment.project must be non-null here, because its name fills the project field.
   */
  private void loadExperiment(LabCounterExperiment experiment) {

    mExperiment = experiment;
    // Remove all as we reload.
    mCounterViews.clear();
    mCounterGrid.removeAllViews();

    // If the counters list is empty, then we should start a new counter with
    // no counts on it.
    if (mExperiment.counters.size() == 0) {
      LabCounter counter = new LabCounter();
      counter.name = "Category A";
      counter.experiment = mExperiment;
      mExperiment.counters.add(counter);
    }

    for (LabCounter counter: mExperiment.counters) {
      addCounter(counter, false);
    }

    mSampleNameField.setText(mExperiment.samplename);
    mExperimentNameField.setText(mExperiment.name);
    mProjectNameField.setText(mExperiment.project.name);


  }

  private void loadDefaultSoundTheme() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // A stored index past the last theme falls back to theme 0. For example, a stored 5 with three
    // themes loads theme 0.
    int theme = prefs.getInt(SOUND_THEME_KEY, 0);
    if (theme > SoundTheme.NUMBER.values().length - 1) {
      theme = 0;
    }

    mSoundTheme = SoundTheme.getThemeNumber(getActivity(), SoundTheme.NUMBER.values()[theme]);
  }

  private void playSoundEffect(int effectID) {
    // Plays at full volume on both channels, with priority 0, no looping and the normal playback
    // rate.
    mSoundTheme.mSoundPool.play(effectID, 1.f, 1.f, 0, 0, 1.0f);
  }

  /**
   * Chooses the experiment in this order: the fragment arguments, then the saved instance state,
   * then the last experiment of the non-scratch projects, then a newly created empty row. The
   * chosen experiment is then loaded.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    try {
      LabCounterExperiment experiment = null;
      if (getArguments() != null) {
        experiment = (LabCounterExperiment)loadExperimentFromBundle(getArguments());
      } else if (savedInstanceState != null) {
        experiment = (LabCounterExperiment)loadExperimentFromBundle(savedInstanceState);
      }

      Dao<LabCounterExperiment, Integer> dao = DBHelper.instance(getActivity()).getDao(LabCounterExperiment.class);

      if (experiment == null) {
        Dao<Project, Integer> daoPro = DBHelper.instance(getActivity()).getDao(Project.class);
        CloseableIterator<Project> iterator = daoPro.iterator();
        rows.clear();

        // Walks all projects and collects the experiments of those not flagged as scratch. The
        // last one collected wins.
        while(iterator.hasNext()) {
          Project p;
          iterator.moveToNext();

          p = iterator.current();

          if(p.isScratchProject != true) {
            rows.addAll(p.lcExperiments);

          }

        }

        if (rows.size() != 0) {
          experiment = (LabCounterExperiment)rows.get(rows.size() - 1);
        }

      }

      // Nothing was found, so an empty experiment row is inserted and then refreshed to pick up
      // the values the database filled in.
      if (experiment == null) {
        experiment = new LabCounterExperiment();
        experiment.samplename = "";
        experiment.name = "";
        dao.create(experiment);
        dao.refresh(experiment);
      }

      if (experiment.project == null) {
        // An experiment without a project gets the base class's default project, because
        // loadExperiment reads project.name.
        experiment.project = getDefaultProject();
      }

      loadExperiment(experiment);
    } catch (SQLException e) {
      e.printStackTrace();
    }

    // Sizing waits for the next layout, because the scroll view reports a width and height of 0
    // until it has been laid out.
    queueCounterResize();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // A configuration change alters the scroll view's size, so the counters are re-sized after the
    // next layout.
    queueCounterResize();
  }

  /**
   * Inflates the layout, binds the fields, loads the sound theme and enables the options menu.
   * Pressing Done in the experiment or project name field stores the text, clears the project's
   * scratch flag and saves at once. The sample field has no such listener.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.lc_main_fragment, container, false);
    ButterKnife.inject(this, view);

    loadDefaultSoundTheme();

    setHasOptionsMenu(true);

    mExperimentNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
        public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
          if (actionCode == EditorInfo.IME_ACTION_DONE) {
            mExperiment.name = textView.getText().toString();
            mExperiment.project.isScratchProject = false;
            saveState();
          }

          return false;
        }

    });

    mProjectNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override

        public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
          if (actionCode == EditorInfo.IME_ACTION_DONE) {
            mExperiment.project.name = textView.getText().toString();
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
    // The edit menu's sound item title reflects the current STATE_SOUND_LC preference.
    if (mEditMode) {
      inflater.inflate(R.menu.lc_edit_menu, menu);
      MenuItem item = menu.findItem(R.id.lc_action_sound);
      if(mPreferences.getBoolean(Config.STATE_SOUND_LC, false)) {
        item.setTitle("Sound: ON");

      } else {
        item.setTitle("Sound: OFF");

      }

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
    boolean handled = true;
    // Items are handled here only when the base class did not handle them, and any id not listed
    // leaves handled set to false.
    if (!super.onOptionsItemSelected(item)) {
      switch (item.getItemId()) {

      case R.id.bt_action_save_as:
        // Save-as always goes through the dialog (false), while add-sample (true) may save
        // directly through saveSample.
        statusNetwork(false);
        break;
      case R.id.bt_action_notes:
      NotesEditorFragmentTest notes = new NotesEditorFragmentTest(getActivity(), mExperiment);
      notes.notesEditor();

        break;
      case R.id.lc_action_reset:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.reset_counters))
                        .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                          @Override
			public void onClick(DialogInterface dialog, int which) {
			  resetCounters();
			}

		      })
                .setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
      case R.id.lc_action_done:
        setEditMode(false);
        break;
      case R.id.lc_action_sound:
        // Flips the sound preference and the item title together, committing the change
        // synchronously.
        SharedPreferences.Editor editor = mPreferences.edit();
        if(mPreferences.getBoolean(Config.STATE_SOUND_LC, false)) {
          item.setTitle("Sound: OFF");
          editor.putBoolean(Config.STATE_SOUND_LC, false);
          editor.commit();
        } else {
          item.setTitle("Sound: ON");
          editor.putBoolean(Config.STATE_SOUND_LC, true);
          editor.commit();
        }

        break;
      case R.id.lc_action_add_sample:
        statusNetwork(true);
        break;

      case R.id.lc_action_add_counter:
        // At most 12 counters are allowed. The name letter comes from the counter count modulo 26,
        // so with 2 counters the new one is "Category C". Edit mode is turned off first, so the
        // new counter appears without a remove button.
        if (mCounterViews.size() < 12) {
          // If we add counter, then we should turn off edit mode automatically.
          setEditMode(false);
          LabCounter counter = new LabCounter();
          int counterLetter =  mExperiment.counters.size() % 26; // cycle through the alphabet
          counter.name = String.format("Category %c", (char)('A' + counterLetter));
          counter.experiment = mExperiment;
          mExperiment.counters.add(counter);
          addCounter(counter, true);

          if(mPreferences.getBoolean(Config.STATE_SOUND_LC, false))
            playSoundEffect(mSoundTheme.mNewCounterSoundID);

        }

        break;
      case R.id.lc_action_edit:
        setEditMode(true);
        break;
      default:
        handled = false;
        break;
      }

    }

    return handled;
  }

  @Override
  public void onPause() {
    super.onPause();
    MainBus.bus.unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Each resume leaves edit mode, registers on the bus (onPause unregisters) and installs the
    // pinch listener on the scroll view.
    getActivity().getActionBar().setTitle(R.string.lab_counter);
    setEditMode(false);
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_labcounter));
    MainBus.bus.register(this);
    tracker.set("&cd", getClass().getSimpleName());
    tracker.send(MapBuilder.createAppView().build());

    mScrollView.setOnTouchListener(new View.OnTouchListener() {
      @Override
     public boolean onTouch(View v, MotionEvent event) {

        // When a second finger goes down, the start distance is recorded. Moves with two or more
        // fingers update the current distance and re-size the counters. When a finger lifts, the
        // current size is saved as the new base and both distances are set equal, which returns
        // the scale to 1. Returning false lets the scroll view keep scrolling.
        switch(event.getActionMasked()) {
          case MotionEvent.ACTION_MOVE:
            if(event.getPointerCount() > 1) {

              float x = event.getX(1) - event.getX(0);
              float y = event.getY(1) - event.getY(0);
              currentDistance = (int)Math.sqrt(x * x + y * y);

              resizeCounters();
            }

            break;
          case MotionEvent.ACTION_POINTER_DOWN:
            if (event.getPointerCount() > 1) {

              float x = event.getX(1) - event.getX(0);
              float y = event.getY(1) - event.getY(0);
              pinchFirstDistance = (int)Math.sqrt(x * x + y * y);
              Log.d("abc", "first distance is" + pinchFirstDistance);

            }

            break;

          case MotionEvent.ACTION_POINTER_UP:
            savedWidth= counterWidth;
            savedHeight = counterHeight;
            currentDistance = 2;
            pinchFirstDistance = 2;
            Log.d("abc", "saved width and height is " +savedWidth +  " " + savedHeight);
            break;

        }

        return false;
      }
    });

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the experiment class and id are saved, so onActivityCreated reloads the experiment from
    // the database. Counts that were never saved are not carried across.
    setExperimentClassAndIDInBundle(LabCounterExperiment.class, mExperiment._id, outState);
  }

  private void queueCounterResize() {
    // A one-shot resize after the next grid layout: the listener removes itself before resizing.
    mCounterGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override

        public void onGlobalLayout() {
          if (Build.VERSION.SDK_INT >= 16) {
            mCounterGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            mCounterGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          }
          resizeCounters();
        }
    });
  }

  /**
   * Zeroes the counts in memory and on screen only; nothing is written to the database here.
   */
  private void resetCounters() {
    for (LabCounter counter: mExperiment.counters) {
      counter.count = 0;
    }

    for (ViewGroup vg : mCounterViews) {
      CounterViewHolder holder = (CounterViewHolder)vg.getTag();
      holder.valueView.setText(String.valueOf(0));
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
      // Locks the screen to either landscape orientation.
      getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    tracker = EasyTracker.getInstance(getActivity());
  }

  /**
   * With no saved size, the size is computed in integer arithmetic. For example, a 1200x600 scroll
   * view, 4 columns and scale 1 give 300x600, so numRows is 1. With 5 counters the grid then gets
   * ceil(5/1) = 5 columns. A pinch from 200 to 100 px gives 150 wide, which is clamped to 200 with
   * 6 columns. The height becomes 300, which is at most half, so numRows is 2. With 5 counters,
   * fewer than 6, the grid gets 6 columns.
   */
  private void resizeCounters() {
    int numCounters = mCounterViews.size();
    if(savedWidth == 0) {

      numRows = 1;
      counterWidth = mScrollView.getWidth() * currentDistance /pinchFirstDistance / numColumns;
      counterHeight = mScrollView.getHeight() * currentDistance / pinchFirstDistance / numRows;
    } else {
      counterWidth = savedWidth * currentDistance / pinchFirstDistance;
      counterHeight = savedHeight * currentDistance / pinchFirstDistance;

  }

    // The width is kept between one sixth and one quarter of the scroll view. The column count
    // used in the next calculation follows whichever bound was hit.
    if( counterWidth < (mScrollView.getWidth()/6)) {
      counterWidth = mScrollView.getWidth()/6;
      numColumns = 6;
    }

    if ( counterWidth > (mScrollView.getWidth()/4)) {
      counterWidth = mScrollView.getWidth()/4;
      numColumns = 4;
    }

    if ( counterHeight > mScrollView.getHeight()) {
      counterHeight = mScrollView.getHeight();
    }

    // A height at or below half the scroll view snaps to exactly half and switches to two rows.
    // Any larger height keeps a single row.
    if ( counterHeight <= mScrollView.getHeight() / 2) {
      counterHeight = mScrollView.getHeight() / 2;
      numRows = 2;
    } else { numRows = 1;}

    for (ViewGroup counter: mCounterViews) {

      GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
      lp.height = (int)counterHeight;
      lp.width = (int)counterWidth;

      counter.setLayoutParams(lp);

    }

    if (numCounters < numColumns) {
      mCounterGrid.setColumnCount(numColumns);
    } else {
      // With enough counters, the columns are the counter count divided by the rows, rounded up,
      // but never fewer than numColumns.
      int numCols = (int)Math.ceil((float)numCounters / numRows);
      mCounterGrid.setColumnCount(Math.max(numCols, numColumns));
    }

  mCounterGrid.requestLayout();
  }

  /**
   * Saves only project and experiment names and their counters.
   */

  private void saveState() {
    // Project, experiment and counters are written in one transaction, so a failure in any write
    // rolls back all of them and shows the saving error. The project is written before the
    // experiment, and the experiment before its counters, matching the order in which they refer
    // to each other.
    try {
      final DBHelper helper = DBHelper.instance(getActivity());
      TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
          @Override
      public Object call() throws Exception {

        Dao<Project, Integer> projectDao = helper.getDao(Project.class);
        projectDao.createOrUpdate(mExperiment.project);

        Dao<LabCounterExperiment, Integer> experimentDao = helper.getDao(LabCounterExperiment.class);
        experimentDao.createOrUpdate(mExperiment);

        Dao<LabCounter, Integer> counterDao = helper.getDao(LabCounter.class);
        for (LabCounter counter : mExperiment.counters) {
          counterDao.createOrUpdate(counter);
        }

    return null;

      }

      });
    } catch (SQLException e) {
      e.printStackTrace();
    Functions.showAlertMessage(getActivity(), R.string.lc_error_saving_counters);

    }

  }

  /**
   * Switches the sound theme immediately and stores its ordinal, so that loadDefaultSoundTheme
   * restores it later.
   */
  private void selectSoundTheme(SoundTheme.NUMBER theme) {
    mSoundTheme = SoundTheme.getThemeNumber(getActivity(), theme);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(SOUND_THEME_KEY, theme.ordinal());
    editor.commit();
  }

  /**
   * Applies the mode to every existing counter view, then rebuilds the options menu so that
   * onCreateOptionsMenu picks the matching menu.
   */
  private void setEditMode(boolean editMode) {
    mEditMode = editMode;
    for (ViewGroup vg : mCounterViews) {
      setEditModeForCounter(vg, mEditMode);
    }

    getActivity().invalidateOptionsMenu();
  }

  /**
   * Fades the remove button in or out over 150 ms. After fading out, the button becomes INVISIBLE
   * so it can no longer be tapped. Counter names can be focused by touch, and so edited, only in
   * edit mode.
   */
  private void setEditModeForCounter(ViewGroup counter, boolean editMode) {
    final CounterViewHolder holder = (CounterViewHolder)counter.getTag();

    if (editMode) {
      holder.removeButton.setVisibility(View.VISIBLE);
      holder.removeButton.setAlpha(0f);
      holder.removeButton.animate().setDuration(150).alpha(1.f);

      holder.nameView.setFocusableInTouchMode(true);
    } else {
      holder.removeButton.setAlpha(1.f);
      ViewPropertyAnimator anim = holder.removeButton.animate().setDuration(150).alpha(0.0f);
      anim.setListener(new AnimatorListenerAdapter() {
      @Override

        public void onAnimationEnd(Animator animation) {
          holder.removeButton.setVisibility(View.INVISIBLE);
          holder.removeButton.animate().setListener(null);
        }

      });

      holder.nameView.setFocusableInTouchMode(false);
    }

  }

  /**
   * Opens the save dialog prefilled with the three name fields, and passes the confirmed names on
   * to SaveExperiment with the given flags.
   */
  private void showSaveAsDialog(final boolean loggedIn, final boolean status_sample ) {
    // Show save as dialog.
    SaveDialogLC dialog = SaveDialogLC.newInstance(mProjectNameField.getText(),
      mExperimentNameField.getText(), mSampleNameField.getText());
    dialog.setOnSaveListener(new SaveDialogLC.OnSaveListener() {
      @Override

        public void onSave(CharSequence projectName, CharSequence experimentName,
                           CharSequence sampleName) {

      SaveExperiment(loggedIn, status_sample, String.valueOf(projectName), String.valueOf(experimentName), String.valueOf(sampleName));
          }

    });
    dialog.show(getFragmentManager(), "dialog");
  }

  /**
   * Resets every counter _id to 0 so that saveState inserts new counter rows. The project and
   * experiment ids passed in are copied over, where 0 means a new row. When status is true, the
   * experiment is saved and then addSample moves on to the next sample. When loggedIn is true,
   * createJournal is also called.
   */
  private void createExperiment(String projectName, String experimentName, String sampleName, int project_id, int experiment_id, boolean status, boolean loggedIn){

    for (LabCounter counter: mExperiment.counters)
      counter._id = 0;

    mExperiment.project.isScratchProject = false;
    mExperiment.project._id = project_id;
    mExperiment._id = experiment_id;
    mExperiment.project.name = projectName;
    mExperiment.name  = experimentName;
    mExperiment.samplename = sampleName;
    mExperiment.modificationDate = new Date();

    if (status != false) {
      saveState();
      addSample();
    }
    else
      saveState();

    if (loggedIn)
      JSONRequestLC.createJournal(getActivity(), false, false);

  }

  private void statusNetwork(boolean status_sample) {
    // The non-short-circuit & evaluates both checks, and the logged flag is true only when the
    // user is logged in and online.
    if (Options.userIsLoggedIn(getActivity()) & Functions.isOnline(getActivity()))
      saveOrAddSample(status_sample, true);
    else
      saveOrAddSample(status_sample, false);
  }

  /**
   * status true tries a direct sample save, and false opens the save-as dialog as a plain save.
   */
  private void saveOrAddSample(boolean status, boolean logged) {
    if (status)
      saveSample(logged);
    else
    showSaveAsDialog(logged, false);
  }

  /**
   * Looks up or creates the project by name. A non-zero project id leads to a lookup of the
   * experiment by all three names. An existing experiment id asks for overwrite confirmation, then
   * deletes that row and recreates it under the same ids. Otherwise the experiment is created new,
   * with project id 0 when the project lookup returned 0.
   */
  private void SaveExperiment(final boolean loggedIn, final boolean status_sample, final String projectName, final String experimentName, final String sampleName) {
  try {
    int id;
    final int project_id  = findOrCreateProjectByName(projectName);

    if(project_id != 0) {
      SaveProject saveProject = new SaveProject(getActivity());
      id = saveProject.findOrCreateExperimentByName(experimentName, projectName, sampleName);

      if(id != 0) {
        final int existingId = id;
        final int existingProjectId = project_id;
        new AlertDialog.Builder(getActivity())
        .setMessage(R.string.overwrite_experiment)
        .setNegativeButton(android.R.string.cancel, null)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
      public void onClick(DialogInterface dialog, int which) {

        try {

          Dao<LabCounterExperiment, Integer> mLCDao = DBHelper.instance(getActivity()).getDao(LabCounterExperiment.class);
          mLCDao.deleteById(existingId);
          createExperiment(projectName, experimentName, sampleName, existingProjectId, existingId, status_sample, loggedIn);

        } catch (SQLException e) {
          e.printStackTrace();
          Functions.showAlertMessage(getActivity(), R.string.lc_error_saving_counters);
        }

      }

    }).show();
      } else createExperiment(projectName, experimentName, sampleName, project_id, 0, status_sample, (loggedIn ? true : false));
    } else createExperiment(projectName, experimentName, sampleName, 0, 0, status_sample, loggedIn);

  } catch (SQLException e) {
    e.printStackTrace();
    Functions.showAlertMessage(getActivity(), R.string.lc_error_saving_counters);
  }
  }

  /**
   * Saves directly only when the experiment, project and sample fields all hold text. Otherwise
   * the dialog opens so the missing names can be filled in, still as a sample save.
   */
  private void saveSample(boolean logInNetwork) {
    if( mExperimentNameField.getText().toString().isEmpty() != true) {
      if(mProjectNameField.getText().toString().isEmpty() != true) {
        if(mSampleNameField.getText().toString().isEmpty() != true ) {
          SaveExperiment(logInNetwork, true, mProjectNameField.getText().toString(), mExperimentNameField.getText().toString(), mSampleNameField.getText().toString());


        } else {
          showSaveAsDialog(logInNetwork, true);
        }

      } else showSaveAsDialog(logInNetwork, true);

    } else showSaveAsDialog(logInNetwork, true);

  }

}
