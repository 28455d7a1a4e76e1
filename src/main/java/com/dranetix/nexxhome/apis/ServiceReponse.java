/*
 * Callback pair delivering either a typed result or an error message with code.
 */
package com.dranetix.nexxhome.apis;

public interface ServiceReponse<T> {

    void onSuccess(T response);

    void onFailed(String errorMsg, int responseCode);

}
