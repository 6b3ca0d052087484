/*
 * An audio service subclass that maps its own intent action strings to the playback operations
 * inherited from AudioService, and exposes five of those strings through getter overrides.
 * onStartCommand dispatches each incoming action. onPrepared marks the player as Playing, updates
 * the notification and starts playback. handleIntent restarts an already playing track from the
 * beginning before passing the intent on, and audio focus is requested only while not already
 * focused.
 */
package com.mivorio.dev128364.app130095;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Soundboard playback service. It reports type 1 and mode AUDIOFOCUS_GAIN_TRANSIENT to
 * AudioService and leaves every playback callback empty.
 */
public class SoundboardService extends AudioService 
{
	
	// Activity actions   
   private static final String ACTION_PLAY = "com.mivorio.dev128364.app130095.soundboard.action.PLAY";  
   private static final String ACTION_PAUSE = "com.mivorio.dev128364.app130095.soundboard.action.PAUSE";  
   private static final String ACTION_STOP = "com.mivorio.dev128364.app130095.soundboard.action.STOP";
   private static final String ACTION_SKIP = "com.mivorio.dev128364.app130095.soundboard.action.SKIP";
   private static final String ACTION_REWIND = "com.mivorio.dev128364.app130095.soundboard.action.REWIND";
   /**
    * The last three actions have no getter override and are reached only through onStartCommand.
    */
   private static final String ACTION_URL = "com.mivorio.dev128364.app130095.soundboard.action.URL";
   private static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev128364.app130095.soundboard.action.PAUSE_IF_PLAYING";
   private static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev128364.app130095.soundboard.action.PLAY_IF_PAUSED";
   
	@Override
	final int getType() 
	{
		return 1;
	}

	@Override
	protected final void onPlaybackCompleted() 
	{		
	}

	@Override
	protected final void notifyTitle(String title) 
	{
	}

	@Override
	protected final void notifyProgress(String uri, long position) 
	{
	}
	
	@Override
	final int getMode() 
	{		
		return AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
	}
	
	@Override
	public final String getPlayAction()
   {   	
		return ACTION_PLAY;
   }
      
   @Override
   public final String getPauseAction()
   {   	
		return ACTION_PAUSE;
   }
   
   @Override
   public final String getStopAction()
   {   	
		return ACTION_STOP;
   }
   
   @Override
   public final String getNextAction()
   {   	
		return ACTION_SKIP;
   }
   
   @Override
   public final String getPreviousAction()
   {   	
		return ACTION_REWIND;
   }
	
   @Override
	protected final void onPlaybackStarted() 
	{		
	}

	@Override
	protected final void onPlaybackPaused() 
	{		
	}

	@Override
	protected final void onPlaybackStopped() 
	{		
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
	  // Each bind gets a new ServiceBinder wrapping this service.
	  return new ServiceBinder<SoundboardService>(this);
	}
	
	// Called when MediaPlayer is ready
	@Override
	public void onPrepared(MediaPlayer player) 
	{
		setPlaybackState(PlaybackState.Playing);  		
		
  	  // The notification shows the track title followed by the playing label in parentheses.
  	  updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
  	  startPlayback();
	}
	
	@Override
   public int onStartCommand(Intent intent, int flags, int startId) 
   {
   	// A null intent, or an action that matches none of the eight constants, does nothing.
   	if (intent != null)
   	{
     		String action = intent.getAction();
         
     		if (ACTION_PLAY.equals(action)) 
         {
         	handleIntent(intent);
         }
         else if (ACTION_PAUSE.equals(action)) 
         {
         	pause(true);
         } 
         else if (ACTION_SKIP.equals(action)) 
         {
         	skip();
         }
         else if (ACTION_STOP.equals(action)) 
         {
         	stop();
         }
         else if (ACTION_REWIND.equals(action)) 
         {
         	rewind();
         }
         else if (ACTION_URL.equals(action)) 
         {
         	handleUrl(intent);
         }
   		else if (ACTION_PAUSE_IF_PLAYING.equals(action))
   		{
   			pauseIfPlaying();
   		}
   		else if (ACTION_PLAY_IF_PAUSED.equals(action))
   		{
   			playIfPaused(intent);
   		}
   	}
	
   	// START_NOT_STICKY: if the system kills the service, it is not recreated just to deliver a
   	// null intent.
   	return START_NOT_STICKY;
   }
   
	@Override
	final void updateFocus() 
	{
		// Because of short-circuit order, requestFocus runs only when the service is not yet
		// focused and a focus helper exists. A refused request leaves focusState unchanged, so a
		// later call tries again.
		if ((focusState != FocusState.Focused) && (audioFocus != null) && (audioFocus.requestFocus(AudioManager.STREAM_MUSIC)))
		{			
			focusState = FocusState.Focused;
		}		
	}
	
	@Override
	final void handleIntent(Intent intent)
	{
		// When already playing, seek back to the start; a paused player needs no seek
		if ((playbackState == PlaybackState.Playing) && (player != null))
		{
			// Without SEEK_TO support, the track is not rewound before the intent is handled.
			if (player.supports(MediaKey.SEEK_TO))
			{
				player.seekTo(0);			
			}	
		}
		
		// The base handling runs in every case, after the optional seek.
		super.handleIntent(intent);
	}
}
