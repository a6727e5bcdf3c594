/*
 * Keeps an in-memory cache of device types, main icon bitmaps and color-variant icon bitmaps,
 * keyed first by manufacturer id and then by model id. The private constructor fills the cache
 * from the Realm database, and the cloud API then refreshes it. syncConfig starts the refresh by
 * comparing the stored config version with the server's, then either reloads the model config
 * (which ends by calling loadIcons) or calls loadIcons directly. loadIcons asks for each icon's
 * current hash and calls saveIcon only on a change; saveIcon downloads the bytes, writes them to
 * Realm and decodes them into the cache. API results are delivered on io threads, so cache writes
 * and the public getters synchronize on the instance, and getters fall back to bundled images and
 * per-manufacturer type rules when nothing is cached.
 */
package com.dorrinia.android.robohome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import app.cloud.CloudResourceApi;
import app.subscriptions.CompositeSubscription;
import com.dorrinia.android.cloudservice.moshi.model.ModelConfigMoshi;
import com.dorrinia.android.cloudservice.moshi.model.ModelTypeMoshi;
import com.dorrinia.android.cloudservice.moshi.resource.IconHashMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.data.model.AssetRealm;
import com.dorrinia.android.robohome.data.model.ColorIconRealm;
import com.dorrinia.android.robohome.data.model.DeviceVersionRealm;
import com.dorrinia.android.robohome.data.model.ModelRealm;
import com.dorrinia.android.robohome.R;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import retrofit2.Response;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * One shared instance through getInstance. In all three caches the outer key is the manufacturer
 * id, stored in ModelRealm as position, and the inner key is the model id, stored in
 * ColorIconRealm as priority.
 */
public final class DeviceIconCache {

    /**
     * Device categories, stored in the ColorIconRealm note as their label strings and turned back
     * into constants by fromLabel.
     */
    public enum DeviceType {

        VACUUM ,
        SDP,
        ZEUS;

        /**
         * getLabel reads this map, so a new constant needs an entry here; otherwise HashMap.get
         * returns null and that null is written as the note.
         */
        private static final HashMap<DeviceType, String> labels = new HashMap<>();

        static {
            labels.put(DeviceType.VACUUM, "VACUUM");
            labels.put(DeviceType.SDP, "SDP");
            labels.put(DeviceType.ZEUS,      "ZEUS");
        }

        // Unknown labels are treated as SDP.
        public static DeviceType fromLabel(String label) {
            // The label must not be null, because a switch on a null String throws
            // NullPointerException; any text other than the two listed, including "SDP", maps to
            // SDP.
            switch (label) {
                case "VACUUM":
                    return VACUUM;
                case "ZEUS":
                    return ZEUS;
                default:
                    return SDP;
            }
        }

        public String getLabel() {
            return labels.get(this);
        }
    }

    /**
     * Colors whose names from colorName supply the first letter of a variant key, e.g. GOLD gives
     * "gold" and the suffix "_G".
     */
    public enum DeviceColor {
        WHITE, BLACK, GOLD, SLIVER
    }

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DeviceIconCache instance;

    /**
     * The first call runs the constructor, which reads the whole model table from Realm on the
     * calling thread.
     */
    public static DeviceIconCache getInstance() {
        if (instance == null) {
            synchronized (DeviceIconCache.class) {
                if (instance == null) instance = new DeviceIconCache();
            }
        }
        return instance;
    }

    /**
     * Manufacturer id to model id to device type. saveIcon caches bitmaps only for manufacturers
     * present here.
     */
    private SparseArray<SparseArray<DeviceType>> typeByModel;
    /**
     * Manufacturer id to model id to decoded main icon.
     */
    private SparseArray<SparseArray<Bitmap>> modelBitmaps;
    /**
     * Manufacturer id to variant key to decoded color icon, e.g. "272_B" for model 272 in "black".
     */
    private SparseArray<HashMap<String, Bitmap>> modelVariantBitmaps;

