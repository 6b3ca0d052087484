package com.mivorio.dev128364.app130095;

import android.os.AsyncTask;

/**
 * A background lookup of what a track is (stream stats or file tags) that the screens can cancel
 * while its progress dialog shows.
 */
public abstract class TrackInfoTask<P, R> extends AsyncTask<P, Void, R> implements Cancellable {
}
