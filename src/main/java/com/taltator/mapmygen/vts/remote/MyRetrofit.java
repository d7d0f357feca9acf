package com.taltator.mapmygen.vts.remote;

import android.content.Context;

import com.taltator.mapmygen.vts.extra.SessionHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance. It is built on BASE_URL when first needed, so whoever changes
 * BASE_URL sets retrofit to null to have the next call built on the new URL.
 */
public class MyRetrofit {
    public static String BASE_URL;
    public static Retrofit retrofit;

    /**
     * Takes the stored base URL and drops the instance built on the old one.
     */
    public static void setDefaultUrl(Context context) {
        BASE_URL = new SessionHelper(context).getBaseUrl();
        retrofit = null;
    }

    public static VtsService getService(Context context) {
        if (BASE_URL == null) {
            setDefaultUrl(context);
        }
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(VtsService.class);
    }
}
