/*
 * Episode sort directions, each pairing a stored value with its SQL ordering keyword. fromValue
 * maps any value other than 1 to NEWEST_FIRST.
 */
package msa.apps.podcastplayer.model;

public enum SortOrder {
	NEWEST_FIRST(0,"desc"), 
	OLDEST_FIRST(1,"asc");
	
	private int value=0;
	private String sqlOrder;
	SortOrder(int value, String sqlOrder) {
		this.value = value;
		this.sqlOrder = sqlOrder;
	}
	public int getValue() {
		return value;
	}
	public static SortOrder fromValue(int val){
		return val==0 ? NEWEST_FIRST : val==1? OLDEST_FIRST : NEWEST_FIRST;
	}
	public String getSqlOrder() {
		return sqlOrder;
	}
}
