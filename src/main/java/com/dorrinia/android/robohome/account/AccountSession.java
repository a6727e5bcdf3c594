/*
 * Holds the signed-in user's session as a lazily created singleton: memory copies of the refresh
 * token, profile fields, device list and two personalisation byte arrays, all backed by Realm
 * records. Two record types carry the data: a ModelDetailsRealm keyed by the unique device user id
 * stores the refresh token in its color field and the retained account in its name field. A
 * ConfigRecord whose title is the user id stores the profile, the devices and a personalisation
 * object, and mirrors the token in its lang field. Construction first moves legacy preference
 * values into the database and then reads both records. Each database method opens its own Realm,
 * mostly inside one transaction, and closes it in a finally block; saveUser, saveMapData and
 * saveThumbnail then reload the matching memory fields.
 */
package com.dorrinia.android.robohome.account;

import android.content.Context;
import android.util.Base64;

import com.dorrinia.android.cloudservice.moshi.device.DeviceMoshi;
import com.dorrinia.android.cloudservice.moshi.user.UserMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.data.model.ConfigRecord;
import com.dorrinia.android.robohome.data.model.DevicePropertiesRealm;
import com.dorrinia.android.robohome.data.model.DeviceRealm;
import com.dorrinia.android.robohome.data.model.ModelDetailsRealm;
import com.dorrinia.android.robohome.data.model.UserPersonalisationConfigurationRealm;
import com.dorrinia.android.robohome.message.MessageManager;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.PreferenceHelper;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public final class AccountSession {
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed session.
     */
    private static volatile AccountSession instance;
    /**
     * Mirrors the color field of the device user's ModelDetailsRealm; null when no token is stored
     * and after clearSession.
     */
    private String refreshToken;
    private String userId;
    private String account;
    private String phone;
    private String nickname;
    private String birthday;
    private String gender;
    private String email;
    /**
     * Profile image bytes from the ConfigRecord image field, which saveUser stores after decoding
     * Base64 text.
     */
    private byte[] icon;
    /**
     * Null until a user record is loaded; loadUser, saveDevices and mergeDevices replace it with a
     * whole new list and clearSession sets it back to null, so readers must handle null as
     * findDevice does.
     */
    private List<DeviceMoshi> devices;
    /**
     * Filled from the personalisation object's charging icon by loadThumbnail.
     */
    private byte[] thumbnail;
    /**
     * Filled from the personalisation object's device icon by loadMapData.
     */
    private byte[] mapData;
    /**
     * Baseline for mergeDevices; loadUser makes it the same list object as devices, so the two
     * stay shared until devices is replaced by another method.
     */
    private List<DeviceMoshi> cachedDevices = new ArrayList<>();
    /**
     * Last local region ids read by getGroupIds; the field is pointed at the record's list rather
     * than filled in place.
     */
    private ArrayList<Long> groupIds = new ArrayList<>();
    /**
     * Last region ids read by getFavoriteIds; replaced by reference in the same way as groupIds.
     */
    private ArrayList<Long> favoriteIds = new ArrayList<>();


    /**
     * Sets only the memory copy; saveThumbnail is what writes the value to the database.
     */
    public void setThumbnail(byte[] data) {
        this.thumbnail = data;
    }

    /**
     * Sets only the memory copy; saveMapData is what writes the value to the database.
     */
    public void setMapData(byte[] data){
        this.mapData =  data;
    }

    /**
     * Not null after a successful load, because loading substitutes a fixed default when the
     * stored name field is null.
     */
    public String getBirthday() {
        return birthday;
    }
    public byte[] getThumbnail() {
        return thumbnail;
    }
    public byte[] getMapData() {
        return mapData;
    }

    /**
     * Returns the session's own list, not a copy, so a caller that modifies it changes the
     * session's list.
     */
    public List<DeviceMoshi> getDevices() {
        return devices;
    }

    public String getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * Raw image bytes, or null when the stored profile has no icon.
     */
    public byte[] getIcon() {

        return icon;
    }

    /**
     * Taken from the ConfigRecord imageUrl field.
     */
    public String getPhone() {
        return phone;
    }
    public String getEmail() {
        return email;
    }

    /**
     * Set by the constructor and by saveRefreshToken; cleared by clearSession.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Key used to find the ConfigRecord through its title; while it is null the personalisation
     * and device save methods return early.
     */
    public String getUserId() {
        return userId;
    }


    /**
     * Private, so getInstance is the only creator; migration runs first so that a token kept in
     * legacy preferences is already in the database when it is read below.
     */
    private AccountSession() {
        migratePreferences();
        Context context = BaseApplication.getAppContext();

        // load the refresh token and the user record of the current device user
        String id = AppHelper.getUniqueUserId();
        // Without a device user id there is no record key, so every session field keeps its
        // default.
        if (id == null || id.isEmpty()) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(context);

            realm.beginTransaction();
            RealmQuery<ModelDetailsRealm> query = realm.where(ModelDetailsRealm.class);
            query.equalTo("modelId", id);
            ModelDetailsRealm record = query.findFirst();
            if (record != null) {
                // The token in color is also the link to the profile: the ConfigRecord whose lang
                // field holds the same token is taken as the current user.
                refreshToken = record.getColor();
                RealmQuery<ConfigRecord> recordQuery = realm.where(ConfigRecord.class);
                recordQuery.equalTo("lang", record.getColor());
                RealmResults<ConfigRecord> records = recordQuery.findAll();
                // When several ConfigRecords carry the same token, the first result wins.
                if (records.size() > 0) {
                    ConfigRecord config = records.first();
                    userId = config.getTitle();
                    account = config.getId();
                    phone = config.getImageUrl();
                    config.getThumbnailUrl();
                    config.getDescription();
                    nickname = config.getLabel();
                    // A null stored birthday is replaced by a fixed default date.
                    birthday = config.getName() != null ? config.getName()
                        : "1990-01-01";
                    gender = config.getLink();
                    email = config.getCode();
                    icon = config.getImage();
                    // A fresh list replaces devices only when a user record is found; otherwise
                    // devices stays null.
                    devices = new ArrayList<>();
                    // Each stored DeviceRealm is converted to a DeviceMoshi before the Realm is
                    // closed below.
                    List<DeviceRealm> devicesRealm = config.getItems();
                    for (DeviceRealm deviceRealm : devicesRealm) {
                        devices.add(deviceRealm.toMoshi());
                    }
                }
            }
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                // A transaction is still open here only when an exception or early return skipped
                // the commit; cancelling it drops those changes before the Realm is closed.
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * The first null check avoids taking the lock once the session exists; the second check,
     * inside the lock, stops two threads that both saw null from building two sessions.
     */
    public static AccountSession getInstance() {
        if (instance == null) {
            synchronized (AccountSession.class) {
                if (instance == null) {
                    instance = new AccountSession();
                }
            }
        }
        return instance;
    }

    /**
     * migrate refresh token and account retain from shared preference to database
     */
    private void migratePreferences() {
        Context context = BaseApplication.getAppContext();
        String id = AppHelper.getUniqueUserId();
        // Without a device user id both the migration and the preference cleanup are skipped, so
        // the old values stay in preferences.
        if (id == null || id.isEmpty()) {
            return;
        }
        String oldToken = PreferenceHelper.getString(context, "com.dorrinia.slamware.client.refresh_token", "");
        // An empty old token means there is nothing to migrate, and execution falls through to the
        // cleanup below.
        if (!oldToken.isEmpty()) {
            Realm realm = null;
            try {
                realm = RealmManager.getInstance().getRealm(context);

                // store the old token in a new record
                realm.beginTransaction();
                // Built as a new object and then copied in, so the record stored under this id
                // gets the token in color and, when one was kept, the account in name.
                ModelDetailsRealm record = new ModelDetailsRealm();
                record.updateId(id);
                record.updateColor(oldToken);
                String account = PreferenceHelper.getString(context, "com.dorrinia.slamware.client.account_retain", "");
                if (!account.isEmpty()) {
                    record.updateName(account);
                }
                realm.copyToRealmOrUpdate(record);

                realm.commitTransaction();
            } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
                // keep the preferences so the token stays available on the next start
                return;
            } finally {
                if (realm != null) {
                    if (realm.isInTransaction()) realm.cancelTransaction();
                    realm.close();
                }
            }
        }

        // remove from shared preference
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.refresh_token");
        // Removal happens only when the database write above succeeded or was not needed.
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.account_retain");
        // These profile keys are deleted without being copied into the database.
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.uuid");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.account");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.nickname");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.first_name");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.last_name");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.gender");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.birthday");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.email");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.phone");
        PreferenceHelper.remove(context, "com.dorrinia.slamware.client.user.avatar");
    }

    /**
     * load favorite ids of the current user from the database
     */
    public ArrayList<Long> getFavoriteIds() {
        Realm realm = null;
        ArrayList<Long> regionIds = new ArrayList<>();
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            query.equalTo("title", this.userId);
            ConfigRecord record = query.findFirst();
            if (record != null) {
                // Side effect: the message manager's selected ids are cleared whenever a user
                // record is found here.
                MessageManager.getInstance().getMessageSelectedIds().clear();
                // The old list is emptied before the field is pointed at the record's list, so a
                // caller still holding the previous list sees it empty.
                this.favoriteIds.clear();
                this.favoriteIds = record.getRegionIds();

                regionIds = record.getRegionIds();
            }
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }

        // Empty, never null, when no record is found or one of the caught database errors occurs.
        return regionIds;
    }


    /**
     * load group ids of the current user from the database
     */
    public ArrayList<Long> getGroupIds() {
        Realm realm = null;
        ArrayList<Long> regionIds = new ArrayList<>();
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            query.equalTo("title", this.userId);
            ConfigRecord record = query.findFirst();
            if (record != null) {
                // The previous list is emptied and then replaced by reference, so earlier holders
                // of it see an empty list.
                this.groupIds.clear();
                this.groupIds = record.getLocalRegionIds();
                regionIds = record.getLocalRegionIds();
            }
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }

        // Empty, never null, when no record matches the user id or a caught database error occurs.
        return regionIds;
    }

    /**
     * get personalization configuration for thumbnail from database
     */
    public void loadThumbnail() {

        // With no loaded user id there is no ConfigRecord to look up, and the memory field is left
        // unchanged.
        if (this.userId == null) {
            return;
        }
        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            // A read only, so no transaction is started and the finally block only closes the
            // Realm.
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            query.equalTo("title", userId);
            ConfigRecord record = query.findFirst();
            // Precondition: a ConfigRecord with this title exists, since record is used without a
            // null check.
            UserPersonalisationConfigurationRealm personalizationRealm = record.getProfile();
            if (personalizationRealm != null) {
                // When the profile object is absent, the previous thumbnail is kept rather than
                // cleared.
                this.thumbnail = personalizationRealm.getChargingIcon();
            }
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) realm.close();
        }
    }

    /**
     * get personalization configuration for map data from database
     */
    public void loadMapData() {

        // Without a loaded user id the memory map data is left unchanged.
        if (this.userId == null) {
            return;
        }
        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            query.equalTo("title", userId);
            ConfigRecord record = query.findFirst();
            // Precondition: the user's ConfigRecord exists, since record is used without a null
            // check.
            UserPersonalisationConfigurationRealm personalizationRealm = record.getProfile();
            if (personalizationRealm != null) {
                // The device icon field holds the map data; saveMapData writes that same field.
                this.mapData = personalizationRealm.getDeviceIcon();
            }
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * clear account retain
     */
    public void clearAccountRetain() {
        Context context = BaseApplication.getAppContext();
        String id = AppHelper.getUniqueUserId();
        if (id == null || id.isEmpty()) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(context);

            realm.beginTransaction();
            RealmQuery<ModelDetailsRealm> query = realm.where(ModelDetailsRealm.class);
            query.equalTo("modelId", id);
            ModelDetailsRealm record = query.findFirst();
            if (record != null) {
                // Clearing name removes the remembered account while the refresh token in color is
                // kept.
                record.updateName(null);
                realm.copyToRealmOrUpdate(record);
            }
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * find a loaded device by its device id
     */
    public DeviceMoshi findDevice(String deviceId) {
        if (devices == null) {
            return null;
        }
        // Linear scan in list order, so the first match wins if ids repeat; each listed device
        // needs a non-null deviceId, and a null argument matches nothing and gives null.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).deviceId.equals(deviceId)) {
                return devices.get(i);
            }
        }

        return null;
    }

    /**
     * get Account
     *
     * @return account string
     */
    public String getAccount() {
        // Login account taken from the ConfigRecord id field; saveAccountRetain() remembers this
        // value.
        return account;
    }

    /**
     * save refresh token
     *
     * @param refreshToken what need to be stored to database
     */
    public void saveRefreshToken(String refreshToken) {
        Context context = BaseApplication.getAppContext();
        String id = AppHelper.getUniqueUserId();
        if (id == null || id.isEmpty()) {
            return;
        }

        // The memory copy changes before the database write, so it holds the new token even if the
        // write below fails.
        this.refreshToken = refreshToken;

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(context);

            realm.beginTransaction();
            // save refresh token
            RealmQuery<ModelDetailsRealm> query = realm.where(ModelDetailsRealm.class);
            query.equalTo("modelId", id);
            ModelDetailsRealm record = query.findFirst();
            // On the first save for this device user the record is created.
            if (record == null) {
                record = new ModelDetailsRealm();
                record.updateId(id);
            }
            // color is the token column the constructor reads on the next start.
            record.updateColor(refreshToken);
            realm.copyToRealmOrUpdate(record);

            // update the config record if user identification(id) exist
            if (userId != null) {
                RealmQuery<ConfigRecord> q = realm.where(ConfigRecord.class);
                q.equalTo("title", userId);
                ConfigRecord config = q.findFirst();
                // Precondition: with a user id set, its ConfigRecord exists; mirroring the token
                // into lang keeps the constructor's lookup by token pointing at this profile.
                config.setLangValue(refreshToken);
                realm.copyToRealmOrUpdate(config);
            }
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * save account retain
     *
     * @param account account to remember
     */
    public void saveAccountRetain(String account) {
        BaseApplication.getAppContext();
        String id = AppHelper.getUniqueUserId();
        if (id == null || id.isEmpty()) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();
            RealmQuery<ModelDetailsRealm> query = realm.where(ModelDetailsRealm.class);
            query.equalTo("modelId", id);
            ModelDetailsRealm record = query.findFirst();
            if (record == null) {
                record = new ModelDetailsRealm();
                record.updateId(id);
            }
            // name holds the remembered account; a null argument clears it, and unlike
            // clearAccountRetain this creates the record when none exists.
            record.updateName(account);
            realm.copyToRealmOrUpdate(record);
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // Unlike the other methods, failures here are logged instead of being dropped
            // silently.
            Timber.e(ex);
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * Reloads the signed-in user's profile and devices from the database (see loadUser).
     */
    public void refresh() {
        // Before the first load userId is null and loadUser returns at once, so this does nothing.
        loadUser(this.userId);
    }

    /**
     * Remembers the signed-in account for the next sign-in (see saveAccountRetain(String)).
     */
    public void saveAccountRetain() {
        // Passes the memory account, which is null until a user is loaded, so calling this earlier
        // clears the stored name.
        saveAccountRetain(this.account);
    }

    /**
     * load user object from database and it save in this session
     *
     * @param userId record id in realm
     */
    public void loadUser(String userId) {
        // A null id loads nothing and every field keeps its current value.
        if (userId == null) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            query.equalTo("title", userId);
            ConfigRecord record = query.findFirst();
            if (record != null) {
                // Every profile field is overwritten from the record, nulls included, so a value
                // missing in the database clears the memory copy; if no record matches, nothing
                // changes.
                this.userId = record.getTitle();
                this.account = record.getId();
                this.phone = record.getImageUrl();
                record.getThumbnailUrl();
                record.getDescription();
                this.nickname = record.getLabel();
                // A null stored birthday is replaced by the same fixed default the constructor
                // uses.
                this.birthday = record.getName() != null ? record.getName()
                    : "1990-01-01";
                this.gender = record.getLink();
                this.email = record.getCode();
                this.icon = record.getImage();
                // A new list on each load, so lists returned earlier by getDevices are not
                // changed.
                this.devices = new ArrayList<>();
                List<DeviceRealm> deviceList = record.getItems();
                for (DeviceRealm deviceRealm : deviceList) {
                    devices.add(deviceRealm.toMoshi());
                }
                // init cached devices list
                this.cachedDevices = this.devices;
            }
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * save user object into database
     *
     * @param user user object that holds all data of user
     */
    public void saveUser(UserMoshi user) {
        if (user == null) {
            return;
        }
        // A session token is required because it is written into the profile's lang field, which
        // the constructor uses to find this profile on the next start.
        if (user.userId == null || user.account == null || this.refreshToken == null) {
            // invalid information
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            query.equalTo("title", user.userId);
            ConfigRecord config = query.findFirst();
            // The first save for this user id creates the record keyed by title.
            if (config == null) {

                config = new ConfigRecord();
                config.setTitleValue(user.userId);
            }
            config.setLangValue(this.refreshToken);
            config.setIdValue(user.account);
            config.setImageUrlValue(user.phone);
            // First and last names are stored here, but loadUser does not read them back into the
            // session.
            config.setThumbnailUrlValue(user.firstName);
            config.setDescriptionValue(user.lastName);
            config.setLabelValue(user.nickName);
            config.setNameValue(user.birthday);
            config.setLinkValue(user.gender);
            config.setCodeValue(user.email);
            if (user.icon == null) {
                config.setImageData(null);
            } else {
                // The icon arrives as Base64 text and is stored decoded; text that is not valid
                // Base64 makes decode throw IllegalArgumentException, which the catch ignores, and
                // the open transaction is then cancelled, so nothing from this save is stored.
                config.setImageData(Base64.decode(user.icon, Base64.NO_WRAP));
            }

            realm.copyToRealmOrUpdate(config);
            // After the commit, loadUser reads back the same user id through its own Realm,
            // replacing every memory profile field and the device list.
            realm.commitTransaction();

            // refresh user object in this session
            loadUser(user.userId);
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * save device icon to user personalization configuration collection
     *
     * @param map icon binary data
     */
    public void saveMapData(byte[] map) {
        if (this.userId == null) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();

            RealmQuery<ConfigRecord> q = realm.where(ConfigRecord.class);
            q.equalTo("title", userId);
            ConfigRecord config = q.findFirst();
            // Precondition: the user's ConfigRecord exists, since config is used without a null
            // check.
            UserPersonalisationConfigurationRealm personal = config.getProfile();
            if (personal == null) {
                // add personal object
                personal = realm.createObject(UserPersonalisationConfigurationRealm.class);
                config.setProfileRef(personal);
            }
            // The map bytes go into the device icon field, which loadMapData reads.
            personal.updateDeviceIcon(map);
            config.setProfileRef(personal);

            realm.copyToRealmOrUpdate(config);
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
            // The reload runs in finally, so the memory copy is refreshed from the database
            // whether or not the write committed; after a failure it holds the stored value, not
            // the argument.
            loadMapData();
        }
    }
    /**
     * save chargeIcon to user personalization configuration collection
     *
     * @param binary icon binary data
     */
    public void saveThumbnail(byte[] binary) {
        if (this.userId == null) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            query.equalTo("title", userId);
            ConfigRecord config = query.findFirst();
            // Precondition: the user's ConfigRecord exists, since config is used without a null
            // check.
            if (config.getProfile() == null) {
                // create the personalisation object inside the realm
                UserPersonalisationConfigurationRealm data = realm.createObject(UserPersonalisationConfigurationRealm.class);
                config.setProfileRef(data);
            }
            // The charging icon field holds the thumbnail; loadThumbnail reads it back.
            config.getProfile().updateChargingIcon(binary);
            realm.copyToRealmOrUpdate(config);
            realm.commitTransaction();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
            // As in saveMapData, the memory thumbnail reflects what the database holds after this
            // call, not the argument.
            loadThumbnail();
        }
    }

    /**
     * save list object that contains device information into database
     *
     * @param list devices to store
     * @param clearList delete all stored devices of the user before saving
     */
    public void saveDevices(List<DeviceMoshi> list, boolean clearList) {
        // Both a loaded user id and a non-null list are required; an empty list with clearList
        // false deletes every stored device of the user.
        if (this.userId == null) {
            return;
        }

        if (list == null) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            query.equalTo("title", userId);
            ConfigRecord record = query.findFirst();
            // Returning inside the open transaction is allowed because the finally block cancels
            // it.
            if (record == null) {
                return;
            }

            // remove device
            ArrayList<DeviceRealm> deviceRealms = new ArrayList<>();
            // A snapshot is walked so that deleting objects does not change the list being
            // iterated.
            deviceRealms.addAll(record.getItems());
            if (clearList) {
                for (DeviceRealm r : deviceRealms) {
                    r.deleteFromRealm();
                }
            } else {
                // remove stored devices that are not in the new list
                ArrayList<DeviceRealm> waitingDeleteDeviceRealms = new ArrayList<>();
                for (DeviceMoshi deviceMoshi : list) {
                    DeviceRealm m = null;
                    for (DeviceRealm p : deviceRealms) {
                        // Matching is by deviceId; each stored device that is kept is taken out of
                        // the snapshot, so stored A, B, C and a new list B, D leave A and C to
                        // delete.
                        if (p.getDeviceId().equals(deviceMoshi.deviceId)) {
                            m = p;
                            break;
                        }
                    }
                    if (m != null) {
                        deviceRealms.remove(m);
                    }
                }
                waitingDeleteDeviceRealms.addAll(deviceRealms);
                for (DeviceRealm m : waitingDeleteDeviceRealms) {
                    m.deleteFromRealm();
                }
            }

            for (DeviceMoshi deviceMoshi : list) {
                DeviceRealm device = null;
                // The lookup searches all stored devices by deviceId, not only this user's items,
                // so a device already stored under another record is reused and updated.
                RealmQuery<DeviceRealm> deviceQuery = realm.where(DeviceRealm.class);
                deviceQuery.equalTo("deviceId", deviceMoshi.deviceId);
                device = deviceQuery.findFirst();
                if (device == null) {
                    // A new unmanaged object; adding it to the record's managed item list below
                    // puts it into the Realm.
                    device = new DeviceRealm();
                    device.updateDeviceId(deviceMoshi.deviceId);
                }
                device.updateDeviceName(deviceMoshi.deviceName);
                device.updateManufacturerId(deviceMoshi.manufacturerId);
                device.updateManufacturer(deviceMoshi.manufacturer);
                device.updateModelId(deviceMoshi.modelId);
                device.updateModel(deviceMoshi.model);
                device.updateActived(deviceMoshi.actived);
                device.updateHardwareVersion(deviceMoshi.hardwareVersion);
                device.updateSoftwareVersion(deviceMoshi.softwareVersion);
                device.updateOwnerId(deviceMoshi.ownerId);

                // A device without properties keeps whatever properties are already stored.
                if (deviceMoshi.properties != null) {
                    if (device.getProperties() == null) {
                        device.updateProperties(new DevicePropertiesRealm(deviceMoshi.properties));
                    } else {
                        device.getProperties().copyFrom(deviceMoshi.properties);
                    }
                }
                // if record not contains the element, add it to record
                if (!record.getItems().contains(device)) {

                    record.getItems().add(device);
                }

            }
            realm.copyToRealmOrUpdate(record);
            // Only after a successful commit is the memory device list replaced, by the caller's
            // list itself, not a copy.
            realm.commitTransaction();


            // refresh local devices list
            devices = list;
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * merge the requested device list with the cached one; new devices come first,
     * cached devices missing from the request are dropped
     *
     * @param devices requested devices
     * @return merged devices
     */
    public List<DeviceMoshi> mergeDevices(List<DeviceMoshi> devices) {

        // A null or empty request returns the cached list itself and leaves devices unchanged.
        if (devices == null || devices.size() <= 0) {
            return cachedDevices;
        }
        // With nothing cached, the request is returned as it is and devices is not updated.
        if(cachedDevices.size()<=0){
            return devices;
        }


        // LinkedHashMaps keep insertion order, which fixes the output order; a repeated deviceId
        // keeps its first position but takes its last value.
        Map<String, DeviceMoshi> requestedDevicemap = new LinkedHashMap<>();
        Map<String, DeviceMoshi> cachedDevicemap = new LinkedHashMap<>();
        Map<String, DeviceMoshi> needAddDevicemap = new LinkedHashMap<>();
        for (DeviceMoshi device : devices) {
            requestedDevicemap.put(device.deviceId, device);
        }
        for (DeviceMoshi device : cachedDevices) {
            cachedDevicemap.put(device.deviceId, device);
        }
        // A cached device that appears in the request takes the requested value but keeps its
        // cached position; others go to the new-device map.
        for (DeviceMoshi deviceMoshi : devices) {
            if (!cachedDevicemap.containsKey(deviceMoshi.deviceId)) {
                needAddDevicemap.put(deviceMoshi.deviceId, deviceMoshi);
            } else {
                cachedDevicemap.put(deviceMoshi.deviceId, deviceMoshi);
            }
        }

        // After this loop the cached map and the new-device map hold disjoint ids.
        for (DeviceMoshi deviceMoshi : cachedDevices) {
            if (!requestedDevicemap.containsKey(deviceMoshi.deviceId)) {

                cachedDevicemap.remove(deviceMoshi.deviceId);
            }
        }
        // Example: cached A, B, C and request C', D, A' give the new D first, then the surviving
        // cached entries in cached order, A' and C', so the result is D, A', C'.
        Map<String, DeviceMoshi> mWaitMergeDevices = new LinkedHashMap<>();
        mWaitMergeDevices.putAll(needAddDevicemap);
        mWaitMergeDevices.putAll(cachedDevicemap);


        List<DeviceMoshi> mDevices = new ArrayList<>();
        for (Map.Entry<String, DeviceMoshi> method : mWaitMergeDevices.entrySet()) {
            mDevices.add(method.getValue());
        }

        // Only this path stores the result in devices; cachedDevices is not changed, so later
        // merges still compare against the list from the last loadUser.
        this.devices = mDevices;


        return mDevices;

    }

    /**
     * reset the variables of session to null and clear the stored refresh token
     */
    public void clearSession() {
        // Memory fields are cleared before the id check, so they are null even when the database
        // is not reached; the thumbnail and map data are not reset.
        this.refreshToken = null;
        this.icon = null;
        this.devices = null;
        this.cachedDevices = new ArrayList<>();
        this.userId = null;
        this.account = null;
        this.phone = null;
        this.nickname = null;
        this.birthday = null;
        this.gender = null;
        this.email = null;

        Context context = BaseApplication.getAppContext();
        String id = AppHelper.getUniqueUserId();
        // Without a device user id the token stored in the database stays.
        if (id == null || id.isEmpty()) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(context);

            // The query runs outside a transaction, which is opened only when there is a record to
            // change.
            RealmQuery<ModelDetailsRealm> query = realm.where(ModelDetailsRealm.class);
            query.equalTo("modelId", id);
            ModelDetailsRealm record = query.findFirst();
            if (record != null) {
                realm.beginTransaction();
                // Only the token column is cleared; the retained account in name is kept.
                record.updateColor(null);
                realm.copyToRealmOrUpdate(record);
                realm.commitTransaction();
            }
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * update the database with the information of specified device in memory
     *
     * @param device device holding the new values
     */
    public void updateDevice(DeviceMoshi device) {
        if (device == null) {
            return;
        }

        Realm realm = null;
        try {
            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
            realm.beginTransaction();
            RealmQuery<ConfigRecord> query = realm.where(ConfigRecord.class);
            // Uses the singleton's user id, which is this session's own id once the instance
            // exists.
            query.equalTo("title", AccountSession.getInstance().getUserId());
            ConfigRecord record = query.findFirst();
            // Returning here leaves the transaction to the finally block, which cancels it.
            if (record == null) {
                return;
            }
            // copy the user's devices
            ArrayList<DeviceRealm> deviceRealms = new ArrayList<>();
            // A snapshot of the user's devices, used only to confirm the id belongs to this user.
            deviceRealms.addAll(record.getItems());

            // Only a device already linked to the current user is updated; an unknown id changes
            // nothing and the empty transaction commits.
            for (DeviceRealm m : deviceRealms) {
                if (m.getDeviceId().equals(device.deviceId)) {
                    RealmQuery<DeviceRealm> deviceQuery = realm.where(DeviceRealm.class);
                    deviceQuery.equalTo("deviceId", device.deviceId);
                    // The write goes to the first DeviceRealm with this id found by a search over
                    // all stored devices.
                    DeviceRealm realmObject = deviceQuery.findFirst();
                    if (realmObject == null) {
                        return;
                    }
                    realmObject.updateDeviceName(device.deviceName);
                    realmObject.updateManufacturerId(device.manufacturerId);
                    realmObject.updateManufacturer(device.manufacturer);
                    realmObject.updateModelId(device.modelId);
                    realmObject.updateModel(device.model);
                    realmObject.updateActived(device.actived);
                    realmObject.updateHardwareVersion(device.hardwareVersion);
                    realmObject.updateSoftwareVersion(device.softwareVersion);
                    realmObject.updateOwnerId(device.ownerId);

                    // A device without properties keeps whatever properties are already stored.
                    if(device.properties != null){
                        if (realmObject.getProperties() == null) {
                            realmObject.updateProperties(new DevicePropertiesRealm(device.properties));
                        } else {
                            realmObject.getProperties().copyFrom(device.properties);
                        }
                    }
                    realm.copyToRealmOrUpdate(realmObject);
                    // Stops after the first matching device.
                    break;
                }
            }
            realm.commitTransaction();

        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            // ignore database errors
        } finally {
            if (realm != null) {
                if (realm.isInTransaction()) realm.cancelTransaction();
                realm.close();
            }
        }
    }
}
