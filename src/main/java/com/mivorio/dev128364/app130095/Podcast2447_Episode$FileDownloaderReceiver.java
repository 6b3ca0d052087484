package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver to handle broadcasts from the download service */
public class Podcast2447_Episode$FileDownloaderReceiver extends BroadcastReceiver {
		final Podcast2447_Episode episode;
		/**
		 * Constructs file downloader receiver
		 * 
		 * @param episode reference to the episode activity
		 */
		public Podcast2447_Episode$FileDownloaderReceiver(Podcast2447_Episode episode) {
			this.episode = episode;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Change progress indicator in response to progress update
			if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS".equals(action)) {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
			    	// Update progress indicator
			    	long downloadProgress = intent.getLongExtra("com.mivorio.dev128364.app130095.extra.PROGRESS_BYTES", 0);
			    	long totalSize = intent.getLongExtra("com.mivorio.dev128364.app130095.extra.TOTAL_BYTES", 0);
			    	// When the total size is known, the status shows progress against it and the
			    	// bar is updated. When it is unknown, only the byte count is shown and the bar
			    	// is left as it is.
			    	if (totalSize > 0) {
			    		// Show bytes of total
		    			episode.showStatus(TimeFormatter.formatByteProgress(context, downloadProgress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize)));
		    			// The progress bar takes int values, so both the byte count and the total
		    			// go through toProgressValue first.
		    			episode.updateDownloadProgress(TimeFormatter.toProgressValue(downloadProgress), TimeFormatter.toProgressValue(totalSize));
			    	}
			    	else {
			    		// Show bytes processed
			    		episode.showStatus(TimeFormatter.formatByteCount(context, downloadProgress, context.getString(R.string.downloading_x_bytesize)));
			    	}
			    	episode.updateMenuItems();
			    }
			}
			// Clear progress indicator on cancellation
			else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED".equals(action)) {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
			    	// Clear the progress indicator and update download status
			    	episode.setStatusText(CacheState.CANCELLED);
			    	episode.hideDownloadProgress();
			    	episode.updateMenuItems();
			    }
			}
			// Hide progress indicator after an error
			else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR".equals(action)) {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
					String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					if ( (message != null)&&(message.length() > 0) ) {
						episode.showStatus(context.getString(R.string.error_message, message));
					}
					else {
		        		episode.setStatusText(CacheState.ERROR);
					}
			    	// Clear the progress indicator and update download status
			    	episode.hideDownloadProgress();
			    	episode.updateMenuItems();
			    }
			}
		}
	}
