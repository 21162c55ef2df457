/*
 * Two UI themes. fromString returns Dark only for the exact, case-sensitive string Dark, and
 * returns Light for null or anything else.
 */
package msa.apps.podcastplayer.settings;

public enum Theme
{
	Light("Light"), Dark("Dark");
	
	private String label;

	Theme(String label)
	{
		this.label = label;
	}
	public static Theme fromString(String value)
	{
		Theme themeType = Theme.Light;
		if (value == null)
			return themeType;
		
		String matching = value;
		if (matching.equals("Dark"))
			themeType = Theme.Dark;
		
		return themeType;
	}
}
