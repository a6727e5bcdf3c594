package com.dorrinia.android.robohome.views.devices.set;

import static com.dorrinia.android.robohome.views.devices.set.SetPages.answer;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.dialogText;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.openSettings;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.tap;
import static com.dorrinia.android.robohome.views.devices.set.SetPages.tapDialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.Phone.deviceId;
import static standin.Phone.robot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.views.menu.ClipActivity;
import com.dorrinia.android.robohome.views.devices.device.DeviceActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import standin.CloudServer;
import standin.MediaStoreImages;
import standin.Phone;

/** History maps and favourites (up to six); personalised map icons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaStoreImages.class)
public class FavouriteMapsJobsTest {

    /**
     * Id of the first map added, from the cloud's addMap. The favourite test compares it with
     * fav_map_1_id and with the robot's map_id after loading.
     */
    private static String kitchen;

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
        String id = deviceId("Living room");
        // A 60 by 40 grid: cell i sits at column i % w, row i / w.
        int w = 60;
        int h = 40;
        byte[] cells = new byte[w * h];
        for (int i = 0; i < cells.length; i++) {
            // Border cells get 127 and the rest get -127. For example, i = 59 is column w - 1 and
            // i = 2340 is row 39, so both are border cells, while i = 61 is interior.
            cells[i] = (byte) (i % w == 0 || i / w == 0 || i % w == w - 1 || i / w == h - 1 ? 127 : -127);
        }
        // Both maps share the same cells and parameters, so only the ids addMap returns tell them
        // apart.
        kitchen = (String) CloudServer.call("addMap", id, w, h, 0.05f, -1.5f, -1.0f, cells);
        String hall = (String) CloudServer.call("addMap", id, w, h, 0.05f, -1.5f, -1.0f, cells);
        // Two runs, of 1,200,000 ms and 600,000 ms, one per map. The kitchen's run is added last,
        // and the test expects it in row 0 of the history tab.
        CloudServer.call("addTask", id, "SweepAction", "Finished", 20 * 60_000L, 12.0, hall, new float[][]{{0f, 0f}, {0.5f, 0f}});
        CloudServer.call("addTask", id, "SweepAction", "Finished", 10 * 60_000L, 14.0, kitchen, new float[][]{{0f, 0f}, {0.5f, 0.5f}});
    }

    // A history map saved as a favourite (an empty name refused, saving it twice refused), renamed, loaded onto the robot, deleted; at most six
    @Test
    public void managesFavouriteMaps() throws JSONException {
        Phone phone = Phone.of(Phone.application());
        String id = deviceId("Living room");
        openSettings(phone, "Living room");
        tap(phone, R.id.load_history_map);
        LoadHistoryMapActivity page = phone.runUntil(LoadHistoryMapActivity.class, 5_000);
        phone.run(2_000);

        // the newest run (the kitchen) on the history tab: save as a favourite
        ((RadioGroup) page.findViewById(R.id.load_history_map_radio_group)).check(1);
        phone.run(1_000);
        RecyclerView history = list(page, 1);
        // One history row per seeded run.
        assertEquals(2, history.getAdapter().getItemCount());
        sheet(phone, history, 0, R.id.history_map_save_preset);
        // A name made only of spaces is refused. Answering the alert closes it so the action sheet
        // can open again.
        name(phone, "  ");
        assertEquals(page.getString(R.string.message_preset_map_name_not_empty), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        sheet(phone, history, 0, R.id.history_map_save_preset);
        name(phone, "Kitchen");
        // The save shows up as device properties in the cloud, so the test polls for up to 5 s
        // instead of asserting at once.
        phone.waitFor("the favourite saved", 5_000, () -> kitchen.equals(property(id, "fav_map_1_id")));
        assertEquals("Kitchen", property(id, "fav_map_1_name"));
        // Saving the same map a second time brings up the already-saved tip.
        sheet(phone, history, 0, R.id.history_map_save_preset);
        assertEquals(page.getString(R.string.tip_the_map_has_preset), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);

        // the favourites tab: rename, load onto the robot
        ((RadioGroup) page.findViewById(R.id.load_history_map_radio_group)).check(0);
        phone.run(1_000);
        RecyclerView favourites = list(page, 0);
        // The favourites list can fill in after the tab switch, so the test waits for the name to
        // be shown.
        phone.waitFor("the favourite listed", 5_000, () -> phone.shows("Kitchen"));
        sheet(phone, favourites, 0, R.id.preset_map_change_name);
        name(phone, "Big kitchen");
        phone.waitFor("renamed", 5_000, () -> "Big kitchen".equals(property(id, "fav_map_1_name")));
        phone.run(500);
        assertTrue(phone.shows("Big kitchen"));
        sheet(phone, favourites, 0, R.id.preset_map_load_text);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.runUntil(DeviceActivity.class, 10_000);
        // Loading a favourite puts the kitchen map on the robot. The screen in front is then the
        // robot's page, and its Intent carries the extra.
        assertEquals(kitchen, robot(id).get("map_id"));
        assertTrue(phone.top().getIntent().hasExtra("LOAD_MAP_SUCCESS_AND_CLEAR_MAP"));

        // the robot's page is in front (the settings closed): back to the maps page; delete the favourite (cancel first)
        phone.run(1_000);
        tap(phone, R.id.device_set);
        phone.runUntil(SetActivity.class, 5_000);
        tap(phone, R.id.load_history_map);
        page = phone.runUntil(LoadHistoryMapActivity.class, 5_000);
        phone.run(1_000);
        sheet(phone, list(page, 0), 0, R.id.preset_delete_map_text);
        // The negative button leaves slot 1 unchanged.
        answer(phone, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(kitchen, property(id, "fav_map_1_id"));
        sheet(phone, list(page, 0), 0, R.id.preset_delete_map_text);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        // Deleting clears both the id and the name of the slot.
        phone.waitFor("deleted", 5_000, () -> property(id, "fav_map_1_id") == null && property(id, "fav_map_1_name") == null);

        // six favourites are the most
        for (int slot = 1; slot <= 6; slot++) {
            CloudServer.call("setDeviceProperty", id, "fav_map_" + slot + "_id", "m" + slot);
            CloudServer.call("setDeviceProperty", id, "fav_map_" + slot + "_name", "Map " + slot);
        }
        phone.pressBack();
        phone.runUntil(SetActivity.class, 5_000);
        tap(phone, R.id.load_history_map);
        page = phone.runUntil(LoadHistoryMapActivity.class, 5_000);
        phone.run(2_000);
        // With six favourites saved, the test expects the count tip on the favourites tab to be
        // hidden.
        assertEquals(View.GONE, tab(page, 0).findViewById(R.id.set_preset_map_count_tip).getVisibility());
        ((RadioGroup) page.findViewById(R.id.load_history_map_radio_group)).check(1);
        phone.run(1_000);
        // Row 1 (the hall) is not yet a favourite, so the six-map limit is what refuses it.
        sheet(phone, list(page, 1), 1, R.id.history_map_save_preset);
        assertEquals(page.getString(R.string.tip_save_six_maps), dialogText());
        answer(phone, DialogInterface.BUTTON_POSITIVE);
    }

    // The dock and the robot as pictures from the album, cropped; a cancelled pick changes nothing; restore
    @Test
    public void personalisesTheMapIcons() {
        Phone phone = Phone.of(Phone.application());
        openSettings(phone, "Living room");
        tap(phone, R.id.set_personalized_map);
        PersonalizedMapActivity page = phone.runUntil(PersonalizedMapActivity.class, 5_000);
        phone.run(1_000);

        // A cancelled album pick stays on the icon page and leaves no thumbnail behind.
        tap(phone, R.id.personalized_map_set_charging_icon);
        SetPages.tapDialogText(phone, page.getString(R.string.avatar_choose_album));
        phone.answerOutside(Activity.RESULT_CANCELED, null);
        phone.run(500);
        assertTrue(phone.top() instanceof PersonalizedMapActivity);
        assertNull(AccountSession.getInstance().getThumbnail());

        // A different content number per pick gives each picture its own URI.
        pick(phone, page, R.id.personalized_map_set_charging_icon, 0x3355ee, 41);
        byte[] dock = AccountSession.getInstance().getThumbnail();
        assertNotNull(dock);
        // The dock picture is stored as the thumbnail. Its middle pixel is the picked colour with
        // full alpha: 0x3355ee becomes 0xff3355ee.
        assertEquals(0xff3355ee, centre(dock));
        pick(phone, page, R.id.personalized_map_set_device_icon, 0xdd2222, 42);
        // The robot picture is stored as map data, and the dock thumbnail set earlier stays
        // unchanged.
        assertEquals(0xffdd2222, centre(AccountSession.getInstance().getMapData()));
        assertEquals(0xff3355ee, centre(AccountSession.getInstance().getThumbnail()));

        // Restore, once confirmed, clears both stored pictures.
        tap(phone, R.id.personalized_map_set_restore);
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        assertNull(AccountSession.getInstance().getThumbnail());
        assertNull(AccountSession.getInstance().getMapData());
    }

    /** Picks a one-colour picture from the album for an icon and keeps the crop. */
    private static void pick(Phone phone, Activity page, int icon, int rgb, int number) {
        tap(phone, icon);
        SetPages.tapDialogText(phone, page.getString(R.string.avatar_choose_album));
        Uri picked = Uri.parse("content://media/internal/images/media/" + number);
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(CloudServer.solidPng(480, rgb)));
        phone.answerOutside(Activity.RESULT_OK, new Intent().setData(picked));
        phone.runUntil(ClipActivity.class, 5_000);
        tap(phone, R.id.toolbar_ok);
        phone.runUntil(PersonalizedMapActivity.class, 5_000);
        phone.run(500);
    }

    /**
     * Decodes the stored bytes and returns the ARGB of the middle pixel, at width / 2 and height /
     * 2. A one-colour picture gives the same value at any crop.
     */
    private static int centre(byte[] png) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The page of a tab (0 favourites, 1 history). */
    private static View tab(LoadHistoryMapActivity page, int tab) {
        // getItem returns the tab's fragment, and getView is the view that fragment has built.
        android.support.v4.view.ViewPager pager = page.findViewById(R.id.load_history_map_view_pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /** The map list of a tab. */
    private static RecyclerView list(LoadHistoryMapActivity page, int tab) {
        return tab(page, tab).findViewById(R.id.load_history_map_recycler_view);
    }

    /** Taps a map's menu icon, then an entry of its action sheet. */
    private static void sheet(Phone phone, RecyclerView list, int position, int entry) {
        // The short run lets the list lay out its rows. findViewByPosition gives null for a row
        // that is not laid out, hence the assertion with the position in its message.
        phone.run(300);
        View cell = list.getLayoutManager().findViewByPosition(position);
        assertNotNull("no map " + position, cell);
        // The row's menu icon opens the action sheet, and tapDialogView then taps the chosen entry
        // in it.
        cell.findViewById(R.id.load_history_map_item_load_function_iv).performClick();
        phone.run(300);
        tapDialogView(phone, entry);
    }

    /** Types a name into the name dialog and presses OK. */
    private static void name(Phone phone, String name) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_name)).setText(name);
        // Pressing OK sends the name; the half-second run lets the dialog close before the next
        // step.
        answer(phone, DialogInterface.BUTTON_POSITIVE);
        phone.run(500);
    }

    private static String property(String deviceId, String key) {
        try {
            // Reads the device's JSON from the cloud. A missing properties object, or a key that
            // is absent or JSON null, gives null, which is what the delete check waits for.
            JSONObject properties = new JSONObject((String) CloudServer.call("deviceJson", deviceId)).optJSONObject("properties");
            return properties == null || properties.isNull(key) ? null : properties.getString(key);
        } catch (JSONException e) {
            // The checked exception is wrapped so the waitFor lambdas can call this method.
            throw new IllegalStateException(e);
        }
    }
}
