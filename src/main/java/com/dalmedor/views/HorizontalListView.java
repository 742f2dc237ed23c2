package com.dalmedor.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out from left to right in one row and scrolls sideways with the
 * finger, flinging on. It shows the filter chips above the filtered lists. Items that scroll out
 * of sight are handed back to the adapter as convertView; a tap on an item goes to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the first child. */
	private int mFirstPosition = 0;
	/** Left edge of the first child, measured from the left padding; 0 or less. */
	private int mFirstChildLeft = 0;
	/** How far the row is scrolled from its start, in pixels. */
	private int mScrollPos = 0;
	/** The largest mScrollPos, known once the last item has been laid out. */
	private int mMaxScroll = Integer.MAX_VALUE;
	/** Scrolling asked for by a drag since the last layout. */
	private int mPendingScroll = 0;
	private boolean mDataChanged = false;
	private Scroller mScroller;
	private GestureDetector mGestureDetector;
	/** Views out of sight, by view type, to give back to the adapter. */
	private SparseArray<LinkedList<View>> mRecycled = new SparseArray<LinkedList<View>>();

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
			invalidate();
		}
	};

	private Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, mGestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	/**
	 * Chips are not selectable, so there is no selected view.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Drops every child and goes back to the start of the row.
	 */
	private void reset() {
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstChildLeft = 0;
		mScrollPos = 0;
		mMaxScroll = Integer.MAX_VALUE;
		mPendingScroll = 0;
		mDataChanged = false;
		mScroller.forceFinished(true);
	}

	/**
	 * With a height that is not fixed, the row is as high as its first item.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			return;
		}
		int height = getPaddingTop() + getPaddingBottom();
		if (mAdapter != null && mAdapter.getCount() > 0) {
			View child = mAdapter.getView(0, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			child.measure(childWidthSpec(lp), lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height += child.getMeasuredHeight();
		}
		if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// The items may all be different now: lay the row out again from its start.
			reset();
		}
		int count = mAdapter.getCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();

		int dx = mPendingScroll;
		mPendingScroll = 0;
		if (mScroller.computeScrollOffset()) {
			dx = mScroller.getCurrX() - mScrollPos;
		}
		if (mScrollPos + dx < 0) {
			dx = -mScrollPos;
			mScroller.forceFinished(true);
		} else if (mScrollPos + dx > mMaxScroll) {
			dx = mMaxScroll - mScrollPos;
			mScroller.forceFinished(true);
		}
		mScrollPos += dx;
		mFirstChildLeft -= dx;

		removeHiddenChildren(width);
		fillRight(width, count);
		removeHiddenChildren(width);
		fillLeft();

		if (mFirstPosition + getChildCount() == count) {
			// The last item is laid out, so the end of the row is known. A row that now ends
			// before the right edge is moved back, no further than its start.
			int lastRight = childrenRight();
			if (lastRight < width && mScrollPos > 0) {
				int back = Math.min(width - lastRight, mScrollPos);
				mScrollPos -= back;
				mFirstChildLeft += back;
				lastRight += back;
				fillLeft();
			}
			mMaxScroll = mScrollPos + Math.max(0, lastRight - width);
		}

		positionChildren();

		if (!mScroller.isFinished()) {
			ViewCompat.postOnAnimation(this, mRequestLayout);
		}
	}

	private int childrenRight() {
		int right = mFirstChildLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		return right;
	}

	/**
	 * Takes away the children that lie wholly left or right of the visible width.
	 */
	private void removeHiddenChildren(int width) {
		while (getChildCount() > 0) {
			View first = getChildAt(0);
			int w = first.getMeasuredWidth();
			if (mFirstChildLeft + w > 0) {
				break;
			}
			removeViewInLayout(first);
			recycle(first, mFirstPosition);
			mFirstPosition++;
			mFirstChildLeft += w;
		}
		int right = childrenRight();
		while (getChildCount() > 0) {
			int last = getChildCount() - 1;
			View child = getChildAt(last);
			int w = child.getMeasuredWidth();
			if (right - w < width) {
				break;
			}
			removeViewInLayout(child);
			recycle(child, mFirstPosition + last);
			right -= w;
		}
	}

	private void fillRight(int width, int count) {
		int right = childrenRight();
		int position = mFirstPosition + getChildCount();
		while (right < width && position < count) {
			View child = obtainView(position);
			addAndMeasure(child, -1);
			right += child.getMeasuredWidth();
			position++;
		}
	}

	private void fillLeft() {
		while (mFirstChildLeft > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = obtainView(mFirstPosition);
			addAndMeasure(child, 0);
			mFirstChildLeft -= child.getMeasuredWidth();
		}
		if (mFirstPosition == 0) {
			// At the first item the scroll is exactly how far it sticks out on the left.
			if (mFirstChildLeft > 0) {
				mFirstChildLeft = 0;
			}
			mScrollPos = -mFirstChildLeft;
		}
	}

	private View obtainView(int position) {
		View convertView = null;
		LinkedList<View> views = mRecycled.get(mAdapter.getItemViewType(position));
		if (views != null && !views.isEmpty()) {
			convertView = views.removeFirst();
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(View child, int position) {
		int type = mAdapter.getItemViewType(position);
		if (type == ITEM_VIEW_TYPE_IGNORE) {
			return;
		}
		LinkedList<View> views = mRecycled.get(type);
		if (views == null) {
			views = new LinkedList<View>();
			mRecycled.put(type, views);
		}
		views.add(child);
	}

	private void addAndMeasure(View child, int index) {
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, lp, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int heightSpec;
		if (lp.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (lp.height == LayoutParams.MATCH_PARENT) {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		child.measure(childWidthSpec(lp), heightSpec);
	}

	private int childWidthSpec(LayoutParams lp) {
		if (lp.width >= 0) {
			return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	/**
	 * Places the children side by side from mFirstChildLeft, each centred in the height.
	 */
	private void positionChildren() {
		int left = getPaddingLeft() + mFirstChildLeft;
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int top = getPaddingTop() + Math.max(0, (height - h) / 2);
			child.layout(left, top, left + w, top + h);
			left += w;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGestureDetector.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A finger on the row stops a fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The row keeps a sideways drag; the screen around it must not take it over.
			getParent().requestDisallowInterceptTouchEvent(true);
			mPendingScroll += Math.round(distanceX);
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The fling goes on from where the drag has got to, laid out or not.
			mScroller.fling(mScrollPos + mPendingScroll, 0, (int) -velocityX, 0, 0, mMaxScroll, 0, 0);
			mPendingScroll = 0;
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()
						&& y >= child.getTop() && y < child.getBottom()) {
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};

}
