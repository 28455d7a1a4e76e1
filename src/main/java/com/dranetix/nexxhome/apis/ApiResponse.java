/*
 * Callback that receives either the parsed result of type T or the failure.
 */
package com.dranetix.nexxhome.apis;

public interface ApiResponse<T> {
    void onSuccess(T response);
    void onFailed(Throwable throwable);
}
