package com.socket.scsfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.scene.SceneDevListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** The scene tab (run scenes 1 to 4) and the scene device editor, against the stand-in hub. */
public class SceneTest extends AppTestBase {

    /** One 15-byte scene record: category, 4 id bytes (high first), three bytes, delay (low first). */
    private static byte[] record(int category, int id, int b5, int b6, int b7, int delay) {
        return new byte[] {(byte) category, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8),
                (byte) id, (byte) b5, (byte) b6, (byte) b7, 0, 0, 0, 0, 0, (byte) delay, (byte) (delay >> 8)};
    }

    /** A scene body as 0x0E carries it: count, scene, records. */
    private static byte[] scene(int n, byte[]... records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(records.length);
        out.write(n);
        for (byte[] r : records) {
            out.write(r, 0, r.length);
        }
        return out.toByteArray();
    }

    private static void toast(String text) throws Exception {
        waitFor("toast " + text, 15000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Long-presses a scene button and opens the editor it starts, once its download is in. */
    private SceneDevListActivity openScene(MainActivity main, int button) throws Exception {
        main.findViewById(button).performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SceneDevListActivity.class.getName(), intent.getComponent().getClassName());
        SceneDevListActivity editor = Robolectric.buildActivity(SceneDevListActivity.class, intent).setup().get();
        waitFor("the scene download", 10000, () -> list(editor).getInputAdapter() != null);
        return editor;
    }

    private static DragSortListView list(SceneDevListActivity editor) {
        return editor.findViewById(R.id.scene_dev_list);
    }

    /** Each row as "type name | action". */
    private static List<String> rows(SceneDevListActivity editor) {
        DragSortListView list = list(editor);
        ListAdapter adapter = list.getInputAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_scenedev_type_name)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tv_scenedev_name)).getText());
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runScenesGivesDoneBusyAndFailedToasts() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchMain();
        hub.clearReceived();

        main.findViewById(R.id.btn_scene_one).performClick();
        toast("场景命令成功");
        assertArrayEquals(new byte[] {0x01, 0x0B, 1}, hub.lastBody(0x1B));

        hub.setSceneResult(0x22);
        main.findViewById(R.id.btn_scene_three).performClick();
        toast("系统正在执行上一操作,请稍候...");
        assertArrayEquals(new byte[] {0x01, 0x0B, 3}, hub.lastBody(0x1B));

        hub.setSceneResult(0x33);
        main.findViewById(R.id.btn_scene_four).performClick();
        toast("场景命令失败");
        assertArrayEquals(new byte[] {0x01, 0x0B, 4}, hub.lastBody(0x1B));
    }

    @Test
    public void longPressListsTheDownloadedEntries() throws Exception {
        startHub(hubSettings());
        hub.putScene(2, scene(2,
                record(1, 0x00010001, 1, 0x01, 0x02, 5),   // lamp, key 1, open
                record(2, 0x00020001, 1, 0x11, 0x03, 0),   // curtain, pause
                record(3, 101, 0x00, 0x66, 30, 0),         // TV key 30: 确定
                record(3, 102, 0x00, 0x60, 13, 10)));      // air key 13: 26℃
        MainActivity main = launchMain();
        SceneDevListActivity editor = openScene(main, R.id.btn_scene_two);

        assertArrayEquals(new byte[] {0x01, 0x0C, 2}, hub.lastBody(0x1C));
        assertEquals(Arrays.asList("灯光 | 1  开", "窗帘 | 窗帘  暂停", "电视 | 电视  确定", "空调 | 空调  26℃"),
                rows(editor));

        // No changes: the toolbar's back arrow just leaves.
        backArrow(editor).performClick();
        idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void addChangeDeleteAndDragEntries() throws Exception {
        startHub(hubSettings());
        hub.putScene(2, scene(2,
                record(1, 0x00010001, 1, 0x01, 0x02, 0),   // lamp 1 open
                record(2, 0x00020001, 1, 0x11, 0x03, 0),   // curtain pause
                record(3, 101, 0x00, 0x66, 30, 0)));       // TV 确定
        MainActivity main = launchMain();
        SceneDevListActivity editor = openScene(main, R.id.btn_scene_two);

        // Add: lamp 2, close, 3 s.
        Dialog dialog = openDialog(editor, R.id.tv_add);
        fill(dialog, 0, 1, 1, "3");
        ok(dialog);
        assertEquals(Arrays.asList("灯光 | 1  开", "窗帘 | 窗帘  暂停", "电视 | 电视  确定", "灯光 | 2  关"),
                rows(editor));

        // Change row 3 (TV 确定): the dialog opens on its values; set 上.
        select(editor, 2);
        dialog = openDialog(editor, R.id.tv_update);
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinner_dev_type)).getSelectedItemPosition());
        assertEquals("确定", ((Spinner) dialog.findViewById(R.id.spinner_dev_key)).getSelectedItem());
        fill(dialog, -1, -1, 25, null);
        ok(dialog);
        assertEquals(Arrays.asList("灯光 | 1  开", "窗帘 | 窗帘  暂停", "电视 | 电视  上", "灯光 | 2  关"),
                rows(editor));

        // Delete row 2 (curtain): cancel keeps it, OK removes it.
        select(editor, 1);
        editor.findViewById(R.id.tv_delete).performClick();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除选中的设备吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(4, rows(editor).size());
        editor.findViewById(R.id.tv_delete).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("灯光 | 1  开", "电视 | 电视  上", "灯光 | 2  关"), rows(editor));

        // Drag row 3 to the top, as the list reports a drop.
        drop(editor, 2, 0);
        assertEquals(Arrays.asList("灯光 | 2  关", "灯光 | 1  开", "电视 | 电视  上"), rows(editor));
    }

    @Test
    public void leavingWithChangesOffersToSaveAndUploads() throws Exception {
        Properties p = hubSettings();
        p.setProperty("device.5", "3,102,2,1"); // the air board on the code library
        startHub(p);
        MainActivity main = launchMain();
        SceneDevListActivity editor = openScene(main, R.id.btn_scene_three);
        assertEquals(0, rows(editor).size());

        Dialog dialog = openDialog(editor, R.id.tv_add);
        fill(dialog, 2, -1, 24, "2");   // TV 确定
        ok(dialog);
        dialog = openDialog(editor, R.id.tv_add);
        fill(dialog, 3, -1, -1, "");    // air: 开启 18℃ 低 风向 自动 制冷
        ((Spinner) dialog.findViewById(R.id.spinner_temperature)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.spinner_windspeed)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.spinner_winddirection)).setSelection(0);
        ((Spinner) dialog.findViewById(R.id.spinner_airmodel)).setSelection(1);
        ok(dialog);
        hub.clearReceived();

        backArrow(editor).performClick();
        idle();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内容已变更，是否保存？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("保存成功");
        assertTrue(editor.isFinishing());
        // Both infrared entries carry the one infrared id the app keeps: the TV board's (101). The
        // air record: id (2 bytes), 18℃, speed 2, position 2, auto 1, on, 0x01, mode 2, key 1.
        byte[] air = {4, 0, 101, 18, 2, 2, 1, 1, 1, 2, 1, 0, 0, 0, 0};
        assertArrayEquals(scene(3, record(3, 101, 0x00, 0x66, 30, 2), air), hub.lastBody(0x0E));

        // The hub keeps it: opening scene 3 again lists what was saved.
        editor = openScene(main, R.id.btn_scene_three);
        assertEquals(Arrays.asList("电视 | 电视  确定", "空调 | 开启 18℃ 低 自动 制冷"), rows(editor));

        // Saved again after a reorder, the downloaded air entry goes out as it came (key too).
        drop(editor, 1, 0);
        hub.clearReceived();
        ShadowToast.reset();
        backArrow(editor).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast("保存成功");
        assertArrayEquals(scene(3, air, record(3, 101, 0x00, 0x66, 30, 2)), hub.lastBody(0x0E));
    }

    @Test
    public void editorChecks() throws Exception {
        // A hub with a TV board only: no lamps, no curtain, no air board.
        Properties p = hubSettings();
        p.setProperty("device.1", "3,101,1,0");
        for (int i = 2; i <= 6; i++) {
            p.remove("device." + i);
        }
        startHub(p);
        byte[][] twenty = new byte[20][];
        for (int i = 0; i < 20; i++) {
            twenty[i] = record(3, 101, 0x00, 0x66, i + 1, 0);
        }
        hub.putScene(2, scene(2, twenty));
        MainActivity main = launchMain();
        SceneDevListActivity editor = openScene(main, R.id.btn_scene_one);
        assertEquals(0, rows(editor).size());

        // Nothing selected.
        editor.findViewById(R.id.tv_update).performClick();
        assertEquals("请先选择场景设备", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        editor.findViewById(R.id.tv_delete).performClick();
        assertEquals("请先选择场景设备", ShadowToast.getTextOfLatestToast());

        // No device to choose: lamp, curtain.
        Dialog dialog = openDialog(editor, R.id.tv_add);
        ok(dialog);
        assertEquals("没有可选的设备", ShadowToast.getTextOfLatestToast());
        dialog = openDialog(editor, R.id.tv_add);
        fill(dialog, 1, -1, -1, null);
        ok(dialog);
        assertEquals("无绑定窗帘设备", ShadowToast.getTextOfLatestToast());

        // Delay out of range.
        dialog = openDialog(editor, R.id.tv_add);
        fill(dialog, 2, -1, 0, "70000");
        ok(dialog);
        assertEquals("延时须为0到65535之间的整数", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(editor).size());

        // No air board: the dialog offers the air key list, and the chosen key is what is saved.
        dialog = openDialog(editor, R.id.tv_add);
        fill(dialog, 3, -1, 12, "");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.spinner_dev_key).getVisibility());
        ok(dialog);
        assertEquals(Arrays.asList("空调 | 空调  26℃"), rows(editor));

        // More than 20 entries are refused and nothing is sent.
        editor = openScene(main, R.id.btn_scene_two);
        assertEquals(20, rows(editor).size());
        dialog = openDialog(editor, R.id.tv_add);
        fill(dialog, 2, -1, 0, "");
        ok(dialog);
        hub.clearReceived();
        editor.findViewById(R.id.tv_exit).performClick();
        toast("一个场景最多只能有20个设备");
        assertFalse(editor.isFinishing());
        assertNull(hub.lastBody(0x0E));
    }

    @Test
    public void failedDownloadShowsTheTipAndEditsNothing() throws Exception {
        startHub(hubSettings());
        MainActivity main = launchMain();
        main.findViewById(R.id.btn_scene_one).performLongClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The hub goes away before the editor downloads.
        hub.stop();
        SCSProtocolService.getInstance().closeService();
        SceneDevListActivity editor = Robolectric.buildActivity(SceneDevListActivity.class, intent).setup().get();
        toast("未连接主机,请稍后再试");

        // Nothing to edit or save: the buttons open nothing and the editor stays.
        Dialog progress = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.tv_update).performClick();
        editor.findViewById(R.id.tv_delete).performClick();
        editor.findViewById(R.id.tv_add).performClick();
        editor.findViewById(R.id.tv_exit).performClick();
        idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(progress.isShowing());
        assertFalse(editor.isFinishing());
    }

    private static ImageButton backArrow(SceneDevListActivity editor) {
        Toolbar toolbar = editor.findViewById(R.id.scene_dev_list_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no back arrow");
    }

    private static Dialog openDialog(SceneDevListActivity editor, int button) {
        editor.findViewById(button).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks rows of the dialog's spinners (type, device, key; -1 leaves one) and the delay. */
    private static void fill(Dialog dialog, int type, int device, int key, String delay) {
        if (type >= 0) {
            ((Spinner) dialog.findViewById(R.id.spinner_dev_type)).setSelection(type);
            idle();
        }
        if (device >= 0) {
            ((Spinner) dialog.findViewById(R.id.spinner_dev_name)).setSelection(device);
        }
        if (key >= 0) {
            ((Spinner) dialog.findViewById(R.id.spinner_dev_key)).setSelection(key);
        }
        if (delay != null) {
            ((EditText) dialog.findViewById(R.id.edt_delay)).setText(delay);
        }
        idle();
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.button_ok).performClick();
        idle();
    }

    /** Taps a row, as the list reports it. */
    private static void select(SceneDevListActivity editor, int position) {
        DragSortListView list = list(editor);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** Calls the list's DropListener as the view does when a dragged row is dropped. */
    private static void drop(SceneDevListActivity editor, int from, int to) throws Exception {
        Field f = DragSortListView.class.getDeclaredField("mDropListener");
        f.setAccessible(true);
        ((DragSortListView.DropListener) f.get(list(editor))).drop(from, to);
        idle();
    }
}
