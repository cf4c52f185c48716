package com.socket.scsfamily;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

/** Lights and curtains tab (J13-J16), from the launched app's first tab. */
public class WirelessTest extends AppTestBase {

    private static final int LAMPS = 0x00010001;
    private static final int LAMP3 = 0x00010002;
    private static final int CURTAIN = 0x00020001;

    private MainActivity main;
    private GridView lamps;
    private ListView curtains;

    /** Hub whose wireless devices are these (type,id,key,status), then a TV, an air and a lock. */
    private static Properties settings(String... wireless) {
        Properties p = hubSettings();
        List<String> devices = new ArrayList<>();
        for (String w : wireless) devices.add(w);
        devices.add("3,101,1,0");
        devices.add("3,102,2,0");
        devices.add("5,301,1,2");
        for (int i = 1; i <= 7; i++) p.remove("device." + i);
        for (int i = 0; i < devices.size(); i++) p.setProperty("device." + (i + 1), devices.get(i));
        return p;
    }

    private static Properties threeLampsAndACurtain() {
        return settings("1," + LAMPS + ",1,1", "1," + LAMPS + ",2,1", "1," + LAMP3 + ",1,1",
                "2," + CURTAIN + ",1,1");
    }

    /** The local database is kept by a static helper: start each test with none. */
    @Before
    public void noDatabase() {
        new File(SqlHelp.DB_DIR_PATH, SqlHelp.DB_NAME).delete();
    }

    @After
    public void closeDatabase() {
        if (main != null) SCSLocalServiceImpl.getInstance(main).closeService();
    }

    /** Launches the app, opens the first tab and waits until its lamps carry their names. */
    private void openTab(Properties hubSettings, final int lampCount) throws Exception {
        startHub(hubSettings);
        main = launchMain();
        ViewPager pager = main.findViewById(R.id.main_fragment_pager);
        final WirelessDevFragment tab = (WirelessDevFragment) ((android.support.v4.app.FragmentPagerAdapter)
                pager.getAdapter()).getItem(0);
        waitFor("the tab's lamps named", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (tab.getView() == null) return false;
                GridView grid = tab.getView().findViewById(R.id.lamp_list);
                if (lampCount == 0) return grid.getChildCount() == 0 && !main.getProgressDynDialog().isShowing();
                if (grid.getChildCount() != lampCount) return false;
                for (int i = 0; i < lampCount; i++) {
                    if (((Button) grid.getChildAt(i)).getText().length() == 0) return false;
                    if (((WirelessDevice) grid.getChildAt(i).getTag()).getDeviceName() == null) return false;
                }
                return !main.getProgressDynDialog().isShowing();
            }
        });
        lamps = tab.getView().findViewById(R.id.lamp_list);
        curtains = tab.getView().findViewById(R.id.curtain_list);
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

    private static byte[] control(int id, int key, int product, int act) {
        return new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id,
                (byte) key, (byte) product, (byte) act};
    }

    @Test
    public void lampGridAndCurtainListWithNumberedStoredNames() throws Exception {
        openTab(threeLampsAndACurtain(), 3);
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
    }
}
