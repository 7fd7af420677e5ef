/*
 * Builds one Retrofit Service lazily and caches it in a static field. Both methods are
 * synchronized, so a rebuild and a read cannot interleave. setBaseUrl drops the cached service, so
 * the next getInstance builds a fresh one against the new address, and responses are parsed from
 * JSON with Gson.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import model.AppListResponse;
import model.ServerConfigResponse;
import model.VersionResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The app's server: its three requests. The address is a setting (setBaseUrl), read when the
 * client is built.
 */
public class ApiClient {
    public static final String DEFAULT_BASE_URL = "https://api.facenhancer.example/";
    /**
     * Read only when getInstance builds a service, not on each request.
     */
    private static String baseUrl = DEFAULT_BASE_URL;
    private static Service instance;

    public interface Service {
        @GET("apps")
        Call<AppListResponse> getApps();

        @GET("version")
        Call<VersionResponse> getVersion();

        @GET("server_config")
        Call<ServerConfigResponse> getServerConfig();
    }

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        // Services handed out earlier keep the old address; only later getInstance calls see the
        // new one.
        instance = null;
    }

    public static synchronized Service getInstance() {
        if (instance == null) {
            // Retrofit rejects a base URL that does not end in a slash, so values given to
            // setBaseUrl need the trailing "/".
            instance = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Callbacks run on the main thread, as Retrofit's Android platform does.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Service.class);
        }
        return instance;
    }
}
