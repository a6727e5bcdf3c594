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

    private static BrandConfig instance;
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
}
