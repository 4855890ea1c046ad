/*
 * Draws a ring progress indicator: a full circle in the tint at 30% of its alpha, with an arc in
 * the full tint on top covering progress/max of a turn, starting at the top. XML attributes set
 * stroke width, progress, tint and max when the view is built. onMeasure makes the view square and
 * fits the ring's bounds, which onDraw uses. The setters repaint the view.
 */
package garvizo.benjamin.timestables.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import garvizo.benjamin.timestables.R;

public class CircularProgressBar extends View {

	private float strokeWidth = 4f;
	private float progress = 0.0f;
	private RectF bounds;

	private Paint backgroundPaint;
	private Paint progressPaint;
	private int direction = 0;
	private int max = 100;
	private int startAngle = -90;
	private int color = Color.DKGRAY;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Keeps the RGB and scales the existing alpha, so an opaque tint at 0.3 gives Math.round(255 *
	 * 0.3) = 77.
	 */
	private int withAlpha(int color, float alpha) {
		return Color.argb(Math.round(Color.alpha(color) * alpha),
		                  Color.red(color),
		                  Color.green(color),
		                  Color.blue(color));
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		bounds = new RectF();

		TypedArray attributes = context.getTheme()
		                               .obtainStyledAttributes(attrs, ProgressBarAttrs.attrs, 0, 0);

		// Each read falls back to the field's initial value when the XML does not set that
		// attribute.
		try {
			strokeWidth = attributes.getDimension(R.styleable.CircularProgressBar_cpbPathWidth, strokeWidth);
			progress = attributes.getFloat(R.styleable.CircularProgressBar_cpbProgress, progress);
			color = attributes.getInt(R.styleable.CircularProgressBar_cpbTint, color);
			direction = attributes.getInt(R.styleable.CircularProgressBar_cpbOrientation, direction);
			max = attributes.getInt(R.styleable.CircularProgressBar_cpbMax, max);

		} finally {
			// Sits in finally, so the TypedArray is recycled even if a read throws.
			attributes.recycle();
		}

		// background circle
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(withAlpha(color,0.3f));
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);

		// progress bar circle
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(color);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw background arc
		canvas.drawOval(bounds, backgroundPaint);
		// Draw progress arc
		float angle = 360f * progress / max;
		canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		// The smaller side wins, so the ring stays a circle when the space it is given is not
		// square.
		int finalValue = Math.min(width, height);

		setMeasuredDimension(finalValue, finalValue);

		// Insets by half the stroke because the stroke is centred on the path; a size of 100 with
		// stroke 4 gives bounds from 2 to 98.
		bounds.set(0f + strokeWidth / 2, 0f + strokeWidth / 2, finalValue - strokeWidth / 2,
		           finalValue - strokeWidth / 2);
	}

	// setter:

	public void setColor(int color) {
		this.color = color;
		backgroundPaint.setColor(withAlpha(color,0.3f));
		progressPaint.setColor(color);

		invalidate();
		requestLayout();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public void setProgressWithAnimation(float progress) {
		// The animator sets progress through setProgress, found by the property name, over 1500 ms
		// and slowing towards the end.
		ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
		animation.setDuration(1500);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.start();
	}
}
