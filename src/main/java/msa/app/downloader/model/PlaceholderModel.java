/*
 * Declares an empty public class with no fields or methods.
 */
package msa.app.downloader.model;

public class PlaceholderModel {
}
