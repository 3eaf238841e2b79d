/*
 * Calls XiaoMiMessageReceiver's callbacks directly with SDK message objects and reads its fields
 * by name. It also drives the vivo branch of the channel from a plugin whose push client was never
 * set up, checking what does and does not reach Dart.
 */
package com.brisanor.bcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Job 14 and the error paths of jobs 4 and 5: what the push receivers and SDK answers do. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Object field(XiaoMiMessageReceiver receiver, String name) {
        // Reads a field by name through reflection, so a renamed field fails these tests only at
        // run time.
        return ReflectionHelpers.getField(receiver, name);
    }

    @Test
    public void xiaomiReceiverKeepsSuccessfulResultsAndTheFirstMessageTarget() {
        XiaoMiMessageReceiver receiver = new XiaoMiMessageReceiver();
        // Result code 0 is success: the alias is kept, while the topic with code 1 is not.
        receiver.onCommandResult(app, new MiPushCommandMessage("set-alias", 0, List.of("alias1")));
        receiver.onCommandResult(app, new MiPushCommandMessage("subscribe-topic", 1, List.of("topic1")));
        // A one-element accept-time list fills only the start time, and the end time stays null.
        receiver.onCommandResult(app, new MiPushCommandMessage("accept-time", 0, List.of("08:00")));
        // A register command without arguments leaves the reg id null.
        receiver.onCommandResult(app, new MiPushCommandMessage("register", 0, null));
        assertEquals("alias1", field(receiver, "mAlias"));
        assertNull(field(receiver, "mTopic"));
        assertEquals("08:00", field(receiver, "mStartTime"));
        assertNull(field(receiver, "mEndTime"));
        assertNull(field(receiver, "mRegId"));

        // With an empty topic, the alias is the message's target and is kept, overwriting alias1,
        // and the account is not taken.
        receiver.onNotificationMessageClicked(app, new MiPushMessage("hello", "", "alias2", "account"));
        assertEquals("hello", field(receiver, "mMessage"));
        assertEquals("alias2", field(receiver, "mAlias"));
        assertNull(field(receiver, "mUserAccount"));
        // Here the topic is set, so it is kept and the alias stays alias2.
        receiver.onNotificationMessageArrived(app, new MiPushMessage("news", "topic2", "alias3", null));
        assertEquals("news", field(receiver, "mMessage"));
        assertEquals("topic2", field(receiver, "mTopic"));
        assertEquals("alias2", field(receiver, "mAlias"));
    }

    @Test
    public void failedXiaomiRegisterSendsNoToken() {
        DartSide dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine());
        XiaoMiMessageReceiver receiver = new XiaoMiMessageReceiver();
        // A non-zero code and a non-register command both give no reg id.
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("register", 70000001, List.of("id")));
        receiver.onReceiveRegisterResult(app, new MiPushCommandMessage("set-alias", 0, List.of("id")));
        // Any call idles the main looper, so a token send posted there would have reached Dart
        // before the check.
        dart.call("isMiBrand", null);
        assertTrue(dart.received.isEmpty());
        assertNull(field(receiver, "mRegId"));
    }

    @Test
    public void vivoSwitchReportsFalseWhenItsClientIsNotInitialised() {
        // Started on another maker, so the vivo client was never initialised.
        DartSide dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine());
        // Changing the maker after start routes later calls to vivo. The switch calls then report
        // "false" to Dart, and initPush sends no token.
        ShadowBuild.setManufacturer("vivo");
        dart.call("pushTurnOn", null);
        dart.call("pushTurnOff", null);
        assertEquals(List.of("false"), dart.argumentsOf("receivePushTurnOn"));
        assertEquals(List.of("false"), dart.argumentsOf("receivePushTurnOff"));
        dart.call("initPush", null);
        assertTrue(dart.argumentsOf("receivePushToken").isEmpty());
    }
}
