/*
 * Provides SharedPreferences for the injected application. A non-empty name opens a private named
 * file; otherwise the app's default preferences are returned. The name comes from whichever
 * constructor was used. The Guice constructor takes it from PreferencesNameHolder, whose optional
 * value stays null when no String binding exists.
 */
package com.evtetec.carstransporter.application.inject;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.evtetec.carstransporter.application.AbsApplication;

public class SharedPreferencesProvider implements Provider<SharedPreferences> {

	protected static final String DEFAULT_FILENAME = "default_prefernces.xml";

	public SharedPreferencesProvider() {
	}

	@Inject
	public SharedPreferencesProvider(PreferencesNameHolder preferencesNameHolder) {
		preferencesName = preferencesNameHolder.value;
	}

	public SharedPreferencesProvider(String shardPreferenceName) {
		this.preferencesName = shardPreferenceName;
	}

	public static class PreferencesNameHolder {
		@Inject(optional = true)
		protected
		String value;
	}

	@Inject
	protected AbsApplication application;
	protected String preferencesName;

	/**
	 * A null or empty name, as when no binding was found, selects PreferenceManager's default
	 * file.
	 */
	public SharedPreferences get() {
		return !TextUtils.isEmpty(preferencesName) ? application.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE) : PreferenceManager.getDefaultSharedPreferences(application);
	}


}
