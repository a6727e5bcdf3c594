package com.dorrinia.android.robohome.util;

import com.dorrinia.android.robohome.R;

import java.util.ArrayList;

/**
 * 多品牌管理
 * 除非多品牌要求差异化的地方，否则不要开分支
 */
public final class BrandConfig {
    /**
     * Brand comes from a fixed string matched by substring. "teslagooglealt" contains "tesla" and
     * none of the earlier keys, so the brand is Tesla.
     */
    private BrandConfig() {
        brand = Brand.detectBrand("teslaGoogleAlt");

        // Any brand without its own name, including FMart, falls back to "RoboHome".
        if (brand == Brand.Lambot)
            displayName = "Kestrel";
        else if (brand == Brand.JDLam)
            displayName = "Marlin";
        else if (brand == Brand.Banggood)
            displayName = "Corvid";
        else if (brand == Brand.Tesla)
            displayName = "HERON";
        else if (brand == Brand.Opove)
        	displayName = "PLOVER";
        else if (brand == Brand.Bebot)
        	displayName = "Wrenly";
        else
            displayName = "RoboHome";
    }

    public static BrandConfig getInstance() {
        if (instance == null) {
            synchronized (BrandConfig.class) {
                if (instance == null) {
                    instance = new BrandConfig();
                }
            }
        }
        return instance;
    }

    public boolean isNotFMart() {
        return brand != Brand.FMart;
    }

    public enum Brand {
        RoboHome,
        Lambot,
        FMart,
        JDLam,
        Banggood,
        Tesla,
        Opove,
        Bebot,
        ;

		/**
		 * First match wins, so the order of checks matters if a string holds more than one key.
		 * Matching is case-insensitive on the input only.
		 */
		private static Brand detectBrand(String s)
        {
            if (s.toLowerCase().contains("fmart"))
                return FMart;
            else if (s.toLowerCase().contains("lambot"))
                return Lambot;
            else if (s.toLowerCase().contains("jdlam"))
                return JDLam;
            else if (s.toLowerCase().contains("banggood"))
                return Banggood;
            else if (s.toLowerCase().contains("tesla"))
                return Tesla;
            else if (s.toLowerCase().contains("opove"))
            	return Opove;
            else if (s.toLowerCase().contains("bebot"))
            	return Bebot;
            else
                return RoboHome;
        }
    }

    private static volatile BrandConfig instance;
    private Brand brand;
    private final String displayName;

    /**
     * 获取品牌显示的名称
     */
    public String getDisplayName() {
        return displayName;
    }

    public Brand getBrand() {
        return brand;
    }

    /**
     * Tesla, Banggood, Opove and Bebot are resolved before the OEM check. Only Lambot and JDLam
     * reach menu_myprofile2, and RoboHome and FMart get menu_myprofile.
     */
    public int getProfileIcon() {
        if (BrandConfig.getInstance().isTesla())
            return R.mipmap.tesla_default_profile;
        else if (BrandConfig.getInstance().isBanggood())
            return R.mipmap.menu_myprofile;
        else if (BrandConfig.getInstance().isOpove())
            return R.mipmap.opove_default_profile;
        else if (BrandConfig.getInstance().isBebot())
            return R.mipmap.menu_myprofile;
        else
            return isOemBrand() ? R.mipmap.menu_myprofile2 : R.mipmap.menu_myprofile;
    }

    /**
     * Returns null for every brand except FMart, so callers must check for null.
     */
    public ArrayList<Integer> getExtraDeviceIds() {
        if (brand == Brand.FMart) {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(0xf3a7);
            return list;
        }

        return null;
    }

    public boolean isBanggood() {
        return brand == Brand.Banggood;
    }

    public boolean isBebot() {
        return brand == Brand.Bebot;
    }

    public boolean isJDLam() {
        return brand == Brand.JDLam;
    }

    public boolean isLambot() {
        return brand == Brand.Lambot;
    }

    public boolean isOpove() {
    	return brand == Brand.Opove;
    }

    public boolean isRoboHome() {
        return brand == Brand.RoboHome;
    }

    public boolean isTesla() {
        return brand == Brand.Tesla;
    }

    /**
     * 报告当前品牌为OEM
     */
    public boolean isOemBrand() {
        // FMart and RoboHome are the only brands that are not OEM.
        return brand == Brand.Lambot || brand == Brand.JDLam || brand == Brand.Banggood || brand == Brand.Tesla
        		|| brand == Brand.Bebot || brand == Brand.Opove;
    }

