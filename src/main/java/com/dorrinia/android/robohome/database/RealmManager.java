/*
 * Opens the app's encrypted Realm database through one process-wide RealmManager. getRealm is the
 * entry point: it calls openRealm, which builds the RealmConfiguration once and then asks Realm
 * for an instance. If opening throws one of the listed Realm errors, getRealm deletes the database
 * file and tries once more, so stored data is dropped instead of the call failing. The migration
 * upgrades older files one version at a time up to 5.
 */
package com.dorrinia.android.robohome.database;

import android.content.Context;

import com.dorrinia.android.robohome.util.AppHelper;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.util.Date;

public final class RealmManager {
    /**
     * The RealmConfiguration, null until the first openRealm call builds it, then reused by every
     * later call.
     */
    private RealmConfiguration realm;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile RealmManager instance;

    private RealmManager() {
    }

    public static RealmManager getInstance() {
        // Checks once without the lock and again inside it, so two threads racing here still
        // create only one RealmManager.
        if (instance == null) {
            synchronized (RealmManager.class) {
                if (instance == null) {
                    instance = new RealmManager();
                }
            }
        }
        return instance;
    }

    private Realm openRealm(final Context context) {
        if (realm == null) {
            synchronized (this) {
                if (realm == null) {
                    // The user id feeds the encryption key, so the key is fixed by the id present
                    // when the configuration is first built.
                    String uniqueUserId = AppHelper.getUniqueUserId();
                    RealmConfiguration.Builder configurationFactory = new RealmConfiguration.Builder();
                    configurationFactory.encryptionKey(getEncryptionKey(uniqueUserId));
                    // Realm compares this number with the file's stored version and runs the
                    // migration below when the file is older.
                    configurationFactory.schemaVersion(5L);
                    configurationFactory.name("robohome.realm");

                    configurationFactory.migration(new RealmMigration() {
                        @Override
                        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
                            RealmSchema schema = realm.getSchema();
                            // Each step moves the schema up by one version so older files pass through all steps
                            if (oldVersion == 2) {
                                // Version 2 to 3: adds DevicePropertiesRealm and
                                // SDPColorIconRealm, whose iconHash is the primary key, then links
                                // them from DeviceRealm and SDPModelRealm.
                                RealmObjectSchema deviceProperties = schema.create("DevicePropertiesRealm");
                                deviceProperties
                                        .addField("rplidar", String.class)
                                        .addField("color", String.class)
                                        .addField("assembly", String.class)
                                        .addField("slamwareCore", String.class)
                                        .addField("motherboard", String.class);

                                RealmObjectSchema colorIcon = schema.create("SDPColorIconRealm");
                                colorIcon
                                        .addField("color", String.class)
                                        .addField("icon", byte[].class)
                                        .addField("iconHash", String.class, FieldAttribute.PRIMARY_KEY);

                                schema.get("DeviceRealm")
                                        .addRealmObjectField("properties", deviceProperties);
                                schema.get("SDPModelRealm")
                                        .addRealmListField("colorIcons", colorIcon);
                                // Advancing oldVersion lets the next check run in the same call; a
                                // version 2 file, for example, passes through all three steps and
                                // ends at 5.
                                oldVersion++;
                            }


                            if (oldVersion == 3) {
                                RealmObjectSchema userPersonalisationConfiguration = schema.create("UserPersonalisationConfigurationRealm");
                                userPersonalisationConfiguration.addField("deviceIcon", byte[].class)
                                        .addField("chargingIcon", byte[].class);
                                schema.get("UserRealm")
                                        .addRealmObjectField("personalisedConfig", userPersonalisationConfiguration);
                                oldVersion++;
                            }

                            if (oldVersion == 4) {
                                // Version 4 to 5: REQUIRED makes country and fileName
                                // non-nullable, while file, hash and link may hold null.
                                RealmObjectSchema adRegionConfiguration = schema.create("AdRegionConfigRealm");
                                adRegionConfiguration
                                        .addField("country", String.class, FieldAttribute.REQUIRED)
                                        .addField("file", byte[].class)
                                        .addField("hash", String.class)
                                        .addField("fileName", String.class, FieldAttribute.REQUIRED)
                                        .addField("link", String.class);

                                // The five scalar columns are all REQUIRED; region lists the
                                // region class created just above, so that class has to exist
                                // first.
                                schema.create("AdConfigurationRealm")
                                        .addField("product", String.class, FieldAttribute.REQUIRED)
                                        .addField("type", String.class, FieldAttribute.REQUIRED)
                                        .addField("fileType", String.class, FieldAttribute.REQUIRED)
                                        .addField("startTime", Date.class, FieldAttribute.REQUIRED)
                                        .addField("expireTime", Date.class, FieldAttribute.REQUIRED)
                                        .addRealmListField("region", adRegionConfiguration);

                                schema.get("AppConfigurationRealm")
                                        .addField("adConfigHash", String.class);
                                oldVersion++;
                            }
                        }
                    });
                    // Lets Realm compact the file when it is first opened, by Realm's default
                    // rule.
                    configurationFactory.compactOnLaunch();
                    this.realm = configurationFactory.build();
                }
            }
        }

        // Each call returns a new Realm reference that the caller must close.
        return Realm.getInstance(realm);
    }

    public Realm getRealm(Context context) throws RealmMigrationNeededException, RealmFileException, IllegalArgumentException, RealmException {
        try {
            return openRealm(context);
        } catch (RealmMigrationNeededException | RealmFileException | IllegalArgumentException | RealmException ignore) {
            // Deleting the file discards every locally stored record, so the retried open starts
            // from an empty database at schema version 5; a second failure is not caught.
            deleteRealmFile();
            return openRealm(context);
        }
    }

    /**
     * Builds the 64-byte Realm key from the package name and the user id, padded with zeros.
     */
    private byte[] getEncryptionKey(String uniqueUserId) {
        // Worked example: the base string is the 29-character package name, an underscore and the
        // id, so a 10-character ASCII id fills bytes 0 to 39 and bytes 40 to 63 stay 0.
        byte[] key = new byte[64];
        String packageName = "com.dorrinia.android.robohome";
        String baseString = String.format("%s_%s", packageName, uniqueUserId);
        int i = 0;
        // getBytes uses the platform default charset, so a non-ASCII id can take more bytes than
        // it has characters.
        byte[] baseBytes = baseString.getBytes();
        for (byte b : baseBytes) {
            key[i] = b;
            i++;
            // Stops copying at 64 bytes, so whatever lies beyond that, such as the rest of an id
            // longer than 34 bytes, does not affect the key.
            if (i >= 64) break;
        }
        for (; i < key.length; i++)
            key[i] = 0;
        return key;
    }

    private void deleteRealmFile() {
        File realmFile = new File(Realm.getDefaultConfiguration().getRealmDirectory(), "robohome.realm");
        if (realmFile.exists()) {
            try {
                // The boolean result of delete is ignored and a SecurityException is swallowed, so
                // a failed delete shows up only if the retried open fails too.
                realmFile.delete();
            } catch (SecurityException ignore) {
            }
        }
    }
}
