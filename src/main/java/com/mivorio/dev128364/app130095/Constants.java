/*
 * An empty final class with no members and no constants.
 */
package com.mivorio.dev128364.app130095;

public final class Constants {
}
