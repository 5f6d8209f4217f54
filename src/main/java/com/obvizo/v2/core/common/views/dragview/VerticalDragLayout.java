package com.obvizo.v2.core.common.views.dragview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a detail screen's content, which the user may drag up or down to close the screen. A drag
 * starts only towards where the content can't scroll any further (its scroll state): down when it
 * is at its top, up at its bottom, either way when it doesn't scroll. Released past a quarter of
 * the layout's height, the listener is told to close; else the content springs back. Behind the
 * dragged content, below the background's top margin, a scrim darkens as the drag goes further.
 */
public class VerticalDragLayout extends FrameLayout {

	/** Where the content of the page shown stands. */
	public enum ViewScrollState { ON_TOP, ON_MIDDLE, ON_BOTTOM, NO_SCROLL }

	/** The drag in progress: how far the content is moved (0: at rest). */
	public static class DragType {

		private final float mTranslationY;

		public DragType(float translationY) {
			mTranslationY = translationY;
		}

		public float getTranslationY() {
			return mTranslationY;
		}
	}

	public interface OnDragListener {

		void onDrag(DragType dragType);

		/** The drag went far enough: the screen should close. */
		void onDragDismiss();
	}

	private final int mTouchSlop;
	private final Paint mScrimPaint = new Paint();
	private boolean mIsDragEnabled = true;
	private ViewScrollState mScrollState = ViewScrollState.ON_TOP;
	private int mBackgroundTopMargin;
	private OnDragListener mOnDragListener;
	private float mDownY;
	private boolean mIsDragging;
	private float mTranslationY;

	public VerticalDragLayout(Context context) {
		this(context, null);
	}

	public VerticalDragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScrimPaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	public void setIsDragEnabled(boolean isDragEnabled) {
		mIsDragEnabled = isDragEnabled;
	}

	public void setScrollState(ViewScrollState scrollState) {
		mScrollState = scrollState;
	}

	public void setBackgroundTopMargin(int backgroundTopMargin) {
		mBackgroundTopMargin = backgroundTopMargin;
		invalidate();
	}

	public void setOnDragListener(OnDragListener onDragListener) {
		mOnDragListener = onDragListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mIsDragEnabled) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getRawY();
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = event.getRawY() - mDownY;
				if (Math.abs(deltaY) > mTouchSlop && canDrag(deltaY)) {
					mIsDragging = true;
				}
				break;
			default:
				break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsDragging) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				moveContent(event.getRawY() - mDownY);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mIsDragging = false;
				if (Math.abs(mTranslationY) > getHeight() / 4f && mOnDragListener != null) {
					mOnDragListener.onDragDismiss();
				} else {
					moveContent(0);
				}
				break;
			default:
				break;
		}
		return true;
	}

	private boolean canDrag(float deltaY) {
		switch (mScrollState) {
			case NO_SCROLL:
				return true;
			case ON_TOP:
				return deltaY > 0;
			case ON_BOTTOM:
				return deltaY < 0;
			default:
				return false;
		}
	}

	private void moveContent(float translationY) {
		mTranslationY = translationY;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationY(translationY);
		}
		invalidate();
		if (mOnDragListener != null) {
			mOnDragListener.onDrag(new DragType(translationY));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTranslationY != 0 && getHeight() > 0) {
			float progress = Math.min(1f, Math.abs(mTranslationY) / getHeight());
			mScrimPaint.setAlpha((int) (128 * progress));
			canvas.drawRect(0, mBackgroundTopMargin, getWidth(), getHeight(), mScrimPaint);
		}
	}
}
