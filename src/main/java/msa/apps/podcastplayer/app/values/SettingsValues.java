/*
 * Holds four integers in static fields shared by the whole process, each with a plain getter and
 * setter. Every value starts at 0 and is kept only in memory by this code.
 */
package msa.apps.podcastplayer.app.values;

public class SettingsValues {
	private static int first, second, third, fourth;

	public static int getFirst() {
		return first;
	}

	public static void setFirst(int first) {
		SettingsValues.first = first;
	}

	public static int getSecond() {
		return second;
	}

	public static void setSecond(int second) {
		SettingsValues.second = second;
	}

	public static int getThird() {
		return third;
	}

	public static void setThird(int third) {
		SettingsValues.third = third;
	}

	public static int getFourth() {
		return fourth;
	}

	public static void setFourth(int fourth) {
		SettingsValues.fourth = fourth;
	}

}
