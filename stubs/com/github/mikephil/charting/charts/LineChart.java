// Stand-in for MPAndroidChart's LineChart view (com.github.PhilJay:MPAndroidChart), which no registry here serves.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;
import java.util.Locale;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private Description description;
    /**
     * Empty by default here, whereas the library shows "No chart data available." until data is
     * set.
     */
    private String noDataText = "";
    private int noDataTextColor = Color.BLACK;
    private boolean drawBorders;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Removes the data, so that the no-data text shows. */
    public void clear() {
        data = null;
        invalidate();
    }

    public void setDescription(Description description) {
        // Kept but never drawn here; the library draws the description text at the bottom right.
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Draws the line from left to right over durationX ms and up from 0 over durationY ms. */
    public void animateXY(int durationX, int durationY) {
        // These animators have no interpolator set, so they use Android's default
        // accelerate-decelerate curve, while the library's animateXY eases linearly.
        ValueAnimator animatorX = ValueAnimator.ofFloat(0f, 1f).setDuration(durationX);
        animatorX.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        ValueAnimator animatorY = ValueAnimator.ofFloat(0f, 1f).setDuration(durationY);
        animatorY.addUpdateListener(a -> {
            phaseY = (float) a.getAnimatedValue();
            invalidate();
        });
        animatorX.start();
        animatorY.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (100 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first data set is drawn, and the legend shows only its label; the library draws
        // every set.
        LineDataSet set = data == null || data.getDataSets().isEmpty() ? null : data.getDataSets().get(0);
        if (set == null || set.getValues().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        List<Entry> entries = set.getValues();
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (Entry e : entries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMin = Math.min(yMin, e.getY());
            yMax = Math.max(yMax, e.getY());
        }
        if (xMax == xMin) {
            xMax = xMin + 1f;
        }
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }
        float yBottom = yMin - (yMax - yMin) * axisLeft.getSpaceBottom() / 100f;
        float yTop = yMax + (yMax - yMin) * axisLeft.getSpaceTop() / 100f;

        float pad = 4 * density;
        float legendSize = legend.isEnabled() ? legend.getTextSize() * density + pad : 0f;
        float xLabelSize = xAxis.isEnabled() ? xAxis.getTextSize() * density + pad : 0f;
        boolean xAtBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        RectF content = new RectF(
                pad + yLabelWidth(axisLeft, yBottom, yTop),
                pad + axisLeft.getTextSize() * density / 2 + (xAtBottom ? 0f : xLabelSize),
                getWidth() - pad - Math.max(yLabelWidth(axisRight, yBottom, yTop), xLabelSize),
                getHeight() - pad - legendSize - (xAtBottom ? xLabelSize : 0f));

        paint.setStyle(Paint.Style.FILL);
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            float step = labelStep(xMax - xMin, xAxis.getGranularity());
            float baseline = xAtBottom ? content.bottom + xLabelSize - pad / 2 : content.top - pad;
            for (float v = (float) Math.ceil(xMin / step) * step; v <= xMax + step / 1000; v += step) {
                canvas.drawText(format(v), content.left + (v - xMin) / (xMax - xMin) * content.width(), baseline, paint);
            }
        }
        drawYLabels(canvas, axisLeft, yBottom, yTop, content, content.left - pad, Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, yBottom, yTop, content, content.right + pad, Paint.Align.LEFT);

        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            // Gray here, while the library's border paint is black by default.
            paint.setStrokeWidth(density);
            paint.setColor(Color.GRAY);
            canvas.drawRect(content, paint);
        }

        float xEnd = xMin + (xMax - xMin) * phaseX;
        Path path = new Path();
        boolean first = true;
        for (Entry e : entries) {
            if (e.getX() > xEnd) {
                break;
            }
            float px = content.left + (e.getX() - xMin) / (xMax - xMin) * content.width();
            float py = content.bottom - (e.getY() * phaseY - yBottom) / (yTop - yBottom) * content.height();
            if (first) {
                path.moveTo(px, py);
                first = false;
            } else {
                path.lineTo(px, py);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(9 * density);
        float radius = set.getCircleRadius() * density;
        for (Entry e : entries) {
            if (e.getX() > xEnd) {
                break;
            }
            float px = content.left + (e.getX() - xMin) / (xMax - xMin) * content.width();
            float py = content.bottom - (e.getY() * phaseY - yBottom) / (yTop - yBottom) * content.height();
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(px, py, radius, paint);
            paint.setColor(set.getCircleHoleColor());
            canvas.drawCircle(px, py, radius / 2, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                canvas.drawText(format(e.getY()), px, py - radius - pad / 2, paint);
            }
        }

        if (legend.isEnabled()) {
            float box = legend.getTextSize() * density;
            float top = getHeight() - pad - box;
            paint.setColor(set.getColor());
            canvas.drawRect(content.left, top, content.left + box, top + box, paint);
            paint.setColor(legend.getTextColor());
            paint.setTextSize(box);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(set.getLabel(), content.left + box + pad, top + box, paint);
        }
    }

    private float yLabelWidth(YAxis axis, float min, float max) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        paint.setTextSize(axis.getTextSize() * density);
        return Math.max(paint.measureText(format(min)), paint.measureText(format(max))) + 4 * density;
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float min, float max, RectF content, float x, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(align);
        float step = labelStep(max - min, axis.getGranularity());
        for (float v = (float) Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
            canvas.drawText(format(v), x, content.bottom - (v - min) / (max - min) * content.height() + paint.getTextSize() / 3, paint);
        }
    }

    /** A step of 1, 2 or 5 times a power of ten that gives about five labels, at least the granularity. */
    private static float labelStep(float range, float granularity) {
        float rough = range / 5f;
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(rough)));
        float step = magnitude;
        if (step < rough) {
            step = magnitude * (rough <= 2 * magnitude ? 2 : rough <= 5 * magnitude ? 5 : 10);
        }
        return Math.max(step, granularity);
    }

    private static String format(float value) {
        return value == Math.rint(value)
                ? String.format(Locale.getDefault(), "%d", (long) value)
                : String.format(Locale.getDefault(), "%.1f", value);
    }
}
