/*
 * Follows two routes into HelpActivity: the device settings screen's help icon and the integration
 * screen's Google help link. The help text arrives as HTML data fetched for the setting screen.
 * The document is loaded as a URL. Both results are read from the WebView's shadow.
 */
package com.dranetix.nexxhome.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.HelpActivity;
import com.dranetix.nexxhome.activities.detail.DeviceDetailActivity;
import com.dranetix.nexxhome.activities.settings.IntegrationSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Help screens from the API, and a document link opened in the help WebView. */
public class HelpTest extends AppTestCase {

    @Test
    public void showsHelpTextOfScreenAndOpensDocumentLink() {
        signIn();
        DeviceDetailActivity detail = Screens.detail("dev-garage-1");
        detail.findViewById(R.id.ivSetting).performClick();
        waitForNext().findViewById(R.id.ivDeviceSettingHelp).performClick();
        HelpActivity help = waitForNext();
        WebView page = help.findViewById(R.id.webView);
        // The help text is loaded as data with a base URL, not as a URL, so the shadow's last data
        // call is what gets read.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Rename the device"));
        // A request naming the "setting" screen shows the text came from the API for that screen.
        Screens.waitForRequest("\"ScreenName\":\"setting\"");

        // The works-with screen, opened as the settings list opens it, links its setup document.
        Intent works = new Intent(detail, IntegrationSettingActivity.class);
        works.putExtra("selectedDevice", Screens.device("dev-garage-1"));
        works.putExtra("deviceName", "Garage Door");
        Robolectric.buildActivity(IntegrationSettingActivity.class, works).setup().get().findViewById(R.id.tvHelpGoogle).performClick();
        HelpActivity doc = waitForNext();
        WebView docPage = doc.findViewById(R.id.webView);
        waitFor(() -> shadowOf(docPage).getLastLoadedUrl() != null);
        // Only the end of the URL is checked: the document address passed as the url parameter of
        // an embedded viewer.
        assertTrue(shadowOf(docPage).getLastLoadedUrl().endsWith("embedded=true&url=http://doc-repo.vendor.example/GoogleNexxSmartSkill/index.pdf"));
    }
}
