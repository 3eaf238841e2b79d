/*
 * Checks through Robolectric what the app does at start: the HTTP client's timeouts, the installed
 * crash handler, the launch theme, and that the privacy choice survives a restart by way of
 * SharedPreferences.
 */
package com.brisanor.bcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1 to 3: the start, uncaught exceptions and the privacy choice. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromTheManifestAndMainActivityOpensTheChannel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        // 2000 milliseconds for connect, write and read alike.
        assertEquals(2000, CustomApplication.mOkHttpClient.connectTimeoutMillis());
        assertEquals(2000, CustomApplication.mOkHttpClient.writeTimeoutMillis());
        assertEquals(2000, CustomApplication.mOkHttpClient.readTimeoutMillis());
        assertSame(UEHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the window background from the activity's theme, which must be the launch
        // drawable.
        TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        assertEquals(R.drawable.launch_background, theme.getResourceId(0, 0));
        theme.recycle();
        // The channel answers booleans as strings, and with no maker set here the Xiaomi check
        // gives "false".
        assertEquals("false", new DartSide(activity.getFlutterEngine()).call("isMiBrand", null));
    }

    @Test
    @LazyApplication(LazyLoad.ON)
    public void uncaughtExceptionReachesTheHandlerThatWasThereBefore() throws InterruptedException {
        List<Throwable> seen = new ArrayList<>();
        // With the application loaded lazily, this handler is the default when CustomApplication
        // starts on the next line and installs UEHandler. So it becomes the handler that UEHandler
        // hands crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seen.add(e));
        RuntimeEnvironment.getApplication();
        RuntimeException crash = new RuntimeException("crash");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The dying thread runs the default handler before it ends, so after join both handlers
        // have finished.
        thread.join();
        assertEquals(List.of(crash), seen);
        // The first log under the app's tag carries the same throwable, so UEHandler logged it
        // before passing it on.
        assertSame(crash, ShadowLog.getLogsForTag(CustomApplication.TAG).get(0).throwable);
    }

    @Test
    public void policyChoiceIsStoredAndLoadedAtTheNextStart() {
        CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
        DartSide dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine());
        String key = CustomApplication.agreePolicyConfigKey;

        dart.call("agreePolicy", null);
        assertTrue(CustomApplication.isCheckPolicy);
        dart.call("refusePolicy", null);
        assertFalse(CustomApplication.isCheckPolicy);
        // The default is true here, so reading false proves that refusePolicy wrote false rather
        // than leaving no entry.
        assertFalse(app.getSharedPreferences(CustomApplication.agreePolicyConfig, Context.MODE_PRIVATE).getBoolean(key, true));

        dart.call("agreePolicy", null);
        // Clearing the static flag before onCreate shows that the true comes from the stored
        // preference.
        CustomApplication.isCheckPolicy = false;
        app.onCreate();
        assertTrue(CustomApplication.isCheckPolicy);

        // removePolicy deletes the entry but leaves the in-memory flag as it was. The next
        // onCreate finds no entry and sets the flag false.
        dart.call("removePolicy", null);
        assertFalse(app.getSharedPreferences(CustomApplication.agreePolicyConfig, Context.MODE_PRIVATE).contains(key));
        assertTrue(CustomApplication.isCheckPolicy);
        app.onCreate();
        assertFalse(CustomApplication.isCheckPolicy);
    }
}
