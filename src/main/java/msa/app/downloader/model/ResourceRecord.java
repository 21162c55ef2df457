/*
 * Holds a resource's url, priority, checksum and length in private final fields set only by the
 * constructor, with no accessors.
 */
package msa.app.downloader.model;

public class ResourceRecord {

	private final String url;
	private final int priority;
	private final String checksum;
	private final long length;

	//@formatter:off
	public ResourceRecord(
			String url, 
			int priority, 
			String checksum, 
			long length) {
		this.url = url; 
		this.priority = priority; 
		this.checksum = checksum; 
		this.length = length;
	}
	//@formatter:on
}
