/*
 * Holds the sharing state for one device and the network calls around it, shared through the
 * activity by the share fragments. loadShareCount zips a device fetch with a fetch of invited
 * shares, rebuilds deviceUsers and invitations inside the zip function, and emits their combined
 * size. The fragments show that number, and ShareManagerFragment's adapter reads the two lists
 * through the getters. Prompts go out through actionSubject via postAction, and a reset count goes
 * out through shareCountSubject. The class also carries helpers for fragment transactions, avatar
 * decoding, share-code input checks, and ending subscriptions and view bindings.
 */
package com.dorrinia.android.robohome.views.sharedevice;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.widget.EditText;

import app.cloud.CloudClient;

import butterknife.Unbinder;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.device.DeviceUserMoshi;
import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.sharedevice.ShareDeviceMoshi.InvitationsBean;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;
import com.dorrinia.android.robohome.util.DeviceIconCache;
import com.dorrinia.android.robohome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import app.subscriptions.CompositeSubscription;

public class ShareDeviceViewModel extends AndroidViewModel {
    /**
     * Each invitation's status is upper-cased with Locale.ROOT before it is compared with this, so
     * the server's letter case does not matter. The same value is the status passed to the
     * invited-shares request.
     */
    public static String INVITED_STATUS = "INVITED";
    public static String REJECTED_STATUS = "REJECTED";
    public static String DISMISSED_STATUS = "DISMISSED";
    public static String ACCEPTED_STATUS = "ACCEPTED";
    private DeviceMoshi device;
    private RefreshListener refreshListener;
    /**
     * Rebuilt on every loadShareCount. Each kept invitation is inserted at the front, so later
     * entries of the response end up first.
     */
    private List<InvitationsBean> invitations = new ArrayList<>();
    /**
     * Rebuilt on every loadShareCount with the device's users other than its owner, sorted by
     * phone number.
     */
    private List<DeviceUserMoshi> deviceUsers = new ArrayList<>();
    private String deviceId;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Recomputed on every load. It is false only for an OEM brand whose device type is not VACUUM,
     * and then deviceUsers stays empty for that load.
     */
    private boolean showUsers = true;
    /**
     * A PublishSubject hands each value only to the observers subscribed at that moment; nothing
     * is replayed to late subscribers.
     */
    private PublishSubject<Integer> shareCountSubject = PublishSubject.create();
    private PublishSubject<ShareOptionItem> actionSubject = PublishSubject.create();

    public ShareDeviceViewModel(Application application) {
        super(application);
    }

    /**
     * Sorts ascending by phone read as a long, with a null or empty phone counting as 0 and so
     * coming first. For phones "13900000000" and "", the second compares as 0 and is placed first.
     * A phone with a non-digit character such as a plus sign, or one too long for a long, makes
     * Long.parseLong throw NumberFormatException out of the sort.
     */
    private void sortDeviceUsers() {
        Collections.sort(deviceUsers, new Comparator<DeviceUserMoshi>() {
            @Override
            public int compare(DeviceUserMoshi o1, DeviceUserMoshi o2) {
                String o1String = o1.phone;
                if (o1String == null || "".equals(o1String)) {
                    o1String = "0";
                } else {
                    o1String = o1.phone;
                }
                String o2String = o2.phone;
                if (!(o2String == null || "".equals(o2String))) {
                    o2String = o2.phone;
                } else {
                    o2String = "0";
                }
                if (Long.parseLong(o1String) > Long.parseLong
                    (o2String)) {
                    return 1;
                }
                if (Long.parseLong(o1String) == Long.parseLong(o2String)) {
                    return 0;
                }
                return -1;
            }
        });

    }

    public DeviceMoshi getDevice() {
        return device;
    }

    public List<DeviceUserMoshi> getDeviceUsers() {
        return deviceUsers;
    }

    public List<InvitationsBean> getInvitations() {
        return invitations;
    }

    public Observable<ShareOptionItem> getActionObservable() {
        return actionSubject;
    }

    /**
     * Precondition: setRefreshListener must have been called, because the listener is used without
     * a null check.
     */
    public void refresh() {
        refreshListener.onRefresh();
    }

    /**
     * Emits 0 to the current subscribers of getShareCountObservable(); the lists themselves are
     * left unchanged.
     */
    public void resetShareCount() {
        shareCountSubject.onNext(0);
    }

