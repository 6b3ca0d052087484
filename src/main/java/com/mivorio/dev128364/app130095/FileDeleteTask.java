/*
 * Runs on AsyncTask. doInBackground deletes the first path given, and onPostExecute hands the
 * result to the callback on the UI thread.
 */
package com.mivorio.dev128364.app130095;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells its callback whether the file is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final FileDeleteCallback callback;

	FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		// True when the delete worked or the file was already absent.
		return file.delete() || !file.exists();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onFileDeleted(deleted);
	}
}
