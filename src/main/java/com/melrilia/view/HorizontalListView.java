/*
 * A list that shows its adapter's items side by side in one row and scrolls sideways by dragging
 * or flinging. It builds a view for every item (the lists it shows are short), reusing the views
 * it had when the adapter reports a change, which is how images loaded later appear. Its height is
 * that of the tallest item. A tap on an item reaches the OnItemClickListener with the item's
 * position and id.
 */
package com.melrilia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	/** Widest scroll, so that the last item's right edge meets the view's. */
	private int maxScrollX = 0;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollTo(Math.max(0, Math.min(maxScrollX, getScrollX() + Math.round(distanceX))), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				scroller.fling(getScrollX(), 0, Math.round(-velocityX), 0, 0, maxScrollX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = Math.round(e.getX()) + getScrollX();
				for (int position = 0; position < getChildCount(); position++) {
					View child = getChildAt(position);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		removeAllViewsInLayout();
		scrollTo(0, 0);
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		fillItems();
	}

	/** Asks the adapter for every item's view, handing it the view the same position had. */
	private void fillItems() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int position = 0; position < count; position++) {
			View child = adapter.getView(position, position < old.length ? old[position] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		maxScrollX = Math.max(0, x - (right - left));
		if (getScrollX() > maxScrollX) {
			scrollTo(maxScrollX, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gestures see every touch, also those that go on to the items.
		boolean handled = gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
