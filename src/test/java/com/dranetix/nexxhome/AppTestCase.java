/*
 * Shared Robolectric base whose helpers drive the app from outside: startStandIn restarts
 * ApiStandIn before each test, signIn makes a real login call and stores the session, and the
 * startNext family turns activities the app asked for into created, resumed instances. waitFor is
 * the one pump the others use, advancing the main looper in 10 ms steps until a condition holds.
 * visibleTexts flattens what a screen shows into a list for assertions.
 */
package com.dranetix.nexxhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dranetix.nexxhome.apis.ApiResponse;
import com.dranetix.nexxhome.apis.UserApiClient;
import com.dranetix.nexxhome.models.User;
import com.dranetix.nexxhome.utils.AppPreference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Response;
import standin.ApiStandIn;

/**
 * Base of the tests: the app runs under Robolectric against the API stand-in on 127.0.0.1
 * (pom.xml points the app's settings there), reset to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Taken from the system property standin.api.port, falling back to 18080 when the property is
     * absent or not an integer.
     */
    public static final int API_PORT = Integer.getInteger("standin.api.port", 18080);
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "Demo@1234";

    static {
        // The host answers Retrofit calls on the main thread; Retrofit picks that executor (a
        // Handler on the main looper, which waitFor idles) only where java.vm.name is "Dalvik".
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startStandIn() {
        ApiStandIn.start(API_PORT);
        // Reset after start so each test begins from the seed data whatever an earlier test
        // changed.
        ApiStandIn.reset();
    }

    /**
     * Runs the main looper until the condition holds, its clock moving with real time (delayed
     * posts come due); the stand-ins answer on their own threads.
     */
    public static void waitFor(BooleanSupplier condition) {
        // A 15 s wall-clock deadline; the condition is checked after each idle, so one already
        // true returns after a single 10 ms idle without sleeping.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idleFor moves the looper clock on 10 ms and runs whatever comes due; pairing it with
            // a 10 ms real sleep keeps that clock roughly in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 15 s");
            }
            try {
                // The sleep gives the server threads time to answer before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through UserApiClient and stores the session the way LoginActivity does. */
    protected static User signIn() {
        // A holder the anonymous callback can set, since it may capture only effectively final
        // locals.
        AtomicReference<Response<User>> reply = new AtomicReference<>();
        UserApiClient.login(EMAIL, PASSWORD, new ApiResponse<Response<User>>() {
            @Override
            public void onSuccess(Response<User> response) {
                reply.set(response);
            }

            @Override
            public void onFailed(Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitFor(() -> reply.get() != null);
        // Retrofit gives a null body for a non-2xx reply, so a refused login ends in a
        // NullPointerException at getAccessToken below.
        User user = reply.get().body();
        AppPreference.setStringPreferences("prefUser", new Gson().toJson(user));
        NexxHomeApplication.setLoggedInUser(user);
        AppPreference.setBooleanPreferences("prefKeyIsUserLoggedIn", true);
        AppPreference.setStringPreferences("prefKeyToken", user.getAccessToken());
        return user;
    }

    /** The next activity the app started, created and resumed as the host would; null if none. */
    public static <T extends Activity> T startNext() {
        ActivityController<T> screen = startNextController();
        return screen == null ? null : screen.get();
    }

    /** As startNext, with the controller that pauses, stops or resumes the activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNextController() {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // returned once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            // The class is loaded by name from the intent's component; the cast is unchecked, so a
            // wrong T fails only at the caller's assignment.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup carries the activity through create, start, post-create, resume and becoming
            // visible.
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts an activity, then starts it. */
    public static <T extends Activity> T waitForNext() {
        // peekNextStartedActivity leaves the intent queued, so startNext can still take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return startNext();
    }

    /** The texts of the shown TextViews (buttons and inputs included) under a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view stops the walk, so nothing under it is reported.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews are skipped; the walk is depth-first in child order, with a view's own
        // text before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
