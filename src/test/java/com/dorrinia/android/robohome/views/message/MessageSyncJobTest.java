package com.dorrinia.android.robohome.views.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.dorrinia.android.robohome.R;
import com.dorrinia.android.robohome.account.AccountSession;
import com.dorrinia.android.robohome.data.model.ConfigRecord;
import com.dorrinia.android.robohome.data.model.TimestampRealm;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.views.devicecenter.CenterDeviceActivity;
import com.dorrinia.android.robohome.views.login.LoginActivity;

import io.realm.Realm;
import io.realm.RealmList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.CloudServer;
import standin.Phone;

/**
 * The read flags an earlier version of the app kept in its local store (the user's
 * ConfigRecord: broadcast ids in regions, device message ids in localRegions) reach the cloud at
 * the first start of this version, and only then.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSyncJobTest {

    @BeforeClass
    public static void startStandIns() {
        Phone.startStandIns();
    }

    // Old read flags are sent once; with none stored nothing is sent
    @Test
    public void oldReadFlagsReachTheCloudOnce() throws Exception {
        List<?> robots = (List<?>) CloudServer.call("deviceIds");
        long bin = (Long) CloudServer.call("addDeviceMessage", Phone.ACCOUNT, robots.get(0), "text", "Dust bin full", "Empty it.");
        long brush = (Long) CloudServer.call("addDeviceMessage", Phone.ACCOUNT, robots.get(1), "text", "Brush stuck", "Free it.");
        long fresh = (Long) CloudServer.call("addDeviceMessage", Phone.ACCOUNT, robots.get(1), "text", "Done", "Cleaning done.");
        long sale = (Long) CloudServer.call("addBroadcast", "HERON", "Sale", "Filters half price", "txt", "Sale.");
        long news = (Long) CloudServer.call("addBroadcast", "HERON", "News", "New app", "txt", "News.");

        // the user signed in with the earlier version: nothing stored, nothing sent
        Phone phone = Phone.of(Phone.application());
        Activity login = phone.launch();
        login = phone.runUntil(LoginActivity.class, 10_000);
        ((EditText) login.findViewById(R.id.login_phonenumber)).setText(Phone.ACCOUNT);
        ((EditText) login.findViewById(R.id.login_password)).setText(Phone.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        phone.runUntil(CenterDeviceActivity.class, 20_000);
        phone.run(3_000);
        phone.pressBack();
        phone.pressBack();
        assertEquals(0, putRequests());

        // what the earlier version kept: two device messages and one broadcast read
        keepReadIds(List.of(sale), List.of(bin, brush));
        for (int start = 0; start < 2; start++) {
            phone.launch();
            phone.runUntil(CenterDeviceActivity.class, 20_000);
            phone.run(3_000);
            phone.pressBack();
            phone.pressBack();
        }
        assertEquals(2, putRequests());
        Map<?, ?> messages = (Map<?, ?>) CloudServer.call("deviceMessages", Phone.ACCOUNT);
        assertTrue((Boolean) messages.get(bin) && (Boolean) messages.get(brush));
        assertFalse((Boolean) messages.get(fresh));
        Map<?, ?> broadcasts = (Map<?, ?>) CloudServer.call("broadcastsOf", Phone.ACCOUNT, "HERON");
        assertTrue((Boolean) broadcasts.get(sale));
        assertFalse((Boolean) broadcasts.get(news));
    }

    private static int putRequests() {
        return (Integer) CloudServer.call("requests", "PUT /api/messages")
                + (Integer) CloudServer.call("requests", "PUT /api/messages/broadcasts");
    }

    /** Stores the ids in the user's record as the earlier version's Realm did. */
    private static void keepReadIds(List<Long> broadcastIds, List<Long> deviceMessageIds) throws Exception {
        Realm realm = RealmManager.getInstance().getRealm(Phone.application());
        realm.beginTransaction();
        ConfigRecord record = realm.where(ConfigRecord.class)
                .equalTo("title", AccountSession.getInstance().getUserId()).findFirst();
        add(realm, record.realmGet$regions(), broadcastIds);
        add(realm, record.realmGet$localRegions(), deviceMessageIds);
        realm.commitTransaction();
        realm.close();
    }

    @SuppressWarnings("unchecked")
    private static void add(Realm realm, RealmList<?> list, List<Long> ids) throws Exception {
        // this version only reads the stamps; the earlier one wrote them (its field is what Realm keeps)
        Field timestamp = TimestampRealm.class.getDeclaredField("timestamp");
        timestamp.setAccessible(true);
        for (long id : ids) {
            TimestampRealm stamp = realm.createObject(TimestampRealm.class);
            timestamp.set(stamp, id);
            ((RealmList<TimestampRealm>) list).add(stamp);
        }
    }
}
