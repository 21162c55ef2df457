/*
 * Finds audio and video files in one directory and turns those not already known into
 * virtual-podcast episodes, filling title, duration and media type from each file's own metadata.
 * The constructor records the file names of known enclosures. scanFiles lists the directory, moves
 * each known path into newPaths and builds episodes for the rest. Afterwards getExistingPaths
 * reports known files that were not seen, and updateMetadata re-reads metadata for the known files
 * that were seen and writes it to the database. Both therefore depend on scanFiles having run
 * first.
 */
package msa.apps.podcastplayer.media;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.Enclosure;
import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.feed.FeedType;
import msa.apps.podcastplayer.util.FileUtils;
import msa.apps.podcastplayer.util.TimeFormatter;

public class LocalMediaScanner {
    // used to generate custom pub date
    private static DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzzz", Locale.ENGLISH);

    // item id counter
    private static long counter = 0;

    // file system path
    private String directory;

    /**
     * File names of previously known enclosures; getExistingPaths trims this list down to the ones
     * not found on disk.
     */
    private final ArrayList existingPaths = new ArrayList();

    /**
     * Known paths that scanFiles found again in the directory; both updateMetadata and
     * getExistingPaths read it after the scan.
     */
    private ArrayList newPaths;

    /**
     * Strips every occurrence of the marker string from the directory so the rest can be used as a
     * file-system path. A null list leaves newPaths null, so every media file then counts as new.
     */
    public LocalMediaScanner(String directory, ArrayList existingPaths) {
        // remove local folder reference from directory
        this.directory = directory.replace("[@prp_pod]", "");

        if (existingPaths != null) {
            for (Enclosure m : (ArrayList<Enclosure>) existingPaths)
                this.existingPaths.add(m.getFileName());

            this.newPaths = new ArrayList(existingPaths.size());
        }
    }

    /**
     * Search for media files in the directory specified upon creation.
     *
     * @return an <code>ArrayList</code> containing the media items found, or
     * <code>null</code> if the directory could not be listed
     */
    public ArrayList scanFiles() throws IOException {
        // A null listing is passed straight back as null, which callers can tell apart from an
        // empty result list.
        List files = FileUtils.listFiles(new File(directory), false);
        if (files == null)
            return null;

        ArrayList episodes = new ArrayList();
        // One retriever serves every file and is released once after the loop.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        for (File file : (List<File>) files) {
            // Null means the file is already known or is not audio or video; such files get no
            // metadata read.
            FeedEpisode episode = createItem(file);
            if (episode != null) {
                readMetadata(mmr, file.getAbsolutePath(), episode);
                episodes.add(episode);
            }
        }

        mmr.release();
        return episodes;
    }

    /**
     * Each file in the directory is compared to the list sent upon creation.
     *
     * @return an <code>ArrayList</code> of the file paths from that list that
     * were not found in the directory
     */
    public ArrayList getExistingPaths() {
        // remove all paths found in the directory
        if (newPaths != null && !newPaths.isEmpty())
            existingPaths.removeAll(newPaths);

        return existingPaths;
    }

    private FeedEpisode createItem(File file) {
        FeedEpisode episode = new FeedEpisode();

        String path = file.getAbsolutePath();
        if (existingPaths.contains(path)) {
            newPaths.add(path);
            return null;
        } else {
            episode.setFileName(file.getAbsolutePath());
            // The marker prefix plus the path is the same image value that updateMetadata writes
            // to the database.
            episode.setImage("[METADATA]" + file.getAbsolutePath());
            episode.setMediaType(MediaType.UNKNOW);
            episode.setMediaType(episode.getMediaType());

            // Only audio or video passes; anything else is skipped before the id counter advances.
            if (episode.getMediaType() != MediaType.AUDIO && episode.getMediaType() != MediaType.VIDEO)
                return null;

            // The static counter joined with the current time keeps ids distinct even within one
            // millisecond, e.g. time 1000 and count 5 give "1000prp5".
            counter++;
            episode.setUuid(System.currentTimeMillis() + "prp" + counter);
            episode.setTitle(file.getName());
            episode.setPubDate(dateFormat.format(new Date(file.lastModified())));
            episode.setLastUpdated(file.lastModified());
            episode.setDescription(path);
            episode.setType(FeedType.VirtualPodcast);
        }

        return episode;
    }

    private void readMetadata(MediaMetadataRetriever mmr, String filePath, FeedEpisode episode) {
        if (mmr == null || filePath == null)
            return;

        try {
            // Any failure here or below is caught and printed, and the fields already set on the
            // episode stay as they were.
            mmr.setDataSource(filePath);

            // A missing title keeps the file name that createItem set.
            String metaString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (metaString != null)
                episode.setTitle(metaString);


            metaString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration in milliseconds goes into the size field and its formatted text into
            // the author field. An absent duration makes parseLong throw, so the media type below
            // is then left unchanged.
            long longValue = Long.parseLong(metaString);
            episode.setSizeBytes(longValue);
            episode.setAuthor(TimeFormatter.formatDuration(longValue));


            // Any non-null value, not only a yes, marks the episode as video.
            metaString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (metaString != null)
                episode.setMediaType(MediaType.VIDEO);
            else
                episode.setMediaType(MediaType.AUDIO);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extract meta-data info from the new paths and store it in the database.
     */
    public void updateMetadata() throws IOException {
        // There is nothing to refresh when no known file was found again or no known list was
        // given.
        if (newPaths == null || newPaths.isEmpty())
            return;

        // Parallel arrays; each index matches the path at that position in newPaths.
        int count = newPaths.size();
        String[] files = new String[count];
        String[] titles = new String[count];
        long[] sizes = new long[count];
        String[] durations = new String[count];
        MediaType[] type = new MediaType[count];

        int i = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        // update meta-data
        for (String filePath : (ArrayList<String>) newPaths) {
            try {
                mmr.setDataSource(filePath);

                // Uses the same image marker format that createItem uses for new files.
                files[i] = "[METADATA]" + filePath;

                titles[i] = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

                // As in readMetadata, the duration is stored as the size and also formatted as
                // text.
                sizes[i] = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                durations[i] = TimeFormatter.formatDuration(sizes[i]);

                if (mmr.extractMetadata(MediaMetadataRetriever
                        .METADATA_KEY_HAS_VIDEO) != null)
                    type[i] = MediaType.VIDEO;
                else
                    type[i] = MediaType.AUDIO;

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Incremented even after a failure so later entries stay aligned with their paths; a
            // failed entry keeps null or zero values.
            i++;
        }

        mmr.release();
        // All rows are written in one call, after the retriever has been released.
        DbManager.INSTANCE.episodeTable.updateEpisodeMedia(newPaths, titles, files, sizes, durations, type);
    }
}
