/*
 * Retrofit description of three backend endpoints, with paths resolved against the base URL of
 * whatever Retrofit instance builds it. Every call sends X-Signature and X-Timestamp headers
 * supplied by the caller, and the two POST calls send a JSON RequestBody. Each method returns an
 * unexecuted Call, which the caller must execute or enqueue.
 */
package com.minelix.app.twofa.otp.code.generate.AdsLoad;

import com.minelix.app.twofa.otp.code.generate.EntityModel.GuideEntity;
import com.minelix.app.twofa.otp.code.generate.EntityModel.GuideViewEntity;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiInterface {
    @Headers("Content-Type: application/json")
    @POST("authenticators")
    Call<GuideEntity> get2FAGuide(
            @Header("X-Signature") String signature,
            @Header("X-Timestamp") String timestamp,
            @Body RequestBody requestBody);

    @Headers("Content-Type: application/json")
    @POST("getAdDetails")
    Call<AdEaseModel> getAdsData(
            @Header("X-Signature") String signature,
            @Header("X-Timestamp") String timestamp,
            @Body RequestBody requestBody);

    /**
     * Same path as get2FAGuide but fetched with GET, so it sends no body and no fixed Content-Type
     * header.
     */
    @GET("authenticators")
    Call<GuideViewEntity> getAllSocial(
            @Header("X-Signature") String signature,
            @Header("X-Timestamp") String timestamp);
}
