package com.dranetix.nexxhome.models;

/**
 * Reply to a push token registration.
 */
public class PushTokenResponse extends CommonResponse {
}
