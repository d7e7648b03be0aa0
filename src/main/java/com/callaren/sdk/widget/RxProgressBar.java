/*
 * Draws a rounded, bordered download bar whose fill width follows a 0–100 progress, with a centred
 * status label. The label is drawn twice: in the state colour over the empty part and in white
 * over the filled part. Sizes and colours come from attribute names looked up at runtime through
 * ResourceUtil, with fixed defaults. State lives in mProgress, mIsStop and mIsFinish, and finish
 * outranks stop for both colour and text. The setters change these fields and call postInvalidate,
 * so onDraw recomputes everything from them on the next frame.
 */
package com.callaren.sdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.callaren.sdk.utils.ResourceUtil;

/**
 * 下载进度条：圆角边框，按进度填充，中间显示状态文字。
 * 下载中、暂停、完成三种状态用不同颜色区分。
 */
public class RxProgressBar extends View {

	/**
	 * Progress is a percentage, and onDraw divides by this value to get the fill width.
	 */
	private static final int MAX_PROGRESS = 100;

	/**
	 * Stored in pixels, converted from the dp and sp defaults or read from attributes.
	 */
	private float mBorderWidth;
	private float mRadius;
	private float mTextSize;
	private int mLoadingColor;
	private int mStopColor;
	private int mFinishColor;

	/**
	 * Kept within 0..MAX_PROGRESS: setProgress clamps it, setFinish sets the maximum, and reset
	 * sets 0.
	 */
	private int mProgress;
	private boolean mIsStop;
	private boolean mIsFinish;

	private Paint mBorderPaint;
	private Paint mFillPaint;
	private Paint mTextPaint;
	/**
	 * Reused on every draw, so onDraw allocates no rectangles.
	 */
	private RectF mBorderRect = new RectF();
	private RectF mFillRect = new RectF();
	private Rect mTextBounds = new Rect();

	public RxProgressBar(Context context) {
		this(context, null);
	}

	public RxProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// The defaults are a 1dp border, a 4dp corner radius and 14sp text.
		mBorderWidth = readDimension(context, attrs, "RxProgressBar_borderWidth", dp(1));
		mRadius = readDimension(context, attrs, "RxProgressBar_radius", dp(4));
		mTextSize = readDimension(context, attrs, "RxProgressBar_textSize",
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mLoadingColor = readColor(context, attrs, "RxProgressBar_loadingColor", Color.rgb(0x29, 0x9b, 0xf0));
		mStopColor = readColor(context, attrs, "RxProgressBar_stopColor", Color.rgb(0xff, 0x98, 0x00));
		mFinishColor = readColor(context, attrs, "RxProgressBar_finishColor", Color.rgb(0x4c, 0xaf, 0x50));

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);

		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setStyle(Paint.Style.FILL);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setTextAlign(Paint.Align.LEFT);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 按名称读取一个尺寸属性（属性在 attrs.xml 中声明），未设置时返回默认值
	 */
	private static float readDimension(Context context, AttributeSet attrs, String name, float defVal) {
		// An attrId of 0 means the name was not resolved to an attribute, and the default is
		// returned without reading attrs.
		int attrId = ResourceUtil.getAttrIdentifer(context, name);
		if (attrs == null || attrId == 0) {
			return defVal;
		}
		// Only this one attribute is requested, so it sits at index 0. recycle in finally releases
		// the array even if the read throws.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
		try {
			return a.getDimension(0, defVal);
		} finally {
			a.recycle();
		}
	}

