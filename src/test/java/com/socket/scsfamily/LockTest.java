/*
 * Exercises the smart-lock tab (pager item 3), the open-records screen and push-alias syncing
 * against the test hub. Each test starts a hub with settings, launches MainActivity, waits for the
 * device list and the lock-state query, then clicks buttons and dialog controls. Results are
 * checked through the bodies of commands 0x74, 0x7E, 0x33, 0x49, 0x34 and 0x36 the hub received,
 * the lock state the hub holds, toast text and view state. Push state comes from JPushInterface
 * and the last log line under the JPushStandIn tag, and records tests end with awaitPushSync.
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.lock.LockDevFragment;
import com.socket.scsfamily.lock.LockOpenListActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Properties;

/** J24-J29: the smart lock tab, its open records and the lock's push. */
public class LockTest extends AppTestBase {

    /**
     * 301 = 0x012D, sent as 00 00 01 2D in most bodies and as 2D 01 00 00 in the record query.
     */
    private static final int LOCK = 301;

    /**
     * Kept so a test can pause, stop and destroy the main screen while a command is still pending.
     */
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;
    /**
     * Set by openLockTab and openRecords; the helpers read views through these.
     */
    private View tab;
    private LockOpenListActivity records;
    private ListView list;

    @Before
    public void pushRunning() {
        JPushInterface.resumePush(ApplicationEx.getInstance()); // as a freshly started push service
    }

    // ---- J24 ----

    @Test
    public void firstShowQueriesStateAndBattery() throws Exception {
        Properties p = hubSettings();
        p.setProperty("lock.battery", "35");
        openLockTab(p);
        // The query is 05, the lock ID, then 3; only the first six bytes are compared.
        assertArrayEquals(bytes(0x05, 0, 0, 1, 0x2D, 3), Arrays.copyOf(hub.lastBody(0x74), 6));
        assertEquals("锁状态:\u00a0\u00a0已关锁", text(tab, R.id.tv_switch_status2));
        assertEquals("电量:\u00a0\u00a035%", text(tab, R.id.tv_switch_status1));
    }

    // ---- J25 ----

