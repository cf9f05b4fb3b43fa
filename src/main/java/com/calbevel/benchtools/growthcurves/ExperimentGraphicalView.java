package com.calbevel.benchtools.growthcurves;

import android.content.Context;
import android.graphics.Canvas;

import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;

/**
 * Chart view that tells its listener after each draw, once the chart's screen mapping is valid.
 */
public class ExperimentGraphicalView extends GraphicalView
{
	public interface AfterDrawListener
	{
		void afterGraphDraw(ExperimentGraphicalView g);
	}

	private final AfterDrawListener mListener;

	public ExperimentGraphicalView(Context context, LineChart chart, AfterDrawListener listener)
	{
		super(context, chart);
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		mListener.afterGraphDraw(this);
	}
}
