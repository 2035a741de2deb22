package com.renlavex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zenmelia.yinghuochong.R;

/**
 * ImageView drawn as a circle (type 0) or with rounded corners of borderRadius (type 1).
 */
public class RoundImageView extends ImageView {

	private static final int TYPE_CIRCLE = 0;

	private int type;
	private int mBorderRadius;
	private Path path = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		mBorderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics()));
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		int w = getWidth();
		int h = getHeight();
		if (type == TYPE_CIRCLE) {
			path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			rect.set(0, 0, w, h);
			path.addRoundRect(rect, mBorderRadius, mBorderRadius, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
