/*
 * Drives the Wi-Fi setup screen through its panels under Robolectric: the entry checks, the path
 * that hands the home Wi-Fi to the hub, and the UID login path. The helpers type into fields,
 * click and drain the main looper, and fake Wi-Fi joins with a shadowed WifiManager plus a network
 * broadcast. They also check that the main screen opened with the hub's devices and that the hub
 * settings were stored. openSetup sets controller and activity and must run before any other
 * helper.
 */
package com.socket.scsfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.socket.scsfamily.wifi.SetUpWiFiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Wi-Fi setup (J11, J12) from SetUpWiFiActivity as the launched app opens it: nothing stored, no
 * hub at launch; the stand-in hub is started afterwards, as the user powers it on.
 */
public class WifiSetupTest extends AppTestBase {

    /**
     * Typed into the first panel; the hub must later report exactly this SSID and password.
     */
    private static final String HOME_SSID = "HomeNet-5G";
    private static final String HOME_PASSWORD = "home-pass-42";

    private ActivityController<SetUpWiFiActivity> controller;
    private SetUpWiFiActivity activity;

    /** Launches with nothing stored and no hub, starts the hub, opens the screen launch gave. */
    private void openSetup(Properties settings) throws Exception {
        // launch runs before startHub, so it finds no hub and must choose the Wi-Fi setup screen;
        // that same intent then builds the screen.
        Intent intent = launch();
        assertEquals(SetUpWiFiActivity.class.getName(), intent.getComponent().getClassName());
        startHub(settings);
        controller = Robolectric.buildActivity(SetUpWiFiActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * Replaces the field's text; an empty string stands for a blank entry.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs what the click posted, so the next assertion sees the
        // resulting panel or toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latin1(byte[] body) {
        // ISO-8859-1 maps each byte to exactly one char, so an ASCII body compares equal to the
        // expected string; a null body stays null and assertEquals reports it.
        return body == null ? null : new String(body, StandardCharsets.ISO_8859_1);
    }

    private boolean shown(int id) {
        // Only VISIBLE counts; both INVISIBLE and GONE give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The phone joins the Wi-Fi network ssid, as the platform reports it. */
    private static void joinWifi(String ssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The SSID goes into the WifiManager's connection info, and a NETWORK_STATE_CHANGED
        // broadcast with a connected TYPE_WIFI NetworkInfo announces the change.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
        app.sendBroadcast(changed);
        // Broadcast receivers run on the main looper, so idling delivers the broadcast before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen opened with the hub's devices (StartTest builds MainActivity from it). */
    private void assertOpensMainWithTheDevices(long millis) throws Exception {
        // millis bounds the wait for the next started screen; the callers pass 25 s.
        Intent main = nextScreen(activity, millis);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getBooleanExtra(MainActivity.STRINGNODATA, true));
        ArrayList<HostDevices> devices = main.getBundleExtra(MainActivity.STRINGDATA)
                .getParcelableArrayList(MainActivity.DEVICEDATA);
        assertEquals(6, devices.size());
        // Besides the intent, setup must have stored the hub: the Wi-Fi flag, the hub's UID and
        // port 6188, and the hub must have received the UID under 0x77.
        assertTrue(ApplicationEx.mSCSSharedPreferences.getIsSetupWifi());
        assertEquals(UID, ApplicationEx.mSCSSharedPreferences.getHostUid());
        assertEquals(6188, ApplicationEx.mSCSSharedPreferences.getDoMainPort());
        assertEquals(UID, latin1(hub.lastBody(0x77)));
    }

    @Test
    public void wifiPathGivesTheHubTheWifiAndOpensMain() throws Exception {
        // The hub's password is the one the user gives with the home Wi-Fi (toConnectHostByOnline).
        Properties settings = hubSettings();
        settings.setProperty("password", HOME_PASSWORD);
        openSetup(settings);

        type(R.id.setup_wifi_id, HOME_SSID);
        type(R.id.setup__wifi_pass, HOME_PASSWORD);
        // Confirming with both fields filled moves from panel one to panel two; the next click
        // moves on to the waiting panel.
        click(R.id.setup_wifi_confirm);
        assertTrue(shown(R.id.setup_wifi_two));
        click(R.id.setup_wifi_go_next);
        assertTrue(shown(R.id.setup_wifi_waite));

        // Joining the hub's own network (ApplicationEx.HOST_SSID) is expected to advance from the
        // waiting panel to the last one.
        joinWifi(ApplicationEx.HOST_SSID);
        assertTrue(shown(R.id.setup_wifi_last));
        // Polls up to 10 s for ApplicationEx.host to carry the hub's UID, then checks that the hub
        // got the home SSID and password.
        waitFor("the hub's UID over 0x18", 10000, () -> UID.equals(ApplicationEx.host.getUid()));
        assertEquals(HOME_SSID, hub.wifiSsid());
        assertEquals(HOME_PASSWORD, hub.wifiPassword());

        joinWifi(HOME_SSID); // back on the home network: the public path (10 s pause first)
        assertOpensMainWithTheDevices(25000);
        // On this path both the password sent under 0x76 and the stored password are the home
        // Wi-Fi password; the UID path below uses PASSWORD instead.
        assertEquals(HOME_PASSWORD, latin1(hub.lastBody(0x76)));
        assertEquals(HOME_PASSWORD, ApplicationEx.mSCSSharedPreferences.getHostPassword());
    }

    @Test
    public void wifiEntryChecks() throws Exception {
        // Field values carry over between clicks, so each case below retypes only the field it
        // changes.
        openSetup(hubSettings());

        type(R.id.setup_wifi_id, "");
        type(R.id.setup__wifi_pass, HOME_PASSWORD);
        click(R.id.setup_wifi_confirm);
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.setup_wifi_one));

        type(R.id.setup_wifi_id, HOME_SSID);
        type(R.id.setup__wifi_pass, "");
        click(R.id.setup_wifi_confirm);
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.setup_wifi_one));

        // 32 characters is the longest accepted password: 33 characters give the too-long toast,
        // while 32 advance to panel two and hide panel one.
        String longest = "0123456789abcdef0123456789abcdef";
        type(R.id.setup__wifi_pass, longest + "x");
        click(R.id.setup_wifi_confirm);
        assertEquals("密码过长...", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.setup_wifi_one));

        type(R.id.setup__wifi_pass, longest);
        click(R.id.setup_wifi_confirm);
        assertTrue(shown(R.id.setup_wifi_two));
        assertFalse(shown(R.id.setup_wifi_one));
    }

    @Test
    public void uidLoginOpensMainWithTheDevices() throws Exception {
        openSetup(hubSettings());

        // Skip leaves the Wi-Fi panels for the UID login panel.
        click(R.id.setup_wifi_skip);
        assertTrue(shown(R.id.setup_skip));
        type(R.id.setup_skip_uid, UID);
        type(R.id.setup_skip_pass, PASSWORD);
        click(R.id.setup_skip_go_next);

        assertOpensMainWithTheDevices(25000);
        assertEquals(PASSWORD, latin1(hub.lastBody(0x76)));
        assertEquals(PASSWORD, ApplicationEx.mSCSSharedPreferences.getHostPassword());
    }

    @Test
    public void uidLoginChecksWrongPasswordThenTheRightOne() throws Exception {
        openSetup(hubSettings());
        click(R.id.setup_wifi_skip);

        // A blank UID or a blank password gives the same toast and keeps the skip panel.
        type(R.id.setup_skip_uid, "");
        type(R.id.setup_skip_pass, PASSWORD);
        click(R.id.setup_skip_go_next);
        assertEquals("账号或者密码不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.setup_skip_uid, UID);
        type(R.id.setup_skip_pass, "");
        click(R.id.setup_skip_go_next);
        assertEquals("账号或者密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.setup_skip));

        type(R.id.setup_skip_pass, "000000");
        click(R.id.setup_skip_go_next);
        // A wrong password must bring up a showing dialog that holds bt_uid_connect_failure; the
        // test polls for it for up to 25 s.
        waitFor("the UID failure dialog", 25000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.bt_uid_connect_failure) != null;
        });
        assertEquals("000000", latin1(hub.lastBody(0x76)));
        // peekNextStartedActivity leaves the queue as it is; null means the failed login started
        // no screen.
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
        // The dialog's button must dismiss it, leaving the skip panel ready for another try.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_uid_connect_failure).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The right password: one main screen, and the first login's countdown neither ticks into
        // the destroyed screen nor opens a second one.
        type(R.id.setup_skip_pass, PASSWORD);
        click(R.id.setup_skip_go_next);
        assertOpensMainWithTheDevices(25000);
        // Destroying the screen once main has opened lets the checks below catch any later start
        // coming from the first, failed login.
        controller.destroy();
        // Threads whose class name ends in "$DialogThread" are the countdowns; all of them get up
        // to 65 s to end.
        waitFor("the countdowns to end", 65000, () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().endsWith("$DialogThread")));
        // Draining the looper runs whatever those threads posted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }
}