    public Observable<Integer> getShareCountObservable() {
        return shareCountSubject;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Each network helper here returns the CloudClient observable subscribed on the io scheduler;
     * the caller picks the thread it observes on.
     */
    public Observable updateInvitation(String key, String iconUrl) {
        return CloudClient.getInstance().getFileContent(key, iconUrl).subscribeOn(Schedulers.io());
    }

    public Observable<UserMoshi> getUserInfo(String userId) {
        return CloudClient.getInstance().removeUser(userId).subscribeOn(Schedulers.io());
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * The two requests run under zip, so the function below runs once both have emitted, and an
     * error from either reaches the subscriber's onError. The lists are cleared and refilled on
     * each emission, so anything holding them sees the latest load.
     */
    public Observable<Integer> loadShareCount(final String deviceId) {
        return Observable.zip(CloudClient.getInstance().setDeviceOnline(deviceId, true),
            CloudClient.getInstance().shareDevice(deviceId, INVITED_STATUS),
            new Func2<DeviceMoshi, ShareDeviceMoshi, Integer>() {
                @Override
                public Integer call(DeviceMoshi deviceMoshi, ShareDeviceMoshi useUserMoshi) {
                    deviceUsers.clear();
                    showUsers = true;
                    // For an OEM brand, users are listed only when the device type looked up from
                    // the device's manufacturer and model ids is VACUUM.
                    if (BrandConfig.getInstance().isOemBrand()) {
                        DeviceIconCache.DeviceType type = DeviceIconCache.getInstance().getDeviceType(deviceMoshi.manufacturerId, deviceMoshi
                            .modelId);
                        if (type != DeviceIconCache.DeviceType.VACUUM) {
                            showUsers = false;
                        }
                    }

                    if (showUsers && deviceMoshi != null && deviceMoshi.deviceUsers.size() != 0) {
                        for (int i = 0; i < deviceMoshi.deviceUsers.size(); i++) {
                            DeviceUserMoshi entity = deviceMoshi.deviceUsers.get(i);
                            // The owner is left out, so the count covers only people the device is
                            // shared with; an owner plus two others yields two entries.
                            if (!deviceMoshi.ownerId.equals(entity.userId)) {
                                deviceUsers.add(entity);
                            }
                        }
                    }
                    sortDeviceUsers();

                    invitations.clear();
                    if (useUserMoshi != null && useUserMoshi.invitations.size() != 0) {
                        for (int i = 0; i < useUserMoshi.invitations.size(); i++) {
                            InvitationsBean invitation11sBean = useUserMoshi.invitations.get(i);
                            // The same OEM filter applies to each invitation, using the
                            // invitation's own manufacturer and model ids.
                            if (BrandConfig.getInstance().isOemBrand()) {
                                DeviceIconCache.DeviceType type = DeviceIconCache.getInstance().getDeviceType(invitation11sBean.manufacturerId,
                                    invitation11sBean.modelId);
                                if (type != DeviceIconCache.DeviceType.VACUUM) {
                                    continue;
                                }
                            }
                            if (!INVITED_STATUS.equals(invitation11sBean.status.toUpperCase(Locale.ROOT))) {
                                continue;
                            }

                            // An invitee who is already a device user, or was already taken from
                            // this response, is skipped. Adding at index 0 reverses the response's
                            // order.
                            if (!isAlreadyShared(invitation11sBean)) {
                                invitations.add(0, invitation11sBean);
                            }
                        }
                    }

                    // For example, 2 non-owner users and 3 INVITED invitations, one of them for a
                    // user already in deviceUsers, give 2 + 2 = 4.
                    return deviceUsers.size() + invitations.size();
                }
            }).map(new Func1() {
            // Casts the zip result back to Integer unchanged, so the returned observable is typed
            // as Integer.
            @Override
            public Object call(Object o) {
                return identity((Integer) o);
            }

            public Integer identity(Integer i) {
                return i;
            }
        });
    }

    public Observable deleteShare(String userId, String deviceId) {
        return CloudClient.getInstance().uploadFile(userId, deviceId).subscribeOn(Schedulers.io());
    }

    /**
     * Wraps the message resource id and the optional callbacks in a ShareOptionItem and sends it
     * to actionSubject observers; null callbacks are passed on as given.
     */
    public void postAction(int type, ShareOptionItem.NextCallback onConfirm, ShareOptionItem.NextCallback
        onCancel) {
        actionSubject.onNext(new ShareOptionItem(type, onConfirm, onCancel));
    }

    /**
     * Strips the surrounding whitespace and every space inside, so " 138 0000 1111 " becomes
     * "13800001111" before the checks. Empty input returns false with no prompt. Input that
     * AppHelper accepts as neither an email nor a phone posts share_device_correct and returns
     * false. Otherwise the keyboard is hidden and true is returned.
     */
    public boolean validateAndSubmitShareCode(Context context, EditText editText) {
        String userInput = editText.getText().toString().trim().replaceAll(" ", "");
        if (userInput == null || userInput.length() == 0) {
            return false;
        } else if (!AppHelper.isEmail(userInput) && !AppHelper.isPhoneNumber(userInput)) {
            postAction(R.string.share_device_correct, null, null);
            return false;
        } else {
            AppHelper.hideKeyboard(context, editText);
            return true;
        }
    }

    /**
     * Returns true when the invitee id matches a device user's id or an invitee id already
     * collected in invitations; otherwise returns false.
     */
    private boolean isAlreadyShared(InvitationsBean invitation) {
        if (deviceUsers.size() != 0) {
            for (int i = 0; i < deviceUsers.size(); i++) {
                DeviceUserMoshi user = deviceUsers.get(i);
                if (user.userId.equals(invitation.inviteeId)) {
                    return true;
                }
                for (int j = 0; j < invitations.size(); j++) {
                    InvitationsBean other = invitations.get(j);
                    if (other.inviteeId.equals(invitation.inviteeId)) {
                        return true;
                    }
                }
            }
        } else {
            for (int j = 0; j < invitations.size(); j++) {
                InvitationsBean other = invitations.get(j);
                if (other.inviteeId.equals(invitation.inviteeId)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Hides currentFragment when one is given, then adds switchFragment to the container under
     * tag, all in one committed transaction. The hidden fragment stays in the manager underneath.
     */
    public void switchFragment(FragmentManager fm, int containerId, Fragment switchFragment, Fragment
        currentFragment, String
                                   tag) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        fragmentTransaction.add(containerId, switchFragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * Undoes a switch: an AddShareFragment has its input cleared first, then switchFragment is
     * removed and currentFragment is shown again in one transaction.
     */
    public void showFragment(FragmentManager fm, Fragment currentFragment, Fragment switchFragment) {
        if (switchFragment instanceof AddShareFragment) {
            ((AddShareFragment) switchFragment).clearInput();
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.remove(switchFragment);
        fragmentTransaction.show(currentFragment);
        fragmentTransaction.commit();
    }

    /**
     * Decodes base64 image data and scales it to a square whose side is the screen width minus 63
     * dp. A 1080-pixel-wide screen at density 3 gives 1080 - 189 = 891, so the bitmap is 891 by
     * 891. Returns null when the decoded bytes are empty or BitmapFactory cannot read them.
     * Malformed base64 makes Base64.decode throw IllegalArgumentException.
     */
    public Bitmap decodeBitmap(Activity context, String avatar) {
        byte[] input = Base64.decode(avatar, Base64.NO_WRAP);
        if (input != null && input.length > 0) {
            Point outSize = new Point();
            context.getWindowManager().getDefaultDisplay().getSize(outSize);
            int height = outSize.x - (int) (63 * Resources.getSystem().getDisplayMetrics().density);
            Bitmap icon = BitmapFactory.decodeByteArray(input, 0, input.length);
            if (icon != null) {
                return Bitmap.createScaledBitmap(icon, height, height, false);
            }
        }
        return null;
    }

    public Observable acceptShare(String deviceId, String userId) {
        return CloudClient.getInstance().getAvatar(deviceId, userId).subscribeOn(Schedulers.io());
    }


    /**
     * Ends this ViewModel's own subscriptions when its owner is finished. The fragments'
     * composites are ended separately in their onDestroyView.
     */
    @Override
    protected void onCleared() {
        unsubscribeAll(subscriptions);
    }

    /**
     * Accepts null, so a fragment whose view was never bound can call it. Unbinding the same
     * binding twice still throws from its unbind().
     */
    public void unbindViews(Unbinder unbinder) {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Skips null subscriptions and ones that have already ended.
     */
    public void unsubscribeSubscription(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void unsubscribeAll(CompositeSubscription compositeSubscription) {
        if (compositeSubscription != null && !compositeSubscription.isUnsubscribed()) {
            compositeSubscription.unsubscribe();
        }
    }

    public void setDevice(DeviceMoshi device) {
        this.device = device;
    }

    /**
     * ShareManagerFragment implements this and registers itself, so refresh() reloads its list.
     */
    interface RefreshListener {
        void onRefresh();
    }
}
