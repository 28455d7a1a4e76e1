/*
 * Tests two phone-side paths that serve a wearable. NexxHomeApplication.onMessageReceived turns
 * watch messages into replies, and DeviceDetailActivity from the root package shows a plug and
 * switches it through the API. Watch messages are anonymous MessageEvents whose data is a small
 * JSON object with a "message" field. Replies are captured by overriding sendMessage. Each screen
 * test ends by cancelling the activity's Timer through reflection so that its refresh cannot run
 * into a later test.
 */
package com.dranetix.nexxhome.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.DeviceDetailActivity;
import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.models.HomeDevice;
import com.dranetix.nexxhome.utils.AppPreference;
import com.google.android.gms.wearable.MessageEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ApiStandIn;

/** The phone answers the watch's credential messages; the watch's screen shows and switches a device. */
public class WatchTest extends AppTestCase {

    /**
     * message is inserted into the JSON text without escaping, so it must contain no quote or
     * backslash.
     */
    private static MessageEvent fromWatch(String message) {
        return new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return "/my_path"; }
            public byte[] getData() { return ("{\"message\":\"" + message + "\"}").getBytes(); }
            public String getSourceNodeId() { return "watch"; }
        };
    }

    @Test
    public void credentialMessagesAreAnsweredWithTheLoginOrLogout() throws Exception {
        // The answer goes out through the Wearable MessageClient, which never connects here: what
        // the app hands sendMessage is kept instead.
        List<String> answers = new ArrayList<>();
        // The application is created as a plain object, outside Robolectric's lifecycle, so only
        // its message handling is exercised.
        NexxHomeApplication phone = new NexxHomeApplication() {
            @Override
            public void sendMessage(JSONObject object) {
                answers.add(object.optString("auth") + " " + object.optString("email"));
            }
        };
        // This message arrives before any login preference is set, so the reply is "logout " with
        // an empty email.
        phone.onMessageReceived(fromWatch("credential"));
        AppPreference.setBooleanPreferences("prefKeyIsUserLoggedIn", true);
        AppPreference.setStringPreferences("UserEmail", EMAIL);
        AppPreference.setStringPreferences("UserPassword", PASSWORD);
        phone.onMessageReceived(fromWatch("credential"));
        // With the three preferences set, "credential" is answered with login and the email, and
        // "authenticate" with loggedin; "hello" gets no reply, so the list ends at three entries.
        phone.onMessageReceived(fromWatch("authenticate"));
        phone.onMessageReceived(fromWatch("hello"));
        assertEquals(List.of("logout ", "login " + EMAIL, "loggedin " + EMAIL), answers);
    }

    /** The watch's screen on the seeded plug, switched off, after signing in. */
    private static DeviceDetailActivity openOnLampPlug() {
        signIn();
        // Status 4 is drawn with the switched-off icon, as the test below asserts.
        HomeDevice plug = new HomeDevice();
        plug.setDeviceId("dev-plug-1");
        plug.setDeviceType("NexxPlug");
        plug.setProductCode("NXPG-100");
        plug.setDeviceNickName("Lamp Plug");
        plug.setDeviceStatus(4);
        plug.setOnline(true);
        // The device travels as the "selectedDevice" extra, so HomeDevice has to be Serializable
        // or Parcelable for this putExtra overload.
        return Robolectric.buildActivity(DeviceDetailActivity.class, new Intent().putExtra("selectedDevice", plug)).setup().get();
    }

    /** Its 20-second status refresh would otherwise run in a later test. */
    private static void stopRefresh(DeviceDetailActivity watch) throws Exception {
        // The field is private and read by name, so renaming notificationTimer in the activity
        // breaks this helper only at run time.
        Field refresh = DeviceDetailActivity.class.getDeclaredField("notificationTimer");
        refresh.setAccessible(true);
        ((Timer) refresh.get(watch)).cancel();
    }

    @Test
    public void watchScreenShowsThePlugAndSwitchesItOn() throws Exception {
        DeviceDetailActivity watch = openOnLampPlug();
        ImageView image = watch.findViewById(R.id.ivDeviceStatus);
        assertEquals("Lamp Plug", ((TextView) watch.findViewById(R.id.textViewMessage)).getText().toString());
        assertEquals(R.mipmap.plugswitchedoff, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The tap switches the plug through the API: ApiStandIn's status moves from 4 to 3, and
        // only then does the icon change to the on mipmap.
        image.performClick();
        waitFor(() -> ApiStandIn.deviceStatus("dev-plug-1") == 3);
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.mipmap.plugswitchedon);
        assertTrue(image.isShown());
        stopRefresh(watch);
    }

    @Test
    public void aPlugSwitchRefusedByTheServerCanBeTappedAgain() throws Exception {
        DeviceDetailActivity watch = openOnLampPlug();
        ImageView image = watch.findViewById(R.id.ivDeviceStatus);
        // ApiStandIn answers the next ActivateDevice with 500, so the status stays 4 after the
        // first tap.
        ApiStandIn.failNext("ActivateDevice", 500);
        image.performClick();
        waitFor(image::isShown); // the refusal has come back
        assertEquals(4, ApiStandIn.deviceStatus("dev-plug-1"));

        // This second tap must still go through, which shows the refused attempt left the image
        // clickable.
        image.performClick();
        waitFor(() -> ApiStandIn.deviceStatus("dev-plug-1") == 3);
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.mipmap.plugswitchedon);
        stopRefresh(watch);
    }
}
