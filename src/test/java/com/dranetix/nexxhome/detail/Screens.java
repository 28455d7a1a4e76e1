/*
 * Opens device screens without going through the home list: a HomeDevice is parsed with Gson from
 * ApiStandIn's device JSON, and DeviceDetailActivity is built with it as an extra. The other
 * helpers wait on Robolectric's record of started activities or on ApiStandIn's request log. They
 * can also advance the main looper so that delayed snackbars are on screen before texts are read.
 */
package com.dranetix.nexxhome.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.models.HomeDevice;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiStandIn;

/** Small helpers of the device-screen tests: open a device's status screen, read what it shows. */
final class Screens {

    private Screens() {
    }

    /** The device as the API lists it (the app's HomeDevice). */
    static HomeDevice device(String deviceId) {
        // Parses the current stored JSON on every call, so each screen gets its own HomeDevice.
        return new Gson().fromJson(ApiStandIn.device(deviceId), HomeDevice.class);
    }

    /** The status screen of the device, opened with the extras the home list's tap puts in. */
    static DeviceDetailActivity detail(String deviceId) {
        HomeDevice device = device(deviceId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class);
        intent.putExtra("selectedDevice", device);
        intent.putExtra("doorNameParam", device.getDeviceNickName());
        intent.putExtra("deviceId", deviceId);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
        // The always-true condition returns at the first check, so waitFor is called here for what
        // it does before checking.
        AppTestCase.waitFor(() -> true);
        return detail;
    }

    /** The next activity the app started, created and resumed, with its controller kept to pause and resume it. */
    static <T extends Activity> ActivityController<T> nextController() {
        // peekNextStartedActivity leaves the intent in place, so startNextController can still
        // take it after the wait.
        AppTestCase.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppTestCase.startNextController();
    }

    /** Waits until a request whose "METHOD path" contains the text has reached the stand-in. */
    static void waitForRequest(String text) {
        AppTestCase.waitFor(() -> ApiStandIn.requests().stream().anyMatch(r -> r.contains(text)));
    }

    /** What the screen shows once the half-second delay of DialogUtil's snackbars has passed. */
    static List<String> textsAfterSnackbar(Activity activity) {
        // 600 ms covers the 500 ms delay with room to spare. Idling less would read the screen
        // before the snackbar is added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return AppTestCase.visibleTexts(activity.getWindow().getDecorView());
    }
}
