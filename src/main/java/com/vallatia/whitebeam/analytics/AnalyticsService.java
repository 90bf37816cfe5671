/*
 * Retrofit interface whose two calls each take their full target URL through @Url: a GET for the
 * bootstrap with options as query parameters, and a POST of a prebuilt body to a collector, sent
 * as UTF-8 plain text.
 */
package com.vallatia.whitebeam.analytics;

import com.vallatia.whitebeam.analytics.response.Bootstrap;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface AnalyticsService {
    @GET
    Call<Bootstrap> getBootstrap(@Url String url, @QueryMap Map<String, String> params);

    @Headers( "Content-Type: text/plain; charset=utf-8" )
    @POST
    Call<Object> sendEvent(@Url String url, @Body RequestBody postBody);
}
