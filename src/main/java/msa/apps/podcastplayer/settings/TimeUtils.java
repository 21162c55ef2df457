/*
 * Formats a millisecond duration as m:ss, or as h:mm:ss once it reaches an hour, and checks
 * whether a string is only ASCII digits or only ASCII letters.
 */
package msa.apps.podcastplayer.settings;

public class TimeUtils
{
	private static final String TAG = TimeUtils.class.getName();
	
	public static String formatDuration(long milliSeconds)
	{
		StringBuilder timeBuilder = new StringBuilder();
		int durationSeconds = (int) (milliSeconds / 1000) % 60;
		int durationMinutes = (int) ((milliSeconds / (1000 * 60)) % 60);
		// Hours wrap modulo 24, so 90,000,000 ms, which is 25 hours, formats as 1:00:00.
		int durationHours = (int) ((milliSeconds / (1000 * 60 * 60)) % 24);
	
		timeBuilder.setLength(0);
		
		if (durationHours > 0)
		{
			timeBuilder.append(String.format("%d:", durationHours));
			
			if (durationMinutes < 10)
				timeBuilder.append(String.format("0%1d:", durationMinutes));
			else
				timeBuilder.append(String.format("%2d:", durationMinutes));
			
			if (durationSeconds < 10)
				timeBuilder.append(String.format("0%1d", durationSeconds));
			else
				timeBuilder.append(String.format("%2d", durationSeconds));
		}
		else
		{
			// Minutes are not padded under an hour, so 65,000 ms gives 1:05 and 600,000 ms gives
			// 10:00.
			if (durationSeconds < 10)
				timeBuilder.append(String.format("%d:0%1d", durationMinutes, durationSeconds));
			else
				timeBuilder.append(String.format("%d:%2d", durationMinutes, durationSeconds));
		}
		
		return timeBuilder.toString();
	}
	
	public static boolean isNumeric(String str)
	{
		// An empty string returns false, because the plus needs at least one character, and a null
		// argument throws.
		return str.matches("[0-9]+");
	}
	
	public static boolean isAlphabetic(String str)
	{
		return str.matches("[a-zA-Z]+");
	}

}
