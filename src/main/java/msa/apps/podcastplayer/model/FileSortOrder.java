/*
 * Two file sort orders, each with an integer code and a label; fromCode scans the constants and
 * returns BY_PUB_DATE when no code matches.
 */
package msa.apps.podcastplayer.model;

public enum FileSortOrder {

	BY_PUB_DATE(0, "byDate"),
	BY_FILE_NAME(1, "byFileName"); 
	
	private int code;
	private String label;
	
	FileSortOrder(int newCode, String label)
	{
		this.code=newCode;
		this.label = label;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public static FileSortOrder fromCode(int code)
	{
		for(FileSortOrder withCode: FileSortOrder.values()) {
			if(withCode.getCode() == code) {
				return withCode;
			}
		}
		return BY_PUB_DATE;
	}
}
