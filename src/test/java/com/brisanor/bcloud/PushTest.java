/*
 * Runs the same two tests once for each maker in the table, with the app started as that maker.
 * Where the maker registers, initPush must send one non-empty token to Dart. Where it switches, a
 * pushTurnOff and then a pushTurnOn must each report "true".
 */
package com.brisanor.bcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Jobs 4 and 5 on each phone maker: the push token and the push switch reach Dart. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushTest {
    private final String maker;
    private final boolean registers;
    private final boolean switches;
    private DartSide dart;

    public PushTest(String maker, boolean registers, boolean switches) {
        this.maker = maker;
        this.registers = registers;
        this.switches = switches;
    }

    @Parameters(name = "{0}")
    public static Collection<Object[]> makers() {
        // Xiaomi registers but sends nothing for the switch, and samsung does neither.
        return Arrays.asList(new Object[][] {
                {"Xiaomi", true, false},
                {"vivo", true, true},
                {"OPPO", true, true},
                {"OnePlus", true, true},
                {"HONOR", true, true},
                {"samsung", false, false},
        });
    }

    @Before
    public void startAsMaker() {
        // Set before buildActivity, which under the class's lazy loading is what starts the
        // application, so its start-up sees this maker.
        ShadowBuild.setManufacturer(maker);
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine());
    }

    @Test
    public void initPushSendsTheMakersTokenToDart() {
        assertEquals("", dart.call("initPush", null));
        List<Object> tokens = dart.argumentsOf("receivePushToken");
        assertEquals(registers ? 1 : 0, tokens.size());
        if (registers) {
            // Only that the token is non-empty is checked, since its value depends on the maker's
            // client.
            assertTrue(((String) tokens.get(0)).length() > 0);
        }
        if (maker.equals("vivo")) {
            // On vivo the token must also appear in the receiver's log line with exactly this
            // text.
            assertTrue(ShadowLog.getLogsForTag(VivoPushMessageReceiverImpl.TAG).stream()
                    .anyMatch(log -> log.msg.equals("Vivo onReceiveRegId2= " + tokens.get(0))));
        }
    }

    @Test
    public void pushSwitchReportsToDart() {
        dart.call("pushTurnOff", null);
        dart.call("pushTurnOn", null);
        // Each call sends at most one report, so each list holds one "true" or is empty.
        List<Object> expected = switches ? List.of("true") : List.of();
        assertEquals(expected, dart.argumentsOf("receivePushTurnOff"));
        assertEquals(expected, dart.argumentsOf("receivePushTurnOn"));
    }
}
