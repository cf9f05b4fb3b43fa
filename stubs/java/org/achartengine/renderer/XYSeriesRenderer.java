// Stand-in for the AChartEngine charting library (org.achartengine): only the members this app
// calls. How one series is drawn: colour, line width and point markers.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int mColor = Color.BLUE;
    private PointStyle mPointStyle = PointStyle.CIRCLE;
    private float mLineWidth = 1f;
    private boolean mFillPoints;

    public void setColor(int color) {
        mColor = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        mPointStyle = pointStyle;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    /** True draws solid markers, false outlined ones. */
    public void setFillPoints(boolean fillPoints) {
        mFillPoints = fillPoints;
    }

    public int getColor() {
        return mColor;
    }

    public PointStyle getPointStyle() {
        return mPointStyle;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public boolean isFillPoints() {
        return mFillPoints;
    }
}
