/*
 * Supplies the ContentResolver of the injected Context and looks it up anew on each get, so Guice
 * can inject it like any other dependency.
 */
package com.evtetec.carstransporter.application.inject;

import android.content.ContentResolver;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class ContentResolverProvider implements Provider<ContentResolver> {

    @Inject
    protected Context context;

    @Override
    public ContentResolver get() {
        return context.getContentResolver();
    }

}
