/*
 * Drains owner.tasks. It takes each head under the list's lock and does the slow drawable read
 * outside the lock, so new requests can queue meanwhile.
 */
package com.mivorio.dev128364.app130095;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Takes the queued icon loads of its IconLoader one by one, reads each drawable from the icon
 * array, keeps it in the memory cache and hands it to its callback on the UI thread. It returns
 * when the queue is empty; the adapter starts a new thread for the next request.
 */
final class IconLoadWorker implements Runnable
{
    private final IconLoader owner;

    private IconLoadWorker(IconLoader loader)
    {
        owner = loader;
    }

    IconLoadWorker(IconLoader loader, byte unused)
    {
        this(loader);
    }

    @Override
    public final void run()
    {
        while (true)
        {
            final LoadTask task;
            synchronized (owner.tasks)
            {
                // The empty check and the removal share one lock, so two workers never take the
                // same task.
                if (owner.tasks.isEmpty())
                    return;
                task = owner.tasks.remove(0);
            }
            TypedArray icons = owner.iconsRef != null ? owner.iconsRef.get() : null;
            // A missing array or an id beyond its length drops the task without calling back.
            if (icons == null || task.id >= icons.length())
                continue;
            final Drawable drawable = icons.getDrawable(task.id);
            if (drawable == null)
                continue;
            owner.cache.put(task.id, drawable);
            owner.handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The callback is checked when the posted Runnable runs, not when it is
                    // queued.
                    if (task.callback != null)
                        task.callback.apply(drawable);
                }
            });
        }
    }
}
