/*
 * BitmapUtils.loadMetadataBitmap calls it only when a picture was found, before deciding whether
 * to decode.
 */
package msa.apps.podcastplayer.image;

/**
 * Receives the raw bytes of an image read from a media file's metadata.
 */
public interface ImageDataCallback {
	void onDataReceived(byte[] data);
}
