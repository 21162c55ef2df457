/*
 * Kinds of tag change recorded by the tag edit activity.
 */
package msa.apps.podcastplayer.app;

enum TagChangeType
{
  NONE,  ADD,  DELETE;
}
