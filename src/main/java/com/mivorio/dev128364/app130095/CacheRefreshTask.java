/*
 * Checks the cache service's per-URL records against storage and playback state on a background
 * thread, then redraws the list on the UI thread if any record changed. doInBackground walks the
 * podcast's playlist. It unmarks cached entries whose storage is unmounted or whose file is gone,
 * and re-queues QUEUED downloads when storage is writable. When an audio service is bound, it also
 * sets the service's current track to STREAMING, PLAYING or PAUSED and stops other entries left
 * PLAYING or STREAMING. The Boolean result carries the changed flag to onPostExecute, and
 * cancellation is checked on each loop pass and again before the redraw.
 */
package com.mivorio.dev128364.app130095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    /**
     * Owning activity whose playlist, services and adapter this task reads and updates;
     * doInBackground reads these fields off the UI thread.
     */
    final Podcast7935 podcast;
    
    public CacheRefreshTask(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    protected Object doInBackground(final Object[] params) {
        // Set by each setCached or setStatus call below, and it alone decides whether
        // onPostExecute redraws the list.
        boolean changed = false;
        
        // With no playlist or no cache service there is nothing to check, and the task reports no
        // change.
        if (podcast.playlist != null && podcast.audioCacheService != null) {
            // Both storage checks are sampled once per run, so every item is judged against the
            // same storage state.
            final boolean mounted = StorageUtils.isMounted();
            final boolean writable = StorageUtils.isExternalStorageAvailable();
            if (podcast.audioService != null) {
                // The service's current item matters only when it plays this same list; otherwise
                // every item is compared with AudioItem.empty().
                final boolean isCurrentPlaylist = podcast.playlist.isSameList(podcast.audioService.getPlaylist());
                final AudioItem current = (isCurrentPlaylist ? podcast.audioService.getCurrentItem() : AudioItem.empty());
                // The size is read once at the start, and the loop ends early once the task is
                // cancelled.
                for (int i = 0, count = podcast.playlist.size(); i < count && !isCancelled(); ++i) {
                    final AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        final boolean isCurrent = item.isSameTrack(current);
                        if (podcast.audioCacheService.contains(url)) {
                            final CacheItem cacheItem = podcast.audioCacheService.getItem(url);
                            // An entry marked cached is unmarked when storage isn't mounted or
                            // hasCachedFile returns false for its URL.
                            if (cacheItem.isCached() && (!mounted || !podcast.hasCachedFile(url))) {
                                podcast.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // QUEUED entries are queued only for remote items that are not local
                            // files, and this does not set changed, so it alone does not redraw
                            // the list.
                            if (writable && state == CacheState.QUEUED) {
                                if (item.isRemote() && !item.isLocalFile()) {
                                    podcast.audioCacheService.queueDownload(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                podcast.audioCacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        
                        // Only the service's current track in this same playlist gets a live
                        // status.
                        if (!isCurrentPlaylist || !isCurrent) {
                            continue;
                        }
                        
                        // isStreaming chooses between STREAMING and PLAYING; a track that is
                        // neither playing nor paused keeps the status it has.
                        if (podcast.audioService.isPlaying()) {
                            if (podcast.audioService.isStreaming()) {
                                podcast.audioCacheService.setStatus(url, CacheState.STREAMING);
                                changed = true;
                            }
                            else {
                                podcast.audioCacheService.setStatus(url, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                        else {
                            if (!podcast.audioService.isPaused()) {
                                continue;
                            }
                            podcast.audioCacheService.setStatus(url, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            else {
                // With no audio service bound, only the missing-file check runs and no playback
                // status is touched.
                for (int i = 0, count = podcast.playlist.size(); i < count && !isCancelled(); ++i) {
                    final AudioItem item = podcast.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUri();
                        if (podcast.audioCacheService.contains(url) && podcast.audioCacheService.getItem(url).isCached() && (!mounted || !podcast.hasCachedFile(url))) {
                            podcast.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        
        // Boxed so that onPostExecute can cast the Object result back to Boolean.
        return new Boolean(changed);
    }
    
    @Override
    protected void onCancelled() {
    }
    
    @Override
    protected void onPostExecute(final Object res) {
        final Boolean changed = (Boolean) res;
        // A cancelled task never redraws; changed is unboxed for the test.
        if (!isCancelled() && changed) {
            // The adapter can be null before the list is set up, hence the check.
            final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
