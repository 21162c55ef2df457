/*
 * Maps headset button actions to integer codes and parses a comma-separated list of codes into
 * distinct buttons in first-seen order.
 */
package msa.apps.podcastplayer.app.service;

import java.util.LinkedHashSet;
import java.util.Set;

public enum HeadsetButton {

	HB_REWIND(0),   
	HB_PLAY_PAUSE(1),   
	HB_FAST_FORWARD(2), 
	HB_NEXT(3),   
	HB_STOP(4) ;
		
	private int code;
	private HeadsetButton(int c) {
		code = c;
	}

	public int getCode() { 
		return code; 
	}

	private static HeadsetButton fromCode(int code) {
		for (HeadsetButton e : HeadsetButton.values()) {
			if (e.getCode() == code)
				return e;
		}
		// Unknown codes fall back to HB_STOP.
		return HeadsetButton.HB_STOP;
	}

	public static HeadsetButton[] parseButtons(String buttons) {
		String[] split = null;
		try {
			if(null != buttons)
				split = buttons.split(",");
		} catch(Exception ex) {
			ex.printStackTrace();
			split = null;
		}
		
		// Null input gets the default of next and stop. An empty string still splits into one
		// empty token, which fails parsing and yields an empty array.
		if(null == split || 0 == split.length) 
			split = new String[] {"3", "4"}; // next, stop
		// Drops duplicates but keeps order, so "1,7,1" gives HB_PLAY_PAUSE, then HB_STOP.
		final Set<HeadsetButton> set = new LinkedHashSet<HeadsetButton>();
		if(null != split) {
			for(String st : split) {
				try {
					int code = Integer.valueOf(st.trim());
					set.add(fromCode(code));
				} catch(Exception ex) {
					ex.printStackTrace();
				}
				
			}
		}
		HeadsetButton[] result = new HeadsetButton[set.size()];
		
		return set.toArray(result);		
	}
}
