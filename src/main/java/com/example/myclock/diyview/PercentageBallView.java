/*
 * Custom View that paints a grey disc, fills it from the bottom with blue water up to a fraction
 * of its diameter, and writes centred text on top. The water surface is built into a path and
 * clipped to the disc. setmWaterWave sets fill, text and wave height and redraws once; startWave
 * turns on a loop in which each onDraw advances the phase and schedules the next frame, about 25
 * frames a second at 40 ms.
 */
package com.example.myclock.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电量水球：圆内的水面高到fill（0..1），水面是一条移动的正弦波，中间显示text。
 * startWave() 后每帧移动波形并重绘。
 */
public class PercentageBallView extends View {

	/** 帧间隔（毫秒） */
	private static final long FRAME_DELAY = 40;
	/** 每帧波形相位的移动量（弧度） */
	private static final float PHASE_STEP = 0.2f;

	private final Paint mBallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mBallPath = new Path();
	private final Path mWavePath = new Path();

	private float mFill;
	private String mText = "";
	/** 波峰高度（px） */
	private float mWaveHeight;
	private float mPhase;
	private boolean mWaving;

	public PercentageBallView(Context context) {
		this(context, null);
	}

	public PercentageBallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBallPaint.setColor(Color.parseColor("#E6E6E6"));
		mWaterPaint.setColor(Color.parseColor("#4DB1FF"));
		mTextPaint.setColor(Color.parseColor("#333333"));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param fill 水面高度，0..1
	 * @param text 中间的文字，如"80%"
	 * @param waveHeight 波峰高度（dp）
	 */
	public void setmWaterWave(float fill, String text, float waveHeight) {
		mFill = fill;
		mText = text;
		// Converts dp to px, e.g. 4 dp at density 2.5 gives a 10 px crest.
		mWaveHeight = waveHeight * getResources().getDisplayMetrics().density;
		invalidate();
	}

	public void startWave() {
		// Guards against a second scheduling chain, which would double the frame rate.
		if (!mWaving) {
			mWaving = true;
			postInvalidateDelayed(FRAME_DELAY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float r = Math.min(w, h) / 2;
		// Skips drawing when padding leaves no room or the view is not laid out yet.
		if (r <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;
		canvas.drawCircle(cx, cy, r, mBallPaint);
		if (mFill > 0) {
			mBallPath.reset();
			mBallPath.addCircle(cx, cy, r, Path.Direction.CW);
			// 水面：左右各一个直径长的正弦波，按相位移动
			float level = cy + r - 2 * r * mFill;
			float left = cx - r;
			mWavePath.reset();
			mWavePath.moveTo(left, cy + r);
			// Samples every 2 px; the path starts at the bottom-left and returns along the bottom,
			// so the closed shape covers everything below the wave.
			for (float x = left; x <= cx + r; x += 2) {
				double angle = 2 * Math.PI * (x - left) / (2 * r) + mPhase;
				mWavePath.lineTo(x, level + mWaveHeight * (float) Math.sin(angle));
			}
			mWavePath.lineTo(cx + r, cy + r);
			mWavePath.close();
			canvas.save();
			canvas.clipPath(mBallPath);
			canvas.drawPath(mWavePath, mWaterPaint);
			canvas.restore();
		}
		mTextPaint.setTextSize(r / 2.5f);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent+descent centres the glyphs vertically;
		// text size r/2.5 gives 40 px for r 100.
		canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
		if (mWaving) {
			// Wrapping at 2π keeps the phase small so float precision does not drift over long
			// runs.
			mPhase = (float) ((mPhase + PHASE_STEP) % (2 * Math.PI));
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
