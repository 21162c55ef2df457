/*
 * Wraps a ListView so its own ParallaxScrollListener stays the installed scroll listener, while a
 * listener set by callers becomes that proxy's delegate and still receives every scroll callback.
 */
package msa.apps.ui.parallaxscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ParallaxListView extends ListView {

	private ParallaxScrollListener scrollProxy;

	public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected void init() {
		scrollProxy = new ParallaxScrollListener(this);
		super.setOnScrollListener(scrollProxy);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		scrollProxy.setDelegate(l);
	}
}
