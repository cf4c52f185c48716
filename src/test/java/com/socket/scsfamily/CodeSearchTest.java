/*
 * Drives the infrared code search end to end under Robolectric, against the hub that AppTestBase
 * starts. A long press on a TV or air key opens the learn dialog, and its code spinner opens
 * either the brand list or the model list. The tests check pinyin order, the side-bar index and
 * the search screen's group stepping. They also check the bytes of each 0x02 command the hub
 * receives. Each test ends by reading the codes that landed on the tab's device keys and the name
 * prefilled in the save dialog.
 */
package com.socket.scsfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.socket.scsfamily.common.protocol.SCSProtocolService;
import com.socket.scsfamily.common.widgets.SideBar;
import com.socket.scsfamily.infrared.AirConditionerFragment;
import com.socket.scsfamily.infrared.BrandDeviceActivity;
import com.socket.scsfamily.infrared.InfraredDevBaseFragment;
import com.socket.scsfamily.infrared.ModelMoreActivity;
import com.socket.scsfamily.infrared.SearchCodeActivity;
import com.socket.scsfamily.infrared.TvFragment;
import com.socket.scsfamily.infrared.entity.InfraredDevice;
import com.socket.scsfamily.infrared.entity.NewInfraredKey;
import com.socket.scsfamily.linksetting.AdapterPYinItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import et.song.jni.ir.ETIR;
import et.song.remote.face.IR;
import et.song.tool.ETTool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Infrared code search (J21-J23), reached from the learn dialog's code spinner. */
public class CodeSearchTest extends AppTestBase {

