package com.calbevel.benchtools.growthcurves;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbevel.benchtools.ExperimentEditorFragment;
import com.calbevel.benchtools.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Plots each named sample lane against sample time and, from the points selected on the overlay,
 * fits a doubling time per lane.
 */
public class ChartFragment extends ExperimentEditorFragment implements ExperimentGraphicalView.AfterDrawListener
{
	/**
	 * The experiment to display on the chart. Set this before launching the fragment.
	 */
	private static GrowthCurvesExperiment sExperiment;

	/**
	 * Shared by all instances. It must be set before onResume, which reads it straight away.
	 */
	public static void setExperiment(GrowthCurvesExperiment experiment)
	{
		sExperiment = experiment;
	}

	private static final int[] COLORS = new int[]
	{ 0xff595709, 0xff7a0c13, 0xffc7000c, 0xff0f6594, 0xff06517a };

	private static final PointStyle[] POINT_STYLES = new PointStyle[]
	{ PointStyle.CIRCLE, PointStyle.DIAMOND, PointStyle.TRIANGLE,
			PointStyle.SQUARE };

	// The base layout contains the chart and overlay views.
	private ViewGroup mRootLayout;
	// A 'no data' text message view - display it if user hasn't entered data yet.
	private TextView mNoDataMessage;
	// The base line of the graph with a moveable overlay point on it.
	private ChartOverlay mOverlay;
	// A chart showing the experiment data.
	private LineChart mLineChart;
	// The number of valid (non-null) points per series.
	private int mNumPoints;

	/** Pairs the date of a sample with its index so we can independently sort by date later */
	private static class TimeIndex implements Comparable<TimeIndex>
	{
		public final Date time;
		public final int position;

		/**
		 * A null date becomes the largest possible Date, so undated samples sort after every dated
		 * one.
		 */
		public TimeIndex(Date date, int position)
		{
			// Sort undated samples last
			time = date != null ? date : new Date(Long.MAX_VALUE);
			this.position = position;
		}

		@Override
		public int compareTo(TimeIndex another)
		{
			return time.compareTo(another.time);
		}
	}
	// Array of dates/positions, sorted by date.
	private TimeIndex[] mTimeIndices;

	/**
	 * The adapter for the sample spinner, which displays each lane's name, enabled checkbox
	 * and doubling time, plus a footer.
	 */
	private class SpinnerAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// One entry per sample, plus one for the footer
			return mSampleLanes.size() + 1;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			if (position < mSampleLanes.size()) {
				// Build the entry according to a particular sample
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.gc_sample_selector_spinner_item, viewGroup, false);

				final SampleLane sampleLane = mSampleLanes.get(position);

				TextView tv = (TextView) view.findViewById(R.id.sample_name);
				tv.setText(sampleLane.name);

