/*
 * Horizontal row of equal-width tab views built from one indicator layout, with the current tab
 * marked through each child's selected state. Taps come back through onClick, which selects the
 * tapped child and passes its index to the NavigationCallback.
 */
package msa.apps.podcastplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs of which one is selected. Each tab is inflated from the indicator layout, whose
 * android:id/icon ImageView and android:id/title TextView (either may be absent) take the tab's
 * icon and title. A tap selects the tab and reaches the NavigationCallback; setCurrentTab only
 * selects.
 */
public class SingleTabWidget extends LinearLayout implements View.OnClickListener {
	/**
	 * Must be set before addTab, since inflation uses whatever resource id is stored here.
	 */
	private int indicatorLayout;
	private NavigationCallback listener;

	public SingleTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabIndicatorLayout(int indicatorLayout) {
		this.indicatorLayout = indicatorLayout;
	}

	/** Adds a tab with an icon (0 for none) and a title (null for none). */
	public void addTab(int iconRes, String title) {
		// Inflating with this as parent but without attaching lets the layout's own params
		// resolve; the view is then added with new params.
		View tab = LayoutInflater.from(getContext()).inflate(indicatorLayout, this, false);
		ImageView icon = (ImageView) tab.findViewById(android.R.id.icon);
		if (icon != null) {
			if (iconRes != 0)
				icon.setImageResource(iconRes);
			else
				icon.setVisibility(GONE);
		}
		TextView text = (TextView) tab.findViewById(android.R.id.title);
		if (text != null) {
			if (title != null)
				text.setText(title);
			else
				text.setVisibility(GONE);
		}
		tab.setOnClickListener(this);
		// Width 0 with weight 1 makes all tabs share the row equally.
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setCurrentTab(int index) {
		// An index outside 0 to count-1 deselects every tab.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == index);
	}

	public void setOnTabSelectedListener(NavigationCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View tab) {
		// The index is the tab's position among the children, which follows the order of addTab
		// calls as long as no other views are added.
		int index = indexOfChild(tab);
		setCurrentTab(index);
		if (listener != null)
			listener.onTabSelected(index);
	}
}
