/*
 * Declares the server calls as a Retrofit 1 interface. Each method that returns Response runs
 * synchronously and blocks the calling thread, so it must not be called on the main thread. Each
 * void method with a Callback returns at once and delivers its result later. POST methods send
 * their @Field values as a form-encoded body, and GET methods send their @Query values in the URL.
 */
package us.ixbebex.selmenex.rule.api;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import us.ixbebex.selmenex.rule.api.model.rest.GetLocationsResponse;
import us.ixbebex.selmenex.rule.api.model.rest.GetNewsResponse;

/**
 * The app's own server. Every answer is JSON with "status" (1 = success) and "message"; setGcmToken
 * adds "device_arn", getLocations "incidents" and getNews "news" (see the api.model.rest classes).
 * Unless noted the first two arguments are the api key hash and the app id.
 */
public interface BystanderApiV2 {

    /**
     * Sends only the phone and PIN, with no key or app id.
     */
    @FormUrlEncoded
    @POST("/reviewer/validate")
    Response validateReviewer(@Field("phone") String phone, @Field("pin") String pin);

    /**
     * device_type and version are free strings chosen by the caller.
     */
    @FormUrlEncoded
    @POST("/install")
    Response firstTimeInstall(@Field("key") String hash, @Field("app_id") String appId,
                              @Field("device_type") String deviceType, @Field("version") String version);

    @FormUrlEncoded
    @POST("/incident")
    Response sendIncidentData(@Field("key") String hash, @Field("app_id") String appId, @Field("guid") String guid,
                              @Field("incident_time") long incidentTimeSeconds, @Field("has_video") int hasVideo,
                              @Field("language") String language, @Field("state") String state,
                              @Field("video_length") long videoLength, @FieldMap Map<String, String> metadata);

    @FormUrlEncoded
    @POST("/user")
    Response saveUserSettings(@Field("key") String hash, @Field("app_id") String appId, @Field("name") String name,
                              @Field("phone") String phone, @Field("email") String email,
                              @Field("postal_code") String postalCode);

    /**
     * The place goes as a single location string, unlike toggleWitnessMode's separate lat and lng
     * doubles.
     */
    @FormUrlEncoded
    @POST("/recording")
    Response startRecording(@Field("key") String hash, @Field("app_id") String appId,
                            @Field("device_arn") String deviceArn, @Field("location") String latLng);

    /**
     * state is a string, so the caller converts the toggle's int state before sending.
     */
    @FormUrlEncoded
    @POST("/witness")
    Response toggleWitnessMode(@Field("key") String hash, @Field("app_id") String appId, @Field("lat") double latitude,
                               @Field("lng") double longitude, @Field("state") String state,
                               @Field("device_arn") String deviceArn);

    /** Incidents within miles of the point, between the dates (yyyy-MM-dd). */
    @GET("/locations")
    void getLocations(@Query("key") String hash, @Query("app_id") String appId, @Query("lat") double latitude,
                      @Query("lng") double longitude, @Query("from") String from, @Query("to") String to,
                      @Query("miles") int miles, Callback<GetLocationsResponse> callback);

    /**
     * Asynchronous. Its Callback<Response> receives the raw HTTP response rather than a parsed
     * model.
     */
    @FormUrlEncoded
    @POST("/stream")
    void startStreaming(@Field("key") String hash, @Field("app_id") String appId, @Field("guid") String guid,
                        @Field("start_time") long startTimeSeconds, Callback<Response> callback);

    /**
     * Synchronous like the other Response methods. Its answer is the one that carries device_arn.
     */
    @FormUrlEncoded
    @POST("/gcm")
    Response setGcmToken(@Field("key") String hash, @Field("app_id") String appId, @Field("token") String token,
                         @Field("device_type") String deviceType, @Field("state") String state);

    /** The news list of NewsItemsActivity. */
    @GET("/news")
    void getNews(@Query("key") String hash, @Query("app_id") String appId, @Query("language") String language,
                 Callback<GetNewsResponse> callback);
}
