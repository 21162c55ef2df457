package nls.apps.ui.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that shows HTML as styled text with tappable links.
 */
public class HtmlTextView extends TextView {

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the HTML. Images are not loaded, so useLocalDrawables (img sources naming the app's
	 * own drawables) has no effect; the one caller passing true shows a lone link.
	 */
	public void setHtmlFromString(String html, boolean useLocalDrawables) {
		setText(Html.fromHtml(html == null ? "" : html));
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
