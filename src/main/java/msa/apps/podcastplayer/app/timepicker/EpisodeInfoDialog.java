/*
 * Full-screen dialog without a title that shows one episode's title, date, podcast name, HTML
 * description and artwork. The caller supplies a FeedEpisode through setEpisode and a Podcast
 * through setPodcastItem before showing it. onActivityCreated then binds the text views, loads the
 * logo and marks the fragment as retained. Errors while binding or loading are printed and
 * swallowed, so the dialog still opens with whatever was filled in.
 */
package msa.apps.podcastplayer.app.timepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.feed.FeedEpisode;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.model.Podcast;
import msa.apps.podcastplayer.settings.ArtworkSize;
import nls.apps.ui.htmltextview.HtmlTextView;

public class EpisodeInfoDialog extends DialogFragment {
    private FeedEpisode podcastItem;
    private ImageView logoView;

    /**
     * The empty public constructor lets the framework recreate the fragment; episode data arrives
     * only through the setters.
     */
    public EpisodeInfoDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature has to be requested before the dialog gets its content, which is
        // why it is done when the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // This runs after super.onStart so the full-screen size replaces the default dialog
            // size; the null check covers use without a dialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.episode_info_fragment, container, false);
        logoView = (ImageView) v.findViewById(R.id.imageView_logo);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        Button cancelButton = (Button) view.findViewById(R.id.button_close);
        cancelButton.setOnClickListener(new EpisodeInfoCloseListener(this));
        // If bindViews throws, loadLogo is skipped, and an exception from either one is printed
        // instead of propagated.
        try {
            bindViews(view);
            loadLogo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Retaining the instance keeps podcastItem and episode across configuration changes, since
        // they are set only through setters and never saved to the bundle.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops a retained dialog from being dismissed when its view
        // is destroyed on a configuration change.
        if ((getDialog() != null) && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Every view is optional. The podcast name appears only when setPodcastItem was called, and a null
     * description becomes an empty string. An exception part way through leaves the remaining
     * fields unset.
     */
    private void bindViews(View view) {
        if (podcastItem != null) {
            try {
                TextView titleTextView = (TextView) view.findViewById(R.id.text_podcast_item_title);
                if (titleTextView != null) {
                    String epUrl = podcastItem.getTitle();
                    titleTextView.setText(epUrl);
                }
                TextView dateTextView = (TextView) view.findViewById(R.id.text_podcast_date);
                if (dateTextView != null) {
                    String publicationDate = podcastItem.getDisplayDate();
                    dateTextView.setText(publicationDate);
                }
                TextView podTitleTextView = (TextView) view.findViewById(R.id.text_podcast_name);
                if ((podTitleTextView != null) && episode != null) {
                    podTitleTextView.setText(episode.getTitle());
                }
                String displayDescription = podcastItem.getDisplayDescription(false);
                if (displayDescription == null) {
                    displayDescription = "";
                }
                HtmlTextView descriptionWebView = (HtmlTextView) view.findViewById(R.id.podcast_item_summary);
                if (descriptionWebView != null) {
                    descriptionWebView.setHtmlFromString(displayDescription, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadLogo() {
        // A null image URL hides the logo view entirely instead of leaving an empty frame.
        final String logoUrl = podcastItem.getImage();
        if (logoUrl == null) {
            logoView.setVisibility(View.GONE);
        } else {
            Context appContext = getActivity().getApplicationContext();
            // The image loads at thumbnail size through the application context, so the request
            // does not hold on to the activity.
            final int size = ArtworkSize.ThumbnailArtwork.getSize();
            ImageUtils.display(appContext, logoView, size, null, new String[]{logoUrl});
        }
    }

    /**
     * This is set through setPodcastItem and is read only by bindViews, for the podcast name.
     */
    private Podcast episode;

    /**
     * Stores the FeedEpisode that supplies the title, date, description and image; call it before
     * the dialog is shown.
     */
    public void setEpisode(FeedEpisode podcastItem) {
        this.podcastItem = podcastItem;
    }

    /**
     * Stores the Podcast whose title fills the podcast-name view.
     */
    public void setPodcastItem(Podcast episode) {
        this.episode = episode;
    }
}