	/**
	 * 按名称读取一个颜色属性，未设置时返回默认值
	 */
	private static int readColor(Context context, AttributeSet attrs, String name, int defVal) {
		int attrId = ResourceUtil.getAttrIdentifer(context, name);
		if (attrs == null || attrId == 0) {
			return defVal;
		}
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attrId});
		try {
			return a.getColor(0, defVal);
		} finally {
			a.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content height: room for one line of text with some padding.
		int wantedHeight = (int) (mTextSize * 2 + mBorderWidth * 2) + getPaddingTop() + getPaddingBottom();
		// The width takes what the parent offers. The height uses wantedHeight unless the parent
		// fixes the size exactly or caps it lower.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(wantedHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = currentColor();
		// The stroke is centred on its path, so insetting by half its width keeps the whole border
		// inside the padding.
		float half = mBorderWidth / 2;
		mBorderRect.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);

		// 进度填充：先裁剪到进度宽度，再画与边框同形的圆角矩形
		float progressRight = mBorderRect.left + mBorderRect.width() * mProgress / MAX_PROGRESS;
		// Example: a border rect from x=10 to x=210 at progress 40 gives progressRight = 10 +
		// 200*40/100 = 90.
		mFillRect.set(mBorderRect.left, mBorderRect.top, progressRight, mBorderRect.bottom);
		mFillPaint.setColor(color);
		// At 0 the clip would be empty, so the fill pass and the white text pass are both skipped.
		if (mProgress > 0) {
			canvas.save();
			// Clipping the full rounded shape keeps the left corners round and cuts the right edge
			// straight at the progress point.
			canvas.clipRect(mFillRect);
			canvas.drawRoundRect(mBorderRect, mRadius, mRadius, mFillPaint);
			canvas.restore();
		}

		// 边框
		mBorderPaint.setColor(color);
		// The border is drawn after the fill, so it stays on top of it.
		canvas.drawRoundRect(mBorderRect, mRadius, mRadius, mBorderPaint);

		// 文字：未填充部分用状态色，已填充部分用白色
		String text = currentText();
		mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
		// drawText's y is the baseline, so the text bounds' exact centre is subtracted from the
		// rect centre to centre the glyphs vertically.
		float x = mBorderRect.centerX() - mTextPaint.measureText(text) / 2;
		float y = mBorderRect.centerY() - mTextBounds.exactCenterY();
		mTextPaint.setColor(color);
		canvas.drawText(text, x, y, mTextPaint);
		// The same text is redrawn in white and clipped to the filled part, so the label changes
		// colour where the fill ends.
		if (mProgress > 0) {
			canvas.save();
			canvas.clipRect(mFillRect);
			mTextPaint.setColor(Color.WHITE);
			canvas.drawText(text, x, y, mTextPaint);
			canvas.restore();
		}
	}

	private int currentColor() {
		// Finish is checked first, so a finished bar keeps the finish colour and text even if
		// setStop(true) comes later.
		if (mIsFinish) {
			return mFinishColor;
		}
		if (mIsStop) {
			return mStopColor;
		}
		return mLoadingColor;
	}

	private String currentText() {
		if (mIsFinish) {
			return "下载完成";
		}
		if (mIsStop) {
			return "已暂停 " + mProgress + "%";
		}
		return "下载中 " + mProgress + "%";
	}

	/**
	 * 设置进度（0-100）。到100也不会自动变为完成状态，完成由 setFinish() 设置。
	 * 可在任意线程调用。
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Example: -5 becomes 0 and 150 becomes 100. mIsStop and mIsFinish are left unchanged.
		if (progress < 0) {
			progress = 0;
		} else if (progress > MAX_PROGRESS) {
			progress = MAX_PROGRESS;
		}
		mProgress = progress;
		postInvalidate();
	}

	/**
	 * 设为下载完成：进度满，显示完成颜色与文字
	 */
	public void setFinish() {
		mIsFinish = true;
		mIsStop = false;
		mProgress = MAX_PROGRESS;
		postInvalidate();
	}

	/**
	 * 暂停或继续
	 * @param stop true为暂停
	 */
	public void setStop(boolean stop) {
		// mIsFinish is left as it is, so after setFinish this changes neither the colour nor the
		// text.
		mIsStop = stop;
		postInvalidate();
	}

	/**
	 * 重置为下载中、进度0
	 */
	public void reset() {
		mProgress = 0;
		mIsStop = false;
		mIsFinish = false;
		postInvalidate();
	}
}
