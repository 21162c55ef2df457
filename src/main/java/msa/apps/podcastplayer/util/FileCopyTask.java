/*
 * A Runnable that hands one copy, and an optional delete of the source, to FileUtils.copyFile;
 * FileUtils.copyFileAsync runs it on its own thread.
 */
package msa.apps.podcastplayer.util;

import java.io.File;

final class FileCopyTask implements Runnable {
	final File src;
	final File dst;
	final boolean keepSrc;

	FileCopyTask(File src, File dst, boolean keepSrc) {
		this.src = src;
		this.dst = dst;
		this.keepSrc = keepSrc;
	}

	@Override
	public void run() {
		try {

			FileUtils.copyFile(this.src, this.dst, this.keepSrc);

		} catch (Exception e) {
			// Failures are only printed, so the caller gets no signal of success or failure.
			e.printStackTrace();
		}
	}
}
