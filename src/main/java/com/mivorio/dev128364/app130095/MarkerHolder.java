/*
 * Holds the single Marker built at class load, shared through INSTANCE.
 */
package com.mivorio.dev128364.app130095;

final class MarkerHolder
{

    public static final Marker INSTANCE = new Marker((byte)0);

}
