/*
 * Declares the one-tap login request for Retrofit; the QuickLoginReq is sent as the JSON request
 * body.
 */
package com.melsanor.commonlib.user;

import com.melsanor.commonlib.base.BaseResp;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginApi {
    /** Exchanges the carrier's one-tap token for a session. */
    @POST("user/quickLogin")
    Observable<BaseResp<QuickLoginResp>> quickLogin(@Body QuickLoginReq req);
}
