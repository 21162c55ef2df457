/*
 * Declares a final class with no fields, constructors or methods.
 */
package msa.app.downloader;

public final class DownloaderConstants {
}
