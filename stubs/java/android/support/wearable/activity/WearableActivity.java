// Stand-in for the unserved wearable support library's WearableActivity.
package android.support.wearable.activity;

import android.app.Activity;

/**
 * A plain activity; off a watch there is no ambient mode, so enabling it changes nothing.
 */
public class WearableActivity extends Activity {

    public void setAmbientEnabled() {
    }
}
