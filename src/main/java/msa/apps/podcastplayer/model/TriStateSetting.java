/*
 * Three-way setting with stored codes. fromValue maps unknown codes to SYSTEM_DEFAULT, which
 * downloadNewEpisodes resolves from an app preference.
 */
package msa.apps.podcastplayer.model;

public enum TriStateSetting {
	SYSTEM_DEFAULT(0), 
	ON(1), 
	OFF(2);
	
	private int value=0;
	TriStateSetting(int value) {
		this.value = value;
	}
	public int getValue() {
		return value;
	}
	public static TriStateSetting fromValue(int val){
		return val==0 ? SYSTEM_DEFAULT : val==1? ON : val==2? OFF : SYSTEM_DEFAULT;
	}
}
