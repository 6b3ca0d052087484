/*
 * Pairs an id with the DrawableCallback to notify, linked to the IconLoader that owns it.
 */
package com.mivorio.dev128364.app130095;

final class LoadTask
{

    public DrawableCallback callback;
    public int id;
    final IconLoader owner;

    private LoadTask(IconLoader loader)
    {
        owner = loader;
    }

    LoadTask(IconLoader loader, byte unused)
    {
        this(loader);
    }
}
