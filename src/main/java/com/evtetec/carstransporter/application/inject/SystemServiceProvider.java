/*
 * Generic provider that returns the application's system service registered under the
 * constructor's name, cast unchecked to T. An unknown name yields null, and a mismatched T fails
 * only where the caller uses the result.
 */
package com.evtetec.carstransporter.application.inject;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.evtetec.carstransporter.application.AbsApplication;

public class SystemServiceProvider<T> implements Provider<T> {
	public SystemServiceProvider(String name) {
		this.serviceName = name;
	}

	protected String serviceName;

	@Inject
	protected AbsApplication application;

	@SuppressWarnings("unchecked")
	@Override
	public T get() {
		return (T) application.getSystemService(serviceName);
	}

}
