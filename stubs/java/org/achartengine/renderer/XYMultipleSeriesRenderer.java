// Stand-in for the AChartEngine charting library (org.achartengine): only the members this app
// calls. The look of the whole chart (colours, margins, labels, axis ranges) plus one
// XYSeriesRenderer per series of the dataset.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private boolean mApplyBackgroundColor;
    private int mBackgroundColor = Color.BLACK;
    private int mMarginsColor = Color.TRANSPARENT;
    // top, left, bottom, right, in pixels
    private int[] mMargins = new int[] { 20, 30, 10, 20 };
    private int mXLabelsColor = Color.GRAY;
    private float mXLabelsAngle;
    private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
    private float mLabelsTextSize = 10f;
    private float mLegendTextSize = 12f;
    private float mPointSize = 3f;
    private double mXAxisMin, mXAxisMax, mYAxisMin, mYAxisMax;
    private int mXLabels = 5;
    private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();
    private final List<XYSeriesRenderer> mSeriesRenderers = new ArrayList<XYSeriesRenderer>();

    /** True fills the plot area with the background colour. */
    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /** The colour of the area around the plot. */
    public void setMarginsColor(int color) {
        mMarginsColor = color;
    }

    /** Margins around the plot, in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        mMargins = margins;
    }

    public void setXLabelsColor(int color) {
        mXLabelsColor = color;
    }

    /** Clockwise rotation of the X labels, in degrees. */
    public void setXLabelsAngle(float angle) {
        mXLabelsAngle = angle;
    }

    public void setXLabelsAlign(Paint.Align align) {
        mXLabelsAlign = align;
    }

    public void setLabelsTextSize(float size) {
        mLabelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        mLegendTextSize = size;
    }

    /** The radius of the point markers, in pixels. */
    public void setPointSize(float size) {
        mPointSize = size;
    }

    // This stand-in draws no axis titles, never zooms or pans, and always lets GraphicalView
    // report clicks, so these four settings change nothing.
    public void setAxisTitleTextSize(float size) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setXAxisMin(double min) {
        mXAxisMin = min;
    }

    public void setXAxisMax(double max) {
        mXAxisMax = max;
    }

    public void setYAxisMin(double min) {
        mYAxisMin = min;
    }

    public void setYAxisMax(double max) {
        mYAxisMax = max;
    }

    /** The number of evenly spaced numeric X labels; 0 leaves only the text labels. */
    public void setXLabels(int count) {
        mXLabels = count;
    }

    /** Adds a text label under the X axis at value x. */
    public void addXTextLabel(double x, String text) {
        mXTextLabels.put(x, text);
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mSeriesRenderers.add(renderer);
    }

    public boolean isApplyBackgroundColor() {
        return mApplyBackgroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getMarginsColor() {
        return mMarginsColor;
    }

    public int[] getMargins() {
        return mMargins;
    }

    public int getXLabelsColor() {
        return mXLabelsColor;
    }

    public float getXLabelsAngle() {
        return mXLabelsAngle;
    }

    public Paint.Align getXLabelsAlign() {
        return mXLabelsAlign;
    }

    public float getLabelsTextSize() {
        return mLabelsTextSize;
    }

    public float getLegendTextSize() {
        return mLegendTextSize;
    }

    public float getPointSize() {
        return mPointSize;
    }

    public double getXAxisMin() {
        return mXAxisMin;
    }

    public double getXAxisMax() {
        return mXAxisMax;
    }

    public double getYAxisMin() {
        return mYAxisMin;
    }

    public double getYAxisMax() {
        return mYAxisMax;
    }

    public int getXLabels() {
        return mXLabels;
    }

    /** The text labels by X value, in ascending order. */
    public Map<Double, String> getXTextLabels() {
        return mXTextLabels;
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mSeriesRenderers.get(index);
    }
}