    /**
     * Collects every API subscription this class starts.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private DeviceIconCache() {
        // Filtering applies only when it is enabled and an id list exists; if either is missing,
        // every stored manufacturer is cached.
        boolean filterEnabled = BrandConfig.getInstance().isDeviceFilterEnabled();
        ArrayList< Integer > pids = BrandConfig.getInstance().getExtraDeviceIds();

        this.typeByModel = new SparseArray<>();
        this.modelBitmaps = new SparseArray<>();
        this.modelVariantBitmaps = new SparseArray<>();

        try {
            Realm realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());

            for (ModelRealm modelRealm : realm.where(ModelRealm.class).findAll()) {

                // Skip manufacturers not listed in the brand config.
                if (filterEnabled && (pids != null) &&
                        !pids.contains(modelRealm.getPosition())) {
                    continue;
                }

                // Each kept manufacturer gets all three inner maps up front, so the get(...).put
                // calls below always find a map.
                this.typeByModel.put(modelRealm.getPosition(), new SparseArray<>());
                this.modelBitmaps.put(modelRealm.getPosition(), new SparseArray<>());
                this.modelVariantBitmaps.put(modelRealm.getPosition(), new HashMap<>());

                for (ColorIconRealm colorIconRealm : modelRealm.getItems()) {
                    // Every model gets a type entry, even one that has no icon bytes.
                    this.typeByModel.get(modelRealm.getPosition()).put(
                            colorIconRealm.getPriority(), DeviceType.fromLabel(colorIconRealm.getNote())
                    );
                    // Only non-empty stored images are decoded. Models without bytes get the
                    // bundled default from getDefaultBitmap.
                    if ((colorIconRealm.getData() != null) && (colorIconRealm.getData().length > 0)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(colorIconRealm.getData(), 0, colorIconRealm.getData().length);
                        this.modelBitmaps.get(modelRealm.getPosition()).put(
                                colorIconRealm.getPriority(), bitmap
                        );
                    }
                    for (AssetRealm assetRealm : colorIconRealm.getEntries()) {
                        if ((assetRealm.getData() != null) && (assetRealm.getData().length > 0)) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(assetRealm.getData(), 0, assetRealm.getData().length);
                            // The key is the model id, an underscore and the upper-cased first
                            // letter of the asset name, e.g. model 272 with asset "black" gives
                            // "272_B". getIcon and saveIcon build the same key.
                            this.modelVariantBitmaps.get(modelRealm.getPosition()).put(
                                    colorIconRealm.getPriority() + "_" + assetRealm.getName().substring(0, 1).toUpperCase(),
                                    bitmap
                            );
                        }
                    }
                }
            }
            // Closed only after the loop, because the managed query results can be read only while
            // the realm is open.
            realm.close();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {

        }
    }

    /**
     * Fetches the model config and writes the version, manufacturers and models to Realm in one
     * transaction. It also adds the types of brand-allowed manufacturers to typeByModel. Once the
     * config callback has run, loadIcons follows in the finally block, whether or not the write
     * succeeded.
     */
    private void loadModelConfig(final CloudResourceApi api) {
        this.subscriptions.add(
                api.getModelConfig()
                .observeOn(Schedulers.io())
                .subscribe(new Action1<ModelConfigMoshi>() {
                    @Override
                    public void call(ModelConfigMoshi modelConfigMoshi) {
                        Realm realm = null;

                        try {
                            // Filtered by the manufacturer ids of the brand config.
                            boolean filterEnabled = BrandConfig.getInstance().isDeviceFilterEnabled();
                            ArrayList< Integer > pids = BrandConfig.getInstance().getExtraDeviceIds();

                            realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
                            realm.beginTransaction();

                            // The version is kept in the row whose minimumVersion is 0; syncConfig
                            // reads that same row to decide whether to call this method.
                            DeviceVersionRealm deviceVersionRealm = realm.where(DeviceVersionRealm.class).equalTo("minimumVersion", 0)
                                    .findFirst();
                            // A fresh row keeps its field defaults except the version;
                            // copyToRealmOrUpdate stores either the new row or the existing one.
                            if (deviceVersionRealm == null) deviceVersionRealm = new DeviceVersionRealm();
                            deviceVersionRealm.setVersion(modelConfigMoshi.version);
                            realm.copyToRealmOrUpdate(deviceVersionRealm);

                            for (ModelTypeMoshi item : modelConfigMoshi.model_types) {
                                DeviceType type = DeviceType.fromLabel(item.type);

                                // A manufacturer is matched by its id stored as position; one not
                                // found is created with that id.
                                ModelRealm modelRealm = realm.where(ModelRealm.class).equalTo("position", item.model.manufacturer_id)
                                        .findFirst();

                                if (modelRealm == null) {
                                    modelRealm = new ModelRealm();
                                    modelRealm.updatePosition(item.model.manufacturer_id);
                                }
                                // The name is overwritten on every load, for new rows and existing
                                // rows alike.
                                modelRealm.updateLabel(item.model.manufacturer_name);

                                ColorIconRealm colorIconRealm = null;
                                if (modelRealm.hasItems()) {
                                    // Models are looked up only inside this manufacturer's list,
                                    // matched by model id stored as priority.
                                    colorIconRealm = modelRealm.getItems().where().equalTo("priority", item.model.model_id)
                                            .findFirst();
                                }

                                if (colorIconRealm == null) {
                                    colorIconRealm = new ColorIconRealm();
                                    colorIconRealm.updatePriority(item.model.model_id);
                                    colorIconRealm.updateNote(type.getLabel());
                                    modelRealm.getItems().add(colorIconRealm);
                                }
                                colorIconRealm.updateKey(item.model.model_name);
                                // The note is set again for existing rows, so a type changed on
                                // the server replaces the stored one.
                                colorIconRealm.updateNote(type.getLabel());

                                // Written before the brand filter, so Realm keeps every
                                // manufacturer from the config even when the cache skips it.
                                realm.copyToRealmOrUpdate(modelRealm);

                                // Manufacturers not in the brand config are stored but not cached.
                                if (filterEnabled && (pids != null) &&
                                        !pids.contains(modelRealm.getPosition())) {
                                    continue;
                                }

                                // Locks the instance because this runs on an io thread while the
                                // synchronized getters may be reading typeByModel.
                                synchronized (DeviceIconCache.this) {
                                    if (typeByModel.get(item.model.manufacturer_id) == null) {
                                        typeByModel.put(item.model.manufacturer_id, new SparseArray<>());
                                    }
                                    typeByModel.get(item.model.manufacturer_id).put(
                                            item.model.model_id, type
                                    );
                                }
                            }

                            // Committed once after all items; if anything throws first, the
                            // finally block cancels the open transaction, so none of the items are
                            // written.
                            realm.commitTransaction();

                        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {

                        } finally {
                            if (realm != null) {
                                if (realm.isInTransaction()) realm.cancelTransaction();
                                realm.close();
                            }
                            // Still runs after a failed write, so the stored icons are checked
                            // against the server anyway.
                            loadIcons(api);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                })
        );
    }

    /**
     * For each stored model, asks the server for the current hash of its main icon and of each
     * stored variant, and downloads only on a change. Every request is its own subscription, and
     * responses arrive on io threads in any order.
     */
    private void loadIcons(final CloudResourceApi api) {
        try {

            Realm realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());

            for (final ModelRealm modelRealm : realm.where(ModelRealm.class).findAll()) {
                for (final ColorIconRealm colorIconRealm : modelRealm.getItems()) {
                    // Copied into finals because the callbacks run after the loop, once the realm
                    // is closed and its objects can no longer be read.
                    final int manufacturerId = modelRealm.getPosition();
                    final int modelId = colorIconRealm.getPriority();
                    final String hash = colorIconRealm.getUrl();

                    this.subscriptions.add(
                            api.getIconHash(manufacturerId, "" + modelId)
                            .observeOn(Schedulers.io())
                            .subscribe(new Action1<IconHashMoshi>() {
                                @Override
                                public void call(IconHashMoshi iconHashMoshi) {
                                    // Example: stored "a1" and server "a1" skip the download,
                                    // while stored "a1" against server "b2", or a null stored
                                    // hash, calls saveIcon with an empty variant, meaning the main
                                    // icon.
                                    if ((hash == null) || hash.isEmpty() || (!iconHashMoshi.hash.equals(hash))) {
                                        saveIcon(manufacturerId, modelId, "", hash, iconHashMoshi.hash, api);
                                    }
                                }
                            }, new Action1<Throwable >() {
                                        @Override
                                        public void call (Throwable throwable){
                                            Timber.e(throwable);
                                        }
                                    })
                    );

                    // Models with stored variants check only those variants; models with none may
                    // instead request every color below.
                    RealmList<AssetRealm> assetRealms = colorIconRealm.getEntries();
                    if (assetRealms.size() > 0) {
                        for (AssetRealm assetRealm : assetRealms) {
                            final String assetHash = assetRealm.getHash();
                            final String assetName = assetRealm.getName();

                            // The request key has the same form as the cache key, e.g. "272_W" for
                            // an asset named "white".
                            this.subscriptions.add(
                                    api.getIconHash(manufacturerId, modelId + "_" + assetName.substring(0, 1).toUpperCase())
                                    .observeOn(Schedulers.io())
                                    .subscribe(new Action1<IconHashMoshi>() {
                                        @Override
                                        public void call(IconHashMoshi iconHashMoshi) {
                                            if ((assetHash == null) || assetHash.isEmpty() || (!iconHashMoshi.hash.equals(assetHash))) {
                                                // The old hash is passed along so saveIcon can drop
                                                // the replaced asset after adding the new one.
                                                saveIcon(manufacturerId, modelId, assetName, assetHash, iconHashMoshi.hash, api);
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Timber.e(throwable);
                                            }
                                        })
                            );
                        }
                    } else {
                        /**
                         * No stored variants: request every color variant of these models.
                         */

                        if ((manufacturerId == 5047) && ((modelId == 258) ||
                                (modelId == 272) || (modelId == 288) || (modelId == 304) ||
                                (modelId == 263) || (modelId == 512))) {
                            // For the listed model ids of manufacturer 5047, each DeviceColor is
                            // requested, e.g. model 288 asks for "288_W", "288_B", "288_G" and
                            // "288_S".
                            DeviceColor[] colors = DeviceColor.values();
                            if (colors.length > 0) {
                                for (DeviceColor color: colors) {
                                    final String name = colorName(color);
                                    this.subscriptions.add(
                                            api.getIconHash(manufacturerId, modelId + "_" + name.substring(0, 1).toUpperCase())
                                                    .observeOn(Schedulers.io())
                                                    .subscribe(new Action1<IconHashMoshi>() {
                                                        @Override
                                                        public void call(IconHashMoshi iconHashMoshi) {
                                                                // There is no hash check here: any answer triggers a
                                                                // download, and the empty last hash means no
                                                                // existing asset is removed.
                                                                saveIcon(manufacturerId, modelId, name, "", iconHashMoshi.hash, api);
                                                        }
                                                    }, new Action1<Throwable>() {
                                                        @Override
                                                        public void call(Throwable throwable) {
                                                            Timber.e(throwable);
                                                        }
                                                    })
                                    );
                                }
                            }

                        }
                    }
                }
            }
            realm.close();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
            Timber.e(ex);
        }
    }

    /**
     * Returns the cached main icon if there is one. Otherwise it decodes the bundled default image
     * of the first brand-build check that matches, or a generic default for other builds. The
     * default is decoded again on every call and never cached.
     */
    private synchronized Bitmap getDefaultBitmap(int manufacturerId, int modelId) {
        if ((this.modelBitmaps.get(manufacturerId) == null) ||
                (this.modelBitmaps.get(manufacturerId).get(modelId) == null) ) {
            if (BrandConfig.getInstance().isPartnerBuild()) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.lambot_device_default);
            } else if (BrandConfig.getInstance().isPartnerSubBrandBuild()) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.jxlambot_device_default);
            } else if (BrandConfig.getInstance().isManufacturer16983Build()) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.banggood_device_default);
            } else if (BrandConfig.getInstance().isManufacturer21573Build()) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.tesla_device_default);
            } else if (BrandConfig.getInstance().isManufacturer21318Build()) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.opove_device_default);
            }
            return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.robot_device_default);
        } else {
            return this.modelBitmaps.get(manufacturerId).get(modelId);
        }
    }
    /**
     * Starts a refresh by reading the stored config version, or -1 when there is no version row,
     * so any server version above -1 reloads the config. It compares that value with the version
     * header of the connection check. Example: stored 3 and header 4 calls loadModelConfig; stored
     * 4 and header 4 only calls loadIcons.
     */
    public void syncConfig(final CloudResourceApi api) {
        final Context context = BaseApplication.getAppContext();
        final Realm realm;
        int version = -1;

        try {
            realm = RealmManager.getInstance().getRealm(context);

                DeviceVersionRealm deviceVersionRealm = realm.where(DeviceVersionRealm.class).equalTo("minimumVersion", 0)
                        .findFirst();
                if (deviceVersionRealm != null) {
                    version = deviceVersionRealm.getVersion();
                }

                final int localVersion = version;
                this.subscriptions.add(
                        api.checkConnection()
                        .observeOn(Schedulers.io())
                        .subscribe(new Action1<Response<Void>>() {
                            @Override
                            public void call(Response<Void> voidResponse) {
                                // The header must be present and numeric, because Integer.parseInt
                                // throws NumberFormatException on null or non-numeric text.
                                int currentVersion = Integer.parseInt(voidResponse.headers().get("DORRINIA-DEVICE-TYPE-CFG-VERSION"));

                                if (localVersion < currentVersion) {
                                    loadModelConfig(api);
                                } else {
                                    loadIcons(api);
                                }
                            }
                        }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // Do nothing.
                                    }
                                })
                );

            // The realm is needed only for the version read, which finishes before the
            // asynchronous check, so it can be closed right away.
            realm.close();
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
        }
    }

    /**
     * Downloads one icon by key, stores it in Realm, then decodes it into the cache. An empty
     * variant means the main icon, keyed by the model id alone; otherwise the key adds the
     * upper-cased first letter, e.g. "gold" for model 288 gives "288_G".
     */
    private void saveIcon(final int manufacturerId, final int modelId, final String variant, final String lastHash,
                          final String hash, final CloudResourceApi api) {
        final String key;

        // The variant must not be null; callers pass either an empty string or a color or asset
        // name.
        if (variant.isEmpty()) {
            key = "" + modelId;
        } else {
            key = modelId + "_" + variant.substring(0, 1).toUpperCase();
        }
        this.subscriptions.add(
            api.getIconData(manufacturerId, key)
            .observeOn(Schedulers.io())
            .subscribe(new Action1<byte[]>() {
                @Override
                public void call(byte[] bytes) {
                    Realm realm = null;

                    try {
                        realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
                        realm.beginTransaction();

                        // Update Realm
                        ModelRealm modelRealm = realm.where(ModelRealm.class).equalTo("position", manufacturerId).findFirst();
                        // If the manufacturer or model row is missing, nothing is written, but the
                        // empty transaction still commits and the cache below is still updated.
                        if (modelRealm != null) {
                            ColorIconRealm colorIconRealm = modelRealm.getItems().where().equalTo("priority", modelId)
                                    .findFirst();

                            if (colorIconRealm != null) {
                                if (variant.isEmpty()) {
                                    colorIconRealm.updateUrl(hash);
                                    colorIconRealm.updateData(bytes);
                                } else {
                                    RealmList<AssetRealm> assets = colorIconRealm.getEntries();

                                    // Every variant download appends a new asset row; the older
                                    // row is removed only when its hash is known.
                                    AssetRealm assetRealm = new AssetRealm();
                                    assetRealm.updateName(variant);
                                    assetRealm.updateHash(hash);
                                    assetRealm.updateData(bytes);

                                    assets.add(assetRealm);

                                    // A null or empty last hash, which the color request passes,
                                    // leaves the existing assets untouched.
                                    if (lastHash != null && !lastHash.isEmpty()) {
                                        assets.remove(assets.where().equalTo("hash", lastHash)
                                                .findFirst());
                                    }
                                }
                                realm.copyToRealmOrUpdate(modelRealm);
                            }
                        }
                        realm.commitTransaction();

                        synchronized (DeviceIconCache.this) {
                        // Only manufacturers that have a type entry get bitmaps, so brand-filtered
                        // ones, which never get a type entry, are never cached.
                        if (typeByModel.get(manufacturerId) != null) {
                            // The inner maps may be missing because loadModelConfig creates only
                            // the type map for a newly added manufacturer.
                            if (modelBitmaps.get(manufacturerId) == null) {
                                modelBitmaps.put(manufacturerId, new SparseArray<>());
                            }
                            if (modelVariantBitmaps.get(manufacturerId) == null) {
                                modelVariantBitmaps.put(manufacturerId, new HashMap<>());
                            }
                            if (variant.isEmpty()) {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                modelBitmaps.get(manufacturerId).put(modelId, bitmap);
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                // Stored under the request key, which is the same key getIcon
                                // builds from a variant name.
                                modelVariantBitmaps.get(manufacturerId).put(key, bitmap);
                            }
                        }
                        }

                    } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException ex) {
                        if (realm != null) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                        }
                    } finally {
                        // Cancels any transaction an exception left open, then closes the realm on
                        // every path.
                        if (realm != null) {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.close();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    })
            );
    }

    /**
     * Builds that show a single device return their fixed default for every other manufacturer and
     * model pair. For example, in the build checked by isManufacturer21573Build, manufacturer
     * 21573 with model 256 gets that fixed image, while model 272 goes to getDefaultBitmap. Other
     * builds look up the variant icon first.
     */
    public synchronized Bitmap getIcon(int manufacturerId, int modelId, String variant) {
        if (BrandConfig.getInstance().isManufacturer21573Build()) {
            if (!(manufacturerId == 21573 && modelId == 272)) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.tesla_device_default);
            }
            return getDefaultBitmap(manufacturerId, modelId);
        } else if (BrandConfig.getInstance().isManufacturer16755Build()) {
            if (!(manufacturerId == 16755 && modelId == 272)) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.bebot_device_default);
            }
            return getDefaultBitmap(manufacturerId, modelId);
        } else if (BrandConfig.getInstance().isManufacturer16983Build()) {
            if (!(manufacturerId == 16983 && (modelId == 256 || modelId == 272))) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.banggood_device_default);
            }
            return getDefaultBitmap(manufacturerId, modelId);
        } else if (BrandConfig.getInstance().isManufacturer21318Build()) {
            if (!(manufacturerId == 21318 && modelId == 272)) {
                return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), R.mipmap.opove_device_default);
            }
            return getDefaultBitmap(manufacturerId, modelId);
        }

        // A null or empty variant, or one with no cached bitmap, falls back to the main icon or
        // the default, so a missing color icon still shows something.
        if (variant != null && !variant.isEmpty()) {
            String key = modelId + "_" + variant.substring(0, 1).toUpperCase();
            if ((this.modelVariantBitmaps.get(manufacturerId) == null) || (this.modelVariantBitmaps.get(manufacturerId).get(key) == null)) {
                return getDefaultBitmap(manufacturerId, modelId);
            } else {
                return this.modelVariantBitmaps.get(manufacturerId).get(key);
            }
        } else {
            return getDefaultBitmap(manufacturerId, modelId);
        }

    }

    /**
     * Returns the type from the cached config when present. Otherwise it resolves by manufacturer
     * id with the resolvers below, which give VACUUM for the five listed manufacturers regardless
     * of model.
     */
    public synchronized DeviceType getDeviceType(int manufacturerId, int modelId) {
        if ((this.typeByModel.get(manufacturerId) == null) ||
                (this.typeByModel.get(manufacturerId).get(modelId) == null) ) {
            switch (manufacturerId) {
                case 5047:
                    return Pid5047TypeResolver.resolve(modelId);
                case 16755:
                    return Pid16755TypeResolver.resolve(modelId);
                case 16983:
                    return Pid16983TypeResolver.resolve(modelId);
                case 21318:
                    return Pid21318TypeResolver.resolve(modelId);
                case 21573:
                    return Pid21573TypeResolver.resolve(modelId);
                default:
                    // Fallback to the default resolver for other manufacturers.
                    return DefaultTypeResolver.resolve(modelId);
            }
        } else {
            return this.typeByModel.get(manufacturerId).get(modelId);
        }

    }

    public static final class Pid5047TypeResolver {
        static DeviceType resolve(int modelId) {
            return DeviceType.VACUUM;
        }
    }

    public static final class Pid16755TypeResolver {
        static DeviceType resolve(int modelId) {
            return DeviceType.VACUUM;
        }
    }

    public static final class Pid16983TypeResolver {
        static DeviceType resolve(int modelId) {
            return DeviceType.VACUUM;
        }
    }

    public static final class Pid21318TypeResolver {
        static DeviceType resolve(int modelId) {
            return DeviceType.VACUUM;
        }
    }

    public static final class Pid21573TypeResolver {
        static DeviceType resolve(int modelId) {
            return DeviceType.VACUUM;
        }
    }

    /**
     * Any manufacturer without its own resolver gets VACUUM only for model ids 56849 and 59921,
     * and SDP for every other model id.
     */
    public static final class DefaultTypeResolver {
        static DeviceType resolve(int modelId) {
            switch (modelId) {
                case 56849:
                    return DeviceType.VACUUM;
                case 59921:
                    return DeviceType.VACUUM;
                default:
                    return DeviceType.SDP;
            }
        }
    }

    /**
     * The names give the variant key letters W, B, G and S; a constant without its own case falls
     * to "white" through the default branch.
     */
    public String colorName(DeviceColor deviceColor) {
        switch (deviceColor) {
            case GOLD:
                return "gold";
            case BLACK:
                return "black";
            case SLIVER:
                return "sliver";
            default:
                return "white";
        }
    }

    /**
     * Picks a fixed service UUID by manufacturer and model id. Manufacturer 5047 with a model
     * other than 258, 272, 288 or 304 falls through to the default, which is the same value
     * returned for model 258.
     */
    public UUID getServiceUuid(int manufacturerId, int modelId) {

        if (manufacturerId == 5047) {
            if (modelId == 258) {
                return UUID.fromString("c97e9897-b37e-48ad-9791-8f7ae012ece7");
            } else if (modelId == 272) {
                return UUID.fromString("916e8c0d-2273-44e4-a25c-6f4b0f20e096");
            } else if (modelId == 304) {
                return UUID.fromString("878a5594-2433-4bc6-91a8-d3eb0226fe09");
            } else if (modelId == 288) {
                return UUID.fromString("a38bbf0f-947f-4237-8346-e44837be97bb");
            }
        } else if (manufacturerId == 16983) {
            return UUID.fromString("7ea5dc2d-abcb-45cb-9641-1017551b01e0");
        } else if (manufacturerId == 21573) {
            return UUID.fromString("e8598e86-3a67-46bf-8e05-ced821ffb76e");
        }

        // Default service UUID for all other devices.
        return UUID.fromString("c97e9897-b37e-48ad-9791-8f7ae012ece7");
    }

}
