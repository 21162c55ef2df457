/*
 * Caches the child views of one download-list row so DownloadListAdapter can rebind a recycled row
 * without looking them up again, and records the adapter generation the row was built in.
 */
package msa.apps.podcastplayer.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import nls.apps.ui.ProgressPieView;

/**
 * Holds the views of one download list row.
 */
class DownloadItemHolder {

    public TextView groupTitle;

    public TextView episodeTitle;
    public TextView podcastTitle;

    public ImageView logo;

    public ProgressBar downloadBar;

    public CheckBox checkBox;

    public TextView progressText;
    public TextView itemDate;

    // download progress
    public ProgressPieView downloadPie;
    public TextView downloadProgressText;

    // play progress
    public ProgressPieView playPie;
    public TextView playProgressText;
    public TextView downloadStatus;

    public View layout;

    /**
     * Compared with the adapter's static counter in getView, where a mismatch makes the row be
     * rebuilt instead of reused.
     */
    public int generation;

    final DownloadListAdapter owner;

    DownloadItemHolder(DownloadListAdapter owner) {
        this.owner = owner;
    }
}
