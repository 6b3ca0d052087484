/*
 * Holds four text values, each starting empty, and a list of strings, tied to the EntrySource that
 * made it.
 */
package com.mivorio.dev128364.app130095;

import java.util.ArrayList;
import java.util.List;

final class Entry
{

    String text1;
    String text2;
    String text3;
    String text4;
    List<String> items;
    final EntrySource owner;

    private Entry(EntrySource source)
    {
        owner = source;
        text1 = "";
        text2 = "";
        text3 = "";
        text4 = "";
        items = new ArrayList<>();
    }

    /**
     * The byte argument is ignored; it only opens the private constructor to package code.
     */
    Entry(EntrySource source, byte unused)
    {
        this(source);
    }
}
