// Stand-in for the AChartEngine charting library (org.achartengine): only the members this app
// calls. A View that draws a LineChart to its full size and remembers the last touch, so a click
// listener can ask which point was hit and at what chart value.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.LineChart;
import org.achartengine.model.SeriesSelection;

public class GraphicalView extends View {
    private final LineChart mChart;
    private final Paint mPaint = new Paint();
    private float mTouchX;
    private float mTouchY;

    public GraphicalView(Context context, LineChart chart) {
        super(context);
        mChart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        return super.onTouchEvent(event);
    }

    /** The series and point at the last touch, or null if it hit none. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        return mChart.getSeriesAndPointForScreenCoordinate(mTouchX, mTouchY);
    }

    /** The {x, y} chart values at the last touch. The chart has one scale, so scale is unused. */
    public double[] toRealPoint(int scale) {
        return mChart.toRealPoint(mTouchX, mTouchY);
    }
}