				CheckBox cb = (CheckBox) view.findViewById(R.id.sample_enabled_checkbox);
				// Removed before setChecked so that setting the initial state does not fire the
				// listener.
				cb.setOnCheckedChangeListener(null);
				cb.setChecked(sampleLane.enabled);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
					{
						sampleLane.enabled = checked;
						// Instead of just hiding/showing a series, rebuild the whole chart
						rebuildChart();
						recalculateDoublingTimes();
					}
				});

				TextView doublingTimeField = (TextView) view.findViewById(R.id.doubling_time);
				if (sampleLane.doublingTime == 0.0) {
					// No data, or only a single point selected
					doublingTimeField.setText("");
				}
				else if (Double.isNaN(sampleLane.doublingTime)) {
					// A used value is zero or the regression is degenerate
					doublingTimeField.setText("doubling time: undefined");
				}
				else {
					doublingTimeField.setText(
							String.format("doubling time: %.1f min", sampleLane.doublingTime));
				}

				return view;
			}
			else {
				// Inflate the 'footer'
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.gc_sample_spinner_footer, viewGroup, false);
				return view;
			}
		}
	}

	/**
	 * One named sample. number is its index in sampleNames and the lane index passed to getValue,
	 * color and point-style lookups.
	 */
	private static class SampleLane
	{
		public boolean enabled = true;
		public final String name;
		public final int number;
		public double doublingTime;

		public SampleLane(int number, String name)
		{
			this.number = number;
			this.name = name;
		}
	}
	private ArrayList<SampleLane> mSampleLanes;

	private SpinnerAdapter mSpinnerAdapter;

	/**
	 * Runs after each chart draw, once screen coordinates are valid. It maps the zero line and
	 * each valid point's time onto the overlay.
	 */
	@Override
	public void afterGraphDraw(ExperimentGraphicalView g)
	{
		try {
			// The screen y of value 0 becomes the overlay's base line.
			double l[] = mLineChart.toScreenPoint(new double[]
					{ 0, 0 });

			mOverlay.setBaseLine(l[1]);

			for (int i = 0; i < mNumPoints; ++i) {
				double[] p = mLineChart.toScreenPoint(new double[]
						{ mTimeIndices[i].time.getTime(), 0 });
				mOverlay.setPointPosition(mTimeIndices[i].position, p[0]);
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0.0 with no data or exactly one selected point, and NaN when a used value is exactly
	 * zero or the lane has fewer than two set values among the used points. Otherwise it returns
	 * minutes per doubling. Example: values 1, 2, 4 at 0, 30 and 60 minutes give log2 values
	 * 0, 1, 2, a slope of 1/30 and a doubling time of 30.
	 */
	private double calculateDoublingTime(SampleLane sampleLane)
	{
		// If there's no data, return a special null value
		if (mNumPoints == 0) {
			return 0.0;
		}

		// Count the number of selected points
		int numChampions = 0;
		// Checks the overlay slots of the valid points, which are indexed by sample position.
		for (int i = 0; i < mNumPoints; ++i) {
			if (mOverlay.isPointSelected(mTimeIndices[i].position)) {
				++numChampions;
			}
		}

		// If only one data point is selected, return a special null value
		if (numChampions == 1) {
			return 0.0;
		}

		// The denominator for the averaging operation: the number of points used below, which
		// are the lane's set values among the champions (or among the valid points if none).
		double m = 0.0;
		double b = 0.0;
		double sumAlphaAlpha = 0.0;
		double sumAverage = 0.0;
		double sumAlphaAverage = 0.0;

		// Calculate the number of minutes since the first champion (or first point if
		// no champions) to use as the independent variable for the linear regression.
		boolean seenFirst = false;
		double minSeen = 0.0;
		for (int i = 0; i < mNumPoints; ++i) {
			TimeIndex ti = mTimeIndices[i];

			// If no champions are selected or the particular point is a champion...
			if (numChampions == 0 || mOverlay.isPointSelected(ti.position)) {
				// mTimeIndices is sorted by time, so the first matching entry is the earliest
				// point used.
				if (!seenFirst) {
					seenFirst = true;
					minSeen = ti.time.getTime();
				}
			}
		}
		for (int i = 0; i < mNumPoints; ++i) {
			TimeIndex ti = mTimeIndices[i];

			// If no champions are selected or the particular point is a champion...
			if (numChampions == 0 || mOverlay.isPointSelected(ti.position)) {
				// Milliseconds to minutes, so 90,000 ms becomes 1.5.
				double alpha = (ti.time.getTime() - minSeen) / (1000.0 * 60.0);
				double v = sExperiment.getValue(sampleLane.number, ti.position);
				// A zero value has no logarithm, so the doubling time is undefined
				if (v == 0.0) {
					return Double.NaN;
				}
				// A negative value is unset for this lane, so the point is left out.
				if (v < 0.0) {
					continue;
				}
				double quantity = Math.log(v) / Math.log(2.0);
				++m;
				b += alpha;
				sumAlphaAlpha += alpha * alpha;
				sumAverage += quantity;
				sumAlphaAverage += alpha * quantity;
			}
		}
		// Least-squares slope of log2(value) over minutes
		double a = (sumAlphaAverage * m - b * sumAverage) / (sumAlphaAlpha * m - b * b);
		// The slope is doublings per minute, so its reciprocal is minutes per doubling. A flat
		// series gives a slope of 0 and an infinite result.
		return 1.0 / a;
	}

	/**
	 * Recreates the chart and a new overlay from scratch. Overlay selections are reloaded from
	 * sExperiment.pointSelections, not carried over from the previous overlay.
	 */
	private void rebuildChart()
	{
		mRootLayout.removeAllViews();

		// Sort the samples by date. Position doesn't really matter... just keep them in an array
		// so we don't have to re-sort.
		mTimeIndices = new TimeIndex[GrowthCurvesExperiment.COLUMNS];
		for (int i = 0; i < mTimeIndices.length; ++i) {
			mTimeIndices[i] = new TimeIndex(sExperiment.sampleDates.get(i), i);
		}
		Arrays.sort(mTimeIndices);

		mNumPoints = 0;
		// The largest level any enabled lane has at any point, including blank ones.
		// It's used with a buffer to set the Y range on the graph.
		float biggestLevel = 0.0f;

		// For the purpose of this count, exclude disabled samples and samples whose level
		// has not been set at a certain point. For each point on the graph, no matter whether
		// it's one of the valid ones, its level is included in biggestLevel
		for (SampleLane s : mSampleLanes) {
			if (!s.enabled) {
				continue;
			}
			int counter = 0;
			for (int i = 0; i < GrowthCurvesExperiment.COLUMNS; ++i) {

				float v = sExperiment.getValue(s.number, mTimeIndices[i].position);
				biggestLevel = Math.max(biggestLevel, v);
				// Negative values count as unset, while zero counts as a valid point.
				if (v >= 0.0f) {
					++counter;
				}
			}
			// The largest count over enabled lanes. The first mNumPoints sorted times are then
			// treated as valid for every lane.
			mNumPoints = Math.max(counter, mNumPoints);
		}

		if (mNumPoints == 0) {
			mNoDataMessage.setVisibility(View.VISIBLE);
		}
		else {
			mNoDataMessage.setVisibility(View.GONE);

			// The difference in time, in ms, between the oldest sample and the newest.
			// Use for placing margins around the graph.
			long timeRange = mTimeIndices[mNumPoints - 1].time.getTime() -
					mTimeIndices[0].time.getTime();

			// Used to draw the chart
			final XYMultipleSeriesRenderer r = new XYMultipleSeriesRenderer();

			// Set margins on the X axis by moving the minimum and maximum points to match
			double xAxisMin = mTimeIndices[0].time.getTime() - timeRange * 0.05;
			// 5% of the time range is added on each side. Example: samples from 9:00 to 11:00 give
			// 6-minute margins.
			double xAxisMax = mTimeIndices[mNumPoints - 1].time.getTime() + timeRange * 0.05;
			// Leaves 5% headroom above the highest value of any enabled lane.
			double yAxisMax = biggestLevel * 1.05;

			// Now set the look and feel of the chart
			r.setApplyBackgroundColor(true);
			r.setBackgroundColor(Color.WHITE);
			r.setMarginsColor(Color.WHITE);
			r.setMargins(new int[]
					{ 25, 25, 25, 25 });
			r.setXLabelsColor(Color.BLACK);
			r.setXLabelsAngle(45.0f);
			r.setXLabelsAlign(Paint.Align.LEFT);
			r.setAxisTitleTextSize(30.0f);
			r.setLabelsTextSize(10.0f);
			r.setLegendTextSize(20.0f);
			r.setZoomEnabled(false, false);
			r.setPanEnabled(false, false);
			r.setPointSize(13.0f);
			r.setClickEnabled(true);
			r.setXAxisMin(xAxisMin);
			r.setXAxisMax(xAxisMax);
			r.setYAxisMin(0);
			r.setYAxisMax(yAxisMax);

			// Build data for series
			final XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

			mLineChart = new LineChart(dataSet, r);
			final ExperimentGraphicalView chartView = new ExperimentGraphicalView(
					getActivity(), mLineChart, this);

			// Add labels to the X axis for each sample time.
			r.setXLabels(0);
			for (int i = 0; i < mNumPoints; ++i) {
				String dateString =
						DateFormat.format("h:mma", mTimeIndices[i].time).toString();
				r.addXTextLabel(mTimeIndices[i].time.getTime(), dateString);
			}

			for (SampleLane sampleLane : mSampleLanes) {
				if (!sampleLane.enabled) {
					continue;
				}

				XYSeries s = new XYSeries(sampleLane.name);
				// Add data to the series.
				for (int i = 0; i < mNumPoints; ++i) {
					float v = sExperiment.getValue(sampleLane.number, mTimeIndices[i].position);
					s.add(mTimeIndices[i].time.getTime(), v);
				}

				dataSet.addSeries(s);
				XYSeriesRenderer sRenderer = new XYSeriesRenderer();
				// Keyed by lane number, so a lane keeps its color and marker when other lanes are
				// disabled.
				sRenderer.setColor(COLORS[sampleLane.number % COLORS.length]);
				sRenderer
						.setPointStyle(POINT_STYLES[sampleLane.number % POINT_STYLES.length]);
				sRenderer.setLineWidth(2.0f);
				sRenderer.setFillPoints(true);
				r.addSeriesRenderer(sRenderer);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mRootLayout.addView(chartView, 0, params);

			mOverlay = new ChartOverlay(getActivity());
			mOverlay.setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Overlay slots are indexed by sample position, so the sorted iteration order does not
			// change the result.
			for (TimeIndex ti : mTimeIndices) {
				int i = ti.position;
				if (sExperiment.pointSelections[i]) {
					mOverlay.togglePoint(i);
				}
			}
			mRootLayout.addView(mOverlay);

			chartView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					// If the click was on a point, toggle the overlay selection at its time
					SeriesSelection ss = chartView.getCurrentSeriesAndPoint();
					if (ss != null) {
						double[] p = chartView.toRealPoint(0);
						// Takes the time of the clicked series point from the sorted array; its overlay
						// slot is the sample position.
						long ms = mTimeIndices[ss.getPointIndex()].time.getTime();
						int slot = mTimeIndices[ss.getPointIndex()].position;
						double[] d = mLineChart.toScreenPoint(new double[]
								{ ms, p[1] });

						mOverlay.setPointPosition(slot, d[0]);
						mOverlay.togglePoint(slot);
					}
					// Runs on every click, whether or not a point was hit.
					recalculateDoublingTimes();
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		// inflate the view
		View view = inflater.inflate(R.layout.gc_chart_fragment, container,
		                             false);
		mRootLayout = (ViewGroup) view.findViewById(R.id.root_layout);
		mNoDataMessage = (TextView) view.findViewById(R.id.no_data_message);
		// Required for onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);
		return view;
	}


	@Override
	protected GrowthCurvesExperiment getExperiment() {
		return sExperiment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.gc_chart_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.bt_action_save_as) {
			// mOverlay exists only once a chart with data has been built.
			if (mOverlay != null) {
				for (int i = 0; i < sExperiment.pointSelections.length; i++) {
					sExperiment.pointSelections[i] = mOverlay.isPointSelected(i);
				}
				// Disabled and unnamed lanes are saved with a doubling time of 0.0.
				for (int i = 0; i < sExperiment.doublingTimes.length; i++) {
					sExperiment.doublingTimes[i] = 0.0;
				}
				for (SampleLane s : mSampleLanes) {
					if (s.enabled) {
						sExperiment.doublingTimes[s.number] = s.doublingTime;
					}
				}
				saveExperiment(sExperiment, true);
			}
		}
		else if (item.getItemId() == android.R.id.home) {
			getFragmentManager().popBackStack();
		}
		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Lanes are rebuilt on every resume. Unnamed samples get no lane, but the remaining lanes
		// keep their original index as number.
		mSpinnerAdapter = new SpinnerAdapter();
		mSampleLanes = new ArrayList<SampleLane>();
		for (int i = 0; i < sExperiment.sampleNames.size(); ++i) {
			final String s = sExperiment.sampleNames.get(i);
			if (s != null && s.length() > 0) {
				mSampleLanes.add(new SampleLane(i, s));
			}
		}

		// The action-bar spinner is shown only when at least one lane exists.
		if (mSampleLanes.size() > 0) {
			sampleSpinner = new Spinner(getActivity());
			sampleSpinner.setAdapter(mSpinnerAdapter);
			getActivity().getActionBar().setCustomView(sampleSpinner);
			getActivity().getActionBar().setDisplayShowCustomEnabled(true);
		}
		rebuildChart();
		// Must follow rebuildChart so that mOverlay and mNumPoints are current.
		recalculateDoublingTimes();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Removes the spinner so it does not stay in the action bar of the next screen, which may
		// already have put up its own.
		if (getActivity().getActionBar().getCustomView() == sampleSpinner)
			getActivity().getActionBar().setCustomView(null);
	}

	Spinner sampleSpinner;

	private void recalculateDoublingTimes()
	{
		for (SampleLane s : mSampleLanes) {
			s.doublingTime = calculateDoublingTime(s);
		}
		mSpinnerAdapter.notifyDataSetChanged();
	}
}