    @Test
    public void openWithPasswordThenClose() throws Exception {
        openLockTab(hubSettings());
        openLock("111111"); // not the lock's password: the hub answers state 0
        assertEquals("锁状态:\u00a0\u00a0查询失败", text(tab, R.id.tv_switch_status2));
        // A refused open leaves the hub's state for the lock at 2, the value closing sets below.
        assertEquals(2, hub.deviceStatus(LOCK, -1));

        openLock("654321");
        // Open is 05, ID, 1, then the password length 6 and the digits packed two per byte: 654321
        // → 65 43 21.
        assertArrayEquals(bytes(0x05, 0, 0, 1, 0x2D, 1, 6, 0x65, 0x43, 0x21), Arrays.copyOf(hub.lastBody(0x74), 10));
        assertEquals("锁状态:\u00a0\u00a0已开锁", text(tab, R.id.tv_switch_status2));
        assertEquals(1, hub.deviceStatus(LOCK, -1));

        // The count taken first makes awaitToast wait for a new success toast, not the one the
        // open left.
        int n = ShadowToast.shownToastCount();
        assertTrue(tab.findViewById(R.id.btn_lock_close).performClick());
        awaitToast(n, "执行成功");
        assertEquals("锁状态:\u00a0\u00a0已关锁", text(tab, R.id.tv_switch_status2));
        assertEquals(2, hub.deviceStatus(LOCK, -1));

        // The user leaves before the hub answers: the answer finds no screen and is dropped.
        n = ShadowToast.shownToastCount();
        assertTrue(tab.findViewById(R.id.btn_lock_open).performClick());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_setting_pwd)).setText("654321");
        assertTrue(d.findViewById(R.id.button_ok).performClick());
        // The screen is torn down right after OK, before the hub's answer is handled.
        mainScreen.pause().stop().destroy();
        // The wait proves the open reached the hub; the sleep and idle let an answer arrive, and
        // the unchanged toast count shows it was dropped.
        waitFor("the open sent", 10000, () -> hub.deviceStatus(LOCK, -1) == 1);
        Thread.sleep(300);
        idle();
        assertEquals(n, ShadowToast.shownToastCount());
    }

    // ---- J26 ----

    @Test
    public void temporaryPasswordIsSetAndOpensTheLock() throws Exception {
        openLockTab(hubSettings());
        Dialog d = tempPasswordDialog("654321", "2468");
        d.findViewById(R.id.password_time_day).performClick();
        choose((Spinner) d.findViewById(R.id.password_times_list), 2); // 3 uses
        int n = ShadowToast.shownToastCount();
        assertTrue(d.findViewById(R.id.button_ok).performClick());
        awaitToast(n, "执行成功");
        // A success closes the dialog. Each password is its digit count and then six bytes of
        // digits packed two per byte and padded with zeros, so 2468 → 04 24 68 00 00 00 00; a day
        // is 0x00015180 = 86400.
        assertFalse(d.isShowing());
        // 23 bytes, as the header announces (the hub reads the body by that length): id, admin 6
        // digits, temporary 4 digits, 3 uses, 86400 s
        assertArrayEquals(bytes(0, 0, 1, 0x2D, 6, 0x65, 0x43, 0x21, 0, 0, 0, 4, 0x24, 0x68, 0, 0, 0, 0,
                3, 0, 1, 0x51, 0x80), hub.lastBody(0x7E));

        // The temporary password just set now opens the lock.
        openLock("2468");
        assertEquals("锁状态:\u00a0\u00a0已开锁", text(tab, R.id.tv_switch_status2));
    }

    @Test
    public void temporaryPasswordDialogChecks() throws Exception {
        openLockTab(hubSettings());
        // The checks run in a fixed order, each on the first field still wrong.
        Dialog d = tempPasswordDialog("", "");
        refused(d, "管理员密码不能为空");
        type(d, "654321", "");
        refused(d, "请输入临时密码");
        // A non-digit and a 13-digit admin password both get the wrong-password toast.
        type(d, "65a321", "2468");
        refused(d, "密码错误");
        type(d, "1234567890123", "2468");
        refused(d, "密码错误");
        type(d, "654321", "24 68");
        refused(d, "设置密码长度需要小于12并且都为数字");
        type(d, "654321", "2468");
        refused(d, "设置开锁信息"); // neither validity nor uses chosen
        d.findViewById(R.id.password_time_hours).performClick();
        refused(d, "设置开锁信息"); // uses still not chosen
        // None of the refusals reached the hub.
        assertNull(hub.lastBody(0x7E));

        // all checks passed, but the hub refuses an admin password that is not the lock's
        type(d, "111111", "2468");
        d.findViewById(R.id.password_times_not_limited).performClick();
        int n = ShadowToast.shownToastCount();
        assertTrue(d.findViewById(R.id.button_ok).performClick());
        awaitToast(n, "执行失败");
        // Hours validity goes out as 3600 s = 00 00 0E 10.
        assertArrayEquals(bytes(0, 0, 0x0E, 0x10), Arrays.copyOfRange(hub.lastBody(0x7E), 19, 23));
        assertEquals(0, hub.lastBody(0x7E)[18]); // unlimited uses go out as 0
    }

    // ---- J27 ----

    @Test
    public void openRecordsListTimeUserAndWay() throws Exception {
        Properties p = hubSettings();
        p.setProperty("record.1", "301,240102083015,2,1,0,false,Dad");
        p.setProperty("record.2", "301,240103190501,4,2,1,true,");
        p.setProperty("record.3", "301,241231235959,7,0,0,false,");
        // The fourth record belongs to lock 302 and is not listed, so the adapter holds 3.
        p.setProperty("record.4", "302,240105101010,8,3,0,false,Other lock");
        openRecords(p);
        assertArrayEquals(bytes(0x2D, 1, 0, 0), hub.lastBody(0x33)); // id low byte first
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, records.findViewById(R.id.lock_no_open_info).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Rows are numbered from 1 in list order, and 240102083015 is split into date and time
        // with no leading zeros: 2024年1月2日 and 8时30分15秒.
        assertRow(0, "2024年1月2日\b8时30分15秒", "序号:1     用户Dad用指纹解锁开锁");
        assertRow(1, "2024年1月3日\b19时5分1秒", "序号:2     用户2用密码解锁开锁");
        assertRow(2, "2024年12月31日\b23时59分59秒", "序号:3     非法操作");
        // Awaited so that the alias sync the screen started ends inside this test.
        awaitPushSync();
    }

    @Test
    public void noOpenRecordsShowsTheEmptyView() throws Exception {
        openRecords(hubSettings());
        // The empty view is shown together with the no-records toast, and the list is hidden.
        waitFor("the empty view", 10000,
                () -> records.findViewById(R.id.lock_no_open_info).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("无开锁记录", ShadowToast.getTextOfLatestToast());
        awaitPushSync();
    }

    // ---- J28 ----

    @Test
    public void editRecordNameScenePush() throws Exception {
        Properties p = hubSettings();
        p.setProperty("record.1", "301,240102083015,2,1,0,false,Dad");
        openRecords(p);
        awaitPushSync();
        // The item click passes a fresh row view from the adapter, as the list itself would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.edit_lock_open_user_name);
        Spinner scene = d.findViewById(R.id.lock_open_list_scenes);
        assertEquals("Dad", name.getText().toString());
        assertEquals(0, scene.getSelectedItemPosition());
        // The dialog opens with the record's name, the first scene and push off.
        assertTrue(((RadioButton) d.findViewById(R.id.push_no)).isChecked());

        // A name of only blanks counts as empty: the save is refused, the dialog stays and no 0x49
        // goes out.
        name.setText("  ");
        assertTrue(d.findViewById(R.id.button_open_lock_list_ok).performClick());
        assertEquals("别名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertNull(hub.lastBody(0x49));

        name.setText("爸爸");
        choose(scene, 2);
        d.findViewById(R.id.push_cb).performClick();
        int n = ShadowToast.shownToastCount();
        assertTrue(d.findViewById(R.id.button_open_lock_list_ok).performClick());
        // 爸爸 is two UTF-16 units, so the name length byte is 4.
        awaitToast(n, "设置成功!");
        // id, type, user, scene, push, name length, name UTF-16BE
        assertArrayEquals(bytes(0, 0, 1, 0x2D, 2, 0, 1, 2, 1, 4, 0x72, 0x38, 0x72, 0x38), hub.lastBody(0x49));
        // The list row shows the new name right after the save.
        assertRow(0, "2024年1月2日\b8时30分15秒", "序号:1     用户爸爸用指纹解锁开锁");

        // The hub goes off line: saving fails, and says so.
        hub.stop();
        SCSProtocolService.getInstance().pauseService();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        d = ShadowDialog.getLatestDialog();
        n = ShadowToast.shownToastCount();
        assertTrue(d.findViewById(R.id.button_open_lock_list_ok).performClick());
        awaitToast(n, "设置失败...");
    }

    // ---- J29 ----

    @Test
    public void newPushAliasIsUploadedAndSet() throws Exception {
        openRecords(hubSettings());
        awaitPushSync();
        // With no alias on the hub, a 12-digit alias is made, sent up with 0x34 (body: the lock
        // ID), stored in preferences and bound with the skt_ prefix.
        String alias = hub.alias(LOCK);
        assertTrue(alias, alias.matches("\\d{12}"));
        assertArrayEquals(bytes(0, 0, 1, 0x2D), hub.lastBody(0x34));
        assertEquals(alias, ApplicationEx.mSCSSharedPreferences.getAlias());
        assertEquals("skt_" + alias, pushAlias());
        assertFalse(JPushInterface.isPushStopped(ApplicationEx.getInstance()));
    }

    @Test
    public void pushAliasFromHubAndTheBoxStopsAndResumesPush() throws Exception {
        Properties p = hubSettings();
        p.setProperty("alias.301", "240101120000");
        openRecords(p);
        // first sync: the hub's alias is kept, push stays off until it is bound
        waitFor("the alias kept", 10000,
                () -> "240101120000".equals(ApplicationEx.mSCSSharedPreferences.getAlias()));
        // Lets any further step of the sync run before the box and push state are checked.
        idle();
        CheckBox box = records.findViewById(R.id.lock_is_push);
        assertFalse(box.isChecked());
        assertTrue(JPushInterface.isPushStopped(ApplicationEx.getInstance()));
        // No 0x36 is sent while the hub's alias is kept.
        assertNull(hub.lastBody(0x36));

        box.performClick(); // on: push resumes and the alias is bound
        awaitPushSync();
        assertEquals("skt_240101120000", pushAlias());
        assertFalse(JPushInterface.isPushStopped(ApplicationEx.getInstance()));

        // Turning the box off stops push, and still no 0x36 goes out.
        box.performClick(); // off
        assertTrue(JPushInterface.isPushStopped(ApplicationEx.getInstance()));
        assertFalse(box.isChecked());
        assertNull(hub.lastBody(0x36));
    }

    // ---- helpers ----

    private void openLockTab(Properties settings) throws Exception {
        // storeSetUpHub runs before the launch, and the launch intent comes from launch().
        startHub(settings);
        storeSetUpHub();
        mainScreen = Robolectric.buildActivity(MainActivity.class, launch()).setup();
        main = mainScreen.get();
        // Up to 20 s for the first device list read (0x1A) and for the progress dialog to close.
        waitFor("the device list read", 20000, () -> count(0x1A) >= 1 && !main.getProgressDynDialog().isShowing());
        int n = ShadowToast.shownToastCount();
        ((ViewPager) main.findViewById(R.id.main_fragment_pager)).setCurrentItem(3);
        // The last LockDevFragment found wins; tab stays unset if none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LockDevFragment) {
                tab = f.getView();
            }
        }
        awaitToast(n, "查询锁状态成功");
    }

    private void openLock(String password) throws Exception {
        assertTrue(tab.findViewById(R.id.btn_lock_open).performClick());
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edt_setting_pwd)).setText(password);
        int n = ShadowToast.shownToastCount();
        assertTrue(d.findViewById(R.id.button_ok).performClick());
        // Awaits 执行成功 for any password; a wrong one shows the same toast, with 查询失败 as the state.
        awaitToast(n, "执行成功");
    }

    /** Opens the lock's records from the tab, as the records button does. */
    private void openRecords(Properties settings) throws Exception {
        openLockTab(settings);
        assertTrue(tab.findViewById(R.id.btn_lock_list).performClick());
        // nextScreen returns the intent the tab started, and the records activity is built from it
        // by hand.
        Intent intent = nextScreen(main, 2000);
        assertEquals(LockOpenListActivity.class.getName(), intent.getComponent().getClassName());
        records = Robolectric.buildActivity(LockOpenListActivity.class, intent).setup().get();
        list = records.findViewById(R.id.lock_open_list);
        // Reading is done once the list has an adapter or the empty view shows.
        waitFor("the records read", 10000, () -> list.getAdapter() != null
                || records.findViewById(R.id.lock_no_open_info).getVisibility() == View.VISIBLE);
    }

    private void assertRow(int i, String time, String who) {
        // Builds a fresh row view for position i and reads its two text views.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(time, text(row, R.id.lock_open_info_time));
        assertEquals(who, text(row, R.id.lock_open_info_id));
    }

    /**
     * The alias sync ends with push on, the box checked and the alias bound again by the pass the
     * box started (awaited, so that no sync outlives the test and stops push in a later one).
     */
    private void awaitPushSync() throws Exception {
        final CheckBox box = records.findViewById(R.id.lock_is_push);
        // All three must hold at once: box checked, push running and the last push log line
        // starting with setAlias.
        waitFor("push on", 15000, () -> box.isChecked() && !JPushInterface.isPushStopped(ApplicationEx.getInstance())
                && lastPushLog().startsWith("setAlias "));
        idle();
    }

    /** The alias the push stand-in holds, as its log tells it. */
    private static String pushAlias() {
        // Keeps the text between alias= and the next comma; a line without that pattern comes back
        // whole.
        return lastPushLog().replaceAll(".*alias=([^,]*),.*", "$1");
    }

    private static String lastPushLog() {
        // Empty when nothing is logged under the tag; otherwise the newest message.
        String last = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushStandIn")) {
            last = item.msg;
        }
        return last;
    }

    private static void idle() throws Exception {
        // Sleeps first so answers posted from other threads are queued, then runs the main looper
        // once.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Dialog tempPasswordDialog(String admin, String temp) throws Exception {
        assertTrue(tab.findViewById(R.id.btn_pwd).performClick());
        Dialog d = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the spinners' first selection
        type(d, admin, temp);
        return d;
    }

    private static void type(Dialog d, String admin, String temp) {
        ((EditText) d.findViewById(R.id.edt_setting_pwd)).setText(admin);
        ((EditText) d.findViewById(R.id.edt_setting_minor_pwd)).setText(temp);
    }

    /** OK is refused with this toast and the dialog stays open. */
    private static void refused(Dialog d, String toast) throws Exception {
        assertTrue(d.findViewById(R.id.button_ok).performClick());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
    }

    private static void choose(Spinner s, int position) throws Exception {
        s.setSelection(position);
        // Waits up to 2 s for the spinner to report the position.
        waitFor("the selection", 2000, () -> s.getSelectedItemPosition() == position);
    }

    /** Waits for a toast after the first n that says want. */
    private void awaitToast(final int n, final String want) throws Exception {
        // The count guard stops an equal toast shown earlier from satisfying the wait.
        waitFor("toast " + want, 10000, () -> ShadowToast.shownToastCount() > n
                && want.equals(ShadowToast.getTextOfLatestToast()));
    }

    private int count(int com) {
        // Compares first bytes after the cast, as InfraredTest's count does.
        int c = 0;
        for (byte[] e : hub.received()) {
            if (e[0] == (byte) com) c++;
        }
        return c;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static byte[] bytes(int... v) {
        // Each int is cut to its low byte, so 0x65 stays 0x65 and values above 0x7F turn negative.
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }
}
