/*
 * Sets up icon loading around a memory cache, a list of LoadTask requests, a worker wrapped in a
 * thread that is created but not started here, and a Handler tied to the creating thread's looper.
 * It obtains the icon TypedArray from resources and keeps it through both a strong field and a
 * weak reference. update swaps in a fresh array after recycling the old one.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader
{

    final Handler handler = new Handler();
    final IconLoadWorker loadRunnable = new IconLoadWorker(this, (byte)0);
    Thread thread;
    final MemoryCache cache;
    WeakReference<Context> contextRef;
    final ArrayList<LoadTask> tasks;
    WeakReference<TypedArray> iconsRef;
    // Holds the array while it is in use; the weak reference alone lets it be collected.
    private TypedArray icons;
    private int iconsResId;

    IconLoader(MemoryCache memorycache, Context context)
    {
        contextRef = null;
        iconsRef = null;
        thread = null;
        iconsResId = 0;
        cache = memorycache;
        tasks = new ArrayList<>();
        iconsResId = R.array.activity_000_icons;
        contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        if(resources != null)
            iconsRef = new WeakReference<>(icons = resources.obtainTypedArray(R.array.activity_000_icons));
        thread = new Thread(loadRunnable);
    }

    public final void recycle()
    {
        if(iconsRef != null)
        {
            TypedArray typedarray = iconsRef.get();
            if(typedarray != null)
                typedarray.recycle();
        }
    }

    public final void update(Resources resources)
    {
        // The old array is recycled before a new one is obtained from the given resources under
        // the same stored id.
        recycle();
        if(resources != null)
            iconsRef = new WeakReference<>(icons = resources.obtainTypedArray(iconsResId));
    }
}
