/*
 * Holds the title, author, image URL and description that PodcastLookupTask shows in the input
 * form.
 */
package msa.apps.podcastplayer.app;

class PodcastInfo {
    String title;
    String author;
    String imageUrl;
    String description;
    final UserPodcastInputActivity  activity;
    PodcastInfo(UserPodcastInputActivity activity) {
        this.activity = activity;
    }

}
