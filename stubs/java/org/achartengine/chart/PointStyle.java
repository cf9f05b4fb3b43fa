// Stand-in for the AChartEngine charting library (org.achartengine): only the members this app
// calls. The marker shape drawn at each data point.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, DIAMOND, TRIANGLE, SQUARE
}
