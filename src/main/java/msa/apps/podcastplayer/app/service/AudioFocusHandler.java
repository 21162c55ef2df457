/*
 * Reacts to audio focus changes on the shared PodcastPlayer according to the user's focus-loss
 * preference. A duckable loss either lowers the volume or mutes playback and records the position
 * and time in PlayBackService statics. A full or transient loss pauses with an audio-loss reason
 * and sets service.stateFlag. On regain, stateFlag decides between resuming a paused player and
 * seeking back to the recorded position, so the loss and gain branches must keep these markers in
 * step.
 */
package msa.apps.podcastplayer.app.service;

import android.media.AudioManager;

import msa.apps.podcastplayer.audio.AudioFocusAction;
import msa.apps.podcastplayer.audio.PauseReason;
import msa.apps.podcastplayer.audio.PodcastPlayer;
import msa.apps.podcastplayer.settings.AppPreferences;

class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
	final PlayBackService service;
    AudioFocusHandler(PlayBackService service) { 
    	this.service = service; 
    }
		@Override
		public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            	if(AppPreferences.getFocusLossAction()== AudioFocusAction.Duck) {
	            	PodcastPlayer player = PodcastPlayer.getInstance();
            		player.setVolume(.2f);
            	} else if(AppPreferences.getFocusLossAction()== AudioFocusAction.Pause ||
    					AppPreferences.getFocusLossAction()== AudioFocusAction.Rewind) {
	            	PodcastPlayer player = PodcastPlayer.getInstance();
            		player.setVolume(0f);
            		// Only this branch writes the position and lastPlayTime; the gain branch
            		// checks lastPlayTime > 0 to tell that a mute-style loss happened.
            		PlayBackService.unusedCount = player.getCurrentPosition();
            		player.saveCurrentPosition();
            		PlayBackService.lastPlayTime = System.currentTimeMillis();
                }             
	        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || 
	        		focusChange == AudioManager.AUDIOFOCUS_LOSS ) {
	            // Pause playback
	        	try {
	            	PodcastPlayer player = PodcastPlayer.getInstance();
	            	// Pausing only while actually playing keeps stateFlag false when playback was
	            	// already stopped, so regaining focus will not start it.
	            	if(player.isActuallyPlaying()) {
		            	player.pauseWithReason(true,
		            			PauseReason.PAUSED_AUDIO_LOSS);
		            	service.stateFlag=true;
	            	}
	        	} catch(Exception ex) {
	        		ex.printStackTrace();
	        	}
	        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
	            // Resume playback 
	        	if(service.stateFlag) {
	        		// resume here
	            	PodcastPlayer player = PodcastPlayer.getInstance();
	            	player.removePauseReason(PauseReason.PAUSED_AUDIO_LOSS);
	            	// Any other pause reason keeps playback stopped; only the audio-loss reason is
	            	// cleared here.
	            	if(!player.hasPauseReasons()) {
	            		player.resume();
	            		player.setVolume(1f);
	            	}
	        		service.stateFlag=false;

	            	
	        	} else { 
	            	PodcastPlayer player = PodcastPlayer.getInstance();
	    			AudioFocusAction focusAction = AppPreferences.getFocusLossAction();
	            	
	    			if((focusAction== AudioFocusAction.Pause ||
	    					focusAction== AudioFocusAction.Rewind) && 
	    					PlayBackService.lastPlayTime  >0) {
	    				try {
	    					if(!player.hasPauseReasons()) {
		    					int pos = PlayBackService.unusedCount ;
								if(AppPreferences.getFocusLossAction() == AudioFocusAction.Rewind) {
		            	    		// Rewind steps back five seconds and clamps at zero, e.g. a
		            	    		// saved 3000 ms gives -2000, then 0.
		            	    		pos = pos -5*1000;      	    		
		            	    		pos = Math.max(0,pos);
		            	    	}
		    					player.seekTo(pos);
	    					}
	    				} catch(Exception ex) {
	    					ex.printStackTrace();
	    				}

            			// Clearing the marker makes a later gain without a new duckable loss skip
            			// the seek.
            			PlayBackService.lastPlayTime=0;
	    			}
	    			player.setVolume(1f);
	        	}
	        }
		}
}
