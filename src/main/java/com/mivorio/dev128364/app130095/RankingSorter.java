package com.mivorio.dev128364.app130095;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rebuilds each podcast's weight from the episode history, then sorts the podcasts.
 */
final class RankingSorter implements ListsCallback {
    final RankingContext owner;
    private final Map<String, PodcastEntry> itemsByPackage;
    
    private RankingSorter(final RankingContext owner) {
        this.owner = owner;
        this.itemsByPackage = new HashMap<String, PodcastEntry>();
    }
    
    RankingSorter(final RankingContext owner, final byte marker) {
        this(owner);
    }
    
    @Override
    public void onListsLoaded(final List<PodcastEntry> podcasts, final List<EpisodeEntry> episodes) {
        final Map<String, PodcastEntry> itemsByPackage = this.itemsByPackage;
        // The map is reused between calls, so it is cleared first; on duplicate package names the
        // later entry wins.
        itemsByPackage.clear();
        for (int i = 0, size = podcasts.size(); i < size; ++i) {
            final PodcastEntry item = podcasts.get(i);
            // Weights reset so repeated loads don't accumulate.
            item.weight = 0.0f;
            itemsByPackage.put(item.resolveInfo.activityInfo.packageName, item);
        }
        
        // Newest entries first; each older entry counts a little less.
        float sum = 1.0f;
        for (int j = episodes.size() - 1; j >= 0; --j) {
            final EpisodeEntry episode = episodes.get(j);
            final PodcastEntry entry = itemsByPackage.get(episode.activity.getPackageName());
            if (entry != null) {
                // Only matched entries advance the decay. Example: three matched entries of weight
                // 1 from the end give 1 + 0.95 + 0.9025 = 2.8525.
                entry.weight += episode.weight * sum;
                sum *= 0.95f;
            }
        }
        
        // Order comes from PodcastEntry's natural ordering.
        Collections.sort(podcasts);
    }
}
