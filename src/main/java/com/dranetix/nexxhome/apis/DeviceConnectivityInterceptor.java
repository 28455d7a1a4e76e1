/*
 * OkHttp interceptor that throws NoConnectivityException when NetworkUtil.isOnline reports no
 * network, and otherwise forwards the request with an added Connection: close header.
 */
package com.dranetix.nexxhome.apis;

import android.content.Context;

import com.dranetix.nexxhome.utils.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceConnectivityInterceptor implements Interceptor {

    private Context mContext;

    public DeviceConnectivityInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!NetworkUtil.isOnline(mContext)) {
            // Thrown before chain.proceed, so no socket is opened while offline.
            throw new NoConnectivityException();
        }
        // Connection: close asks both ends not to keep the connection for reuse after this
        // exchange.
        Request builder = chain.request().newBuilder().addHeader("Connection", "close").build();
        return chain.proceed(builder);
    }
}
