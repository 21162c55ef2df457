/*
 * Keeps the varargs String array it receives and returns that same array.
 */
package msa.app.downloader.model;

public class StringList {

	private final String[] values;

	//@formatter:off
	public StringList(
			String... values) {
		this.values = values;
	}
	//@formatter:on

	public String[] getValues() {
		return values;
	}
}
