/*
 * Reconciles the cache service's entries with the podcast playlist in the background and reports
 * whether any entry changed. With a playback service it does four things. It clears cached flags
 * for files no longer found on storage and re-queues queued remote downloads. It resets stale
 * PLAYING or STREAMING states to STOPPED and marks the service's current track as STREAMING,
 * PLAYING or PAUSED. Without a playback service it only clears cached flags. onPostExecute redraws
 * the list adapter when the result is true.
 */
package com.mivorio.dev128364.app130095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PodcastCacheRefreshTask extends AsyncTask {
    final Podcast2447 podcast;

    public PodcastCacheRefreshTask(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dataChanged = false;
        // Without a playlist or cache service, the result is false, so the list is never redrawn.
        if (this.podcast.playlist == null || this.podcast.audioCacheService == null) {
            return new Boolean(false);
        }
        // Both storage states are read once per run.
        boolean storageMounted = StorageUtils.isMounted();
        boolean storageWritable = StorageUtils.isExternalStorageAvailable();
        if (this.podcast.audioService != null) {
            boolean playlistLoaded = this.podcast.playlist.isSameList(this.podcast.audioService.getPlaylist());
            // When the service holds another list, currentTrack is the empty item. The state
            // checks below also test playlistLoaded, so no track counts as current then.
            AudioItem currentTrack = playlistLoaded ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
            int trackCount = this.podcast.playlist.size();
            // trackCount is read once, and cancellation is checked before each track. A cancel
            // therefore stops the loop between tracks, and entries already changed stay changed.
            for (int i = 0; i < trackCount && !isCancelled(); i++) {
                AudioItem trackItem = this.podcast.playlist.getItem(i);
                if (trackItem != null) {
                    String trackPath = trackItem.getUri();
                    boolean isCurrentTrack = trackItem.isSameTrack(currentTrack);
                    if (this.podcast.audioCacheService.contains(trackPath)) {
                        CacheItem cacheItem = this.podcast.audioCacheService.getItem(trackPath);
                        if (cacheItem.isCached()) {
                            boolean canDelete = true;
                            // canDelete stays true unless storage is mounted and the file is on
                            // disk.
                            if (storageMounted && this.podcast.hasCachedFile(trackPath)) {
                                canDelete = false;
                            }
                            // For example, if storage is unmounted, storageMounted is false.
                            // canDelete then stays true and the cached flag is cleared without
                            // hasCachedFile being asked.
                            if (canDelete) {
                                this.podcast.audioCacheService.setCached(trackPath, false);
                                dataChanged = true;
                            }
                        }
                        CacheState state = cacheItem.getState();
                        // Queued remote entries are queued again for download while storage is
                        // writable.
                        if (storageWritable && state == CacheState.QUEUED) {
                            // Only remote items that are not local files are queued again. The two
                            // false arguments are passed as they stand.
                            if (trackItem.isRemote() && !trackItem.isLocalFile()) {
                                this.podcast.audioCacheService.queueDownload(trackItem.getUri(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistLoaded || !isCurrentTrack)) {
                            this.podcast.audioCacheService.setStatus(trackPath, CacheState.STOPPED);
                            dataChanged = true;
                        }
                    }
                    // This sits outside the contains check, so the current track's status is set
                    // even when it had no cache entry. STREAMING takes priority over PLAYING. A
                    // track neither playing nor paused keeps its state.
                    if (!playlistLoaded || !isCurrentTrack) {
                        continue;
                    } else if (this.podcast.audioService.isPlaying()) {
                        if (this.podcast.audioService.isStreaming()) {
                            this.podcast.audioCacheService.setStatus(trackPath, CacheState.STREAMING);
                            dataChanged = true;
                        } else {
                            this.podcast.audioCacheService.setStatus(trackPath, CacheState.PLAYING);
                            dataChanged = true;
                        }
                    } else if (this.podcast.audioService.isPaused()) {
                        this.podcast.audioCacheService.setStatus(trackPath, CacheState.PAUSED);
                        dataChanged = true;
                    }
                }
            }
        } else {
            // With no playback service, only the cached-flag cleanup runs. No states change and no
            // downloads are queued.
            int trackCount = this.podcast.playlist.size();
            for (int j = 0; j < trackCount && !isCancelled(); j++) {
                AudioItem trackItem = this.podcast.playlist.getItem(j);
                if (trackItem != null) {
                    String trackPath = trackItem.getUri();
                    if (this.podcast.audioCacheService.contains(trackPath)) {
                        boolean canDelete = true;
                        // The same rule applies as above: the flag is kept only if storage is
                        // mounted and the file is found.
                        if (this.podcast.audioCacheService.getItem(trackPath).isCached()) {
                            if (storageMounted && this.podcast.hasCachedFile(trackPath)) {
                                canDelete = false;
                            }
                            if (canDelete) {
                                this.podcast.audioCacheService.setCached(trackPath, false);
                                dataChanged = true;
                            }
                        }
                    }
                }
            }
        }
        // The result is true if any setCached or setStatus call was made during the pass.
        return new Boolean(dataChanged);
    }

    /**
     * A cancelled run does nothing here, so the list is not redrawn even if entries changed.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object changed) {
        Boolean hasChanged = (Boolean) changed;
        // Only an uncancelled run that changed an entry redraws the list.
        if (!isCancelled() && hasChanged.booleanValue()) {
            BaseAdapter adp = (BaseAdapter) this.podcast.getListAdapter();
            if (adp != null) {
                adp.notifyDataSetChanged();
            }
        }
    }
}
