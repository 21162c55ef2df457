/*
 * Extends a feed episode with local download state: an encoded date, file size, notes, queue
 * position, a numeric status where 1000 means complete, play count, listen position and a comment.
 * The date is kept as one integer that setDate and setToday build and getDateText splits back
 * apart. getFormattedSize turns the byte count into short text.
 */
package msa.apps.podcastplayer.feed;

import java.util.Calendar;

public class DownloadedEpisode extends FeedEpisode {
	// Date encoded as year * 10000 + month * 100 + day
	private int dateValue;

	private long fileSize;

	private String notes;

	private int queuePosition;

	private int status;

	private int playCount;

	private int listenPosition;

	private String comment;

	public DownloadedEpisode() {
		// Queue position starts at -1 and the date at 0, which getDateText shows as zeros.
		this.queuePosition = -1;
		this.dateValue = 0;
		this.extraCounter = 0;
	}

	public DownloadedEpisode(FeedEpisode source) {
		// Copies the source episode's enclosure and data parts before the download defaults are
		// set.
		super(source);
		this.queuePosition = -1;
		this.dateValue = 0;
		this.extraCounter = 0;
	}

	public int getDateValue() {
		return this.dateValue;
	}

	public String getDateText() {
		String dateText;
		if (this.dateValue > 0) {
			int year;
			int month;
			int day;
			int remain;

			// Splits by integer division: 70305 gives year 7, remainder 305, month 3 and day 5,
			// shown as "7 - 3 - 5" with no zero padding.
			year = this.dateValue / 10000;
			remain = this.dateValue - 10000 * year;
			month = remain / 100;
			day = remain - 100 * month;
			dateText = year + " - " + month + " - " + day;
		} else
			dateText = "0000 - 00 - 00";
		return dateText;
	}

	public void setDateValue(int value) {
		this.dateValue = value;
	}

	public void setToday() {
		Calendar calendar;
		int year;
		int month;
		int day;

		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to store months as 1 to 12, matching
		// setDate.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		setDate(year, month, day);
	}

	public String getFormattedSize() {
		String sizeText;
		// Uses decimal units and strict thresholds: 1500 gives "1.5KB", exactly 1000 gives
		// "1000B", and zero or negative sizes give "--". The decimal separator follows the default
		// locale.
		if (this.fileSize <= 0)
			sizeText = "--";
		else if (this.fileSize > 1000000)
			sizeText = String.format("%.1fMB", this.fileSize / 1E6d);
		else if (this.fileSize > 1000)
			sizeText = String.format("%.1fKB", this.fileSize / 1E3d);
		else
			sizeText = this.fileSize + "B";
		return sizeText;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getNotes() {
		return this.notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setQueuePosition(int value) {
		this.queuePosition = value;
	}

	public int getQueuePosition() {
		return this.queuePosition;
	}

	public void setStatus(int value) {
		this.status = value;
	}

	public int getStatus() {
		return this.status;
	}

	public void markComplete() {
		// Status 1000 is the completion marker, and isComplete tests for exactly that value.
		this.status = 1000;
	}

	public boolean isComplete() {
		return this.status == 1000;
	}

	public int getPlayCount() {
		return this.playCount;
	}

	public void setPlayCount(int value) {
		this.playCount = value;
	}

	public int getListenPosition() {
		return this.listenPosition;
	}

	public void setListenPosition(int value) {
		this.listenPosition = value;
	}

	public String getComment() {
		return this.comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setDate(int year, int month, int day) {
		// Year 7, month 3 and day 5 give 70305; a month or day over 99 would carry into the next
		// field.
		this.dateValue = (year * 10000 + month * 100 + day);
	}

	private int extraCounter;
}
