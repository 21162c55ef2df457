/*
 * Serves as the list's scroll listener: on each scroll it shifts a weakly referenced view by half
 * of its clipped top, then passes both scroll callbacks on to an optional delegate.
 */
package msa.apps.ui.parallaxscroll;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;

import java.lang.ref.WeakReference;

public class ParallaxScrollListener implements AbsListView.OnScrollListener {

	final ParallaxListView listView;
	private WeakReference viewRef;
	private AbsListView.OnScrollListener delegate;
	private int lastTop;

	public ParallaxScrollListener(ParallaxListView listView) {
		this.listView = listView;
		this.delegate = null;
		this.lastTop = 0;
	}

	protected void setDelegate(AbsListView.OnScrollListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * getLocalVisibleRect gives the visible part in the view's own coordinates, so bounds.top is
	 * how far its top is scrolled out; a top of 100 sets Y to 50, and an unchanged top skips setY.
	 */
	private void updateParallax() {
		if (viewRef == null) return;
		Rect bounds = new Rect();
		((View)viewRef.get()).getLocalVisibleRect(bounds);
		if (lastTop != bounds.top) {
			lastTop = bounds.top;
			((View)viewRef.get()).setY((float) (bounds.top / 2.0));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateParallax();
		if (delegate != null)
			delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (delegate != null)
			delegate.onScrollStateChanged(view, scrollState);
	}
}
