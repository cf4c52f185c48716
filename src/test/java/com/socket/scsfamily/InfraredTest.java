/*
 * Drives the infrared tabs of MainActivity end to end against the test hub. Each test starts a hub
 * with given settings, launches the app, waits for the device list read and moves the pager to the
 * TV tab (1) or the air-conditioner tab (2). It then clicks, long-presses or drags views and
 * compares the command bodies the hub received with arrays built by bytes, learnedOk and air,
 * which put the device ID big-endian in the first four bytes. press and body clear the hub's
 * record before an action, so each assertion sees only what that action sent.
 */
package com.socket.scsfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.socket.scsfamily.infrared.AirConditionerFragment;
import com.socket.scsfamily.infrared.BrandDeviceActivity;
import com.socket.scsfamily.infrared.TvFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/** J17-J20: the TV / set-top box tab, the air-conditioner tab and their learn dialog. */
public class InfraredTest extends AppTestBase {

    /**
     * Device IDs as settings and command bodies carry them: 101 goes out as 00 00 00 65, and 102
     * as 00 00 00 66.
     */
    private static final int TV = 101;
    private static final int AIR = 102;

    /**
     * Set by openTab; the helpers read resources, the toolbar, fragments and started activities
     * from it, so each test must call openTab first.
     */
    private MainActivity main;

    // ---- J17 ----

    @Test
    public void defaultTvKeypadSendsTheKeyOfEachButton() throws Exception {
        View tab = openTab(hubSettings(), TvFragment.class, 1);
        String[] labels = main.getResources().getStringArray(R.array.default_settop_box_keys_content);
        List<Button> buttons = buttons(tab.findViewById(R.id.tv_ly));
        assertEquals(29, buttons.size());
        // Every button under tv_ly, found depth-first by buttons, is pressed in turn, and the key
        // comes from its label's index in the resource array, so layout order does not matter.
        for (Button b : buttons) {
            // the stored key whose label the button shows: values 1..24, then 30..34
            int pos = Arrays.asList(labels).indexOf(b.getText().toString());
            // Worked cases: index 0 gives key 1, index 23 gives 24, index 24 gives 24 + 6 = 30 and
            // index 28 gives 34.
            int key = pos < 24 ? pos + 1 : pos + 6;
            // The button text is the failure message, so a mismatch names the button; the body is
            // the ID, 00 66 and the key.
            assertArrayEquals(b.getText().toString(), bytes(0, 0, 0, TV, 0x00, 0x66, key), press(b, 0x01));
        }
    }

    @Test
    public void smartKeypadSendsTvKeysAndLearnedCodes() throws Exception {
        Properties p = hubSettings();
        p.setProperty("device.4", "3,101,1,1"); // code-library set-top box
        View tab = openTab(p, TvFragment.class, 1);
        ViewGroup smart = tab.findViewById(R.id.new_tv_ly);
        // With the device.4 entry, the smart keypad replaces the default keypad.
        assertEquals(View.VISIBLE, smart.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_ly).getVisibility());

        // the TV's own keys go out as plain infrared keys
        assertArrayEquals(bytes(0, 0, 0, TV, 0x00, 0x66, 1), press(smart.findViewById(R.id.btn_tv_qulite), 0x01));
        assertArrayEquals(bytes(0, 0, 0, TV, 0x00, 0x66, 3), press(smart.findViewById(R.id.btn_tv_open), 0x01));

        handBackTvCodes();

