/*
 * Sources for EpisodeLoader.loadEpisodes, which acts only on LOAD_ALL, LOAD_DATABASE and LOAD_WEB.
 */
package msa.apps.podcastplayer.media;

public enum LoadMode {
	LOAD_ALL,
	LOAD_DATABASE,
	LOAD_WEB,
	LOAD_DOWNLOAD,
	LOAD_PLAYLIST;
}
