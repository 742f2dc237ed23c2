/*
 * Stand-in for the pinned-section list view (com.hb.views.PinnedSectionListView): a ListView whose
 * adapter says, through PinnedSectionListAdapter, which view types are section rows. The section
 * row that is at or above the top of the list (and no longer wholly shown there) is drawn pinned
 * at the top, pushed up by the next section row as that one arrives. Touches on the pinned copy go
 * to the row under it.
 */
package com.hb.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	public static interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private PinnedSectionListAdapter sections;
	private View pinnedView;
	private int pinnedPosition = -1;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			pinnedPosition = -1;
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (sections != null) {
			sections.unregisterDataSetObserver(observer);
		}
		sections = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		if (sections != null) {
			sections.registerDataSetObserver(observer);
		}
		pinnedView = null;
		pinnedPosition = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		pinnedPosition = -1;
	}

	private boolean isPinned(int position) {
		return sections.isItemViewTypePinned(sections.getItemViewType(position));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (sections == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= sections.getCount()) {
			return;
		}
		int section = first;
		while (section >= 0 && !isPinned(section)) {
			section--;
		}
		if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
			return;
		}
		View pinned = pinnedView(section);
		int top = getPaddingTop();
		// the next section row pushes the pinned one up as it reaches it
		for (int i = 1; i < getChildCount() && first + i < sections.getCount(); i++) {
			if (isPinned(first + i)) {
				top = Math.min(top, getChildAt(i).getTop() - pinned.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
		canvas.translate(getPaddingLeft(), top);
		pinned.draw(canvas);
		canvas.restore();
	}

	private View pinnedView(int section) {
		if (pinnedView != null && pinnedPosition == section) {
			return pinnedView;
		}
		View recycled = pinnedView != null && pinnedPosition >= 0 && pinnedPosition < sections.getCount()
				&& sections.getItemViewType(pinnedPosition) == sections.getItemViewType(section) ? pinnedView : null;
		pinnedView = sections.getView(section, recycled, this);
		pinnedPosition = section;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams params = pinnedView.getLayoutParams();
		int heightSpec = params != null && params.height > 0
				? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
		return pinnedView;
	}
}
