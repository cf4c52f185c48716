/*
 * Robolectric tests of the main screen, driven through its toolbar menu, dialogs, broadcasts and
 * key events against a hub that the test base starts and records messages from. Small helpers read
 * the screen's state: the lamp grid's item count, the resource behind the online icon, the showing
 * dialog that holds a given view, and toasts awaited by text. Most tests start the hub, launch the
 * screen and wait until the first refresh has put two lamps in the grid before acting. The offline
 * tests instead launch with the no-data flag set. Two tests reset or capture private static state
 * by reflection before they act.
 */
package com.socket.scsfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.socket.scsfamily.common.local.ISCSLocalService;
import com.socket.scsfamily.common.local.SCSLocalServiceImpl;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.wifi.SetUpWiFiActivity;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

public class MainScreenTest extends AppTestBase {

    /** Taps a toolbar menu entry as the overflow menu does. */
    private static void menu(MainActivity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        // performIdentifierAction returns false when no item with this id is found or handled, so
        // the assertion fails fast on a missing menu entry instead of on a later, less clear wait.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        // Running the main looper's queued tasks lets callers see the dialogs, toasts and started
        // intents that the menu action posted, with no wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int onlineIcon(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.main_toolbar);
        Drawable icon = toolbar.getMenu().findItem(R.id.action_online).getIcon();
        // The shadow records which resource the drawable was loaded from, so tests compare
        // R.drawable ids rather than Drawable instances.
        return shadowOf(icon).getCreatedFromResId();
    }

