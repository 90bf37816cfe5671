package com.vallatia.banyan.devices.sdk.android.dm;

import android.os.Looper;

import com.vallatia.banyan.devices.sdk.android.dm.timechecker.SystemTime;
import com.vallatia.banyan.devices.sdk.android.dm.timechecker.TimeChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * TimeChecker stores the time a local server gives (its Date header, through TimeCheckerService)
 * and then judges the device clock against it.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeCheckerTest {

    private DmHost host;

    @Before
    public void setUp() throws Exception {
        host = new DmHost();
        host.put("/time", "");
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void serverTimeMakesTheClockGoodUntilItDrifts() {
        TimeChecker checker = new TimeChecker();
        assertEquals(TimeChecker.Result.UNKNOWN, checker.validateTime(host.app));

        checker.refreshTime(host.app, host.url("/time"));
        host.await("server time stored", () -> new SystemTime().getServerTime(host.app) > 0);

        assertEquals(TimeChecker.Result.GOOD, checker.validateTime(host.app));
        // 11 minutes pass on the device's elapsed clock while its wall clock stands still
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(TimeChecker.Result.BAD, checker.validateTime(host.app));
    }
}
