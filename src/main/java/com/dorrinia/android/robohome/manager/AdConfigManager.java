/*
 * Keeps the ad configuration for the current brand and picks one ad whose time window contains the
 * moment of construction. The private constructor loads the cached hash and stored ads from Realm,
 * chooses activeAd, then always calls fetchConfigHash. A changed cloud hash leads to
 * fetchAdConfig, which rewrites the stored ads and then refreshes region images. An unchanged hash
 * refreshes the images directly. Each region image refresh checks the remote file hash and
 * downloads bytes only when it differs. ImageSaveAction then saves the bytes. getAdUrl and
 * getAdBitmap choose a region of activeAd by the brand's feature flag. All network results are
 * observed on the Android main thread, and their subscriptions are gathered in one
 * CompositeSubscription.
 */
package com.dorrinia.android.robohome.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.cloud.CloudClient;
import app.subscriptions.CompositeSubscription;

import com.dorrinia.android.cloudservice.moshi.resource.AdConfigMoshi;
import com.dorrinia.android.cloudservice.moshi.resource.AdRegionMoshi;
import com.dorrinia.android.cloudservice.moshi.resource.IconHashMoshi;
import com.dorrinia.android.robohome.BaseApplication;
import com.dorrinia.android.robohome.database.RealmManager;
import com.dorrinia.android.robohome.data.model.AdConfigurationRealm;
import com.dorrinia.android.robohome.data.model.AdRegionConfigRealm;
import com.dorrinia.android.robohome.data.model.ModelDetailsRealm;
import com.dorrinia.android.robohome.util.AppHelper;
import com.dorrinia.android.robohome.util.BrandConfig;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import timber.log.Timber;

