/*
 * Pairs a PlayerState with a PlayerPreferences object, both fixed at construction and returned
 * unchanged by getters; the preferences field and its getter use the name dateUtils.
 */
package msa.apps.podcastplayer.event;

import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.feed.PlayerPreferences;

public class PlayerContext {
    private final PlayerState player;
    private final PlayerPreferences dateUtils;

    public PlayerContext(PlayerState player, PlayerPreferences dateUtils) {
        this.player = player;
        this.dateUtils = dateUtils;
    }

    public PlayerState getPlayer() {
        return player;
    }

    public PlayerPreferences getDateUtils() {
        return dateUtils;
    }
}
