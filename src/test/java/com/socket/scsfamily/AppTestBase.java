package com.socket.scsfamily;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.socket.scsfamily.common.local.SCSLocalServiceImpl;
import com.socket.scsfamily.common.protocol.SCSProtocolService;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Properties;
import java.util.concurrent.Callable;

import hub.StandInHub;

/**
 * Runs the app as it starts (StartActivity, then the screen it opens) against the stand-in hub on
 * 127.0.0.1 (Host's addresses point there through surefire's system properties).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String UID = "SKT000001";
    public static final String PASSWORD = "123456";

    protected StandInHub hub;

    /** A hub with lamps, a curtain, a TV board, an air board and a lock. */
    protected static Properties hubSettings() {
        Properties p = new Properties();
        p.setProperty("udp.port", "-1");
        p.setProperty("uid", UID);
        p.setProperty("password", PASSWORD);
        p.setProperty("device.1", "1,0x00010001,1,1");
        p.setProperty("device.2", "1,0x00010001,2,1");
        p.setProperty("device.3", "2,0x00020001,1,1");
        p.setProperty("device.4", "3,101,1,0");
        p.setProperty("device.5", "3,102,2,0");
        p.setProperty("device.6", "5,301,1,2");
        p.setProperty("lock.password", "654321");
        p.setProperty("lock.battery", "80");
        return p;
    }

    /**
     * A fresh phone: the protocol service, the preferences manager, the local database and the
     * push stand-in are static singletons that keep an earlier test's connection, preferences,
     * lamps and stopped push, so they are reset here and Host reread as ApplicationEx does.
     */
    @Before
    public void freshPhone() {
        SCSProtocolService.getInstance().closeService();
        SCSLocalServiceImpl.getInstance(ApplicationEx.getInstance()).deleteWirelessDevices();
        ApplicationEx.mSCSSharedPreferences.getSP().edit().clear().commit();
        ApplicationEx.mSCSSharedPreferences.getStatusSP().edit().clear().commit();
        JPushInterface.resumePush(ApplicationEx.getInstance());
        ApplicationEx.host.setUid(ApplicationEx.mSCSSharedPreferences.getHostUid());
        ApplicationEx.host.setPassword(ApplicationEx.mSCSSharedPreferences.getHostPassword());
        ApplicationEx.host.setDomainPort(ApplicationEx.mSCSSharedPreferences.getDoMainPort());
    }

    protected StandInHub startHub(Properties settings) throws Exception {
        hub = new StandInHub(settings).start();
        return hub;
    }

    /** What a finished Wi-Fi setup leaves stored (SetUpWiFiPresenter). */
    protected static void storeSetUpHub() {
        ApplicationEx.mSCSSharedPreferences.setIsSetupWifi(true);
        ApplicationEx.mSCSSharedPreferences.setHostUid(UID);
        ApplicationEx.mSCSSharedPreferences.setHostPassword(PASSWORD);
        ApplicationEx.mSCSSharedPreferences.setDoMainPort(6188);
        ApplicationEx.host.setUid(UID);
        ApplicationEx.host.setPassword(PASSWORD);
        ApplicationEx.host.setDomainPort(6188);
    }

    @After
    public void closeConnections() {
        SCSProtocolService.getInstance().closeService();
        if (hub != null) {
            hub.stop();
        }
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The intent of the next screen that the activity opens. */
    public static Intent nextScreen(final Activity activity, long millis) throws Exception {
        waitFor("the next screen", millis, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** StartActivity as the launcher opens it, run until it switches screens. */
    public static Intent launch() throws Exception {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        return nextScreen(start.get(), 30000);
    }

    /** Launches the app against the set-up hub and opens the main screen it switches to. */
    protected MainActivity launchMain() throws Exception {
        storeSetUpHub();
        Intent intent = launch();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
