/*
 * Stores a label, read and written through its accessors, and a priority that can be set but is
 * not read in this class.
 */
package msa.apps.podcastplayer.feed;

public class FeedSetting {
	private int priority;
	private String label;

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String value) {
		this.label = value;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
