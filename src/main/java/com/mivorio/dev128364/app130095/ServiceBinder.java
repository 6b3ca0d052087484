/*
 * Generic binder that returns the service it was built with, so a client in the same process can
 * cast the IBinder and call that service directly.
 */
package com.mivorio.dev128364.app130095;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of a local service: bound clients get the service object itself.
 */
public final class ServiceBinder<T extends Service> extends Binder {
	private final T service;

	public ServiceBinder(T service) {
		this.service = service;
	}

	public T getService() {
		return service;
	}
}
