// Stand-in for the AChartEngine charting library (org.achartengine): only the members this app
// calls. The series and point that a touch on the chart landed on.
package org.achartengine.model;

public class SeriesSelection {
    private final int mSeriesIndex;
    private final int mPointIndex;

    public SeriesSelection(int seriesIndex, int pointIndex) {
        mSeriesIndex = seriesIndex;
        mPointIndex = pointIndex;
    }

    public int getSeriesIndex() {
        return mSeriesIndex;
    }

    /** The index of the point within its series, in the order the points were added. */
    public int getPointIndex() {
        return mPointIndex;
    }
}
