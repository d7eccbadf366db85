package com.eldalin.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.eldalin.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件<br/>
 * Draws the visible items around the current one. A vertical drag or fling scrolls the items, and
 * when it settles the nearest item becomes the current one. Every change of the current item is
 * reported to the changing listeners with the old and the new index.
 */
public class WheelView extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 滚动停止后对齐的时间 */
	private static final int JUSTIFY_DURATION = 300;
	/** 字体大小(sp) */
	private static final int TEXT_SIZE = 18;
	/** 左右留白(dp) */
	private static final int PADDING = 10;

	private static final int ITEM_COLOR = 0xFF999999;
	private static final int CURRENT_ITEM_COLOR = 0xFF333333;
	private static final int CENTER_BG_COLOR = 0x1A000000;
	private static final int CENTER_LINE_COLOR = 0xFFCCCCCC;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;

	private Paint itemPaint;
	private Paint centerPaint;
	private int itemHeight;
	private int padding;

	/** 当前项相对中心的偏移，正数表示内容向下移动 */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	/** 正在对齐，动画结束后滚动完成 */
	private boolean isJustifying;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private Handler animationHandler = new Handler(Looper.getMainLooper());

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING,
				context.getResources().getDisplayMetrics());
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint();
		itemHeight = (int) (textSize * 2.2f);

		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	/**
	 * 设置适配器。当前项超出新的项数时落到最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 设置对齐动画的插值器
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * 设置是否循环
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，改变时通知监听
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else {
				index = index < 0 ? 0 : count - 1;
			}
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	/**
	 * 添加滚轮改变监听
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * 添加滚动监听
	 */
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// 按最宽的一项计算
			float maxWidth = 0;
			for (int i = 0; i < getItemsCount(); i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					maxWidth = Math.max(maxWidth, itemPaint.measureText(text));
				}
			}
			width = (int) maxWidth + padding * 2;
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int centerY = getHeight() / 2;
		int top = centerY - itemHeight / 2;

		// 中间选中框
		centerPaint.setColor(CENTER_BG_COLOR);
		canvas.drawRect(0, top, width, top + itemHeight, centerPaint);
		centerPaint.setColor(CENTER_LINE_COLOR);
		canvas.drawLine(0, top, width, top, centerPaint);
		canvas.drawLine(0, top + itemHeight, width, top + itemHeight, centerPaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// One extra item on each side, so items slide in while scrolling.
		int half = getHeight() / itemHeight / 2 + 1;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float textOffset = -(fm.ascent + fm.descent) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			int itemCenter = centerY + i * itemHeight + scrollingOffset;
			boolean isCurrent = Math.abs(itemCenter - centerY) < itemHeight / 2;
			itemPaint.setColor(isCurrent ? CURRENT_ITEM_COLOR : ITEM_COLOR);
			itemPaint.setTypeface(isCurrent ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(text, width / 2f, itemCenter + textOffset, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// A lift that did not start a fling settles on the nearest item.
		if (!gestureDetector.onTouchEvent(event)
				&& (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private SimpleOnGestureListener gestureListener = new SimpleOnGestureListener() {
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
				clearMessages();
				isJustifying = false;
				return true;
			}
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			doScroll((int) -distanceY);
			return true;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isJustifying = false;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			scheduleAnimation();
			return true;
		}
	};

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 滚动delta像素，经过整项时改变当前项
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int offset = scrollingOffset + delta;
		int steps = offset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		offset -= steps * itemHeight;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		// 非循环时不越过第一项和最后一项
		if (!isCyclic) {
			if (pos == 0 && offset > 0) {
				offset = 0;
			} else if (pos == count - 1 && offset < 0) {
				offset = 0;
			}
		}
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * 对齐到最近的一项
	 */
	private void justify() {
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			int delta = scrollingOffset < 0 ? -(itemHeight + scrollingOffset) : itemHeight - scrollingOffset;
			startJustify(delta);
		} else if (scrollingOffset != 0) {
			startJustify(-scrollingOffset);
		} else {
			clearMessages();
			finishScrolling();
		}
	}

	private void startJustify(int delta) {
		lastScrollY = 0;
		scroller.forceFinished(true);
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		isJustifying = true;
		scheduleAnimation();
	}

	private Runnable animationStep = new Runnable() {
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
				// 非循环时滚到头就停下
				if (!isCyclic && !isJustifying && scrollingOffset == 0
						&& ((delta > 0 && currentItem == 0) || (delta < 0 && currentItem == getItemsCount() - 1))) {
					scroller.forceFinished(true);
				}
			}
			if (more && !scroller.isFinished()) {
				animationHandler.postDelayed(this, 16);
			} else if (isJustifying) {
				isJustifying = false;
				// 插值器可能过冲，最后强制落在当前项上
				scrollingOffset = 0;
				finishScrolling();
			} else {
				// 惯性滚动结束后对齐
				justify();
			}
		}
	};

	private void scheduleAnimation() {
		clearMessages();
		animationHandler.post(animationStep);
	}

	private void clearMessages() {
		animationHandler.removeCallbacks(animationStep);
	}
}
