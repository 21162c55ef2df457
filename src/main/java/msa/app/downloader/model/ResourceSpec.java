/*
 * Describes a resource by url, priority, checksum and length, all fixed at construction; only the
 * url can be read back, through getUrl.
 */
package msa.app.downloader.model;

public class ResourceSpec {

	private final String url;
	private final int priority;
	private final String checksum;
	private final long length;

	//@formatter:off
	public ResourceSpec(
			String url, 
			int priority, 
			String checksum, 
			long length) {
		this.url = url; 
		this.priority = priority; 
		this.checksum = checksum; 
		this.length = length;
	}
	
	public String getUrl() {
		return url;
	}

	//@formatter:on
}
