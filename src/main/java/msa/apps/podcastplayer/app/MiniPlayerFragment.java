/*
 * Compact player bar that inflates its own layout, wires play, now-playing and next clicks, and
 * listens on the default EventBus while resumed. A PlaybackPositionEvent arriving while the bar is
 * hidden fills in the episode info and shows it, and every position event updates the progress
 * bar. PlayerContext events let the state update the label, spinner and button, then hide the bar,
 * retitle it or refresh it depending on the state. Visibility combines the last requested state in
 * playerVisible with viewType, and the bar stays hidden under VIEW_POD_PLAYING or VIEW_RADIO.
 */
package msa.apps.podcastplayer.app;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.audio.PlayerState;
import msa.apps.podcastplayer.audio.ResumeMode;
import msa.apps.podcastplayer.audio.StopReason;
import msa.apps.podcastplayer.event.PlaybackPositionEvent;
import msa.apps.podcastplayer.event.PlayerContext;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import msa.apps.podcastplayer.image.ImageUtils;
import msa.apps.podcastplayer.settings.AppPreferences;
import msa.apps.podcastplayer.settings.ViewType;

public class MiniPlayerFragment extends BasePodcastFragment {
	// view type
	private ViewType viewType;
	// visible
	private boolean playerVisible;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment system attaches the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.podcast_play_control_mini,
				container, false);

		bindControls(root);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// nothing right now
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void setupViews() {

	}

	@Override
	public void onDisplayModeChanged(boolean visibleChange) {

	}

	private void bindControls(View root) {
		ImageButton play = (ImageButton) root
				.findViewById(R.id.imageView_play);
		// The play button is required; the now-playing tag and the next button get listeners only
		// if the inflated layout contains them.
		play.setOnClickListener(new MiniPlayerPlayClickListener(this));

		View nowPlaying = root.findViewById(R.id.pod_now_play_mini_tag);
		if (nowPlaying != null) {
			// show
			nowPlaying.setOnClickListener(new NowPlayingClickListener(this));
		}

		ImageButton next = (ImageButton) root
				.findViewById(R.id.imageView_play_next);
		if (next != null) {
			// show
			next.setOnClickListener(new MiniPlayerViewClickListener(this));
		}
	}

	public void onEventMainThread(PlaybackPositionEvent psEvent) {
		if (psEvent != null) {

			// The first position event seen while hidden loads the player's current episode into
			// the bar and shows it; later events only move the progress.
			if (!playerVisible) {
				View root = getView();
				if (root == null)
					return;

				PlayerPreferences pp = PodcastPlayer.getInstance().getEpisode();
				updateEpisodeInfo(root, pp);
				setPlayerVisibility(true);
			}

			try {
				ProgressBar podcastProgress = (ProgressBar) findView(R.id.mini_player_progress);
				if (podcastProgress != null)
					podcastProgress.setProgress(psEvent.getProgress());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void onEventMainThread(PlayerContext ctx) {

		if (ctx != null) {
			// ui
			PlayerState state = ctx.getPlayer();
			PlayerPreferences pp = ctx.getDateUtils();

			View root = getView();
			if (root == null)
				return;
			
			TextView nowPlayingLabel = (TextView) root.findViewById(R.id.now_playing_label);
			ProgressBar podcastProgress = (ProgressBar) root.findViewById(R.id.progressBar_podcast_play);
			ImageButton play = (ImageButton) root.findViewById(R.id.imageView_play);
			// All three views are needed for updateViews; if any is missing from the layout, the
			// event is dropped.
			if(nowPlayingLabel == null || podcastProgress == null || play == null)
				return;

			// Falls back to the player's current episode when the event carries none.
			if (pp == null) {
				pp = PodcastPlayer.getInstance().getEpisode();
			}

			// After the state updates its own views: COMPLETED, END_PLAYLIST and STOPPED hide the
			// bar, PLAYNEXT only changes the title, PLAYING calls the empty onPlaying, and
			// BUFFERING refreshes title and logo and shows the bar. Other states change nothing
			// more.
			try {
				// call user update
				state.updateViews(nowPlayingLabel, podcastProgress, play);

				// play state update
				if (state == PlayerState.COMPLETED) {
					hidePlayer(root, pp);
				} else if (state == PlayerState.PLAYNEXT) {
					showTitle(root, pp);
				} else if (state == PlayerState.END_PLAYLIST) {
					hidePlayer(root, pp);
				} else if (state == PlayerState.PLAYING) {
					onPlaying(root, pp);
				} else if (state == PlayerState.STOPPED) {
					hidePlayer(root, pp);
				} else if (state == PlayerState.BUFFERING) {
					updateEpisodeInfo(root, pp);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void updateEpisodeInfo(View root, PlayerPreferences pp) {

		// set the title
		setTitle(root, pp.getNowPlayingTitle());

		// update visibility
		setPlayerVisibility(true);

		// set the logo
		ImageView logo = (ImageView) root.findViewById(R.id.imageView_logo);
		if (logo != null) {
			String imageUrl = pp.getImageUrl();
			// With no image URL the default drawable is set directly; otherwise ImageUtils.display
			// loads the URL into the logo.
			if (imageUrl == null) {
				logo.setImageResource(R.drawable.default_image_small);
			} else {
				ImageUtils.display(getActivity().getApplicationContext(), logo,
						60, null, R.drawable.default_image_small, imageUrl);
			}
		}
	}

	private void showTitle(View root, PlayerPreferences pp) {
		// set the title
		setTitle(root, pp.getNowPlayingTitle());
	}

	/**
	 * The root and episode arguments are not used; hiding only clears the visibility.
	 */
	private void hidePlayer(View root, PlayerPreferences pp) {
		// update visibility
		setPlayerVisibility(false);
	}

	private void onPlaying(View root, PlayerPreferences pp) {

	}

	public void onPlayPauseClick(View button) {

		try {
			PodcastPlayer player = PodcastPlayer.getInstance();
			// stop if playing or buffering, otherwise resume
			if (player.isActuallyPlaying() || player.isBuffering()) {
				player.stopWithReason(StopReason.UNKNOW);
			} else {
				player.resume();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void onNextClick(View button) {
		try {
			PodcastPlayer player = PodcastPlayer.getInstance();
			// Same skip rule as car mode: load the saved episode if none is set, then finish or
			// advance based on the skip preference. Here there is no local-playback check.
			if (player.getEpisode() == null) {
				PlayerPreferences pp = PlayerPreferences.load(getContext());
				player.setEpisode(pp);
			}

			ResumeMode mode = AppPreferences.getSkipBehavior();
			if (mode == ResumeMode.MARK_AS_COMPLETED) {
				player.finishTrack(true);
			} else {
				player.advance(true, false, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setPlayerVisibility(boolean visible) {

		View root = getView();
		// Before the view exists the request is dropped without being saved to playerVisible.
		if (root == null)
			return;

		// save for later
		playerVisible = visible;

		boolean actuallyVisible = playerVisible;

		// hidden while the full player or the radio is shown
		if (viewType == ViewType.VIEW_POD_PLAYING)
			actuallyVisible = false;
		if (viewType == ViewType.VIEW_RADIO)
			actuallyVisible = false;

		if (actuallyVisible) {
			root.setVisibility(View.VISIBLE);
		} else {
			root.setVisibility(View.GONE);
		}
	}

	/**
	 * Set the text
	 * 
	 * @param text
	 */
	private void setTitle(View root, String text) {
		TextView nowPlayingText = (TextView) root.findViewById(R.id.textView_mini_title);
		if (nowPlayingText != null) {
			nowPlayingText.setText(text);
		}
	}

	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
		// update visibility
		setPlayerVisibility(playerVisible);
	}

	/*
	 * (non-Javadoc)
	 * @see msa.apps.podcastplayer.app.BasePodcastFragment#getDisplayMode()
	 */
	@Override
	public ViewType getDisplayMode() {
		// Always reports the mini-player view type.
		return ViewType.View_MINI_PLAYER;
	}
}