    /** Lets the main looper run what is due within millis (layout passes, delayed posts). */
    private static void settle(long millis) {
        // idleFor advances the main looper's clock by millis and runs every task due by then, so
        // posted delays pass without real waiting; work on other threads is not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private MainActivity main;

    /**
     * Returns the first attached fragment of the given type; the test fails with an AssertionError
     * when the main screen holds none.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Launches the app, long presses the key of the tab's fragment, picks the code-library type in
     * the learn dialog and the spinner entry: the intent of the screen that opens.
     */
    private Intent openFromLearnDialog(Class<? extends InfraredDevBaseFragment> tab, int keyId, int entry)
            throws Exception {
        startHub(hubSettings());
        main = launchMain();
        // Polls, with the main looper running, for up to 30 seconds until the protocol service
        // reports a connection to the hub.
        waitFor("the hub connection", 30000,
                () -> SCSProtocolService.getInstance().getConnectionInfo().isConnected());
        // performLongClick returns true only when a long-click listener handled it, so a key
        // without a long-press handler fails here.
        assertTrue(tab(tab).getView().findViewById(keyId).performLongClick());
        Dialog learn = ShadowDialog.getLatestDialog();
        // Choosing the code-library item type must reveal the code list. The spinner entry then
        // picks the screen: these tests use 1 for the brand list and 2 for the model list.
        learn.findViewById(R.id.rdb_itemtype_code).performClick();
        assertEquals(View.VISIBLE, learn.findViewById(R.id.code_list_rl).getVisibility());
        ((Spinner) learn.findViewById(R.id.spinner_code_list)).setSelection(entry);
        // The looper runs first so that the spinner's selection listener has fired and started the
        // screen; otherwise getNextStartedActivity would still return null.
        settle(100);
        return shadowOf(main).getNextStartedActivity();
    }

    /** The device a tab shows (its keys hold the codes handed back). */
    private static InfraredDevice device(InfraredDevBaseFragment tab) throws Exception {
        // Reads the fragment's private mCurrentSelectedDevice by reflection; if the field is
        // renamed, getDeclaredField throws NoSuchFieldException.
        Field f = InfraredDevBaseFragment.class.getDeclaredField("mCurrentSelectedDevice");
        f.setAccessible(true);
        return (InfraredDevice) f.get(tab);
    }

    /**
     * Reads adapter rows rather than laid-out children, so it covers the whole list; every row
     * must be an AdapterPYinItem or the cast fails.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AdapterPYinItem) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Touches the side bar on a letter of "A".."Z","#" and lifts the finger. */
    private static void touchLetter(SideBar bar, TextView shown, char letter) {
        int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter);
        // y is the middle of the letter's cell, which SideBar maps back to the same index. With
        // height 540 each cell is 20 px, so 'C' (index 2) gets y 50, and 50 * 27 / 540 = 2.5
        // truncates to 2.
        float y = (index + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // The text view is checked between down and up because lifting the finger hides it again.
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(String.valueOf(letter), shown.getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // Lets the ListView apply the setSelection made on touch-down before callers read its
        // first visible position.
        settle(50);
    }

    private static void tap(ListView list, String name) {
        int pos = names(list).indexOf(name);
        // getChildAt indexes only laid-out rows, hence the offset by the first visible position.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos,
                list.getAdapter().getItemId(pos));
    }

    @Test
    public void brandListSortedByPinyinWithSideBarOpensCodeSearch() throws Exception {
        // Long press on the TV tab's standby key with spinner entry 1 opens the set-top-box brand
        // list.
        Intent intent = openFromLearnDialog(TvFragment.class, R.id.btn_standby, 1);
        assertEquals(BrandDeviceActivity.class.getName(), intent.getComponent().getClassName());
        BrandDeviceActivity brands = Robolectric.buildActivity(BrandDeviceActivity.class, intent).setup().get();
        settle(50);
        ListView list = brands.findViewById(R.id.my_list);
        // pinyin4j reads 长 first as zhang; the app mends only its own brand names (长虹), so 长城 is a Z
        List<String> expected = Arrays.asList("安达", "Bluewave", "重庆(Chongqing)", "DigiBox", "海韵", "凯越",
                "民乐", "Orbit", "Polar", "天明", "星光", "银河", "长城");
        // Hanzi names sort by their pinyin among the Latin names, e.g. 海韵 falls between DigiBox
        // and 凯越.
        assertEquals(expected, names(list));

        SideBar bar = brands.findViewById(R.id.sideBar);
        TextView shown = brands.findViewById(R.id.tv_az);
        // 'C' scrolls to index 2, the first row indexed under C, and lifting the finger hides the
        // letter again.
        touchLetter(bar, shown, 'C');
        assertEquals(View.GONE, shown.getVisibility());
        assertEquals(2, list.getFirstVisiblePosition());
        touchLetter(bar, shown, 'E'); // no brand under E: the list stays
        assertEquals(2, list.getFirstVisiblePosition());

        // The search screen gets the brand's unsorted resource position kept in its
        // AdapterPYinItem, not the tapped list position.
        tap(list, "重庆(Chongqing)");
        Intent search = shadowOf(brands).getNextStartedActivity();
        assertEquals(SearchCodeActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("index", -1)); // its row in strs_stb_brand
        // 16384 is ETIR.TYPE_STB, the set-top-box offset that ETDeviceSTB adds to key values.
        assertEquals(16384, search.getIntExtra("type", -1));
        assertEquals("重庆(Chongqing)", search.getStringExtra("name"));
        // The brand list closes itself once it hands over to the search screen.
        assertTrue(brands.isFinishing());
    }
    /** The code the stand-in code library gives, as the app writes it. */
    private static String code(int type, int row, int group, int key) throws Exception {
        // Searches a fresh ETIR remote with key added to the type offset, e.g. key 1 of TYPE_STB
        // searches 16385. The code is returned as a hex string.
        return ETTool.BytesToHexString(ETIR.Builder(type).Search(row, group, type + key));
    }

    /** Clicks the button and returns the body of the 0x02 command it makes the app send. */
    private byte[] sent(View button) throws Exception {
        // Clearing first makes sure the awaited body comes from this click and not from an earlier
        // send.
        hub.clearReceived();
        button.performClick();
        settle(10);
        // Waits up to 5 seconds for a command 0x02 body; the short settle lets the click's posted
        // work run first.
        return hub.awaitBody(0x02, 5000);
    }

    @Test
    public void codeSearchTriesGroupsAndSubmitPutsTheCodesOnTheAirKeys() throws Exception {
        // The air tab's power key opens the brand list for air conditioners.
        Intent intent = openFromLearnDialog(AirConditionerFragment.class, R.id.btn_air_open, 1);
        BrandDeviceActivity brands = Robolectric.buildActivity(BrandDeviceActivity.class, intent).setup().get();
        hub.clearReceived();
        tap((ListView) brands.findViewById(R.id.my_list), "北极星"); // row 4 of strs_air_brand
        Intent next = shadowOf(brands).getNextStartedActivity();
        SearchCodeActivity search = Robolectric.buildActivity(SearchCodeActivity.class, next).setup().get();
        // GetBrandCount(4) is the number of code groups of brand row 4, the denominator of the
        // count shown.
        int total = ETIR.Builder(ETIR.TYPE_AIR).GetBrandCount(4);
        TextView count = search.findViewById(R.id.num_tv);
        assertEquals("北极星(1/" + total + ")", count.getText().toString());
        // each try sends the power code of the group: device 102, 0x70, row and group, code body
        byte[] body = hub.awaitBody(0x02, 5000);
        // 102 matches device.5, the air board, in hubSettings.
        assertEquals(102, body[3]);
        assertEquals(0x70, body[5]);
        // Bytes 11 and 12 hold brand row 4 and group 0.
        assertArrayEquals(new byte[] {4, 0}, Arrays.copyOfRange(body, 11, 13));
        assertEquals(13 + body[13], body.length); // then the code from its byte 11 (its length) on

        // Byte 12 carries the group: Next steps to group 1, and the count shows it one-based as
        // 2/total.
        assertEquals(1, sent(search.findViewById(R.id.next_btn))[12]);
        assertEquals("北极星(2/" + total + ")", count.getText().toString());
        // Last steps back to group 0 and never goes below it; Again resends the current group.
        assertEquals(0, sent(search.findViewById(R.id.last_btn))[12]);
        assertEquals(0, sent(search.findViewById(R.id.last_btn))[12]); // stays on the first
        assertEquals(0, sent(search.findViewById(R.id.again_btn))[12]);
        Spinner groups = search.findViewById(R.id.choice_list);
        // The group spinner has one entry more than there are groups, so position p selects group
        // p - 1. For example, with total 5, position 4 sends group 3 and shows 4/5, and then the
        // spinner returns to position 0.
        assertEquals(total + 1, groups.getCount());
        hub.clearReceived();
        groups.setSelection(total - 1);
        settle(50);
        assertEquals(total - 2, hub.awaitBody(0x02, 5000)[12]);
        assertEquals("北极星(" + (total - 1) + "/" + total + ")", count.getText().toString());
        assertEquals(0, groups.getSelectedItemPosition());

        Button auto = search.findViewById(R.id.auto_btn);
        hub.clearReceived();
        auto.performClick();
        // While auto stepping, the button label changes to 停止. After one second the search has
        // stepped to the last group, total - 1.
        assertEquals("停止", auto.getText().toString());
        settle(1000);
        assertEquals(total - 1, hub.awaitBody(0x02, 5000)[12]);
        assertEquals("北极星(" + total + "/" + total + ")", count.getText().toString());
        settle(2000); // the last group is tried again
        assertEquals("北极星(" + total + "/" + total + ")", count.getText().toString());
        auto.performClick();
        // A second click stops the stepping and restores the 自动 label.
        assertEquals("自动", auto.getText().toString());
        Thread.sleep(500); // the sends already started
        hub.clearReceived();
        // The real sleeps cover sends that run off the main thread; nothing arriving across 4 more
        // seconds shows that stopping ended the stepping.
        settle(4000);
        Thread.sleep(500);
        assertEquals(null, hub.lastBody(0x02));

        hub.clearReceived();
        // Submit saves with a 12-byte 0x02 command carrying 0x70 at byte 5, then closes the search
        // screen.
        search.findViewById(R.id.submit_btn).performClick();
        byte[] save = hub.awaitBody(0x02, 5000);
        assertEquals(12, save.length);
        assertEquals(0x70, save[5]);
        settle(300);
        assertTrue(search.isFinishing());
        InfraredDevice device = device(tab(AirConditionerFragment.class));
        IR ir = ETIR.Builder(ETIR.TYPE_AIR); // keeps the power state as the search did
        // Each of the 7 air keys, in ETDeviceAIR order, gets the last group's code, matching one
        // remote searched for keys 1 to 7 in turn.
        for (int i = 0; i < 7; i++) {
            String expected = ETTool.BytesToHexString(ir.Search(4, total - 1, ETIR.TYPE_AIR + i + 1));
            assertEquals(expected, device.getNewKeys().get(i).getKeyCode());
        }
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.devicename_et);
        // The save dialog opens with the brand name filled in.
        assertEquals("北极星", name.getText().toString());
    }
    @Test
    public void modelListHandsTheTappedSetTopBoxModelsCodesToItsKeys() throws Exception {
        // Spinner entry 2 opens the model list instead of the brand list.
        Intent intent = openFromLearnDialog(TvFragment.class, R.id.btn_standby, 2);
        ModelMoreActivity models = Robolectric.buildActivity(ModelMoreActivity.class, intent).setup().get();
        settle(50);
        assertEquals("机顶盒", ((TextView) models.findViewById(R.id.type_tv)).getText().toString());
        ListView list = models.findViewById(R.id.more_list_ll);
        assertEquals(Arrays.asList("安达 AD-7", "Bluewave BW-8", "DigiBox D9", "海韵 HY-20", "凯越 KY-5",
                "民乐 ML-11", "Orbit OB-3", "天明 TM-100", "星光 XG-2", "银河 YH-300", "长城 CC-1"), names(list));
        touchLetter((SideBar) models.findViewById(R.id.sideBar), (TextView) models.findViewById(R.id.text_az), 'H');
        // Models sort by pinyin like brands; H scrolls to index 3, the first row indexed under H.
        assertEquals(3, list.getFirstVisiblePosition());

        AutoCompleteTextView find = models.findViewById(R.id.type_actv);
        find.requestFocus();
        find.setText("blue");
        settle(500); // filtered off the main thread
        assertEquals(1, find.getAdapter().getCount());
        // The match ignores case: "blue" finds only Bluewave BW-8.
        assertEquals("Bluewave BW-8", find.getAdapter().getItem(0));
        // picking the suggestion (under Robolectric the window is not shown, so no drop-down opens)
        find.setText("Bluewave BW-8");
        // The item-click listener is called directly, and it scrolls the list to the chosen
        // model's row, 1.
        find.getOnItemClickListener().onItemClick(null, null, 0, 0);
        settle(50);
        assertEquals(1, list.getFirstVisiblePosition());

        tap(list, "海韵 HY-20"); // model position 6 of strs_stb_type
        settle(50);
        assertTrue(models.isFinishing());
        // The group is the model position modulo its row's group count, as ETDevice.modelGroup
        // computes it; e.g. a count of 4 gives 6 % 4 = 2.
        int group = 6 % ETIR.Builder(ETIR.TYPE_STB).GetBrandCount(6);
        List<NewInfraredKey> keys = device(tab(TvFragment.class)).getNewKeys();
        for (int i = 0; i < keys.size(); i++) {
            // Keys 0 to 2 are expected to have no code; from index 3 on, each key holds the code
            // of row 6, that group and its own key value.
            String expected = i < 3 ? null : code(ETIR.TYPE_STB, 6, group, keys.get(i).getKeyValue());
            assertEquals(expected, keys.get(i).getKeyCode());
        }
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.devicename_et);
        // The save dialog opens with the model name filled in.
        assertEquals("海韵 HY-20", name.getText().toString());
    }
    @Test
    public void setTopBoxCodeSearchSubmitPutsTheCodesOnTheTvKeys() throws Exception {
        Intent intent = openFromLearnDialog(TvFragment.class, R.id.btn_standby, 1);
        BrandDeviceActivity brands = Robolectric.buildActivity(BrandDeviceActivity.class, intent).setup().get();
        hub.clearReceived();
        tap((ListView) brands.findViewById(R.id.my_list), "天明"); // row 0 of strs_stb_brand
        Intent next = shadowOf(brands).getNextStartedActivity();
        SearchCodeActivity search = Robolectric.buildActivity(SearchCodeActivity.class, next).setup().get();
        // device 101, 0x66, then the code of key 1 of the group
        byte[] body = hub.awaitBody(0x02, 5000);
        // 101 matches device.4, the TV board, in hubSettings. Unlike the air command, the code
        // starts right at byte 11, with no row or group bytes.
        assertEquals(101, body[3]);
        assertEquals(0x66, body[5]);
        assertEquals(code(ETIR.TYPE_STB, 0, 0, 1), ETTool.BytesToHexString(Arrays.copyOfRange(body, 11, body.length)));
        // Next moves to group 1 and sends the same key's code from that group.
        body = sent(search.findViewById(R.id.next_btn));
        assertEquals(code(ETIR.TYPE_STB, 0, 1, 1), ETTool.BytesToHexString(Arrays.copyOfRange(body, 11, body.length)));

        search.findViewById(R.id.submit_btn).performClick();
        settle(300);
        assertTrue(search.isFinishing());
        // Submit uses the current group, 1, so the keys from index 3 hold group 1 codes.
        List<NewInfraredKey> keys = device(tab(TvFragment.class)).getNewKeys();
        for (int i = 0; i < keys.size(); i++) {
            String expected = i < 3 ? null : code(ETIR.TYPE_STB, 0, 1, keys.get(i).getKeyValue());
            assertEquals(expected, keys.get(i).getKeyCode());
        }
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.devicename_et);
        assertEquals("天明", name.getText().toString());

        // auto stepping, left with Back, sends no more codes
        ActivityController<SearchCodeActivity> again = Robolectric.buildActivity(SearchCodeActivity.class, next).setup();
        // A second search screen built from the same intent starts auto stepping and is left with
        // Back, then taken through pause, stop and destroy.
        again.get().findViewById(R.id.auto_btn).performClick();
        again.get().onBackPressed();
        again.pause().stop().destroy();
        Thread.sleep(500); // the first send already started
        hub.clearReceived();
        settle(4000);
        Thread.sleep(500);
        // Nothing arrives in the 4 seconds after closing, so leaving the screen stops the
        // stepping.
        assertEquals(null, hub.lastBody(0x02));
    }
}
