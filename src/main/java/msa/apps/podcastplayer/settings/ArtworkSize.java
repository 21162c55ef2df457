/*
 * Enumerates artwork slots, each pairing a numeric size with a default drawable resource. The
 * constructor stores both through private setters, and only the size has a public getter. Two
 * slots share a size and drawable, for example NotificationLargeArtwork and ThumbnailArtwork at
 * 120.
 */
package msa.apps.podcastplayer.settings;

import com.sydevex.app.R;

public enum ArtworkSize
{
	ListThumbnailArtwork(60, R.drawable.default_image_small),
	NotificationCompactArtwork(60, R.drawable.default_image_small),
	NotificationLargeArtwork(120, R.drawable.default_image_medium),
	ThumbnailArtwork(120, R.drawable.default_image_medium),
	GridThumbnailArtwork(140, R.drawable.default_image_medium),
	HDArtwork(600, R.drawable.default_image_large);
	
	private int size;
	private int imageResId;
	
	ArtworkSize(int size, int imageResId)
	{
		this.setSize(size);
		this.setImageResId(imageResId);
	}

	public int getSize()
	{
		return size;
	}

	private void setSize(int size)
	{
		this.size = size;
	}

	private void setImageResId(int imageResId)
	{
		this.imageResId = imageResId;
	}
}
