/*
 * Parcelable creator that rebuilds Playable objects from a Parcel and allocates Playable arrays;
 * the overridden interface methods simply delegate to the typed helper methods.
 */
package msa.apps.podcastplayer.audio;

import android.os.Parcel;
import android.os.Parcelable;

final class PlayableCreator implements Parcelable.Creator {
    public Playable createPlayable(Parcel parcel) {
        return new Playable(parcel);
    }

    public Playable[] newPlayableArray(int size) {
        return new Playable[size];
    }

    @Override
    public Playable[] newArray(int size) {
        return this.newPlayableArray(size);
    }

    @Override
    public Playable createFromParcel(Parcel parcel) {
        return this.createPlayable(parcel);
    }
}
