/*
 * Fetches the study course list as an Observable of BaseResp, using a Retrofit proxy made from
 * HttpClient's client on every call, so HttpClient.init must have run first.
 */
package com.melsanor.commonlib.data.study;

import com.melsanor.commonlib.base.BaseResp;

import io.reactivex.Observable;
import retrofit2.http.GET;
import unnamed.HttpClient;

public class CourseRepository {
    private static CourseRepository INSTANCE;

    public interface CourseApi {
        @GET("study/courses")
        Observable<BaseResp<CourseResp>> getCourses();
    }

    public static CourseRepository get() {
        if (INSTANCE == null) {
            INSTANCE = new CourseRepository();
        }
        return INSTANCE;
    }

    public Observable<BaseResp<CourseResp>> getCourses() {
        return HttpClient.getRetrofit().create(CourseApi.class).getCourses();
    }
}
