/*
 * The first test reaches TroubleshootingActivity through Home's account icon and the Send logs
 * button. An empty message must pop up an error and send nothing. A typed message must upload a
 * body whose Log array has one entry for each LogTable row counted just before sending, and the
 * screen must then close. The second test first lets AccountActivity load the signed-in account.
 * That matters because the body FeedbackActivity sends must carry the account's email next to the
 * message, as read from the last body ApiStandIn recorded for the feedback path.
 */
package com.dranetix.nexxhome.account;

import static com.dranetix.nexxhome.account.Screens.type;
import static com.dranetix.nexxhome.account.Screens.waitForSnackbar;
import static com.dranetix.nexxhome.account.Screens.popupText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.dranetix.nexxhome.AppTestCase;
import com.dranetix.nexxhome.R;
import com.dranetix.nexxhome.activities.MainActivity;
import com.dranetix.nexxhome.activities.useraccounts.AccountActivity;
import com.dranetix.nexxhome.activities.useraccounts.FeedbackActivity;
import com.dranetix.nexxhome.activities.useraccounts.TroubleshootingActivity;
import com.dranetix.nexxhome.database.LogTable;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ApiStandIn;

/**
 * Send logs on the account screen uploads every stored LogTable row with the text typed;
 * the feedback screen (no screen opens it) sends its message.
 */
public class FeedbackTest extends AppTestCase {

    @Test
    public void troubleshootingUploadsTheStoredLogs() {
        signIn();
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.ivAccount).performClick();
        AccountActivity account = startNext();
        account.findViewById(R.id.btnSendLogs).performClick();
        TroubleshootingActivity logs = startNext();

        logs.findViewById(R.id.tvFeedbackSend).performClick();
        assertEquals(logs.getString(R.string.error_empty_feedback), popupText());
        // This is checked right after the tap, with no wait, because the empty-message error has
        // to stop the request outright.
        assertNull(ApiStandIn.lastBody("TroubleShootingLog"));

        // LogTable rows may still be arriving after the screen opens. The count is taken only once
        // there is at least one row, and before the send that reads them.
        waitFor(() -> SQLite.select().from(LogTable.class).queryList().size() > 0);
        int rows = SQLite.select().from(LogTable.class).queryList().size();
        type(logs, R.id.edtFeedback, "The door did not open");
        logs.findViewById(R.id.tvFeedbackSend).performClick();
        waitFor(() -> ApiStandIn.lastBody("TroubleShootingLog") != null);
        JsonObject sent = ApiStandIn.lastBody("TroubleShootingLog").getAsJsonObject();
        assertEquals("The door did not open", sent.get("Description").getAsString());
        // The array size equals the row count, which shows that every stored row was uploaded, not
        // only the latest one.
        assertEquals(rows, sent.getAsJsonArray("Log").size());
        waitFor(logs::isFinishing);
    }

    @Test
    public void feedbackIsSent() {
        signIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get(); // keeps the account it loads
        // FeedbackActivity is built only after the email shows, so the account its request reads
        // is already in place.
        waitFor(() -> EMAIL.contentEquals(((TextView) account.findViewById(R.id.edtAccountEmail)).getText()));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.edtFeedback, "Works well");
        feedback.findViewById(R.id.tvFeedbackSend).performClick();
        waitForSnackbar(feedback, "Thank you for your feedback.");
        assertEquals("Works well", ApiStandIn.lastBody("NexxCore/Feedback").getAsJsonObject().get("Message").getAsString());
        assertEquals(EMAIL, ApiStandIn.lastBody("NexxCore/Feedback").getAsJsonObject().get("AccountEmail").getAsString());
    }
}
