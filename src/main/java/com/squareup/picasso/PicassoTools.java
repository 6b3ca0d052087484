/*
 * Gives code outside Picasso's package a single static call that empties a Picasso instance's
 * memory cache.
 */
package com.squareup.picasso;

/**
 * Lives in Picasso's package to reach its package-private memory cache.
 */
public final class PicassoTools
{
    private PicassoTools()
    {
    }

    /** Drops every image held in the memory cache of {@code picasso}. */
    public static void clearCache(Picasso picasso)
    {
        picasso.cache.clear();
    }
}
