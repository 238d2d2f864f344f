/*
 * A process-wide singleton that turns one fetched common-config JSON object into an instance of
 * each registered class. A class must be registered before updateCommonConfig runs to be filled;
 * the same JSON is parsed into every class, and each result is stored in the application's map
 * under the class's full name.
 */
package com.melsanor.commonlib.config;

import com.google.gson.Gson;
import com.melsanor.commonlib.base.BaseApplication;
import com.melsanor.commonlib.data.config.ConfigRepository;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.LogUtils;

/**
 * Fills the registered config classes from the server's common config. Each one is kept in the
 * application's config map under its class name.
 */
public class CommonConfigUtil {
    private static CommonConfigUtil INSTANCE;

    private final List<Class<?>> configClasses = new ArrayList<>();

    public static CommonConfigUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CommonConfigUtil();
        }
        return INSTANCE;
    }

    public void registerConfigClass(Class<?> configClass) {
        // Registering the same class twice keeps one entry, so it is parsed once per update.
        if (!configClasses.contains(configClass)) {
            configClasses.add(configClass);
        }
    }

    public void updateCommonConfig() {
        ConfigRepository.get().getCommonConfig().observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // A failed code or null data leaves earlier stored values in place.
                    if (resp.isSuccess() && resp.data != null) {
                        for (Class<?> configClass : configClasses) {
                            BaseApplication.getInstance().putConfigValue(configClass.getName(), new Gson().fromJson(resp.data, configClass));
                        }
                    }
                }, e -> LogUtils.e("CommonConfigUtil", "updateCommonConfig failed: " + e));
    }
}
