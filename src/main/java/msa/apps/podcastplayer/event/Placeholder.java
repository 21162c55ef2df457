/*
 * Declares a class with no fields or methods of its own.
 */
package msa.apps.podcastplayer.event;

public class Placeholder {
}
