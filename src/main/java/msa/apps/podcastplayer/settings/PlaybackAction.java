/*
 * Lists playback commands, each with a display name, a numeric code, an action string and a label
 * resource. ActionMapping uses the display name as a JSON key and the code as the stored value. So
 * renaming a display name or renumbering a code changes how saved mappings load.
 */
package msa.apps.podcastplayer.settings;

import com.sydevex.app.R;

public enum PlaybackAction
{
	Previous("Previous", 0, "msa.playback.action.play_prev", R.string.previous),
	Rewind("Rewind", 1, "msa.playback.action.rewind", R.string.fast_rewind),
	Play("Play", 2, "msa.playback.action.play", R.string.play),
	Pause("Pause", 3, "msa.playback.action.pause", R.string.pause),
	Stop("Stop", 4, "msa.playback.action.stop", R.string.stop),
	Forward("Forward", 5, "msa.playback.action.fastforward", R.string.fast_forward),
	Next("Next", 6, "msa.playback.action.play_next", R.string.next),
	None("None", 10, "msa.playback.action.none", R.string.none)
	;
	
	private final String displayName;
	private final int code;
	private final String action;
	private final int labelResId;
	
	PlaybackAction(String displayName, int code, String action, int labelResId)
	{
		this.displayName = displayName;
		this.code = code;
		this.action = action;
		this.labelResId = labelResId;
	}

	public int getCode()
	{
		return code;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getAction()
	{
		return action;
	}

	public static PlaybackAction fromCode(int code)
	{
		PlaybackAction[] actions = PlaybackAction.values();
		for (PlaybackAction action: actions)
		{
			if (action.getCode() == code)
				return action;
		}
		
		// Any code with no matching constant decodes as Play rather than null; 7, 8 and 9 are
		// examples, because None uses code 10.
		return Play;
	}
	
	public int getLabelResId()
	{
		return labelResId;
	}
}
