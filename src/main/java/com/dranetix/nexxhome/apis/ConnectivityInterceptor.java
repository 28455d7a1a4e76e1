/*
 * Checks NetworkUtil.isOnline before each OkHttp request and throws NoConnectivityException when
 * offline, so no connection is attempted.
 */
package com.dranetix.nexxhome.apis;

import android.content.Context;

import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {

    private Context mContext;

    public ConnectivityInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetworkUtil.isOnline(mContext)) {
            throw new NoConnectivityException();
        }

        // newBuilder() builds an unchanged copy, so the request goes on as it was.
        Request.Builder builder = chain.request().newBuilder();
        return chain.proceed(builder.build());
    }
}