public class AdConfigManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdConfigManager instance;

    /**
     * Last known config hash, stored in the image field of the user's ModelDetailsRealm row.
     * fetchConfigHash compares it with the cloud value to decide whether ads must be downloaded
     * again.
     */
    private String configHash = null;
    /**
     * Either the Realm query results from the constructor or the list built by fetchAdConfig.
     * refreshRegionImages walks it, and null means there is nothing to refresh.
     */
    private List<AdConfigurationRealm> ads = null;
    /**
     * Set only by the constructor's time-window search. fetchAdConfig clears it, and nothing in
     * this class sets it again afterwards.
     */
    private AdConfigurationRealm activeAd = null;

    private final CompositeSubscription subscriptions;

    private AdConfigManager() {
        subscriptions = new CompositeSubscription();

        // A labeled block lets the early exits use break while staying inside the try. This means
        // the finally clause, and so fetchConfigHash, runs on every path: early exit, normal end
        // or exception.
        localQuery:
        {
            Realm realm = null;
            try {
                realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
                String userId = AppHelper.getUniqueUserId();
                RealmQuery<ModelDetailsRealm> query = realm.where(ModelDetailsRealm.class);
                // Rows are matched on modelId against the app's unique user id, the same key
                // fetchAdConfig uses when it saves the hash.
                query.equalTo("modelId", userId);
                ModelDetailsRealm modelDetails = query.findFirst();

                if (modelDetails == null) {
                    break localQuery;
                }

                this.configHash = modelDetails.getImage();

                // With no stored hash, ads stays null. The cloud hash will then differ from null,
                // and fetchConfigHash goes straight to fetchAdConfig.
                if (this.configHash == null) {
                    break localQuery;
                }

                ads = realm.where(AdConfigurationRealm.class).findAll();

                // find active ad
                Date now = new Date();
                if (ads != null) {
                    for (AdConfigurationRealm ad : ads) {
                        boolean productValid = false;

                        // The product is compared in lower case against a fixed string per brand.
                        // For example, "RoboHome" passes for the RoboHome brand, and JDLam matches
                        // "jxlambot". A brand with no case here leaves productValid false, so none
                        // of its ads can become active. A null product throws, and the catch below
                        // logs it.
                        switch (BrandConfig.getInstance().getBrand()) {
                            case RoboHome: {
                                productValid = ad.getProduct().toLowerCase().equals("robohome");
                                break;
                            }
                            case Lambot: {
                                productValid = ad.getProduct().toLowerCase().equals("lambot");
                                break;
                            }
                            case JDLam: {
                                productValid = ad.getProduct().toLowerCase().equals("jxlambot");
                                break;
                            }
                            case Banggood: {
                                productValid = ad.getProduct().toLowerCase().equals("banggood");
                                break;
                            }
                            case Tesla: {
                                productValid = ad.getProduct().toLowerCase().equals("tesla");
                                break;
                            }
                        }

                        if (!productValid) {
                            continue;
                        }

                        // Both bounds are strict: an ad whose start time equals now is skipped.
                        // The break keeps the first matching ad in query order.
                        if (ad.getStartTime().before(now) && ad.getExpireTime().after(now)) {
                            activeAd = ad;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "Failed to read ad config data");
            } finally {
                // Nothing in the block opens a transaction, but any transaction left open on this
                // Realm instance is cancelled before going on.
                if (realm != null && realm.isInTransaction()) {
                    realm.cancelTransaction();
                }

                // do this after local query
                fetchConfigHash();
            }
        }
    }

    /**
     * Asks the cloud for the current config hash. The result decides between a full config
     * download and an image check for the ads already known.
     */
    private void fetchConfigHash() {
        // get config hash
        Subscription subscription = CloudClient.getInstance().getIconHash()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<IconHashMoshi>() {
                    @Override
                    public void onNext(IconHashMoshi iconHashMoshi) {
                        // A null hash ends the round without downloading config or refreshing
                        // images.
                        if (iconHashMoshi.hash == null) {
                            return;
                        }

                        // Example: cached "a" and cloud "b" set configHash to "b" before
                        // fetchAdConfig("b") runs, and a cloud "a" only refreshes images. Updating
                        // configHash first means a later response with the same hash takes the
                        // refresh branch.
                        if (!iconHashMoshi.hash.equals(configHash)) {
                            configHash = iconHashMoshi.hash;
                            fetchAdConfig(iconHashMoshi.hash);
                        } else {
                            refreshRegionImages();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "Failed to get config hash");
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Starts one fetchRegionMeta request for each region of each ad. For example, two ads with
     * three regions each start six requests. A null or empty ads list starts none.
     */
    private void refreshRegionImages() {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        for (AdConfigurationRealm ad : ads) {
            for (AdRegionConfigRealm region : ad.getRegion()) {
                fetchRegionMeta(region);
            }
        }
    }

    /**
     * Double-checked locking. The first call runs the constructor's Realm query on the calling
     * thread and starts the hash request.
     */
    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * A disabled feature flag counts as the china region and returns the link of the first region
     * whose country is "china" in any case. Otherwise it returns the first region whose country is
     * anything else. For example, regions [US, China] give US with the flag on and China with it
     * off. The result is null when no ad is active or no region matches.
     */
    public String getAdUrl() {
        if (activeAd == null) {
            return null;
        }

        boolean chinaRegion = !BrandConfig.getInstance().isFeatureEnabled();
        for (AdRegionConfigRealm region : activeAd.getRegion()) {
            if (chinaRegion && region.getCountry().toLowerCase().equals("china")) {
                    return region.getLink();
            } else if (!chinaRegion && !region.getCountry().toLowerCase().equals("china")) {
                return region.getLink();
            }
        }

        return null;
    }

    /**
     * Downloads all ad configs and replaces the stored ones in a single transaction. The map step
     * comes after observeOn, so this Realm work runs on the main thread. The subscriber then swaps
     * in the new list and refreshes region images once the stream completes.
     */
    private void fetchAdConfig(final String hash) {
        Subscription subscription = CloudClient.getInstance().getAdConfigs()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<List<AdConfigMoshi>, List<AdConfigurationRealm>>() {
                    @Override
                    public List<AdConfigurationRealm> call(final List<AdConfigMoshi> moshis) {
                        Realm realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
                        final RealmList<AdConfigurationRealm> retval = new RealmList<>();

                        // If the transaction body throws, Realm rolls the write back and rethrows.
                        // The error reaches onError, so no images are refreshed.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                String userId = AppHelper.getUniqueUserId();

                                // update hash
                                ModelDetailsRealm modelDetails = realm.where(ModelDetailsRealm.class).equalTo("modelId", userId).findFirst();
                                // The row is looked up by the current user's id. A new row
                                // gets the current user's id.
                                if (modelDetails == null) {
                                    // A new row is created with the user id only when no row
                                    // exists yet.
                                    modelDetails = new ModelDetailsRealm();
                                    modelDetails.updateId(userId);
                                }
                                modelDetails.updateImage(hash);
                                // Inserts the row or updates the existing one, recording the new
                                // hash in the same transaction as the new ads.
                                realm.copyToRealmOrUpdate(modelDetails);

                                // delete old data
                                activeAd = null;
                                ads = null;

                                RealmResults<AdConfigurationRealm> adConfigs = realm.where(AdConfigurationRealm.class).findAll();
                                // Each ad's regions are deleted before the ads themselves, because
                                // deleting an ad does not remove the objects its region list
                                // points to.
                                for (AdConfigurationRealm adConfig : adConfigs) {
                                    adConfig.getRegion().deleteAllFromRealm();
                                }
                                adConfigs.deleteAllFromRealm();

                                // update new ads
                                for (AdConfigMoshi moshi : moshis) {
                                    boolean productValid = false;
                                    switch (BrandConfig.getInstance().getBrand()) {
                                        case RoboHome: {
                                            productValid = moshi.getProduct().toLowerCase().equals("robohome");
                                            break;
                                        }
                                        case Lambot: {
                                            productValid = moshi.getProduct().toLowerCase().equals("lambot");
                                            break;
                                        }
                                        case JDLam: {
                                            productValid = moshi.getProduct().toLowerCase().equals("jxlambot");
                                            break;
                                        }
                                        case Banggood: {
                                            productValid = moshi.getProduct().toLowerCase().equals("banggood");
                                            break;
                                        }
                                        case Tesla: {
                                            productValid = moshi.getProduct().toLowerCase().equals("tesla");
                                            break;
                                        }
                                    }

                                    if (!productValid) {
                                        continue;
                                    }

                                    AdConfigurationRealm adConfig = realm.createObject(AdConfigurationRealm.class);
                                    adConfig.updateType(moshi.getType());
                                    adConfig.updateFileType(moshi.getFileType());
                                    adConfig.updateStartTime(moshi.getStartTime());
                                    adConfig.updateExpireTime(moshi.getExpireTime());
                                    adConfig.updateProduct(moshi.getProduct());

                                    // Regions are collected in a standalone list of managed
                                    // objects and attached to the ad in one updateRegion call.
                                    RealmList<AdRegionConfigRealm> regions = new RealmList<>();

                                    for (AdRegionMoshi regionMoshi : moshi.getRegions()) {
                                        AdRegionConfigRealm region = realm.createObject(AdRegionConfigRealm.class);
                                        region.updateCountry(regionMoshi.getCountry());
                                        region.updateLink(regionMoshi.getLink());
                                        region.updateFileName(regionMoshi.getFileName());
                                        regions.add(region);
                                    }

                                    adConfig.updateRegion(regions);

                                    retval.add(adConfig);
                                }
                            }
                        });

                        // Holds only the managed, brand-matching ads created in this transaction,
                        // in download order.
                        return retval;
                    }
                })
                .subscribe(new Subscriber<List<AdConfigurationRealm>>() {
                    @Override
                    public void onNext(List<AdConfigurationRealm> adConfigs) {
                        ads = adConfigs;
                    }

                    @Override
                    public void onCompleted() {
                        // Runs only after a successful stream, so the image refresh sees the ads
                        // assigned in onNext.
                        refreshRegionImages();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "get ad config failed");
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Compares the remote hash of the region's file with the hash stored on the region and
     * downloads only when they differ. A region with no stored hash counts as different, so its
     * image is fetched.
     */
    private void fetchRegionMeta(final AdRegionConfigRealm region) {
        Subscription subscription = CloudClient.getInstance().getIconHashByName(region.getFileName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IconHashMoshi>() {
                    @Override
                    public void call(IconHashMoshi iconHashMoshi) {
                        if (!iconHashMoshi.hash.equals(region.getHash())) {
                            // The new hash is passed on so it is saved together with the
                            // downloaded bytes.
                            downloadRegionImage(iconHashMoshi.hash, region);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Failed to get file meta");
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Downloads the region's file by name. ImageSaveAction writes the bytes and hash on the main
     * thread, and failures are only logged.
     */
    private void downloadRegionImage(String hash, AdRegionConfigRealm region) {
        Subscription subscription = CloudClient.getInstance().downloadImage(region.getFileName())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImageSaveAction(this, region, hash), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Failed to update image");
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Uses the same region choice as getAdUrl but decodes the region's stored file. The result is
     * null when no ad is active, no region matches, the file has not been downloaded yet, or the
     * bytes cannot be decoded.
     */
    public Bitmap getAdBitmap() {
        if (activeAd == null) {
            return null;
        }

        boolean chinaRegion = !BrandConfig.getInstance().isFeatureEnabled();
        for (AdRegionConfigRealm region : activeAd.getRegion()) {
            if (chinaRegion && region.getCountry().toLowerCase().equals("china")) {
                byte[] buffer = region.getFile();
                return buffer == null ? null : BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            } else if (!chinaRegion && !region.getCountry().toLowerCase().equals("china")) {
                byte[] buffer = region.getFile();
                return buffer == null ? null : BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
        }

        return null;
    }
}
