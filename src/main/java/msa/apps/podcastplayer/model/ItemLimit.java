/*
 * Item-count limits, each carrying a stored count and a separate list index. fromValue matches on
 * the count and fromIndex on the index, and both return All when nothing matches.
 */
package msa.apps.podcastplayer.model;

public enum ItemLimit {
	All(0,0), 
	ONE(1,1),
	TWO(2,2), 
	FIVE(5,3), 
	TEN(10,4), 
	TWENTY(20,5), 
	FIFTY(50,6), 
	ONE_HUNDRUND(100,7), 
	TWO_HUNDRUND(200,8), 
	FIVE_HUNDRUND(500,9);
	
	private int value=0;
	private int index=0;
	ItemLimit(int value, int index) {
		this.value = value;
		this.index = index;
	}
	public int getValue() {
		return value;
	}
	public static ItemLimit fromValue(int val){
		return val==All.value?All : val==ONE.value?ONE :val==TWO.value?TWO : val==FIVE.value? FIVE :val==TEN.value?TEN : val==TWENTY.value?TWENTY 
				: val==FIFTY.value?FIFTY :val==ONE_HUNDRUND.value?ONE_HUNDRUND : val==TWO_HUNDRUND.value?TWO_HUNDRUND: val==FIVE_HUNDRUND.value?FIVE_HUNDRUND: All;
	}
	/**
	 * Index and count agree only up to TWO, so fromIndex(3) gives FIVE, while fromValue(3) finds
	 * no count of 3 and gives All.
	 */
	public static ItemLimit fromIndex(int val){
		return val==All.index?All : val==ONE.index?ONE :val==TWO.index?TWO : val==FIVE.index? FIVE :val==TEN.index?TEN : val==TWENTY.index?TWENTY 
				: val==FIFTY.index?FIFTY :val==ONE_HUNDRUND.index?ONE_HUNDRUND : val==TWO_HUNDRUND.index?TWO_HUNDRUND: val==FIVE_HUNDRUND.index?FIVE_HUNDRUND: All;
	}
	public int getIndex() {
		return index;
	}
}
