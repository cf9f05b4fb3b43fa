// Stand-in for the AChartEngine charting library (org.achartengine): only the members this app
// calls. Draws a line chart of an XYMultipleSeriesDataset on a Canvas, styled by an
// XYMultipleSeriesRenderer, and maps between chart values and screen pixels.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

public class LineChart {
    /**
     * Every draw puts exactly five labels on the Y axis, whereas AChartEngine takes this count
     * from the renderer's setYLabels setting, which this stub's renderer does not offer.
     */
    private static final int Y_LABELS = 5;
    private static final int AXES_COLOR = Color.GRAY;
    // How far beyond a point's marker a touch still selects the point, in pixels.
    private static final float TOUCH_SLOP = 20f;

    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final DecimalFormat mFormat = new DecimalFormat("0.##");
    // The plot area and axis ranges of the last draw; the screen mappings use them.
    private final RectF mPlot = new RectF();
    private double mXMin, mXMax, mYMin, mYMax;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    /** Draws the chart into the given rectangle of the canvas. */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = mRenderer;
        int[] m = r.getMargins();
        int count = mDataset.getSeriesCount();
        float legendHeight = count > 0 ? r.getLegendTextSize() * 2 : 0;
        mPlot.set(x + m[1], y + m[0], x + width - m[3], y + height - m[2] - legendHeight);
        // An empty range is widened so that its single value sits mid-axis.
        mXMin = r.getXAxisMin();
        mXMax = r.getXAxisMax();
        if (mXMin == mXMax) {
            mXMin--;
            mXMax++;
        }
        mYMin = r.getYAxisMin();
        mYMax = r.getYAxisMax();
        if (mYMin == mYMax) {
            mYMin--;
            mYMax++;
        }

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(r.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);
        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(mPlot, paint);
        }

        paint.setColor(AXES_COLOR);
        paint.setStrokeWidth(1f);
        canvas.drawLine(mPlot.left, mPlot.bottom, mPlot.right, mPlot.bottom, paint);
        canvas.drawLine(mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, paint);

        float textSize = r.getLabelsTextSize();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < Y_LABELS; i++) {
            double v = mYMin + (mYMax - mYMin) * i / (Y_LABELS - 1);
            float sy = (float) toScreenY(v);
            canvas.drawLine(mPlot.left - 4, sy, mPlot.left, sy, paint);
            canvas.drawText(mFormat.format(v), mPlot.left - 6, sy + textSize / 3, paint);
        }

        paint.setColor(r.getXLabelsColor());
        paint.setTextAlign(r.getXLabelsAlign());
        float labelY = mPlot.bottom + textSize + 4;
        int numeric = r.getXLabels();
        for (int i = 0; i < numeric; i++) {
            double v = mXMin + (mXMax - mXMin) * i / Math.max(1, numeric - 1);
            drawXLabel(canvas, mFormat.format(v), v, labelY, paint);
        }
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            drawXLabel(canvas, label.getValue(), label.getKey(), labelY, paint);
        }

        float pointSize = r.getPointSize();
        Path line = new Path();
        for (int s = 0; s < count; s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.getSeriesRendererAt(s);
            paint.setColor(sr.getColor());
            paint.setStrokeWidth(sr.getLineWidth());
            paint.setStyle(Paint.Style.STROKE);
            // Points without a finite value are left out and break the line.
            line.reset();
            boolean joined = false;
            for (int i = 0; i < series.getItemCount(); i++) {
                if (!isFinite(series, i)) {
                    joined = false;
                    continue;
                }
                float sx = (float) toScreenX(series.getX(i));
                float sy = (float) toScreenY(series.getY(i));
                if (joined) {
                    line.lineTo(sx, sy);
                }
                else {
                    line.moveTo(sx, sy);
                }
                joined = true;
            }
            canvas.drawPath(line, paint);
            paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            for (int i = 0; i < series.getItemCount(); i++) {
                if (isFinite(series, i)) {
                    drawPoint(canvas, sr.getPointStyle(), (float) toScreenX(series.getX(i)),
                            (float) toScreenY(series.getY(i)), pointSize, paint);
                }
            }
        }

        // Legend: a marker and the title of each series, in a row along the bottom.
        float legendSize = r.getLegendTextSize();
        float lx = mPlot.left;
        float ly = y + height - legendHeight / 2;
        paint.setTextSize(legendSize);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < count; s++) {
            XYSeriesRenderer sr = r.getSeriesRendererAt(s);
            String title = mDataset.getSeriesAt(s).getTitle();
            paint.setColor(sr.getColor());
            paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
            drawPoint(canvas, sr.getPointStyle(), lx + legendSize / 3, ly, legendSize / 3, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(title, lx + legendSize, ly + legendSize / 3, paint);
            lx += legendSize * 2 + paint.measureText(title);
        }
    }

    private void drawXLabel(Canvas canvas, String text, double value, float y, Paint paint) {
        float sx = (float) toScreenX(value);
        canvas.drawLine(sx, mPlot.bottom, sx, mPlot.bottom + 4, paint);
        canvas.save();
        canvas.rotate(mRenderer.getXLabelsAngle(), sx, y);
        canvas.drawText(text, sx, y, paint);
        canvas.restore();
    }

    private static void drawPoint(Canvas canvas, PointStyle style, float x, float y, float size,
                                  Paint paint) {
        if (style == PointStyle.CIRCLE) {
            canvas.drawCircle(x, y, size, paint);
        }
        else if (style == PointStyle.SQUARE) {
            canvas.drawRect(x - size, y - size, x + size, y + size, paint);
        }
        else {
            Path p = new Path();
            p.moveTo(x, y - size);
            if (style == PointStyle.DIAMOND) {
                p.lineTo(x + size, y);
                p.lineTo(x, y + size);
                p.lineTo(x - size, y);
            }
            else {
                p.lineTo(x + size, y + size);
                p.lineTo(x - size, y + size);
            }
            p.close();
            canvas.drawPath(p, paint);
        }
    }

    private static boolean isFinite(XYSeries series, int i) {
        return Math.abs(series.getX(i)) <= Double.MAX_VALUE
                && Math.abs(series.getY(i)) <= Double.MAX_VALUE;
    }

    private double toScreenX(double x) {
        return mPlot.left + (x - mXMin) * mPlot.width() / (mXMax - mXMin);
    }

    private double toScreenY(double y) {
        return mPlot.bottom - (y - mYMin) * mPlot.height() / (mYMax - mYMin);
    }

    /** Maps {x, y} chart values to {x, y} pixels, as laid out by the last draw. */
    public double[] toScreenPoint(double[] realPoint) {
        return new double[] { toScreenX(realPoint[0]), toScreenY(realPoint[1]) };
    }

    /** Maps a pixel to {x, y} chart values, as laid out by the last draw. */
    public double[] toRealPoint(float screenX, float screenY) {
        return new double[] {
                mXMin + (screenX - mPlot.left) * (mXMax - mXMin) / mPlot.width(),
                mYMin + (mPlot.bottom - screenY) * (mYMax - mYMin) / mPlot.height() };
    }

    /**
     * The point nearest to the pixel, if it lies within the marker size plus a touch slop of it;
     * otherwise null.
     */
    public SeriesSelection getSeriesAndPointForScreenCoordinate(float screenX, float screenY) {
        SeriesSelection nearest = null;
        double nearestDistance = mRenderer.getPointSize() + TOUCH_SLOP;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                if (!isFinite(series, i)) {
                    continue;
                }
                double d = Math.hypot(toScreenX(series.getX(i)) - screenX,
                        toScreenY(series.getY(i)) - screenY);
                if (d < nearestDistance) {
                    nearestDistance = d;
                    nearest = new SeriesSelection(s, i);
                }
            }
        }
        return nearest;
    }
}
