package com.mivorio.dev128364.app130095;

import java.util.List;

/**
 * Receives both lists together, in one call, once they are loaded.
 */
public interface ListsCallback {
    void onListsLoaded(List<PodcastEntry> podcastList, List<EpisodeEntry> episodeList);
}
