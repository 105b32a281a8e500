/*
 * Hands Guice the executor from Exec.getExecutor(); @Singleton makes Guice keep a single instance
 * of this provider.
 */
package com.evtetec.carstransporter.application.inject;

import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;

@Singleton
public class ExecutorServiceProvider implements Provider<ExecutorService> {

    @Override
    public ExecutorService get() {
        return Exec.getExecutor();
    }

}
