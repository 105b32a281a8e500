/*
 * Creates a new Handler on the main looper for each injection, so work posted to it runs on the UI
 * thread.
 */
package com.evtetec.carstransporter.application.inject;

import android.os.Handler;
import android.os.Looper;

import com.google.inject.Provider;

public class HandlerProvider implements Provider<Handler> {

    @Override
    public Handler get() {
        return new Handler(Looper.getMainLooper());
    }

}
