/*
 * Names the two pager pages; each page fragment reports its own page when it becomes visible.
 */
package msa.apps.podcastplayer.app;

enum PlayerPage {
    ARTWORK,
    INFO
}
