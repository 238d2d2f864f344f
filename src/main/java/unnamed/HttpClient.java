/*
 * init builds a single Retrofit with Gson for bodies and an RxJava 2 adapter whose Observables
 * subscribe on the io scheduler. getRetrofit returns null until init runs, and a second init
 * replaces the client for all later calls.
 */
package unnamed;

import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit client. Requests run on the io scheduler; init sets the server's base URL.
 */
public class HttpClient {
    private static Retrofit retrofit;

    /**
     * Retrofit's builder rejects a base URL whose path does not end in a slash.
     */
    public static void init(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
