/*
 * Realm-stored record that holds text fields, an image byte array, a list of DeviceRealm items,
 * two lists of TimestampRealm entries and a link to a UserPersonalisationConfigurationRealm
 * profile, keyed by title. Callers write through the plain setters or their wrappers (the ...Value
 * setters, setProfileRef and setImageData) and read through the public getters. The two region
 * lists have no setter in this class. They are read as new lists of timestamps through
 * getRegionIds and getLocalRegionIds. The constructor creates the item list, so a new record
 * starts with an empty list instead of null.
 */
package com.dorrinia.android.robohome.data.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_dorrinia_android_robohome_data_model_ConfigRecordRealmProxyInterface;

import java.util.ArrayList;

/**
 * Realm model. Each public getter goes through a realmGet$ accessor that returns its field
 * directly, and each ...Value setter forwards unchanged to the plain setter for the same field.
 */
public class ConfigRecord extends RealmObject implements com_dorrinia_android_robohome_data_model_ConfigRecordRealmProxyInterface {
    /**
     * The only list the constructor creates, so getItems on a new record returns an empty list.
     */
    private RealmList<DeviceRealm> items;
    private String label;
    private String name;
    private String thumbnailUrl;
    private String imageUrl;
    /**
     * Read only by getLocalRegionIds and realmGet$localRegions. No method here assigns it, so on a
     * new record it starts as null.
     */
    private RealmList<TimestampRealm> localRegions;
    /**
     * Read only by getRegionIds and realmGet$regions. Like localRegions, nothing in this class
     * assigns it.
     */
    private RealmList<TimestampRealm> regions;
    private UserPersonalisationConfigurationRealm profile;
    private String lang;
    private String description;
    /**
     * Primary key, so it identifies the stored row. Calling setTitle or setTitleValue changes
     * which row the record maps to when it is written with an update-by-key call such as
     * copyToRealmOrUpdate.
     */
    @PrimaryKey
    private String title;
    /**
     * setImage and setImageData store the given array reference. realmGet$image returns the field
     * itself, so on a record built here the caller and the record share one array.
     */
    private byte[] image;
    private String link;
    private String id;
    private String code;

    public ConfigRecord() {
        // Context injection runs before setItems, so the list assignment on the next line happens
        // after the proxy's object context is in place.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setItems(new RealmList());
    }

    public void setProfileRef(UserPersonalisationConfigurationRealm profileRef) {
        setProfile(profileRef);
    }

    public void setIdValue(String id) {
        setId(id);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setNameValue(String name) {
        setName(name);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setLinkValue(String link) {
        setLink(link);
    }

    /**
     * Copies each entry's timestamp by index into a new ArrayList in list order. For example,
     * regions holding timestamps 10 and 20 give [10, 20]. Changing the returned list leaves the
     * stored regions alone. The loop calls size() on the list, so regions must be non-null.
     */
    public ArrayList<Long> getRegionIds() {
        ArrayList<Long> timestamps = new ArrayList();
        for (int i = 0; i < realmGet$regions().size(); i++) {
            timestamps.add(((TimestampRealm) realmGet$regions().get(i)).getTimestamp());
        }
        return timestamps;
    }

    public void setThumbnailUrlValue(String thumbnailUrl) {
        setThumbnailUrl(thumbnailUrl);
    }

    /**
     * Same copy as getRegionIds, over localRegions. Entries with timestamps 5, 7 and 9 give [5, 7,
     * 9], and localRegions must be non-null.
     */
    public ArrayList<Long> getLocalRegionIds() {
        ArrayList<Long> list = new ArrayList();
        for (int i = 0; i < realmGet$localRegions().size(); i++) {
            list.add(((TimestampRealm) realmGet$localRegions().get(i)).getTimestamp());
        }
        return list;
    }

    public void setLabelValue(String label) {
        setLabel(label);
    }

    public RealmList<DeviceRealm> getItems() {
        return realmGet$items();
    }

    public void setTitleValue(String title) {
        setTitle(title);
    }

    public String getLink() {
        return realmGet$link();
    }

    public void setDescriptionValue(String description) {
        setDescription(description);
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    public void setImageUrlValue(String imageUrl) {
        setImageUrl(imageUrl);
    }

    public String getLabel() {
        return realmGet$label();
    }

    public void setCodeValue(String code) {
        setCode(code);
    }

    public byte[] getImage() {
        return realmGet$image();
    }

    public void setLangValue(String lang) {
        setLang(lang);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getDescription() {
        return realmGet$description();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public UserPersonalisationConfigurationRealm getProfile() {
        return realmGet$profile();
    }

    public String getCode() {
        return realmGet$code();
    }

    /**
     * Same effect as setImage. The byte array is stored without conversion.
     */
    public void setImageData(byte[] data) {
        setImage(data);
    }

    /**
     * The overrides below read their fields directly. realmGet$lang() is the only reader of lang,
     * and it has no public getter.
     */
    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$description() {
        return this.description;
    }

    @Override
    public RealmList realmGet$items() {
        return this.items;
    }

    @Override
    public String realmGet$label() {
        return this.label;
    }

    @Override
    public UserPersonalisationConfigurationRealm realmGet$profile() {
        return this.profile;
    }

    @Override
    public String realmGet$title() {
        return this.title;
    }

    /**
     * The plain setters below assign their fields directly. The ...Value wrappers above and
     * setProfileRef and setImageData all end here.
     */
    public void setProfile(UserPersonalisationConfigurationRealm profile) {
        this.profile = profile;
    }

    public void setItems(RealmList items) {
        this.items = items;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public byte[] realmGet$image() {
        return this.image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public String realmGet$lang() {
        return this.lang;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String realmGet$link() {
        return this.link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$imageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String realmGet$id() {
        return this.id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public String realmGet$code() {
        return this.code;
    }

    @Override
    public RealmList realmGet$regions() {
        return this.regions;
    }

    @Override
    public String realmGet$thumbnailUrl() {
        return this.thumbnailUrl;
    }

    @Override
    public RealmList realmGet$localRegions() {
        return this.localRegions;
    }
}