    /** The showing dialog that holds a view with this id, or null. */
    private static Dialog shownDialogWith(int viewId) {
        // getShownDialogs also keeps dialogs that were since dismissed, hence the isShowing check.
        // The first match in the order shown wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d;
            }
        }
        return null;
    }

    private static void waitForToast(final String text, long millis) throws Exception {
        waitFor("toast " + text, millis, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast checks every toast shown since the last reset, not only the latest,
                // so a toast followed by others still matches.
                return ShadowToast.showedToast(text);
            }
        });
    }

    private static int lampCount(MainActivity main) {
        GridView lamps = main.findViewById(R.id.lamp_list);
        // The grid has no adapter until a refresh hands it lamps; counting that as 0 lets waits
        // poll from the moment of launch.
        return lamps.getAdapter() == null ? 0 : lamps.getAdapter().getCount();
    }

    /** The main screen once its own first refresh has handed the hub's two lamps to the tab. */
    private MainActivity launchLoadedMain() throws Exception {
        final MainActivity main = launchMain();
        // The hub as hubSettings configures it yields two lamp entries, the two keys of device
        // 0x00010001 as the reconcile test's stored table shows, so 2 marks the first refresh as
        // done.
        waitFor("first lamps", 40000, () -> lampCount(main) == 2);
        return main;
    }

    private static MainActivity launchMainOffline() throws Exception {
        storeSetUpHub();
        Intent intent = launch();
        // Launching with no hub running must set STRINGNODATA, which is what puts the screen on
        // its offline path.
        assertTrue(intent.getBooleanExtra(MainActivity.STRINGNODATA, false));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    // J3: the menu's refresh reads the list again and hands the new lamp to the lamp tab.
    @Test
    public void menuRefreshReadsTheListAgain() throws Exception {
        startHub(hubSettings());
        final MainActivity main = launchLoadedMain();
        // A third lamp is added on the hub; clearing what was received makes lastBody(0x1A) below
        // see only the menu refresh's request.
        hub.addDevice(1, 0x00010003, 1, 1);
        hub.clearReceived();

        menu(main, R.id.action_refresh);
        waitFor("refreshed lamps", 40000, () -> lampCount(main) == 3);
        assertArrayEquals(new byte[] {0x01, 0x0A}, hub.lastBody(0x1A));
    }

    // J3: no data at launch -> refresh dialog; once the hub is up its confirm loads the devices
    // and, as the process's first refresh, reconciles the stored lamp table with the hub's list.
    @Test
    public void refreshDialogLoadsTheDevicesWhenTheHubIsBack() throws Exception {
        // refreshCount is static, so a refresh in an earlier test could already have used up the
        // process's first refresh; resetting it to 0 makes this test's refresh the one that
        // reconciles.
        Field first = MainActivity.class.getDeclaredField("refreshCount"); // counts refreshes per process
        first.setAccessible(true);
        first.setInt(null, 0);
        ISCSLocalService local = SCSLocalServiceImpl.getInstance(RuntimeEnvironment.getApplication());
        // The table is emptied, then holds one lamp, 0x00090009, that the hub does not list; the
        // reconcile must drop it.
        local.deleteWirelessDevices();
        WirelessDevice gone = new WirelessDevice();
        gone.setDeviceType(1);
        gone.setDeviceID(0x00090009);
        gone.setKeyValue(1);
        gone.setDeviceName("旧灯");
        local.addWirelessDevice(gone);

        final MainActivity main = launchMainOffline();
        // With no hub, the launch refresh fails with this toast and leaves the refresh dialog up
        // and the grid empty.
        waitForToast("刷新失败，未连接到主机...", 20000);
        assertNotNull(shownDialogWith(R.id.bt_refresh_data_confirm));
        assertEquals(0, lampCount(main));

        startHub(hubSettings());
        Dialog dialog = shownDialogWith(R.id.bt_refresh_data_confirm);
        // The click dismisses the dialog at once, before the devices arrive, which the next
        // assertion checks.
        dialog.findViewById(R.id.bt_refresh_data_confirm).performClick();
        assertFalse(dialog.isShowing());
        waitFor("lamps", 40000, () -> lampCount(main) == 2);
        assertFalse(main.getProgressDynDialog().isShowing());
        List<String> stored = new ArrayList<>();
        for (WirelessDevice d : local.allWirelessDevices()) {
            // Each entry becomes "type,hexID,key"; sorting makes the check independent of the
            // order in which the table returns rows.
            stored.add(d.getDeviceType() + "," + Long.toHexString(d.getDeviceID()) + "," + d.getKeyValue());
        }
        Collections.sort(stored);
        // The hub's list gives lamp 0x10001 keys 1 and 2 and a type 2 device 0x20001; the old
        // 0x90009 lamp is gone.
        assertEquals(Arrays.asList("1,10001,1", "1,10001,2", "2,20001,1"), stored);
    }

    // The stored lamp table takes the IDs and keys of the hub's list, its last device included.
    @Test
    public void updateLocalDataBaseCopiesEveryRemoteDevice() throws Exception {
        MainActivity main = launchMainOffline();
        ISCSLocalService local = SCSLocalServiceImpl.getInstance(main);
        List<WirelessDevice> remote = new ArrayList<>();
        // For i = 1 and 2 the table gets stale lamps 0x90001 and 0x90002 with key 1, while the
        // remote list holds 0x10001 with key 2 and 0x10002 with key 3.
        for (int i = 1; i <= 2; i++) {
            WirelessDevice stale = new WirelessDevice();
            stale.setDeviceType(1);
            stale.setDeviceID(0x00090000 + i);
            stale.setKeyValue(1);
            local.addWirelessDevice(stale);
            WirelessDevice fresh = new WirelessDevice();
            fresh.setDeviceType(1);
            fresh.setDeviceID(0x00010000 + i);
            fresh.setKeyValue(i + 1);
            remote.add(fresh);
        }
        main.updateLocalDataBase(remote);
        List<String> stored = new ArrayList<>();
        for (WirelessDevice d : local.allWirelessDevices()) {
            stored.add(Long.toHexString(d.getDeviceID()) + "," + d.getKeyValue());
        }
        // Unsorted, so the table must also come back in the remote list's order, with the last
        // remote entry (0x10002, key 3) present.
        assertEquals(Arrays.asList("10001,2", "10002,3"), stored);
    }

    // J4: the online lamp is off with no hub and lights up once a refresh connects on the public path.
    @Test
    public void onlineLampFollowsTheConnection() throws Exception {
        final MainActivity main = launchMainOffline();
        // pagedot is the unlit icon and pagedot_p the lit one.
        assertEquals(R.drawable.pagedot, onlineIcon(main));

        startHub(hubSettings());
        menu(main, R.id.action_refresh);
        // The icon is awaited before the lamps; the refresh that loads the lamps is the one that
        // lights it.
        waitFor("online lamp", 30000, () -> onlineIcon(main) == R.drawable.pagedot_p);
        waitFor("lamps", 40000, () -> lampCount(main) == 2);
    }

    // J5: the about dialog shows version, the stored UID and password; close dismisses it.
    @Test
    public void aboutShowsVersionUidAndPassword() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchLoadedMain();
        menu(main, R.id.action_connect_about);
        Dialog about = shownDialogWith(R.id.help_uid);
        assertEquals("版本号:1.0", ((TextView) about.findViewById(R.id.help_version)).getText().toString());
        assertEquals("主机UID:" + UID, ((TextView) about.findViewById(R.id.help_uid)).getText().toString());
        assertEquals("主机密码:" + PASSWORD,
                ((TextView) about.findViewById(R.id.help_password)).getText().toString());
        about.findViewById(R.id.help_close).performClick();
        assertFalse(about.isShowing());
    }

    // J6: reset clears the stored hub, stops push and opens the Wi-Fi setup.
    @Test
    public void resetClearsTheHubAndOpensWifiSetup() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchLoadedMain();
        // The service's private flush timer is captured before the reset so the same instance can
        // be probed after it.
        Field timer = SCSProtocolService.class.getDeclaredField("mReqsCacheFlushTimer");
        timer.setAccessible(true);
        Timer flush = (Timer) timer.get(SCSProtocolService.getInstance());
        menu(main, R.id.action_connect_resetting);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetUpWiFiActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The reset clears the stored set-up flag, UID and password, and the in-memory host UID as
        // well.
        assertFalse(ApplicationEx.mSCSSharedPreferences.getIsSetupWifi());
        assertEquals("", ApplicationEx.mSCSSharedPreferences.getHostUid());
        assertEquals("", ApplicationEx.mSCSSharedPreferences.getHostPassword());
        assertEquals("", ApplicationEx.host.getUid());
        assertTrue(JPushInterface.isPushStopped(main));
        // The paused service stays unconnected and its flush timer takes no more tasks.
        Thread.sleep(1000);
        assertFalse(SCSProtocolService.getInstance().getConnectionInfo().isConnected());
        try {
            // Timer.schedule throws IllegalStateException once the timer has been cancelled;
            // reaching fail means the old timer is still live.
            flush.schedule(new TimerTask() { public void run() { } }, 1000);
            fail("the old flush timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    // J7: help opens the help screen.
    @Test
    public void helpOpensTheHelpScreen() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchLoadedMain();
        menu(main, R.id.action_help);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        // The help screen is built from the intent the menu started, so it gets the same extras
        // the app passes.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        View content = help.findViewById(android.R.id.content);
        assertTrue(content.isShown());
        // findText takes the first TextView in the content tree, which must hold the help text.
        assertEquals(main.getString(R.string.help_content), findText(content));
    }

    /**
     * Walks depth-first in child order and returns the text of the first TextView found, including
     * subclasses such as Button; null when the tree has none.
     */
    private static String findText(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = findText(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void say(MainActivity main, String words) {
        menu(main, R.id.action_voice);
        // The voice menu entry must open a RecognizerDialog as the newest dialog; the words are
        // typed into its edit field and its positive button stands in for a finished recognition.
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof RecognizerDialog);
        RecognizerDialog dialog = (RecognizerDialog) latest;
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(words);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the screen handle the result, send the scene command and
        // show its toast before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // J8: the scene words run scenes 1 to 4 on the hub.
    @Test
    public void voiceWordsRunTheirScenes() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchLoadedMain();
        String[] words = {"我回家了", "迎客", "离家模式", "准备就餐"};
        // Word n-1 runs scene n; the third word, for example, must send body {0x01, 0x0B, 3} as
        // message 0x1B.
        for (int n = 1; n <= 4; n++) {
            // Received messages and toasts are cleared on each pass so the previous scene's
            // message or toast cannot satisfy this one.
            hub.clearReceived();
            ShadowToast.reset();
            say(main, words[n - 1]);
            assertArrayEquals(new byte[] {0x01, 0x0B, (byte) n}, hub.awaitBody(0x1B, 15000));
            waitForToast("场景命令成功", 15000);
        }
    }

    // J8 checks: no keyword, empty words, no network.
    @Test
    public void voiceWithoutSceneWordEmptyOrOfflineGivesToasts() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchLoadedMain();
        hub.clearReceived();
        say(main, "打开电视");
        assertEquals("未找到该场景", ShadowToast.getTextOfLatestToast());
        say(main, "  ");
        assertEquals("未识别内容", ShadowToast.getTextOfLatestToast());
        // Neither the unmatched words nor the blank ones reach the hub: no 0x1B message arrived
        // after the clear.
        assertNull(hub.lastBody(0x1B));

        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        menu(main, R.id.action_voice);
        assertEquals("网络连接错误，请检查网络!", ShadowToast.getTextOfLatestToast());
        // The newest dialog is unchanged, so with no network the voice entry opens no recognizer
        // and only shows the toast.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    // J9: a message from the push service shows as the notification dialog.
    @Test
    public void pushedMessageShowsTheNotificationDialog() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchLoadedMain();
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.putExtra(JPushInterface.EXTRA_TITLE, "智能锁");
        push.putExtra(JPushInterface.EXTRA_MESSAGE, "门已被密码打开");
        // The broadcast goes through the application so any registered receiver gets it once the
        // looper runs.
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = shownDialogWith(R.id.notification_act_title);
        assertNotNull(dialog);
        assertEquals("智能锁", ((TextView) dialog.findViewById(R.id.notification_act_title)).getText().toString());
        assertEquals("门已被密码打开",
                ((TextView) dialog.findViewById(R.id.notification_act_content)).getText().toString());
        dialog.findViewById(R.id.button_notification_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    // J9: a push notification that the user opens starts the main screen, which shows it.
    @Test
    public void openedPushNotificationStartsMainShowingIt() throws Exception {
        startHub(hubSettings());
        storeSetUpHub();
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "场景");
        opened.putExtra(JPushInterface.EXTRA_ALERT, "回家场景已执行");
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the main screen itself, seen here as the application's next started
        // activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        // The new screen shows the opened notification's title and text from the intent at
        // creation, then still loads the lamps as usual.
        Dialog dialog = shownDialogWith(R.id.notification_act_content);
        assertEquals("场景", ((TextView) dialog.findViewById(R.id.notification_act_title)).getText().toString());
        assertEquals("回家场景已执行",
                ((TextView) dialog.findViewById(R.id.notification_act_content)).getText().toString());
        waitFor("lamps", 40000, () -> lampCount(main) == 2);
    }

    // J10: the first back press only warns.
    @Test
    public void firstBackPressGivesExitTips() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchLoadedMain();
        // A single back press only shows the exit tip; the screen must not start finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
