/*
 * Feed refresh choices, each with a stored code and an hour count; SYSTEM_DEFAULT, MANUALLY and
 * NO_AUTO_CHECK carry hour values far above a day. Both lookups scan every constant and fall back
 * to EVERY_THREE_HOUR.
 */
package msa.apps.podcastplayer.model;

public enum RefreshInterval {
	SYSTEM_DEFAULT(0,24001), 
	EVERY_HOUR(1,1), 
	EVERY_THREE_HOUR(2,3),
	EVERY_HALF_DAY(3,12), 
	EVERY_DAY(4,24),
	MANUALLY(5,23999),
	NO_AUTO_CHECK(6,24000);
	
	private int hours=0;
	private int code=0;
	RefreshInterval(int code, int hours) {
		this.hours = hours;
		this.code = code;
	}
	public int getHours() {
		return hours;
	}
	public int getCode() {
		return code;
	}
	  
	public static RefreshInterval fromHours(int hours){
		for( RefreshInterval ri : values()){
			if( ri.getHours() == hours)
				return ri;
		}
		return EVERY_THREE_HOUR;
	}
	public static RefreshInterval fromCode(int code){
		for( RefreshInterval ri : values()){
			if( ri.getCode() == code)
				return ri;
		}
		return EVERY_THREE_HOUR;
	}
}
