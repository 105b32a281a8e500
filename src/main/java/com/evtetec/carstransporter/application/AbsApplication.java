package com.evtetec.carstransporter.application;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;

import com.evtetec.carstransporter.application.inject.AssetManagerProvider;
import com.evtetec.carstransporter.application.inject.ClientModule;
import com.evtetec.carstransporter.application.inject.ContentResolverProvider;
import com.evtetec.carstransporter.application.inject.ExecutorServiceProvider;
import com.evtetec.carstransporter.application.inject.HandlerProvider;
import com.evtetec.carstransporter.application.inject.SharedPreferencesProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.concurrent.ExecutorService;

/**
 * 应用基类：创建依赖注入容器
 */
public class AbsApplication extends Application {
    private Injector injector;

    @Override
    public void onCreate() {
        super.onCreate();
        injector = Guice.createInjector(new ClientModule(this), new AbstractModule() {
            @Override
            protected void configure() {
                bind(Context.class).toInstance(AbsApplication.this);
                bind(AbsApplication.class).toInstance(AbsApplication.this);
                bind(AssetManager.class).toProvider(AssetManagerProvider.class);
                bind(ContentResolver.class).toProvider(ContentResolverProvider.class);
                bind(ExecutorService.class).toProvider(ExecutorServiceProvider.class);
                bind(Handler.class).toProvider(HandlerProvider.class);
                bind(SharedPreferences.class).toProvider(SharedPreferencesProvider.class);
            }
        });
    }

    public Injector getInjector() {
        return injector;
    }
}
