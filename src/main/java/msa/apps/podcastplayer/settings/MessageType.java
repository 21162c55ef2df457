/*
 * Severity kinds that SnackbarHelper maps to a background tint for each message.
 */
package msa.apps.podcastplayer.settings;

public enum MessageType {Info, Warning, Error, Confirm}
