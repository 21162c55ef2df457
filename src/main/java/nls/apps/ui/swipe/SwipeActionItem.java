package nls.apps.ui.swipe;

import android.content.Context;

/**
 * One action button of a swiped row. The action id reaches {@link ItemActionListener}.
 */
public class SwipeActionItem {
	final Context context;
	final int actionId;
	int width;
	String title;
	int titleSize;
	int titleColor;
	int backgroundRes;
	int iconRes;

	public SwipeActionItem(Context context, int actionId) {
		this.context = context;
		this.actionId = actionId;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Title size in sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/** A colour or drawable resource. */
	public void setBackground(int backgroundRes) {
		this.backgroundRes = backgroundRes;
	}

	/** A drawable resource shown above the title. */
	public void setIcon(int iconRes) {
		this.iconRes = iconRes;
	}
}
