package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrinia.android.cloudservice.moshi.PageMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import rx.Observable;
import rx.observers.TestSubscriber;
import rx.schedulers.Schedulers;
import standin.CloudServer;

/**
 * The app's own CloudClient, as BaseApplication leaves it, against the cloud stand-in over TLS on
 * localhost: a password sign-in, the user's robot list, and a 401 on an access token the server
 * has expired, answered by one refresh and the call made again; answers kept for a caller that
 * subscribes (a refresh) or asks (a call) only after they came.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {

    private static final String ACCOUNT = "cloudclient-test@example.com";
    private static final String PASSWORD = "Secret-123";

    private List<String> deviceIds;

    @Before
    public void startCloud() {
        // One stand-in per JVM: another test class (another sandbox) may have started it already.
        try {
            System.setProperty("cloud.url", (String) CloudServer.call("cloudUrl"));
            System.setProperty("cloud.resource.url", (String) CloudServer.call("resourceUrl"));
        } catch (IllegalStateException none) {
            new CloudServer().start().applySystemProperties();
        }
        if (CloudServer.call("userId", ACCOUNT) == null) {
            CloudServer.call("addAccount", ACCOUNT, PASSWORD, "Cloud Test");
            CloudServer.call("addDevice", null, "Kitchen", 1, 1, null, ACCOUNT);
            CloudServer.call("addDevice", null, "Hall", 1, 1, null, ACCOUNT);
        }
        deviceIds = new ArrayList<>();
        for (Object id : (List<?>) CloudServer.call("deviceIds")) {
            if (Boolean.TRUE.equals(CloudServer.call("isDeviceUser", id, CloudServer.call("userId", ACCOUNT)))) {
                deviceIds.add((String) id);
            }
        }
        Collections.sort(deviceIds);
    }

    @Test
    public void signsInListsDevicesAndRefreshesAfter401() throws InterruptedException {
        assertTrue(ClientConfig.getInstance().getCloudBaseUrl().startsWith("https://localhost:"));
        assertTrue(ClientConfig.getInstance().getUserAgent().contains(" Android/"));
        CloudClient client = CloudClient.getInstance();

        await(client.refreshTokenLogin(ACCOUNT, PASSWORD));
        UserMoshi user = await(client.getCurrentUser());
        assertEquals(CloudServer.call("userId", ACCOUNT), user.userId);
        assertEquals(deviceIds, ids(await(client.listDevicesFirstPage(user.userId, 0))));

        // The server drops the access token while the app still holds it (not expired locally).
        String before = client.getRefreshMoshi().accessToken;
        CloudServer.call("expireAccessTokens", ACCOUNT);
        assertEquals(deviceIds, ids(await(client.listDevicesFirstPage(user.userId, 0))));
        String after = client.getRefreshMoshi().accessToken;
        assertNotEquals(before, after);
        assertNull(CloudServer.call("userIdOfToken", before));
        assertEquals(user.userId, CloudServer.call("userIdOfToken", after));

        // A caller that subscribes only after the refresh has answered still gets the client.
        Observable<Retrofit> refresh = client.refreshCredential(client.getRefreshMoshi().refreshToken);
        for (int i = 0; i < 300 && after.equals(client.getRefreshMoshi().accessToken); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1_000);
        assertNotNull(await(refresh));

        // An answer that comes before its subscriber asks for it (a caller's own subscribeOn passes
        // the request through another thread) waits for the request instead of being lost.
        for (Observable<UserMoshi> call : Arrays.asList(client.removeUser(ACCOUNT), client.getCurrentUser())) {
            TestSubscriber<UserMoshi> late = TestSubscriber.create(0);
            call.subscribeOn(Schedulers.io()).subscribe(late);
            Thread.sleep(2_000);
            late.requestMore(1);
            late.awaitTerminalEvent(30, TimeUnit.SECONDS);
            assertEquals(user.userId, late.getOnNextEvents().get(0).userId);
        }
    }

    @Test
    public void clientTokenCallRetriedAfter401Completes() {
        CloudClient client = CloudClient.getInstance();
        assertNotNull(await(client.getModelConfig()));
        // An hour passes on the server: the client token the app still holds has expired there.
        CloudServer.call("advanceClock", 3_600L);
        assertNotNull(await(client.getModelConfig()));
    }

    private static <T> T await(Observable<T> observable) {
        return observable.timeout(30, TimeUnit.SECONDS).toBlocking().single();
    }

    private static List<String> ids(PageMoshi<DeviceMoshi> page) {
        List<String> ids = new ArrayList<>();
        for (DeviceMoshi device : page.content) {
            ids.add(device.deviceId);
        }
        Collections.sort(ids);
        return ids;
    }
}
