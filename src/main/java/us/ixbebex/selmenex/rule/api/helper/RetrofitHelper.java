/*
 * Builds a Retrofit 1 RestAdapter pointed at the server's root URL, with JSON read and written by
 * the shared Gson.
 */
package us.ixbebex.selmenex.rule.api.helper;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import us.ixbebex.selmenex.rule.BuildConfig;
import us.ixbebex.selmenex.shared.util.GsonUtil;

public class RetrofitHelper {

    /** System property with the server's root URL; BuildConfig.ROOT_URL when it is unset. */
    public static final String ROOT_URL_PROPERTY = "selmenex.root_url";

    public RestAdapter getRestAdapter() {
        // A new adapter is built on each call, and the property is read each time, so changing it
        // affects the next adapter built.
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty(ROOT_URL_PROPERTY, BuildConfig.ROOT_URL))
                .setConverter(new GsonConverter(GsonUtil.getGson()))
                .build();
    }
}
