/*
 * Three values passed to SlideInBanner.showIn to say where a banner goes.
 */
package com.mivorio.dev128364.app130095;

/** Where a banner slides in: not at all, from the top or from the bottom. */
public enum AdPosition
{
    NONE, UP, DOWN
}
