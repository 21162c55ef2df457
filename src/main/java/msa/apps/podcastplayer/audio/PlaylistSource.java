/*
 * Common interface for playlist readers; read returns the entries as a raw List.
 */
package msa.apps.podcastplayer.audio;

import java.util.List;

public interface PlaylistSource
{
	public List read();
}
