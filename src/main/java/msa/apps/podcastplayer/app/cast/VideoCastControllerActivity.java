/*
 * Remote player screen shown while media plays on a cast device. onCreate gets the manager from
 * i.y() and continues only if that manager exists and g() is true. It then reads the intent extras
 * and adds a k fragment under the tag "task", or reuses the one already there, keeping it as
 * castPlayer. Otherwise it switches PlayBackService back to local playback and closes. The library
 * then drives the screen through the interface callbacks below, which set views and text.
 * castState and nextPrevPolicy are stored by callbacks and read later; when the screen closes, a()
 * saves the remote position to the episode table.
 */
package msa.apps.podcastplayer.app.cast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.libraries.cast.companionlibrary.cast.i;
import com.google.android.libraries.cast.companionlibrary.cast.player.k;
import com.google.android.libraries.cast.companionlibrary.widgets.MiniController;
import com.sydevex.app.R;

import msa.apps.podcastplayer.app.service.PlayBackService;
import msa.apps.podcastplayer.database.DbManager;
import msa.apps.podcastplayer.feed.PlayerPreferences;
import podcast.widget.video.SourceType;

/**
 * Video Cast Controller Activity class
 *
 */
public class VideoCastControllerActivity extends AppCompatActivity
        implements com.google.android.libraries.cast.companionlibrary.cast.player.e {

    static final String TAG = com.google.android.libraries.cast.companionlibrary.a.b_2.a(VideoCastControllerActivity.class);
    private Drawable stopDrawable;
    private Drawable playDrawable;
    private Drawable pauseDrawable;
    private ImageButton playPauseButton;
    private TextView endText;
    TextView startText;
    private View pageView;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ProgressBar progressBar;
    private SeekBar seekBar;
    private TextView statusText;
    private ImageButton ccButton;
    private Toolbar toolbar;
    private View controllers;
    private View playbackControls;
    /**
     * Last value given to a_(int). The status 2 case of a(int) and a_(boolean) compare it with 2
     * to choose the stop icon and the live layout.
     */
    private int castState;
    /**
     * Starts at 2, which makes b(int, int) keep both buttons visible and disable any that has no
     * item in its direction. d(int) replaces it.
     */
    private int nextPrevPolicy = 2;
    private TextView liveText;
    /**
     * Read once in onCreate and passed to every dispatchKeyEvent call. Nothing in this class
     * refreshes it afterwards.
     */
    private double playbackPosition;
    private i castManager;
    private MiniController miniController;

    /**
     * Set only through setCastPlayer, so passing a null keeps the previous value.
     */
    com.google.android.libraries.cast.companionlibrary.cast.player.d castPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pr_cast_activity);
        // Views are bound first, so every view field is set before any callback can arrive.
        initViews();

        // Any exception from i.y() is swallowed. castManager then stays null and the
        // local-playback branch below runs.
        try {
            castManager = i.y();
        } catch (Exception e) {

        }
        if (castManager != null && castManager.g()) {
            playbackPosition = castManager.W();

            final Bundle b = getIntent().getExtras();
            // Without extras there is nothing to play, so the screen closes before the toolbar or
            // the fragment is set up.
            if (b == null) {
                finish();
                return;
            }

            setupToolbar();

            FragmentManager fm = getSupportFragmentManager();
            // A fragment already under "task", for example when the activity is recreated, is
            // reused and its a() is called. A new fragment is created from the extras only when
            // none exists.
            k castPlayer = (k) fm.findFragmentByTag("task");
            if (castPlayer == null) {
                castPlayer = k.a(b);
                // commit is asynchronous, so the fragment attaches later, but the reference is
                // kept right away.
                fm.beginTransaction().add(castPlayer, "task").commit();
                setCastPlayer((com.google.android.libraries.cast.companionlibrary.cast.player.d) castPlayer);
            } else {
                setCastPlayer((com.google.android.libraries.cast.companionlibrary.cast.player.d) castPlayer);
                this.castPlayer.a();
            }
        } else {
            // If no manager is found, or g() is false, playback falls back to local before
            // closing.
            PlayBackService.setSourceType(SourceType.LOCAL);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The mini controller goes to castManager.a on resume and to castManager.b on pause, so
        // the two calls bracket the visible period.
        castManager.a((com.google.android.libraries.cast.companionlibrary.widgets.a_2) miniController);
    }


    @Override
    protected void onPause() {
        castManager.b(miniController);
        super.onPause();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.cast_player_menu, menu);
        // castManager.a needs the media route item id, so the menu must be inflated before this
        // call.
        castManager.a(menu, R.id.media_route_menu_item);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and it closes the screen. true is returned for every
        // item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys go to the cast manager first, with the stored playbackPosition. Normal dispatch
        // runs only when the manager returns false.
        return castManager.a(event, playbackPosition)
                || super.dispatchKeyEvent(event);
    }


    /**
     * Initialize UI components
     *
     */
    private void initViews() {
        pauseDrawable = getResources().getDrawable(
                R.drawable.ic_pause_circle_white_80dp);
        playDrawable = getResources().getDrawable(
                R.drawable.ic_play_circle_white_80dp);
        stopDrawable = getResources().getDrawable(
                R.drawable.ic_stop_circle_white_80dp);

        pageView = findViewById(R.id.pageview);
        playPauseButton = (ImageButton) findViewById(R.id.play_pause_toggle);
        liveText = (TextView) findViewById(R.id.live_text);
        startText = (TextView) findViewById(R.id.start_text);
        endText = (TextView) findViewById(R.id.end_text);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        statusText = (TextView) findViewById(R.id.textview2);
        progressBar = (ProgressBar) findViewById(R.id.progressbar1);
        controllers = findViewById(R.id.controllers);
        ccButton = (ImageButton) findViewById(R.id.cc);
        nextButton = (ImageButton) findViewById(R.id.next);
        previousButton = (ImageButton) findViewById(R.id.previous);
        playbackControls = findViewById(R.id.playback_controls);
        miniController = (MiniController) findViewById(R.id.miniController1);
        // c(2) shows the caption button disabled until the library reports a caption state.
        miniController.c(false);
        c(2);

        // Each control gets a listener that holds this activity.
        playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

        seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        ccButton.setOnClickListener(new ClosedCaptionsClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        previousButton.setOnClickListener(new PreviousClickListener(this));
    }

    /**
     * Show tracks list dialog
     *
     */
    final void showTracksDialog() throws com.google.android.libraries.cast.companionlibrary.cast.c.b_2,
            com.google.android.libraries.cast.companionlibrary.cast.c.d {
        // Any dialog already under "dialog" is removed in the same transaction, so at most one
        // tracks dialog is shown. The back stack entry lets Back dismiss the dialog.
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        final Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack((String) null);

        com.google.android.libraries.cast.companionlibrary.cast.tracks.a.a_2.a(castManager.F()).show(ft, "dialog");
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enabling up sends the home item to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void b(boolean show) {
        // INVISIBLE instead of GONE keeps the bar's space, so the layout does not shift.
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void c(boolean isLive) {
        // Live mode hides the position texts and the seek bar and shows the live label instead.
        // All four views keep their space.
        endText.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
        startText.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
        seekBar.setVisibility(isLive ? View.INVISIBLE : View.VISIBLE);
        liveText.setVisibility(isLive ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void c(int status) {
        // Status 1 shows an enabled button, 2 shows a visible but disabled one, and 3 removes it
        // from the layout. Any other value only logs an error and leaves the button unchanged.
        switch (status) {
            case 1:
                ccButton.setVisibility(View.VISIBLE);
                ccButton.setEnabled(true);
                break;
            case 2:
                ccButton.setVisibility(View.VISIBLE);
                ccButton.setEnabled(false);
                break;
            case 3:
                ccButton.setVisibility(View.GONE);
                break;
            default:
                com.google.android.libraries.cast.companionlibrary.a.b_2.b(TAG,
                        "setClosedCaptionState(): Invalid state requested: "
                                + status);
        }
    }


    @Override
    public void b(int queueLength, int position) {
        // With 3 items at position 2, previous is allowed and next is not. With 1 item at position
        // 0, neither is allowed.
        final boolean isPrevAllowed = position > 0;
        final boolean isNextAllowed = position < queueLength - 1;
        // Policy 1 hides unavailable buttons, policy 2 shows both buttons and disables unavailable
        // ones, and policy 3 enables both whatever the position. Any other value logs an error and
        // changes nothing.
        switch (nextPrevPolicy) {
            case 1:
                if (isNextAllowed) {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setVisibility(View.INVISIBLE);
                }

                if (isPrevAllowed) {
                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setEnabled(true);
                } else {
                    previousButton.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                if (isNextAllowed) {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setEnabled(false);
                }

                if (isPrevAllowed) {
                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setEnabled(true);
                } else {
                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setEnabled(false);
                }
                break;
            case 3:
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setEnabled(true);

                previousButton.setVisibility(View.VISIBLE);
                previousButton.setEnabled(true);
                break;
            default:
                com.google.android.libraries.cast.companionlibrary.a.b_2.b(TAG,
                        "onQueueItemsUpdated(): Invalid NextPreviousPolicy has been set");
                break;
        }
    }


    @Override
    public void a(int status) {
        com.google.android.libraries.cast.companionlibrary.a.b_2.a(TAG, "setPlaybackStatus(): state = " + status);
        // Each handled status sets the progress bar, the play controls and the status text. The
        // default case leaves the screen untouched.
        switch (status) {
            case 1:
                progressBar.setVisibility(View.INVISIBLE);
                playPauseButton.setImageDrawable(playDrawable);
                playbackControls.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.ccl_casting_to_device,
                        castManager.j()));
                break;
            case 2:
                progressBar.setVisibility(View.INVISIBLE);
                playbackControls.setVisibility(View.VISIBLE);
                // When castState is 2, the button shows stop instead of pause.
                if (castState == 2) {
                    playPauseButton.setImageDrawable(stopDrawable);
                } else {
                    playPauseButton.setImageDrawable(pauseDrawable);
                }
                statusText.setText(getString(R.string.ccl_casting_to_device,
                        castManager.j()));
                controllers.setVisibility(View.VISIBLE);
                break;
            case 3:
                controllers.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                playbackControls.setVisibility(View.VISIBLE);
                playPauseButton.setImageDrawable(playDrawable);
                statusText.setText(getString(R.string.ccl_casting_to_device,
                        castManager.j()));
                break;
            case 4:
                // Loading hides the play controls and shows the progress bar with the loading
                // text. It does not change the controllers view.
                playbackControls.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.ccl_loading));
                break;
            default:
                break;
        }
    }


    @Override
    public void a(int position, int duration) {
        // The seek bar range becomes 0 to duration, and the two labels show the same two values as
        // formatted text.
        seekBar.setProgress(position);
        seekBar.setMax(duration);
        startText.setText(com.google.android.libraries.cast.companionlibrary.a.d.a(position));
        endText.setText(com.google.android.libraries.cast.companionlibrary.a.d.a(duration));
    }


    @Override
    public void a(Bitmap bitmap) {
        // A null bitmap keeps the current artwork. An ImageView gets the bitmap itself; any other
        // view gets it as a background drawable.
        if (bitmap != null) {
            if (pageView instanceof ImageView) {
                ((ImageView) pageView).setImageBitmap(bitmap);
            } else {
                pageView.setBackgroundDrawable(new BitmapDrawable(
                        getResources(), bitmap));
            }
        }
    }


    @Override
    public void a(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void b(String subtitle) {
        statusText.setText(subtitle);
    }

    /**
     * Sets the cast player controller; null is ignored
     *
     * @param castPlayer
     */
    public void setCastPlayer(com.google.android.libraries.cast.companionlibrary.cast.player.d castPlayer) {
        if (castPlayer != null)
            this.castPlayer = castPlayer;
    }


    @Override
    public void a_(int status) {
        // The state is only stored. Nothing is redrawn until the next a(int) or a_(boolean) call.
        castState = status;
    }


    @Override
    public void a_(boolean visible) {
        // When the controllers are shown, the live layout applies if castState is 2. Hiding them
        // leaves the live views as they were.
        controllers.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            c(castState == 2);
        }
    }


    @Override
    public void a() {
        // Progress is saved before finish(). With a null id the position is still read, but
        // nothing is written.
        final String videoFileName = getCurrentEpisodeId();
        saveProgress(this, videoFileName);
        finish();
    }

    @Override
    public void d(int policy) {
        nextPrevPolicy = policy;
    }

    private String getCurrentEpisodeId() {
        // Returns null when the preferences fail to load.
        final PlayerPreferences playerPref = PlayerPreferences.load(this.getApplicationContext());
        if (playerPref != null) {
            return playerPref.getNowPlayingUuid();
        }
        return null;
    }

    /**
     * Save current playback position
     *
     * @param context
     * @param videoFileName
     */
    private int saveProgress(Context context, String videoFileName) {
        // Example: position 30000 and duration 120000 give a percent of 25.0, stored as 25. A zero
        // or negative duration keeps the percent at 0.
        double currentPositionPercent = 0.0;

        try {
            final double currentPosition = castManager.K();
            final double duration = castManager.I();
            if (duration > 0)
                currentPositionPercent = 100.0 * currentPosition / duration;

            if (videoFileName != null) {
                DbManager.INSTANCE.episodeTable.setPlayed(videoFileName, (int) currentPosition,
                        (int) currentPositionPercent);
            }
            return (int) currentPosition;
        } catch (com.google.android.libraries.cast.companionlibrary.cast.c.b_2 e) {
            e.printStackTrace();
            PlayBackService.setSourceType(SourceType.LOCAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
