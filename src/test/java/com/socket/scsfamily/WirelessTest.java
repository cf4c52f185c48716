/*
 * Tests the main screen's first tab, a lamp grid and a curtain list, against a hub configured per
 * test through Properties. openTab builds the screen from launch's intent, holds back its refresh
 * until the tab's view exists, and then waits for named lamps. click and rename drive the UI, and
 * the tests read back what the hub received, its device status, the toasts and the local database;
 * commands are compared byte for byte with control(). The database and the connection live in
 * statics, so the database file is deleted before each test and the service is closed after it.
 */
package com.socket.scsfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.socket.scsfamily.common.local.SCSLocalServiceImpl;
import com.socket.scsfamily.common.local.SqlHelp;
import com.socket.scsfamily.wireless.WirelessDevFragment;
import com.socket.scsfamily.wireless.entity.WirelessDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Lights and curtains tab (J13-J16), from the launched app's first tab. */
public class WirelessTest extends AppTestBase {

    /**
     * Device ids as ints; settings writes them in decimal, so LAMPS appears as 65537. LAMPS
     * carries two keys, which the tab shows as two lamps.
     */
    private static final int LAMPS = 0x00010001;
    private static final int LAMP3 = 0x00010002;
    private static final int CURTAIN = 0x00020001;

    /**
     * Set by openTab; main stays null if a test fails before that point, which closeDatabase
     * checks for.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    private GridView lamps;
    private ListView curtains;

    /** Hub whose wireless devices are these (type,id,key,status), then a TV, an air and a lock. */
    private static Properties settings(String... wireless) {
        // Wireless entries come first, then the three fixed ones. threeLampsAndACurtain, for
        // example, yields seven entries, device.1 to device.7.
        Properties p = hubSettings();
        List<String> devices = new ArrayList<>();
        for (String w : wireless) devices.add(w);
        devices.add("3,101,1,0");
        devices.add("3,102,2,0");
        devices.add("5,301,1,2");
        // Removing device.1 to device.7 first stops older entries in p from outliving a shorter
        // list. A single curtain sets only device.1 to device.4.
        for (int i = 1; i <= 7; i++) p.remove("device." + i);
        for (int i = 0; i < devices.size(); i++) p.setProperty("device." + (i + 1), devices.get(i));
        return p;
    }

    private static Properties threeLampsAndACurtain() {
        // Three lamps (LAMPS keys 1 and 2, LAMP3 key 1), all with status 1, plus one curtain of
        // type 2.
        return settings("1," + LAMPS + ",1,1", "1," + LAMPS + ",2,1", "1," + LAMP3 + ",1,1",
                "2," + CURTAIN + ",1,1");
    }

    /**
     * The local database and the hub connection are kept in statics: start each test with no
     * database, and stop the reconnect thread that the last test's closed connection left running.
     */
    @Before
    public void noDatabase() {
        // File.delete returns false when there is no file, and that result is ignored.
        new File(SqlHelp.DB_DIR_PATH, SqlHelp.DB_NAME).delete();
    }

    @After
    public void closeDatabase() {
        // Undoes the error handler that curtainWithoutLampsDoesNotFail installs, so it does not
        // carry into later tests.
        RxJavaPlugins.reset();
        if (main != null) SCSLocalServiceImpl.getInstance(main).closeService();
    }

