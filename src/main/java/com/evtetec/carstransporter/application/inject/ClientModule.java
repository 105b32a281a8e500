/*
 * Guice module that binds the AppManager instance and sets up the shared Universal Image Loader.
 * configure initialises the loader and binds it, together with a DisplayParam holding the screen
 * size read from the application's resources. Both must be bound before anything can inject
 * ImageLoader or DisplayParam.
 */
package com.evtetec.carstransporter.application.inject;

import android.util.DisplayMetrics;

import com.google.inject.Binder;
import com.evtetec.carstransporter.application.AbsApplication;
import com.evtetec.carstransporter.application.AppManager;
import com.evtetec.carstransporter.application.DisplayParam;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ClientModule implements com.google.inject.Module{
    private AbsApplication application;
    public ClientModule(AbsApplication application) {
        this.application=application;
    }


    public void configure(Binder binder) {
        // Binds the object that AppManager.getAppManager() returns when configure runs, so every
        // injection receives that one instance instead of a new one.
        binder.bind(AppManager.class).toInstance(AppManager.getAppManager());
        configureImageloader(binder,application);
    }

    private void configureImageloader(Binder binder,AbsApplication application) {
        DisplayMetrics dis = application.getResources().getDisplayMetrics();
        DisplayParam displayParam=new DisplayParam();
        displayParam.setWidth(dis.widthPixels);
        displayParam.setHeight(dis.heightPixels);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Thread priority is NORM_PRIORITY - 2, which is 5 - 2 = 3, with three worker threads. The
        // memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and the disc cache is 60 MB. Disc
        // files are named by MD5. LIFO order loads the newest requests first. Only one size of
        // each image is kept in memory, and cached bitmaps are capped at the screen width and
        // height.
        ImageLoaderConfiguration configureation = new ImageLoaderConfiguration.Builder(application).threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(2 * 1024 * 1024)
                .threadPoolSize(3)
                .discCacheSize(60 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(displayParam.getWidth(),displayParam.getHeight()).build();
        // init runs once here on the ImageLoader singleton, and that same instance is bound below,
        // so any injected ImageLoader is already configured.
        imageLoader.init(configureation);
        binder.bind(DisplayParam.class).toInstance(displayParam);
        binder.bind(ImageLoader.class).toInstance(imageLoader);
    }
}