    public boolean isFMart() {
        return brand == Brand.FMart;
    }

    public boolean isFeatureEnabled() {
        return true;
    }

    public boolean isFeatureDisabled() {
        return false;
    }

    /**
     * True when the current brand is one of the given brands. Every brand and flavour predicate
     * below answers through this one check, from the brands its callers' resources and texts name.
     */
    private boolean is(Brand... brands) {
        for (Brand b : brands) {
            if (brand == b) {
                return true;
            }
        }
        return false;
    }

    // Splash page and copyright line (LaunchActivity): the branches name the brand resources
    // (bangGoodLogo, linearOpove/opove_launch_copyright, linearBebot/bebot_splash_background,
    // lambot_launch_copyright, jxlambot_launch_copyright); the licensed brand shows the bare
    // splash, without the maker's logo and copyright.
    public boolean isBareSplash() {
        return is(Brand.Tesla);
    }

    public boolean isBannerSplash() {
        return is(Brand.Banggood);
    }

    public boolean isWhiteSplash() {
        return is(Brand.Opove);
    }

    public boolean isImageSplash() {
        return is(Brand.Bebot);
    }

    public boolean hasOwnCopyright() {
        return is(Brand.Lambot);
    }

    public boolean hasLightCopyright() {
        return is(Brand.JDLam);
    }

    // Default device icons by manufacturer (DeviceIconCache): lambot_, jxlambot_, banggood_,
    // tesla_, opove_ and bebot_device_default; manufacturer 21573 is the licensed brand's robot.
    public boolean isPartnerBuild() {
        return is(Brand.Lambot);
    }

    public boolean isPartnerSubBrandBuild() {
        return is(Brand.JDLam);
    }

    public boolean isManufacturer16983Build() {
        return is(Brand.Banggood);
    }

    public boolean isManufacturer21573Build() {
        return is(Brand.Tesla);
    }

    public boolean isManufacturer21318Build() {
        return is(Brand.Opove);
    }

    public boolean isManufacturer16755Build() {
        return is(Brand.Bebot);
    }

    /**
     * Model types are filtered by getExtraDeviceIds, which only FMart has.
     */
    public boolean isDeviceFilterEnabled() {
        return is(Brand.FMart);
    }

    // Scanned-robot list and bound robot's name (DeviceListAdapter, BindDeviceController):
    // ble_scan_device_lambot, ble_scan_device_banggood, tesla_device_default/tesla_device_name,
    // default_device_name_opove.
    public boolean isAltIconBuild() {
        return is(Brand.Lambot);
    }

    public boolean isAltIconVariantBuild() {
        return is(Brand.JDLam);
    }

    public boolean isCustomIconBuild() {
        return is(Brand.Banggood);
    }

    public boolean isFixedNameBuild() {
        return is(Brand.Tesla);
    }

    public boolean isGenericNameBuild() {
        return is(Brand.Opove);
    }

    public boolean isDefaultIconBuild() {
        return is(Brand.Bebot);
    }

    /**
     * The own brands keep the name the robot announces over BLE; the others name it "my sweeper".
     */
    public boolean isScannedNameBuild() {
        return is(Brand.RoboHome, Brand.FMart);
    }

    // Help pages (HelpActivity) and share titles (ShareDeviceFragment), one per OEM brand in the
    // order Lambot, JDLam, Banggood, Tesla, Opove, Bebot: share_device_dorrinia_lambot,
    // share_device_jdjx, share_device_banggood, share_device_tesla, share_device_opove; the
    // Tesla guides have a Polish edition, as its language list does.
    public boolean isAurora() {
        return is(Brand.Lambot);
    }

    public boolean isBirch() {
        return is(Brand.JDLam);
    }

    public boolean isCobalt() {
        return is(Brand.Banggood);
    }

    public boolean isDelta() {
        return is(Brand.Tesla);
    }

    public boolean isEmber() {
        return is(Brand.Opove);
    }

    public boolean isFjord() {
        return is(Brand.Bebot);
    }

    public boolean isAlphaBrand() {
        return is(Brand.Lambot);
    }

    public boolean isBetaBrand() {
        return is(Brand.JDLam);
    }

    public boolean isGammaBrand() {
        return is(Brand.Banggood);
    }

    public boolean isDeltaBrand() {
        return is(Brand.Tesla);
    }

    public boolean isEpsilonBrand() {
        return is(Brand.Opove);
    }

