/*
 * Exposes the one application object statically and holds a process-wide key-value map that other
 * code writes through putConfigValue.
 */
package com.melsanor.commonlib.base;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the application instance and an in-memory config map that lives as long as the process.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public final Map<String, Object> configValues = new HashMap<>();

    public static BaseApplication getInstance() {
        // Returns null until this application's onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void putConfigValue(String key, Object value) {
        configValues.put(key, value);
    }
}
