package msa.apps.podcastplayer.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

/**
 * Helper class to set bold font style to text  
 */
public class TextStyles {
	
	/**
	 * One span instance is shared by every call.
	 */
	private final static StyleSpan BOLD_SPAN = new StyleSpan(android.graphics.Typeface.BOLD);
	
	/**
	 * @param tag String
	 * @param text String
	 * @return SpannableString the tag in bold
	 */
	public static SpannableString boldPrefix(String tag, String text) {
		SpannableString result = null;
		if(tag != null && tag.length() > 0)	{
			// The tag is bold, and two spaces separate it from the text. A null or empty tag gives
			// the text alone, unstyled.
			result = new SpannableString(String.format("%s  %s", tag, text));
			result.setSpan(BOLD_SPAN, 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			result = new SpannableString(text);
		}
		return result;
	}

	public static int getHighlightColor(){
		return 0xEF6C00;
	}
}
