/*
 * Declares the two config endpoints for Retrofit and offers a lazily created singleton over them.
 * getConfig fetches and stores the app config itself, while getCommonConfig returns the request
 * unsubscribed so CommonConfigUtil can parse it. Results are observed on the Android main thread
 * before they touch the application's config map.
 */
package com.melsanor.commonlib.data.config;

import com.google.gson.JsonObject;
import com.melsanor.commonlib.base.BaseApplication;
import com.melsanor.commonlib.base.BaseResp;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import retrofit2.http.GET;
import unnamed.HttpClient;
import unnamed.LogUtils;

/**
 * The app's settings from the server.
 */
public class ConfigRepository {
    private static ConfigRepository INSTANCE;

    public interface ConfigApi {
        @GET("config/app")
        Observable<BaseResp<Map<String, Object>>> getConfig();

        @GET("config/common")
        Observable<BaseResp<JsonObject>> getCommonConfig();
    }

    public static ConfigRepository get() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigRepository();
        }
        return INSTANCE;
    }

    private ConfigApi api() {
        // A new Retrofit service proxy is created on every call.
        return HttpClient.getRetrofit().create(ConfigApi.class);
    }

    /**
     * Fetches the app config and puts each value into the application's config map by its key.
     */
    public void getConfig() {
        api().getConfig().observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.isSuccess() && resp.data != null) {
                        // Each server key becomes a config key unchanged, so it replaces any entry
                        // already stored under the same key.
                        for (Map.Entry<String, Object> entry : resp.data.entrySet()) {
                            BaseApplication.getInstance().putConfigValue(entry.getKey(), entry.getValue());
                        }
                    }
                }, e -> LogUtils.e("ConfigRepository", "getConfig failed: " + e));
    }

    public Observable<BaseResp<JsonObject>> getCommonConfig() {
        // No scheduler is applied here; the caller chooses the observing thread.
        return api().getCommonConfig();
    }
}