    /**
     * Launches the app against the hub and waits until the first tab shows its lamps, named. The
     * main screen's refresh (an AsyncTask) is held until the tab's view exists, as on a phone where
     * the first frame comes before the hub's reply.
     */
    private void openTab(Properties hubSettings, final int lampCount) throws Exception {
        startHub(hubSettings);
        storeSetUpHub();
        Intent intent = launch();
        final List<Runnable> held = new ArrayList<>();
        // While this executor is set, every submitted AsyncTask is queued in held instead of being
        // run.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                held.add(task);
            }
        });
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = mainScreen.get();
        ViewPager pager = main.findViewById(R.id.main_fragment_pager);
        final WirelessDevFragment tab = (WirelessDevFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        waitFor("the tab's view", 5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tab.getView() != null;
            }
        });
        // null restores the default executor. Exactly one task must have been held, and it then
        // runs on the real thread pool, off the main thread.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(1, held.size());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
        waitFor("the tab's lamps named", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = tab.getView().findViewById(R.id.lamp_list);
                ListView rows = tab.getView().findViewById(R.id.curtain_list);
                // The tab is ready when it has lampCount grid cells, the progress dialog is hidden
                // and every curtain row is laid out. After that, each lamp's tagged WirelessDevice
                // must also have a name.
                if (grid.getChildCount() != lampCount || main.getProgressDynDialog().isShowing()
                        || rows.getAdapter() == null || rows.getChildCount() != rows.getAdapter().getCount()) {
                    return false;
                }
                for (int i = 0; i < lampCount; i++) {
                    if (((WirelessDevice) grid.getChildAt(i).getTag()).getDeviceName() == null) return false;
                }
                return true;
            }
        });
        lamps = tab.getView().findViewById(R.id.lamp_list);
        curtains = tab.getView().findViewById(R.id.curtain_list);
        // Clears what the hub got during start, so later awaitBody calls see only the test's own
        // commands.
        hub.clearReceived();
    }

    private Button lamp(int i) {
        return (Button) lamps.getChildAt(i);
    }

    private List<WirelessDevice> storedLamps() {
        return SCSLocalServiceImpl.getInstance(main).selectLampDevices();
    }

    /** Clicks and waits for the reply's toast; returns the body of 0x01 that the hub got. */
    private byte[] click(View button) throws Exception {
        // Resetting the toasts and the hub's log first ensures that the toast and body found
        // belong to this click.
        ShadowToast.reset();
        hub.clearReceived();
        button.performClick();
        byte[] body = hub.awaitBody(0x01, 5000);
        waitFor("the reply's toast", 8000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return body;
    }

    /**
     * Packs a command body: the id big-endian in four bytes, then key, product and action. For
     * example, control(LAMPS, 2, 0x01, 0x02) is {0x00, 0x01, 0x00, 0x01, 0x02, 0x01, 0x02}.
     */
    private static byte[] control(int id, int key, int product, int act) {
        return new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id,
                (byte) key, (byte) product, (byte) act};
    }

    @Test
    public void lampGridAndCurtainListWithNumberedStoredNames() throws Exception {
        openTab(threeLampsAndACurtain(), 3);
        // Lamps are shown in settings order, each named by its position 1 to 3 and stored under
        // that name.
        assertEquals("1", lamp(0).getText().toString());
        assertEquals("2", lamp(1).getText().toString());
        assertEquals("3", lamp(2).getText().toString());
        assertEquals(2, ((WirelessDevice) lamp(1).getTag()).getKeyValue());
        assertEquals(LAMP3, ((WirelessDevice) lamp(2).getTag()).getDeviceID());
        assertEquals(1, curtains.getAdapter().getCount());
        assertEquals(CURTAIN, ((WirelessDevice) curtains.getAdapter().getItem(0)).getDeviceID());

        List<WirelessDevice> stored = storedLamps();
        assertEquals(3, stored.size());
        List<String> names = new ArrayList<>();
        for (WirelessDevice d : stored) names.add(d.getDeviceName());
        assertTrue(names.contains("1") && names.contains("2") && names.contains("3"));

        // The tab's view made again (as the pager or back stack does) lists each device once.
        ViewPager pager = main.findViewById(R.id.main_fragment_pager);
        WirelessDevFragment tab = (WirelessDevFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // Detach then attach destroys and recreates the tab's view; the counts must stay 3 and 1
        // rather than grow.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        waitFor("the tab made again", 10000, () -> !main.getProgressDynDialog().isShowing());
        assertEquals(3, ((GridView) tab.getView().findViewById(R.id.lamp_list)).getAdapter().getCount());
        assertEquals(1, ((ListView) tab.getView().findViewById(R.id.curtain_list)).getAdapter().getCount());
    }

    private static int background(Button b) {
        // Drawables are compared by the resource id they were created from, because each Button
        // holds its own Drawable object.
        return shadowOf(b.getBackground()).getCreatedFromResId();
    }

    @Test
    public void lampToggleSendsOpenThenCloseAndShowsTheState() throws Exception {
        openTab(threeLampsAndACurtain(), 3);
        assertEquals(R.drawable.normal_button, background(lamp(1)));

        // Lamp 1 is LAMPS key 2. Opening it sends product 0x01 with action 0x02, after which the
        // hub's status for that key is 2 and key 1 of the same id stays 1.
        assertArrayEquals(control(LAMPS, 2, 0x01, 0x02), click(lamp(1)));
        assertEquals("执行成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, hub.deviceStatus(LAMPS, 2));
        assertEquals(1, hub.deviceStatus(LAMPS, 1));
        assertEquals(R.drawable.normal_open_button, background(lamp(1)));
        assertFalse(main.getProgressDynDialog().isShowing());

        // A second click sends action 0x01, and both the status and the background return to
        // closed.
        assertArrayEquals(control(LAMPS, 2, 0x01, 0x01), click(lamp(1)));
        assertEquals(1, hub.deviceStatus(LAMPS, 2));
        assertEquals(R.drawable.normal_button, background(lamp(1)));
    }

    @Test
    public void lampOutOfTheHubsReachGivesConnectionError() throws Exception {
        Properties p = threeLampsAndACurtain();
        // The hub setting "offline" names LAMP3 by its decimal id, so the command to it fails. The
        // lamp keeps status 1 and the progress dialog closes.
        p.setProperty("offline", String.valueOf(LAMP3));
        openTab(p, 3);
        assertArrayEquals(control(LAMP3, 1, 0x01, 0x02), click(lamp(2)));
        assertEquals("连接错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, hub.deviceStatus(LAMP3, 1));
        assertFalse(main.getProgressDynDialog().isShowing());
    }

    @Test
    public void curtainOpenPauseCloseSendTheirActions() throws Exception {
        openTab(threeLampsAndACurtain(), 3);
        View row = curtains.getChildAt(0);
        int[] buttons = {R.id.btn_curtain_open, R.id.btn_curtain_pause, R.id.btn_curtain_close};
        // Each button is paired with its expected action: open 0x02, pause 0x03, close 0x01, all
        // with product 0x11. After each click the hub's status must equal that action.
        int[] acts = {0x02, 0x03, 0x01};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(control(CURTAIN, 1, 0x11, acts[i]), click(row.findViewById(buttons[i])));
            assertEquals("执行成功", ShadowToast.getTextOfLatestToast());
            assertEquals(acts[i], hub.deviceStatus(CURTAIN, 1));
        }
    }

    @Test
    public void curtainWithoutLampsDoesNotFail() throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        // Collects the errors RxJava could not deliver; the final check expects none.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                errors.add(e);
            }
        });
        // With no lamps the grid never gets an adapter, so openTab waits for zero cells.
        openTab(settings("2," + CURTAIN + ",1,1"), 0);
        assertNull(lamps.getAdapter());
        View open = curtains.getChildAt(0).findViewById(R.id.btn_curtain_open);
        assertArrayEquals(control(CURTAIN, 1, 0x11, 0x02), click(open));
        assertEquals("执行成功", ShadowToast.getTextOfLatestToast());

        // The screen goes away while a command is out: its answer finds no view and is dropped.
        hub.clearReceived();
        open.performClick();
        // The screen is torn down while the second command is still outstanding.
        mainScreen.pause().stop().destroy();
        // awaitBody confirms the command reached the hub. The sleep and the looper drain then give
        // the answer time to come back and any posted work time to run.
        hub.awaitBody(0x01, 5000);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // errors.toString() is "[]" only when the list is empty.
        assertEquals("[]", errors.toString());
    }

    /** Long press on a lamp, type the name, press OK. */
    private Dialog rename(int lamp, String name) {
        ShadowToast.reset();
        // performLongClick is true only if a listener handled the press, and that handler is
        // expected to open the rename dialog.
        assertTrue(lamp(lamp).performLongClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_wirelessdev_name)).setText(name);
        dialog.findViewById(R.id.button_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    private String storedName(int id, int key) {
        for (WirelessDevice d : storedLamps()) {
            // Matches on both id and key, because LAMPS has two keys; returns null when no lamp
            // matches.
            if (d.getDeviceID() == id && d.getKeyValue() == key) return d.getDeviceName();
        }
        return null;
    }

    @Test
    public void renameLampStoresAndShowsTheName() throws Exception {
        openTab(threeLampsAndACurtain(), 3);
        Dialog dialog = rename(1, "客厅");
        assertFalse(dialog.isShowing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Only key 2 of LAMPS is renamed; key 1 keeps its numbered name "1".
        assertEquals("客厅", storedName(LAMPS, 2));
        assertEquals("1", storedName(LAMPS, 1));
        assertEquals("客厅", lamp(1).getText().toString());
    }

    @Test
    public void renameChecks() throws Exception {
        openTab(threeLampsAndACurtain(), 3);
        // unchanged: closed, nothing stored, no toast
        Dialog dialog = rename(0, " 1 ");
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
        // over 8 GBK bytes (5 Chinese characters = 10): refused, the dialog stays
        dialog = rename(0, "客厅大吊灯");
        assertTrue(dialog.isShowing());
        assertEquals("设备名称过长，最多4个汉字或8个字母", ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        // already used by another lamp
        dialog = rename(0, "3");
        assertFalse(dialog.isShowing());
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertEquals("1", storedName(LAMPS, 1));
        assertEquals("1", lamp(0).getText().toString());
    }
}
