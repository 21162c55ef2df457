/*
 * Player states, with a method that renders a state into a status text, a progress bar and a play
 * or stop button. Any of the three views may be null and is then skipped. updateViews returns true
 * for COMPLETED, END_PLAYLIST, STOPPED, RESET, the wifi error and the three connection errors. It
 * returns false for loading, playing, paused, general error, missing file and UNKNOW.
 */
package msa.apps.podcastplayer.audio;

import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydevex.app.R;

public enum PlayerState
{
	BUFFERING(0),
	PLAYING(1),
	PAUSED(2),
	ERROR(3),
	STOPPED(4),
	UNKNOW(5),
	RESET(6),
	CONNECTION_TIMEOUT(7),
	CONNECTION_ERROR(8),
	CONNECTION_NO_NETWORK(9),
	COMPLETED(10),
	PLAYNEXT(11),
	END_PLAYLIST(12),
	ERROR_FILE_NOT_FOUND(13),
	ERROR_WIFI_NOT_AVAILABLE(14);

	private int value;

	private PlayerState(int value)
	{
		this.value = value;
	}

	public boolean updateViews(TextView textView, ProgressBar progressBar, ImageButton button)
	{
		switch (this)
		{
		case BUFFERING:
			if(textView != null) textView.setText("Loading...");
			// Android visibility 0 is VISIBLE and 4 is INVISIBLE, so only the loading states show
			// the progress bar, and every other state hides it while keeping its layout space.
			if(progressBar != null) progressBar.setVisibility(0x00000000);
			if(button != null) button.setImageResource(R.drawable.player_stop);
			return false;
		// PLAYNEXT shows loading text and the spinner but leaves the button icon as it was.
		case PLAYNEXT:
			if(textView != null) textView.setText("Loading...");
			if(progressBar != null) progressBar.setVisibility(0x00000000);
			return false;
		case PLAYING:
			if(textView != null) textView.setText("Now Playing");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_stop);
			return false;
		case PAUSED:
			if(textView != null) textView.setText("Paused");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return false;
		// COMPLETED and END_PLAYLIST set the same text and icon, and both return true.
		case COMPLETED:
			if(textView != null) textView.setText("Completed");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return true;
		case ERROR:
			if(textView != null) textView.setText("Stopped on error");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return false;
		case ERROR_WIFI_NOT_AVAILABLE:
			if(textView != null) textView.setText("Error: no wifi");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return true;
		// A missing downloaded file returns false, unlike the wifi and connection errors, which
		// return true.
		case ERROR_FILE_NOT_FOUND:
			if(textView != null) textView.setText("Error: downloaded file not found");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return false;
		case CONNECTION_TIMEOUT:
			if(textView != null) textView.setText("Connection timed out");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return true;
		case CONNECTION_ERROR:
			if(textView != null) textView.setText("Connection error");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return true;
		case CONNECTION_NO_NETWORK:
			if(textView != null) textView.setText("No network connection");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return true;
		case STOPPED:
			if(textView != null) textView.setText("Stopped");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return true;
		case END_PLAYLIST:
			if(textView != null) textView.setText("Completed");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return true;
		case RESET:
			// RESET blanks the status text rather than describing a state.
			if(textView != null) textView.setText("");
			if(progressBar != null) progressBar.setVisibility(0x00000004);
			if(button != null) button.setImageResource(R.drawable.player_play);
			return true;
		// UNKNOW touches none of the views.
		case UNKNOW:
			return false;
		}
		
		// Reached only for a constant without a case; every current constant has one.
		return false;
	}
}
