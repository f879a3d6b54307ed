/*
 * Builds Retrofit instances whose base URL is read from the cloud.url system property at build
 * time, falling back to a built-in default, with Gson converting replies.
 */
package hk.com.quavonex.netzhome.Api;

import android.support.annotation.Nullable;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * Each call makes a new OkHttpClient and Retrofit, so repeated calls do not share a connection
     * pool.
     */
    public static Retrofit getRetrofitClient() {

        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("cloud.url", "https://backend.example/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    public static Retrofit getClient(@Nullable Retrofit client) {
        // Only a null argument builds a new instance, here on Retrofit's default client; a
        // non-null one is returned unchanged, including its base URL.
        if (client == null) {
            client = new Retrofit.Builder()
                    .baseUrl(System.getProperty("cloud.url", "https://backend.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }

}
