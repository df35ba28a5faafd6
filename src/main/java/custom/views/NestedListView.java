/*
 * A ListView for use inside another scrolling container: when its height is not fixed, it measures
 * itself tall enough to show its rows. onMeasure sums the measured heights of at most 99 rows plus
 * their dividers and caps the total at an AT_MOST limit. It also registers itself as its own
 * scroll and touch listener.
 */
package custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView implements View.OnTouchListener, AbsListView.OnScrollListener{
	private int scrollState;
	
	public NestedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollState = -1;
		
		setOnScrollListener(this);
		setOnTouchListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(getAdapter() != null && getAdapter().getCount() > 99 && scrollState == SCROLL_STATE_FLING) {
			scrollBy(0, -1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int maxHeight = 0;
		
		View listItem;
		
		ListAdapter la;
		
		// With EXACTLY the parent has fixed the height, so the height from super.onMeasure is
		// kept.
		if(View.MeasureSpec.getMode(heightMeasureSpec) 
				!= View.MeasureSpec.EXACTLY){ //computing maxHeight
			la = getAdapter();
			if(la != null && !la.isEmpty()) {
				//computing maxHeight from at most 99 items
				for(int i = 0; i < la.getCount() && i < 99; i++) {
					listItem = la.getView(i, null, this);
					if(listItem instanceof ViewGroup) {
						// ViewGroup rows get AbsListView layout params with WRAP_CONTENT on both
						// axes before they are measured.
						listItem.setLayoutParams(
								new AbsListView.LayoutParams(
									AbsListView.LayoutParams.WRAP_CONTENT, 
									AbsListView.LayoutParams.WRAP_CONTENT
								)
						);
					}
					
					listItem.measure(widthMeasureSpec, heightMeasureSpec);
					maxHeight += listItem.getMeasuredHeight();
				}
				// One divider is counted per row: three 48-pixel rows with 2-pixel dividers give
				// 144 + 6 = 150 pixels.
				maxHeight += Math.min(la.getCount(), 99) * getDividerHeight();
			}
			
			//checking mode preferences
			if(View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST
					&& maxHeight > View.MeasureSpec.getSize(heightMeasureSpec)) {
				// Under UNSPECIFIED no cap applies and the full sum is used; an empty list or a
				// missing adapter yields 0.
				maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);
			}
		} else { //already know dimensions, so set them
			maxHeight = getMeasuredHeight();
		}
		setMeasuredDimension(getMeasuredWidth(), maxHeight);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(getAdapter() != null && getAdapter().getCount() > 99
				&& scrollState == SCROLL_STATE_FLING) {
			scrollBy(0, 1);
		}
		// Returning false leaves the touch to the list's normal handling.
		return false;
	}
}
