package com.mivorio.dev128364.app130095;

/**
 * The owner an Entry record keeps (Entry.owner); the code uses no member of it.
 */
final class EntrySource
{
}
