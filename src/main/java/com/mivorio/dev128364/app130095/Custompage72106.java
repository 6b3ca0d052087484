package com.mivorio.dev128364.app130095;

/** TEMP: only so ContactActions compiles here; the web/contact issue writes the real screen. */
public class Custompage72106 extends android.app.Activity
{
}
