/*
 * Supplies Guice with the AssetManager of the injected Context, and reads it from that Context on
 * every get call.
 */
package com.evtetec.carstransporter.application.inject;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class AssetManagerProvider implements Provider<AssetManager>{
    @Inject
    protected Context context;
    @Override
    public AssetManager get() {
        return  context.getAssets();
    }
}
