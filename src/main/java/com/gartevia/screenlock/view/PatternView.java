package com.gartevia.screenlock.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A size x size grid of dots joined by the finger. Cells are numbered row * size + column from
 * the top left. Each cell is min(width, height) / size wide and the grid is centred, so the dot
 * of cell (row, col) is at x = (width - cell * size) / 2 + (col + 0.5) * cell and
 * y = (height - cell * size) / 2 + (row + 0.5) * cell. A touch within 0.4 cell of a dot hits it.
 */
public class PatternView extends View {

	public interface OnPatternListener {
		void onPatternStart();
		void onPatternCellAdded();
		void onPatternDetected();
		void onPatternCleared();
	}

	private OnPatternListener mListener;
	private int mSize = 3;
	private boolean[] mSelected = new boolean[9];
	private final ArrayList<Integer> mPattern = new ArrayList<Integer>();
	private float mCell;
	private float mOffsetX;
	private float mOffsetY;
	private boolean mDrawing;
	private float mTouchX;
	private float mTouchY;
	private Bitmap mSelectedBitmap;
	private boolean mTactileFeedback;
	private boolean mInStealthMode;
	// Kept for the callers; this view has no error display, so there is nothing it hides.
	private boolean mInErrorStealthMode;
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public PatternView(Context context) {
		super(context);
		init();
	}

	public PatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mDotPaint.setColor(Color.WHITE);
		mSelectedPaint.setColor(Color.GREEN);
		mPathPaint.setColor(Color.WHITE);
		mPathPaint.setAlpha(160);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mListener = listener;
	}

	/**
	 * Chosen dots are drawn with this image; a resource that is not a bitmap gives filled circles.
	 */
	public void setSelectedBitmap(int resId) {
		mSelectedBitmap = BitmapFactory.decodeResource(getResources(), resId);
		invalidate();
	}

	/**
	 * Also clears the pattern, without telling the listener.
	 */
	public void setSize(int size) {
		mSize = size;
		mSelected = new boolean[size * size];
		mPattern.clear();
		updateGeometry(getWidth(), getHeight());
		invalidate();
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mTactileFeedback = enabled;
	}

	/**
	 * In stealth mode neither the path nor the chosen dots are drawn.
	 */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
		invalidate();
	}

	public void setInErrorStealthMode(boolean inErrorStealthMode) {
		mInErrorStealthMode = inErrorStealthMode;
	}

	/**
	 * Readies the view for a new pattern, without telling the listener.
	 */
	public void onShow() {
		resetPattern();
	}

	/**
	 * The chosen cell numbers in order, joined by "-", e.g. "0-1-2-5"; "" when none.
	 */
	public String getPatternString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mPattern.size(); i++) {
			if (i > 0) {
				sb.append('-');
			}
			sb.append(mPattern.get(i));
		}
		return sb.toString();
	}

	public void clearPattern() {
		resetPattern();
		if (mListener != null) {
			mListener.onPatternCleared();
		}
	}

	private void resetPattern() {
		mPattern.clear();
		mSelected = new boolean[mSize * mSize];
		mDrawing = false;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateGeometry(w, h);
	}

	private void updateGeometry(int w, int h) {
		mCell = (float) Math.min(w, h) / mSize;
		mOffsetX = (w - mCell * mSize) / 2;
		mOffsetY = (h - mCell * mSize) / 2;
		mPathPaint.setStrokeWidth(mCell / 10);
	}

	private float centerX(int cell) {
		return mOffsetX + (cell % mSize + 0.5f) * mCell;
	}

	private float centerY(int cell) {
		return mOffsetY + (cell / mSize + 0.5f) * mCell;
	}

	/**
	 * The cell whose dot is within 0.4 cell of (x, y), or -1.
	 */
	private int hitCell(float x, float y) {
		if (mCell <= 0) {
			return -1;
		}
		int col = (int) Math.floor((x - mOffsetX) / mCell);
		int row = (int) Math.floor((y - mOffsetY) / mCell);
		if (col < 0 || row < 0 || col >= mSize || row >= mSize) {
			return -1;
		}
		int cell = row * mSize + col;
		if (Math.hypot(x - centerX(cell), y - centerY(cell)) > 0.4f * mCell) {
			return -1;
		}
		return cell;
	}

	/**
	 * Adds the cell under (x, y) if it is not chosen yet, after any unchosen cell lying exactly
	 * on the straight line from the last chosen one.
	 */
	private void detectCell(float x, float y) {
		int cell = hitCell(x, y);
		if (cell < 0 || mSelected[cell]) {
			return;
		}
		if (!mPattern.isEmpty()) {
			int last = mPattern.get(mPattern.size() - 1);
			int dr = cell / mSize - last / mSize;
			int dc = cell % mSize - last % mSize;
			int steps = gcd(Math.abs(dr), Math.abs(dc));
			for (int k = 1; k < steps; k++) {
				int between = (last / mSize + k * dr / steps) * mSize + last % mSize + k * dc / steps;
				if (!mSelected[between]) {
					addCell(between);
				}
			}
		}
		addCell(cell);
	}

	private static int gcd(int a, int b) {
		return b == 0 ? a : gcd(b, a % b);
	}

	private void addCell(int cell) {
		if (mPattern.isEmpty() && mListener != null) {
			mListener.onPatternStart();
		}
		mSelected[cell] = true;
		mPattern.add(cell);
		if (mTactileFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
					| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (mListener != null) {
			mListener.onPatternCellAdded();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			resetPattern();
			mDrawing = true;
			detectCell(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				detectCell(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			detectCell(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			detectCell(event.getX(), event.getY());
			mDrawing = false;
			if (!mPattern.isEmpty() && mListener != null) {
				mListener.onPatternDetected();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			break;
		default:
			return false;
		}
		mTouchX = event.getX();
		mTouchY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mInStealthMode) {
			for (int i = 1; i < mPattern.size(); i++) {
				int a = mPattern.get(i - 1);
				int b = mPattern.get(i);
				canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), mPathPaint);
			}
			if (mDrawing && !mPattern.isEmpty()) {
				int last = mPattern.get(mPattern.size() - 1);
				canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPathPaint);
			}
		}
		for (int cell = 0; cell < mSize * mSize; cell++) {
			float x = centerX(cell);
			float y = centerY(cell);
			if (mSelected[cell] && !mInStealthMode) {
				float r = 0.4f * mCell;
				if (mSelectedBitmap != null) {
					mRect.set(x - r, y - r, x + r, y + r);
					canvas.drawBitmap(mSelectedBitmap, null, mRect, null);
				} else {
					canvas.drawCircle(x, y, r, mSelectedPaint);
				}
			} else {
				canvas.drawCircle(x, y, mCell / 10, mDotPaint);
			}
		}
	}
}
