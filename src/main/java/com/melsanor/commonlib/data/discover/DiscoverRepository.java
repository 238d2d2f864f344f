/*
 * Offers the discover feed's three GET requests as RxJava Observables, each reply wrapped in
 * BaseResp. Every public call builds a fresh Retrofit proxy from HttpClient's shared client and
 * returns that proxy's Observable, so the request runs only when subscribed and then on
 * HttpClient's io scheduler. HttpClient.init must have run before any of these calls.
 */
package com.melsanor.commonlib.data.discover;

import com.melsanor.commonlib.base.BaseResp;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import unnamed.HttpClient;

public class DiscoverRepository {
    /**
     * Created on the first get(); the check and the assignment run without locking.
     */
    private static DiscoverRepository INSTANCE;

    public interface DiscoverApi {
        @GET("discover/list")
        Observable<BaseResp<DiscoverResp>> getDiscovers();

        @GET("discover/banners")
        Observable<BaseResp<List<DiscoverBannerResp>>> getBanners();

        @GET("discover/suggestionTabs")
        Observable<BaseResp<List<SuggestionTabResp>>> getSuggestionTabs();
    }

    public static DiscoverRepository get() {
        if (INSTANCE == null) {
            INSTANCE = new DiscoverRepository();
        }
        return INSTANCE;
    }

    /**
     * A new proxy on every call; before HttpClient.init getRetrofit is null and this throws.
     */
    private DiscoverApi api() {
        return HttpClient.getRetrofit().create(DiscoverApi.class);
    }

    public Observable<BaseResp<DiscoverResp>> getDiscovers() {
        return api().getDiscovers();
    }

    public Observable<BaseResp<List<DiscoverBannerResp>>> getBanners() {
        return api().getBanners();
    }

    public Observable<BaseResp<List<SuggestionTabResp>>> getSuggestionTabs() {
        return api().getSuggestionTabs();
    }
}
