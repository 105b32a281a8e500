package com.evtetec.carstransporter.application;

/**
 * 应用管理单例
 */
public class AppManager {
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }
}
