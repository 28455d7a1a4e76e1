/*
 * Extends SettingsTestCase and uses its openSettings and openRow to reach the "Home Alarm"
 * device's settings. The plans test waits for the subscription list to fill and opens the first
 * plan's detail. It expects the billing connection to fail, so tapping a price only reports
 * missing product details, and ApiStandIn records no purchase and no subscribed product for the
 * account. The offer-code test applies an unknown code and a known code through the settings
 * dialog. Each gives its own snackbar, and neither one subscribes the account.
 */
package com.dranetix.nexxhome.account;

import static com.dranetix.nexxhome.account.Screens.dialogTexts;
import static com.dranetix.nexxhome.account.Screens.waitForSnackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranetix.nexxhome.NexxHomeApplication;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.settings.DeviceSettingActivity;
import com.dranetix.nexxhome.activities.useraccounts.SubscriptionDetailActivity;
import com.dranetix.nexxhome.activities.useraccounts.SubscriptionsActivity;
import com.dranetix.nexxhome.settings.SettingsTestCase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiStandIn;

/**
 * From the alarm's settings, the Subscription row lists the plans and a plan's detail shows
 * its prices, but with no Play Store billing does not connect, so nothing is bought and nobody is
 * made pro; the Offer Code row checks a code with the API, and a valid code still needs a purchase.
 */
public class SubscriptionsTest extends SettingsTestCase {

    @Test
    public void plansListAndBillingAnswersUnpaid() {
        DeviceSettingActivity settings = openSettings("Home Alarm").get();
        SubscriptionsActivity list = SettingsTestCase.<SubscriptionsActivity>openRow(settings, "Subscription").get();
        RecyclerView plans = list.findViewById(R.id.recycleViewSubscription);
        // The plan rows appear only after loading, so the list is read once it has children.
        waitFor(() -> plans.getChildCount() > 0);
        assertTrue(visibleTexts(plans).containsAll(List.of("Smart Alarm Pro", "Subscribe")));
        // Before any plan is tapped, the app's subscribed products carry an empty account id.
        assertEquals("", NexxHomeApplication.get_instance().getSubscribedProducts().getAccountId());

        plans.getChildAt(0).findViewById(R.id.btnSubscribe).performClick();
        SubscriptionDetailActivity detail = startNext();
        LinearLayout prices = detail.findViewById(R.id.llPlans);
        assertTrue(visibleTexts(prices).containsAll(List.of("$2.99 / Month", "$29.99 / Year")));
        // The billing failure dialog appears by itself after the detail opens, so the test waits
        // for it before tapping a price.
        waitFor(() -> dialogTexts().contains("Not able to connect with Payment service"));
        prices.getChildAt(0).findViewById(R.id.btnPlan).performClick();
        // With billing not connected, tapping a price can only report that the product detail is
        // missing.
        assertTrue(dialogTexts().contains("Unable to get product detail, please contact support."));
        assertTrue(ApiStandIn.purchases().isEmpty());
        assertTrue(ApiStandIn.subscribedProductCodes(EMAIL).isEmpty());
    }

    @Test
    public void offerCodeIsCheckedWithTheApi() {
        DeviceSettingActivity settings = openSettings("Home Alarm").get();
        for (String code : new String[]{"NOPE", "FREEPRO"}) {
            // The row is tapped again in each round, so the dialog read next is the latest one
            // opened for this code.
            tapRow(settings, "Offer Code");
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edtOfferCode)).setText(code);
            dialog.findViewById(R.id.btnApply).performClick();
            // "NOPE" must be rejected as invalid. "FREEPRO" is accepted but still asks for a
            // purchase, so neither run subscribes the account.
            waitForSnackbar(settings, code.equals("NOPE") ? "Invalid offer code" : "This offer needs a purchase in the subscription screen.");
        }
        assertTrue(ApiStandIn.subscribedProductCodes(EMAIL).isEmpty());
    }

    /** Taps a settings row that opens a dialog, not a screen. */
    private static void tapRow(DeviceSettingActivity settings, String title) {
        ListView list = settings.findViewById(R.id.listViewSettings);
        // Every row whose Map item has this "Title" is clicked, not only the first one. Items that
        // are not Maps are skipped, and the position is passed as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Map && title.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("Title")))
                list.performItemClick(null, i, i);
    }
}