    // About page (AboutActivity) and brand texts: text_support_tesla/tesla_launch_copyright,
    // jxlambot_launch_copyright, opove_launch_copyright, *_opove tips (silence mode, child lock,
    // clear map), tesla_device_default on the offline page.
    public boolean isLicensedBrand() {
        return is(Brand.Tesla);
    }

    public boolean isOemSubBrand() {
        return is(Brand.JDLam);
    }

    public boolean isResellerBrand() {
        return is(Brand.Opove);
    }

    public boolean isPartnerBrand() {
        return is(Brand.Opove, Brand.Bebot);
    }

    public boolean isAlternateBrand() {
        return is(Brand.Opove);
    }

    public boolean isBrandedEdition() {
        return is(Brand.Tesla);
    }

    /**
     * Banggood is the store edition, the partner brands the partner edition: both hide the user
     * terms row of the menu.
     */
    public boolean isStoreEdition() {
        return is(Brand.Banggood);
    }

    public boolean isPartnerEdition() {
        return is(Brand.Opove, Brand.Bebot);
    }

    // Languages (SetLanguageActivity/ViewModel, LoginActivity, ResetSendVerificationActivity):
    // Tesla offers Czech, English and Polish and mails in English or Czech; Banggood is English
    // only; Opove English and Korean; Bebot Chinese, Czech and English.
    public boolean isCzechPolishEdition() {
        return is(Brand.Tesla);
    }

    public boolean isKoreanEdition() {
        return is(Brand.Opove);
    }

    public boolean isChineseCzechEdition() {
        return is(Brand.Bebot);
    }

    public boolean isEnglishOnlyEdition() {
        return is(Brand.Banggood);
    }

    public boolean isEnglishOnlyFlavor() {
        return is(Brand.Banggood);
    }

    public boolean isEnglishCzechFlavor() {
        return is(Brand.Tesla);
    }

    /**
     * Schedule repeat and duration texts in English even when Chinese is chosen (the English-only
     * brand); it also keeps the device center's own status bar.
     */
    public boolean isCustomBrand() {
        return is(Brand.Banggood);
    }

    public boolean isBrandVariant() {
        return is(Brand.Banggood);
    }

    // Sign-in terms prompt (LoginActivity, shown only when isFeatureEnabled is off): the brands
    // sold in China.
    public boolean isPromptFlavor() {
        return is(Brand.RoboHome);
    }

    public boolean isAgreementFlavor() {
        return is(Brand.Lambot);
    }

    public boolean isConsentFlavor() {
        return is(Brand.JDLam);
    }

    // Brands sold outside China: no WeChat sign-in, no +86 area-code tip, no (Chinese) firmware
    // brief.
    public boolean isWeChatUnavailable() {
        return is(Brand.Banggood, Brand.Tesla, Brand.Opove);
    }

    public boolean hideAreaCodeTip() {
        return is(Brand.Banggood, Brand.Tesla, Brand.Opove);
    }

    public boolean isBriefHidden() {
        return is(Brand.Banggood, Brand.Tesla, Brand.Opove);
    }

    /**
     * The support prompt after sign-up (PromptDialog has the Tesla text) and its contact button.
     */
    public boolean shouldShowPrompt() {
        return is(Brand.RoboHome, Brand.FMart, Brand.Tesla);
    }

    public boolean isContactEnabled() {
        return is(Brand.RoboHome, Brand.FMart, Brand.Tesla);
    }

    /**
     * Sharing a map image (ShareActivity draws a logo and caption for every brand but FMart).
     */
    public boolean isShareEnabled() {
        return !is(Brand.FMart);
    }

    /**
     * The consumables buy button: the brands with a shop in China.
     */
    public boolean isShopEnabled() {
        return is(Brand.Lambot, Brand.JDLam);
    }

    /**
     * Device help has no JDLam guide (HelpActivity's DEVICE_HELP branches).
     */
    public boolean isHelpHidden() {
        return is(Brand.JDLam);
    }

    /**
     * The OEM brands cannot zoom a map out below 1.0, as isOemBrand decides on the other map
     * screens.
     */
    public boolean isLimitedZoom() {
        return isOemBrand();
    }

    // Map colours: the alternate (Opove) brand draws outlines in green on a white map.
    public boolean isGreenTheme() {
        return is(Brand.Opove);
    }

    public boolean isAlternateTheme() {
        return is(Brand.Opove);
    }

    public boolean useWhiteMapBackground() {
        return is(Brand.Opove);
    }
}