        // learning started on a TV key (it needs an ID), then the set-top box key sends its code
        hub.clearReceived();
        Dialog dialog = longPress(smart.findViewById(R.id.btn_tv_qulite));
        EditText id = dialog.findViewById(R.id.text_forward_id);
        // An empty ID is refused with the no-device toast, and the same dialog then takes a second
        // try.
        id.setText("");
        click(dialog, R.id.button_ok);
        assertEquals("无设备连接", ShadowToast.getTextOfLatestToast());
        id.setText(String.valueOf(TV));
        click(dialog, R.id.button_ok);
        // Entering learning is 01 5F 81 after the typed ID; the new_tv_diaphragm view then shows.
        assertArrayEquals(bytes(0, 0, 0, TV, 0x01, 0x5F, 0x81), body(0x01));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.new_tv_diaphragm).getVisibility());
        View ok = smart.findViewById(R.id.key_ok); // stored key 17
        // While learning, this press goes out as command 0x02 carrying the handed-back code, not
        // as a plain 0x01 key.
        assertArrayEquals(learnedOk(), press(ok, 0x02));

        hub.clearReceived();
        // No dialog opens here, so longPress returns null; the long press only ends learning with
        // 01 5F 82.
        longPress(ok);
        assertArrayEquals(bytes(0, 0, 0, TV, 0x01, 0x5F, 0x82), body(0x01));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_learn_te).getVisibility());
    }

    @Test
    public void refreshKeepsOneSmartKeypad() throws Exception {
        Properties p = hubSettings();
        p.setProperty("device.4", "3,101,1,1");
        View tab = openTab(p, TvFragment.class, 1);
        ViewGroup smart = tab.findViewById(R.id.new_tv_ly);
        // The smart keypad is a single child view of new_tv_ly before the refresh.
        assertEquals(1, smart.getChildCount());

        hub.clearReceived();
        android.support.v7.widget.Toolbar bar = main.findViewById(R.id.main_toolbar);
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_refresh, 0));
        // awaitRefresh(1) counts only list reads made after the clearReceived above, so it waits
        // for the refresh's own read.
        awaitRefresh(1);
        // The refresh must not add a second keypad, and the one left in place still sends:
        // btn_tv_av is key 2.
        assertEquals(1, smart.getChildCount());
        assertArrayEquals(bytes(0, 0, 0, TV, 0x00, 0x66, 2), press(smart.findViewById(R.id.btn_tv_av), 0x01));
    }

    // ---- J18 ----

    @Test
    public void learnDialogEntersExitsAndDeletes() throws Exception {
        View tab = openTab(hubSettings(), TvFragment.class, 1);
        View key = tab.findViewById(R.id.btn_five);

        Dialog dialog = longPress(key);
        EditText id = dialog.findViewById(R.id.text_forward_id);
        // The dialog opens with the device's own ID, 101, filled in.
        assertEquals(String.valueOf(TV), id.getText().toString());
        id.setText("4660"); // 0x1234
        click(dialog, R.id.button_ok);
        // The typed ID, not the device's, fills the ID bytes: 4660 = 0x12 * 256 + 0x34.
        assertArrayEquals(bytes(0, 0, 0x12, 0x34, 0x01, 0x5F, 0x81), body(0x01));
        waitForToast(R.string.enter_learn_mode);
        // While learning, tv_learn_te shows and tv_area hides; ending learning reverses both.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_learn_te).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_area).getVisibility());

        // a long press on a key, still shown while learning, ends it (for the device's own ID)
        assertTrue(key.isShown());
        hub.clearReceived();
        longPress(key);
        assertArrayEquals(bytes(0, 0, 0, TV, 0x01, 0x5F, 0x82), body(0x01));
        waitForToast(R.string.exit_learn_mode);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_learn_te).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_area).getVisibility());

        // delete: the first press asks, the second sends
        dialog = longPress(key);
        hub.clearReceived();
        // The first delete click only shows the confirmation toast; count(0x01) == 1 at the end
        // proves it sent nothing.
        click(dialog, R.id.button_delete);
        assertEquals(main.getString(R.string.confirm_delete_learn_code), ShadowToast.getTextOfLatestToast());
        click(dialog, R.id.button_delete);
        assertArrayEquals(bytes(0, 0, 0, TV, 0x01, 0x5F, 0x83), body(0x01));
        waitForToast(R.string.delete_learn_code_success);
        assertEquals(1, count(0x01));
    }

    // J22: the code-library choice starts learning; the set-top box keys stay shown and send the
    // codes that the code search handed back
    @Test
    public void codeLibraryLearningKeepsTheSetTopBoxKeysShown() throws Exception {
        View tab = openTab(hubSettings(), TvFragment.class, 1);
        Dialog dialog = longPress(tab.findViewById(R.id.btn_five));
        ((android.widget.RadioGroup) dialog.findViewById(R.id.itemtype_group)).check(R.id.rdb_itemtype_code);
        // The codes arrive before OK, so they are in place once learning starts.
        handBackTvCodes();
        hub.clearReceived();
        click(dialog, R.id.button_ok);
        // The ID field keeps its prefilled 101, so the code choice still enters learning for the
        // TV's ID.
        assertArrayEquals(bytes(0, 0, 0, TV, 0x01, 0x5F, 0x81), body(0x01));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_learn_te).getVisibility());

        View ok = tab.findViewById(R.id.new_tv_ly).findViewById(R.id.key_ok); // stored key 17
        // key_ok lives in new_tv_ly and must stay shown during learning to be pressed.
        assertTrue(ok.isShown());
        assertArrayEquals(learnedOk(), press(ok, 0x02));

        hub.clearReceived();
        longPress(ok);
        assertArrayEquals(bytes(0, 0, 0, TV, 0x01, 0x5F, 0x82), body(0x01));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_learn_te).getVisibility());
        assertTrue(ok.isShown());
    }

    @Test
    public void learnDialogChecks() throws Exception {
        View tab = openTab(hubSettings(), TvFragment.class, 1);
        Dialog dialog = longPress(tab.findViewById(R.id.key_menu1_btn));
        EditText id = dialog.findViewById(R.id.text_forward_id);
        Spinner codes = dialog.findViewById(R.id.spinner_code_list);
        // Cleared once for the whole test; the empty check at the end proves that none of the
        // refused actions below sent anything.
        hub.clearReceived();

        // the code spinner needs an ID of 1..65535
        for (String bad : new String[] {"", "abc", "0", "65536"}) {
            id.setText(bad);
            choose(codes, 1);
            assertEquals(bad, "设备为空", ShadowToast.getTextOfLatestToast());
            // A refused choice puts the spinner back to 0 and starts no activity; the bad string
            // is the failure message.
            assertEquals(0, codes.getSelectedItemPosition());
            assertNull(bad, shadowOf(main).getNextStartedActivity());
        }
        id.setText("65535");
        choose(codes, 1);
        // 65535, the upper bound, opens BrandDeviceActivity with the ID as the string extra devID.
        Intent brands = shadowOf(main).getNextStartedActivity();
        assertEquals(BrandDeviceActivity.class.getName(), brands.getComponent().getClassName());
        assertEquals("65535", brands.getStringExtra("devID"));

        // delete and learning need an ID
        id.setText("");
        click(dialog, R.id.button_delete);
        assertEquals("无设备连接", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on the toast the delete click left.
        ShadowToast.reset();
        click(dialog, R.id.button_ok);
        assertEquals("无设备连接", ShadowToast.getTextOfLatestToast());

        // the code library needs a name, and for learning an ID
        ((android.widget.RadioGroup) dialog.findViewById(R.id.itemtype_group)).check(R.id.rdb_itemtype_code);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.code_list_rl).getVisibility());
        // With the code choice shown, a valid ID but no name is refused with the
        // invalidate_air_alias toast.
        id.setText("5");
        click(dialog, R.id.button_ok);
        assertEquals(main.getString(R.string.invalidate_air_alias), ShadowToast.getTextOfLatestToast());
        id.setText("");
        ((EditText) dialog.findViewById(R.id.devicename_et)).setText("品牌A");
        // A name but no ID fails on the ID instead, and the dialog stays open.
        click(dialog, R.id.button_ok);
        assertEquals("无设备连接", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Waits 300 ms so that a command sent late would still show up before the empty check.
        idle(300);
        assertEquals(0, hub.received().size());
    }

    // ---- J19 ----

    @Test
    public void airDefaultLayoutSendsOnOffAndTemperatureKeys() throws Exception {
        View tab = openTab(hubSettings(), AirConditionerFragment.class, 2);
        // With no code-library entry, the default air layout is the one shown.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bottom_air_layout).getVisibility());
        TextView status = tab.findViewById(R.id.tv_switch_status);
        TextView shown = tab.findViewById(R.id.tv_old_temperature);

        // Air keys use 00 60 where the TV uses 00 66; open is key 1 and close key 2, and each
        // updates the status text.
        assertArrayEquals(bytes(0, 0, 0, AIR, 0x00, 0x60, 1), press(tab.findViewById(R.id.btn_air_open), 0x01));
        assertTrue(status.getText().toString().contains("运行中"));
        assertArrayEquals(bytes(0, 0, 0, AIR, 0x00, 0x60, 2), press(tab.findViewById(R.id.btn_air_close), 0x01));
        assertTrue(status.getText().toString().contains("已关闭"));

        // key T - 16 + 3 for T℃
        int t = Integer.parseInt(shown.getText().toString().replace("℃", "").trim());
        // T is read from the shown text, so the test holds for any stored temperature: at 20℃,
        // minus sends 19 - 13 = 6 and shows 19℃, and plus sends 20 - 13 = 7.
        assertArrayEquals(bytes(0, 0, 0, AIR, 0x00, 0x60, t - 1 - 13),
                press(tab.findViewById(R.id.btn_old_temperature_minus), 0x01));
        assertEquals((t - 1) + "℃", shown.getText().toString().trim());
        assertArrayEquals(bytes(0, 0, 0, AIR, 0x00, 0x60, t - 13),
                press(tab.findViewById(R.id.btn_old_temperature_plus), 0x01));
        assertEquals(t + "℃", shown.getText().toString().trim());

        // dragging the bar to 18℃ (progress 3)
        SeekBar bar = tab.findViewById(R.id.temperature_old_seekbar);
        hub.clearReceived();
        // Here progress 3 gives 18℃, sent as key 5, shown and stored in preferences.
        drag(bar, 3);
        assertArrayEquals(bytes(0, 0, 0, AIR, 0x00, 0x60, 18 - 13), body(0x01));
        assertEquals("18℃", shown.getText().toString().trim());
        assertEquals(18, ApplicationEx.mSCSSharedPreferences.getAirConditionerTemperatureNum());
    }

    // ---- J20 ----

    @Test
    public void airCodeLibraryLayoutSendsTheNewState() throws Exception {
        Properties p = hubSettings();
        p.setProperty("device.5", "3,102,2,1"); // code-library air conditioner
        View tab = openTab(p, AirConditionerFragment.class, 2);
        // The code-library entry for 102 shows the top layout and hides the default one.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.top_new_air_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.bottom_air_layout).getVisibility());
        // nothing stored: 25℃, speed 1, auto swing (02 01), off, mode 1; byte 16 = key + 1
        assertArrayEquals(air(25, 1, 2, 1, 1, 1, 1), press(tab.findViewById(R.id.btn_power), 0x02));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_temperature).getVisibility());
        // The key field names the button: power 1, model 2, wind speed 3, handle 4, auto 5, plus
        // 6, minus 7. The other fields carry the state built so far, here mode 1 → 2.
        assertArrayEquals(air(25, 1, 2, 1, 1, 2, 2), press(tab.findViewById(R.id.btn_model), 0x02));
        assertArrayEquals(air(25, 2, 2, 1, 1, 3, 2), press(tab.findViewById(R.id.btn_wind_speed), 0x02));
        assertArrayEquals(air(25, 2, 2, 1, 1, 4, 2), press(tab.findViewById(R.id.btn_handle), 0x02));
        // Handle changed no state field; auto clears the second swing byte, 1 → 0.
        assertArrayEquals(air(25, 2, 2, 0, 1, 5, 2), press(tab.findViewById(R.id.btn_auto), 0x02));
        assertArrayEquals(air(26, 2, 2, 0, 1, 6, 2), press(tab.findViewById(R.id.btn_temperature_plus), 0x02));
        assertEquals("26℃", ((TextView) tab.findViewById(R.id.tv_temperature)).getText().toString().trim());
        assertArrayEquals(air(25, 2, 2, 0, 1, 7, 2), press(tab.findViewById(R.id.btn_temperature_minus), 0x02));
        // Power again sends on = 0 with key 1, and the temperature text hides while off.
        assertArrayEquals(air(25, 2, 2, 0, 0, 1, 2), press(tab.findViewById(R.id.btn_power), 0x02));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_temperature).getVisibility());
    }

    @Test
    public void airLearnSwitchesToTheLearnedKeypad() throws Exception {
        Properties p = hubSettings();
        p.setProperty("device.5", "3,102,2,1");
        View tab = openTab(p, AirConditionerFragment.class, 2);
        View power = tab.findViewById(R.id.btn_power);

        Dialog dialog = longPress(power);
        // a code-library device opens on the code choice; learning is the other one
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.code_list_rl).getVisibility());
        ((android.widget.RadioGroup) dialog.findViewById(R.id.itemtype_group)).check(R.id.rdb_itemtype_wireless);
        // Moving to the wireless choice makes OK enter learning for 102.
        click(dialog, R.id.button_ok);
        assertArrayEquals(bytes(0, 0, 0, AIR, 0x01, 0x5F, 0x81), body(0x01));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.air_learn_te).getVisibility());
        // Learning shows the default layout and stores the air connect type 1 in preferences.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.bottom_air_layout).getVisibility());
        assertEquals(1, ApplicationEx.mSCSSharedPreferences.getAirConnectType());

        hub.clearReceived();
        // A long press on the default layout's open key ends learning with 01 5F 82.
        longPress(tab.findViewById(R.id.btn_air_open));
        assertArrayEquals(bytes(0, 0, 0, AIR, 0x01, 0x5F, 0x82), body(0x01));
        assertEquals(View.GONE, tab.findViewById(R.id.air_learn_te).getVisibility());
    }

    // ---- helpers ----

    /** Launches against a hub with these settings and shows tab i (fragment f's view). */
    private View openTab(Properties settings, Class<? extends Fragment> f, int i) throws Exception {
        // The hub runs before launch, and the tab is shown only after the first refresh has read
        // the device list.
        startHub(settings);
        main = launchMain();
        awaitRefresh(1); // StartActivity's read, then MainActivity's own refresh
        ((ViewPager) main.findViewById(R.id.main_fragment_pager)).setCurrentItem(i);
        // One looper pass lets the pager create and attach the fragment before it is looked up.
        idle(0);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (f.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Reached when no attached fragment is an instance of f, for example after a wrong pager
        // index.
        throw new AssertionError("no " + f.getSimpleName());
    }

    /** Waits for MainActivity's refresh to end and for the device lists read by then. */
    private void awaitRefresh(final int lists) throws Exception {
        // Polls for up to 20 s. lists is compared with the 0x1A commands in the hub's record, so
        // callers that clear it first wait for fresh reads.
        waitFor("the device list read", 20000,
                () -> count(0x1A) >= lists && !main.getProgressDynDialog().isShowing());
    }

    /** Hands codes over as the code search does: tvCodes[i] = C0 i (FF - i) belongs to stored key i + 3. */
    private void handBackTvCodes() throws Exception {
        // 23 codes; index i gives C0, i, FF - i, so i = 0 → C000FF and i = 13 → C00DF2.
        String[] codes = new String[23];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = String.format("C0%02X%02X", i, 0xFF - i);
        }
        // Sent through LocalBroadcastManager under the action the app receives, with the brand
        // name and the code array as extras; idle(0) delivers it.
        Intent found = new Intent("android.intent.action.CART_BROADCAST");
        found.putExtra("name", "品牌A");
        found.putExtra("tvCodes", codes);
        LocalBroadcastManager.getInstance(main).sendBroadcast(found);
        idle(0);
    }

    /** The 0x02 body that the smart keypad's 确定 (stored key 17) sends with its handed-back code. */
    private static byte[] learnedOk() {
        // The control ID from ApplicationEx.host follows the key as four big-endian bytes; bytes()
        // keeps each shift's low 8 bits.
        int control = ApplicationEx.host.getControlID();
        byte[] head = bytes(0, 0, 0, TV, 0x01, 0x66, 17, control >> 24, control >> 16, control >> 8, control);
        // The tail is tvCodes[13] from handBackTvCodes: C0 0D F2.
        return concat(head, bytes(0xC0, 13, 0xFF - 13));
    }

    /**
     * Counts recorded entries whose first byte is the command; com is cast, so values above 0x7F
     * still match the signed byte.
     */
    private int count(int com) {
        int n = 0;
        for (byte[] e : hub.received()) {
            if (e[0] == (byte) com) n++;
        }
        return n;
    }

    private byte[] press(View v, int com) throws Exception {
        // Clearing first makes body return this click's command, not one left from an earlier
        // step.
        hub.clearReceived();
        assertTrue(v.performClick());
        return body(com);
    }

    private byte[] body(final int com) throws Exception {
        // If the app never sends com, lastBody stays null and waitFor fails after 5 s.
        waitFor("command " + com, 5000, () -> hub.lastBody(com) != null);
        return hub.lastBody(com);
    }

    private Dialog longPress(View v) throws Exception {
        // A dialog counts as opened only if the latest dialog changed; otherwise null comes back,
        // and click rejects it.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(v.performLongClick());
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        return d != before ? d : null;
    }

    private static void click(Dialog d, int id) throws Exception {
        // After the click, one looper pass runs the toasts and sends the click triggered.
        assertNotNull(d);
        assertTrue(d.findViewById(id).performClick());
        idle(0);
    }

    private static void choose(Spinner s, int position) throws Exception {
        // The 100 ms idle lets the spinner's selection listener run before the caller checks.
        s.setSelection(position);
        idle(100);
    }

    private static void drag(SeekBar bar, int progress) throws Exception {
        // The start and stop tracking calls bracket setProgress as a touch drag would, so the
        // listener sees a finished drag with the new progress.
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
        idle(0);
    }

    private void waitForToast(final int res) throws Exception {
        final String want = main.getString(res);
        waitFor("toast " + want, 5000, () -> {
            String t = ShadowToast.getTextOfLatestToast();
            // endsWith lets the toast carry text before the resource string.
            return t != null && t.endsWith(want);
        });
    }

    private static void idle(long millis) throws Exception {
        // Runs at least one pass; for millis > 0 it keeps draining the main looper every 10 ms, so
        // work posted from other threads also runs.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Depth-first: a Button is taken as is, and a ViewGroup adds its children's buttons in child
     * order.
     */
    private static List<Button> buttons(View v) {
        List<Button> out = new ArrayList<>();
        if (v instanceof Button) {
            out.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(buttons(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The 18-byte air command: id, 01 70 00, control id, then the state. */
    private static byte[] air(int temp, int speed, int dir1, int dir2, int on, int key, int mode) {
        int c = ApplicationEx.host.getControlID();
        // The key goes out plus one, so power (key 1) is byte 2 on the wire.
        return bytes(0, 0, 0, AIR, 0x01, 0x70, 0x00, c >> 24, c >> 16, c >> 8, c,
                temp, speed, dir1, dir2, on, key + 1, mode);
    }

    /**
     * Each int is cut to its low byte, so 0x81 becomes -127 and control >> 24 keeps only the top
     * byte.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads with zeros to the full length, and b then fills the tail.
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
