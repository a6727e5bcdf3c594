package com.dorrinia.android.robohome.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.cloud.CloudClient;

import c.k;
import c.l;
import c.o.m;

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

import io.realm.RealmQuery;
import io.realm.b0;
import io.realm.i0;
import io.realm.x;

import java.util.Date;
import java.util.List;

/**
 * Singleton that holds the brand's ad list, the currently active ad and the last known config
 * hash. Building it reads the local Realm first and then asks the server whether that hash is
 * still current.
 */
public class AdConfigManager {
    private static AdConfigManager instance;

    private String configHash = null;
    private List<AdConfigurationRealm> ads = null;
    private AdConfigurationRealm activeAd = null;

    /**
     * Collects every network subscription started by this manager.
     */
    private final c.u.b_2 subscriptions;

    private AdConfigManager() {
        subscriptions = new c.u.b_2();

        // The labelled block lets an early break skip the ad scan while still running finally, so
        // fetchConfigHash runs even when nothing is cached.
        localQuery:
        {
            x realm = null;
            try {
                realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
                String userId = AppHelper.getUniqueUserId();
                RealmQuery<ModelDetailsRealm> query = realm.c(ModelDetailsRealm.class);
                query.a("id", userId);
                ModelDetailsRealm modelDetails = query.b();

                // A missing row or a missing stored hash means nothing was cached yet. ads and
                // activeAd stay null, and the server fetch below fills them.
                if (modelDetails == null) {
                    break localQuery;
                }

                // The image field holds the ad config hash, because fetchAdConfig stores the hash
                // with updateImage.
                this.configHash = modelDetails.getImage();

                if (this.configHash == null) {
                    break localQuery;
                }

                ads = realm.c(AdConfigurationRealm.class).a();

                // find active ad
                Date now = new Date();
                // The active ad is the first ad in query order whose product matches the brand,
                // ignoring case, and whose window strictly contains now. Both bounds are
                // exclusive, so an ad whose start time equals now is not yet active. A brand with
                // no case below leaves productValid false, and no ad is chosen.
                if (ads != null) {
                    for (AdConfigurationRealm ad : ads) {
                        boolean productValid = false;

                        switch (BrandConfig.getInstance().getBrand()) {
                            case RoboHome: {
                                productValid = ad.getProduct().toLowerCase().equals("robohome");
                                break;
                            }
                            case Lambot: {
                                productValid = ad.getProduct().toLowerCase().equals("lambot");
                                break;
                            }
                            // The JDLam brand matches the product name "jxlambot", not "jdlam".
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

                        if (ad.getStartTime().before(now) && ad.getExpireTime().after(now)) {
                            activeAd = ad;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Read failures are only logged. Anything assigned before the failure is kept.
                d.a.a_2.a(e, "Failed to read ad config data");
            } finally {
                // realm stays null if getRealm threw, so the null check keeps finally from failing
                // before the server check runs.
                if (realm != null && realm.j()) {
                    realm.b();
                }

                // do this after local query
                fetchConfigHash();
            }
        }
    }

    /**
     * Asks the server for the current config hash. A null hash is ignored, and errors are only
     * logged.
     */
    private void fetchConfigHash() {
        // get config hash
        l subscription = CloudClient.getInstance().getIconHash()
                .a(c.m.b.a_2.b())
                .a(new k<IconHashMoshi>() {
                    @Override
                    public void onNext(IconHashMoshi iconHashMoshi) {
                        if (iconHashMoshi.hash == null) {
                            return;
                        }

                        // A null local hash never equals the server hash, so a first run always
                        // downloads the ad list. When the hashes match, only the region images are
                        // checked.
                        if (!iconHashMoshi.hash.equals(configHash)) {
                            // The in-memory hash is updated before the download finishes. The
                            // stored hash is written only inside the fetchAdConfig transaction, so
                            // a failed download leaves the old stored hash and the next start
                            // tries again.
                            configHash = iconHashMoshi.hash;
                            fetchAdConfig(iconHashMoshi.hash);
                        } else {
                            refreshRegionImages();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        d.a.a_2.a(e, "Failed to get config hash");
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
        subscriptions.a(subscription);
    }

    private void refreshRegionImages() {
        // Does nothing until an ad list exists. Otherwise it sends one metadata request per region
        // of every ad.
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
     * The first call runs the constructor, which reads Realm and starts the hash request.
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
     * isFeatureEnabled false selects China mode. China mode returns the link of the first region
     * whose country is "china" (any case); otherwise it returns the first region that is not
     * China. For example, regions [US, China] give the China link in China mode and the US link
     * otherwise. Returns null when no ad is active or no region matches.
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
     * Replaces all stored ads with the server list for this brand. The new hash, the deletes and
     * the inserts share one transaction, so they commit together.
     */
    private void fetchAdConfig(final String hash) {
        l subscription = CloudClient.getInstance().getAdConfigs()
                .a(c.m.b.a_2.b())
                .c(new m<List<AdConfigMoshi>, List<AdConfigurationRealm>>() {
                    @Override
                    public List<AdConfigurationRealm> call(final List<AdConfigMoshi> moshis) {
                        x realm = RealmManager.getInstance().getRealm(BaseApplication.getAppContext());
                        final b0<AdConfigurationRealm> retval = new b0<>();

                        realm.a(new x.a_2() {
                            @Override
                            public void a(x realm) {
                                String userId = AppHelper.getUniqueUserId();

                                // update hash
                                ModelDetailsRealm modelDetails = realm.c(ModelDetailsRealm.class).b();
                                // The first row is taken without filtering by user id. A new row
                                // gets the current user's id.
                                if (modelDetails == null) {
                                    modelDetails = new ModelDetailsRealm();
                                    modelDetails.updateId(userId);
                                }
                                modelDetails.updateImage(hash);
                                realm.b(modelDetails);

                                // delete old data
                                activeAd = null;
                                ads = null;

                                // activeAd and ads are cleared just above, so neither points at a
                                // row deleted here. Region rows are deleted per ad first, because
                                // deleting the ad rows alone leaves their linked regions behind.
                                i0<AdConfigurationRealm> adConfigs = realm.c(AdConfigurationRealm.class).a();
                                for (AdConfigurationRealm adConfig : adConfigs) {
                                    adConfig.getRegion().b();
                                }
                                adConfigs.b();

                                // update new ads
                                for (AdConfigMoshi moshi : moshis) {
                                    // Same brand filter as the constructor, so the stored list
                                    // holds only ads for this brand.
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

                                    AdConfigurationRealm adConfig = realm.a(AdConfigurationRealm.class);
                                    adConfig.updateType(moshi.getType());
                                    adConfig.updateFileType(moshi.getFileType());
                                    adConfig.updateStartTime(moshi.getStartTime());
                                    adConfig.updateExpireTime(moshi.getExpireTime());
                                    adConfig.updateProduct(moshi.getProduct());

                                    // Regions are gathered in a plain list and then attached to
                                    // the ad in a single update.
                                    b0<AdRegionConfigRealm> regions = new b0<>();

                                    for (AdRegionMoshi regionMoshi : moshi.getRegions()) {
                                        AdRegionConfigRealm region = realm.a(AdRegionConfigRealm.class);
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

                        return retval;
                    }
                })
                .a(new k<List<AdConfigurationRealm>>() {
                    @Override
                    public void onNext(List<AdConfigurationRealm> adConfigs) {
                        // onNext stores the new list; onCompleted then fetches images for the new
                        // regions.
                        ads = adConfigs;
                    }

                    @Override
                    public void onCompleted() {
                        refreshRegionImages();
                    }

                    @Override
                    public void onError(Throwable e) {
                        d.a.a_2.a(e, "get ad config failed");
                    }
                });
        subscriptions.a(subscription);
    }

    /**
     * Downloads the region's file only when the server hash for that file name differs from the
     * stored hash. A region with no stored hash is always downloaded.
     */
    private void fetchRegionMeta(final AdRegionConfigRealm region) {
        l subscription = CloudClient.getInstance().getIconHashByName(region.getFileName())
                .a(c.m.b.a_2.b())
                .a(new c.o.b_2<IconHashMoshi>() {
                    @Override
                    public void call(IconHashMoshi iconHashMoshi) {
                        if (!iconHashMoshi.hash.equals(region.getHash())) {
                            downloadRegionImage(iconHashMoshi.hash, region);
                        }
                    }
                }, new c.o.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        d.a.a_2.a(throwable, "Failed to get file meta");
                    }
                });
        subscriptions.a(subscription);
    }

    /**
     * ImageSaveAction stores the bytes together with this hash, so the next metadata check sees
     * the file as current.
     */
    private void downloadRegionImage(String hash, AdRegionConfigRealm region) {
        l subscription = CloudClient.getInstance().downloadImage(region.getFileName())
                .a(c.m.b.a_2.b())
                .a(new ImageSaveAction(this, region, hash), new c.o.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        d.a.a_2.a(throwable, "Failed to update image");
                    }
                });
        subscriptions.a(subscription);
    }

    /**
     * Picks a region by the same rule as getAdUrl and decodes its stored bytes. Returns null when
     * no ad is active or no region matches.
     */
    public Bitmap getAdBitmap() {
        if (activeAd == null) {
            return null;
        }

        boolean chinaRegion = !BrandConfig.getInstance().isFeatureEnabled();
        for (AdRegionConfigRealm region : activeAd.getRegion()) {
            if (chinaRegion && region.getCountry().toLowerCase().equals("china")) {
                byte[] buffer = region.getFile();
                return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            } else if (!chinaRegion && !region.getCountry().toLowerCase().equals("china")) {
                byte[] buffer = region.getFile();
                return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            }
        }

        return null;
    }
}
