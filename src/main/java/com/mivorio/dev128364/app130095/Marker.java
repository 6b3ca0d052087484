/*
 * An empty class whose private constructor is reached through a byte-taking one.
 */
package com.mivorio.dev128364.app130095;

public final class Marker
{

    private Marker()
    {
    }

    Marker(byte unused)
    {
        this();
    }
}
