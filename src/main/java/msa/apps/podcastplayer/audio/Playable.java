package msa.apps.podcastplayer.audio;

import android.os.Parcel;

/**
 * The item PlayableCreator rebuilds from a Parcel. Nothing in the app writes one to a Parcel or
 * uses the creator, so it carries no fields.
 */
class Playable {
    Playable(Parcel parcel) {
    }
}
