package com.calbevel.benchtools.growthcurves;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the selection markers over the chart: for each selected point, a circle on the
 * base line and a vertical line from the base line to the top of the view.
 */

class ChartOverlay extends View
{
	private double mBaseLine = 0.0;
	private Paint mPaint = new Paint();
	/**
	 * One slot per sample position, 24 in all, matching ChartFragment's arrays. Indexes outside 0
	 * to 23 throw.
	 */
	private Point[] mPoints = new Point[GrowthCurvesExperiment.COLUMNS];

	public ChartOverlay(Context context)
	{
		super(context);

		for (int i = 0; i < mPoints.length; ++i) {
			mPoints[i] = new Point();
		}
	}

	public boolean isPointSelected(int i)
	{
		return mPoints[i].on;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Grey with 0x88 alpha, so the chart shows through the markers.
		final int color = 0x88888888;
		mPaint.setColor(color);

		for (Point o : mPoints) {
			if (!o.on) {
				continue;
			}
			// Canvas y 0 is the top of the view, so the line runs from the base line up to the
			// top.
			canvas.drawCircle((float) o.x, (float) mBaseLine, 10, mPaint);
			canvas.drawLine((float) o.x, (float) mBaseLine, (float) o.x, 0, mPaint);
		}
	}

	public void setBaseLine(double baseLine)
	{
		mBaseLine = baseLine;
	}

	public void setPointPosition(int point, double x)
	{
		mPoints[point].x = x;

		// Redraw with the new position.
		invalidate();
	}

	public void togglePoint(int point)
	{
		mPoints[point].on = !mPoints[point].on;

		// Redraw with the new selection state.
		invalidate();
	}

	// Selection state and horizontal screen position of one point.
	private class Point
	{
		public boolean on = false;
		public double x = 0.0;
	}
}
