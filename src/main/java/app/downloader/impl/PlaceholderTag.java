/*
 * Empty class declaring no fields or methods.
 */
package app.downloader.impl;

class PlaceholderTag {
}
