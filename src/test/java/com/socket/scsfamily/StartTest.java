/*
 * Checks which screen the app's launch leads to in three start states: hub stored and online, hub
 * stored but offline, and nothing stored with no hub. A further test checks that a start screen
 * destroyed early opens nothing. Each test prepares the hub side first and then calls launch(),
 * whose returned intent names the chosen screen and carries its extras.
 */
package com.socket.scsfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.socket.scsfamily.wifi.SetUpWiFiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

public class StartTest extends AppTestBase {

    @Test
    public void launchReachesMainWithTheHubsDevices() throws Exception {
        startHub(hubSettings());
        storeSetUpHub();
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(intent.getBooleanExtra(MainActivity.STRINGNODATA, true));
        // The hub's devices arrive as the DEVICEDATA list inside the STRINGDATA bundle: six here,
        // and the main screen built from them has five pager pages.
        ArrayList<HostDevices> devices = intent.getBundleExtra(MainActivity.STRINGDATA)
                .getParcelableArrayList(MainActivity.DEVICEDATA);
        assertEquals(6, devices.size());

        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = main.findViewById(R.id.main_fragment_pager);
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void destroyedBeforeTheHubAnswersSwitchesNoScreen() throws Exception {
        startHub(hubSettings());
        storeSetUpHub();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).create();
        start.destroy();
        // Any thread whose stack holds a frame from an inner or anonymous class of StartActivity
        // (a name starting "StartActivity$") counts as start work. The test waits up to 20 s for
        // all such threads to end.
        waitFor("the start's threads to end", 20000, () -> Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(f -> f.getClassName().startsWith(StartActivity.class.getName() + "$")));
        // Draining the main looper makes any screen switch those threads posted run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void neverSetUpAndNoHubOpensWifiSetup() throws Exception {
        // Neither startHub nor storeSetUpHub is called here.
        Intent intent = launch();
        assertEquals(SetUpWiFiActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void setUpButHubOfflineOpensMainWithNoData() throws Exception {
        storeSetUpHub();
        // A hub is stored but startHub is never called, so nothing answers. Main still opens,
        // flagged with no data, and a toast says the hub is offline.
        Intent intent = launch();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(MainActivity.STRINGNODATA, false));
        assertEquals("主机未在线!", ShadowToast.getTextOfLatestToast());
    }
}
