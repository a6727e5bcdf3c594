/*
 * Parses firmware strings of the form major.minor.patch with an optional "_build" suffix and
 * orders them. compareVersions is the core ordering: isNewerThanLocal and isNotNewer test a
 * version against thresholds from VersionConfigManager, and pickLatest sorts a list with it. A
 * string that fails to parse, including null, gives a fixed result instead of an exception.
 */
package com.dorrinia.android.robohome.util;

import android.text.TextUtils;

import com.dorrinia.android.cloudservice.moshi.firm.FirmwareMoshi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FirmwareVersions {

    /**
     * 比较两个Firm版本号的高低
     * @param lhs 版本1
     * @param rhs 版本2
     * @return rhs > lhs 1
     *         rhs = lhs 0
     *         rhs < lhs -1
     *         rhs无法解析时返回-1，lhs无法解析时返回1
     */
    public static int compareVersions(String lhs, String rhs) {
        // Note the swap: left is parsed from rhs and right from lhs. For example, lhs "1.2.3" and
        // rhs "1.3.0" compare minor 3 against 2 and return 1. When both strings fail to parse, rhs
        // is tried first, so the result is -1.
        ParsedVersion left = null;
        try {
            left = new ParsedVersion(rhs);
        } catch (Exception e) {
            return -1;
        }

        ParsedVersion right = null;
        try {
            right = new ParsedVersion(lhs);
        } catch (Exception e) {
            return 1;
        }

        // Equality on all four parts returns here, so the final else below is reached only when
        // the builds differ, e.g. "1.2.3_5" against "1.2.3" compares build 5 with 0.
        if (left.major == right.major
                && left.minor == right.minor
                && left.patch == right.patch
                && left.build == right.build) {
            return 0;
        }

        if (left.major > right.major) {
            return 1;
        } else if (left.major < right.major) {
            return -1;
        }

        if (left.minor > right.minor) {
            return 1;
        } else if (left.minor < right.minor) {
            return -1;
        }

        if (left.patch > right.patch) {
            return 1;
        } else if (left.patch < right.patch) {
            return -1;
        }

        if (left.build > right.build) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 判断两个版本是否相同
     *
     * @param firmLocal 本地版本
     * @param firmServer 对比版本
     * @return 如果是同版本返回true，否则false
     */
    public static boolean isSameVersion(String firmLocal, String firmServer) {
        if (firmLocal == null || firmServer == null) {
            return false;
        }

        ParsedVersion version1 = null;
        ParsedVersion version2 = null;
        try {
            version1 = new ParsedVersion(firmLocal);
            version2 = new ParsedVersion(firmServer);
        } catch (Exception e) {
            return false;
        }

        if (version1.major != version2.major) {
            return false;
        }

        if (version1.minor != version2.minor) {
            return false;
        }

        if (version1.patch != version2.patch) {
            return false;
        }

        if (version1.build != version2.build) {
            return false;
        }

        return true;
    }

    /**
     * @param version 当前OS版本
     * @return 当前版本是否低于配置的版本
     */
    public static boolean isNewerThanLocal(String version) {
        // True when version is below the mop-region-ban threshold: with threshold "2.0.0", version
        // "1.9.0" gives -1 and so true. An unparseable version also gives -1 and counts as below;
        // an unparseable threshold gives false.
        return compareVersions(VersionConfigManager.getInstance().getMopRegionBanVersion(), version) == -1;
    }

    /**
     * @param version 当前OS版本
     * @return 当前版本是否不低于配置的版本
     */
    public static boolean isNotNewer(String version) {
        // True when version is at or above the load-map threshold: with version "1.5.0" and
        // threshold "1.4.0" the result is -1, so true. An unparseable version gives 1 and so
        // false; an unparseable threshold gives -1 and so true.
        return compareVersions(version, VersionConfigManager.getInstance().getLoadMapVersion()) != 1;
    }

    public static FirmwareMoshi pickLatest(List<FirmwareMoshi> firmwares) {
        if (firmwares == null || firmwares.size() == 0) {
            return null;
        }

        // The list is copied, so the caller's list keeps its order.
        List<FirmwareMoshi> sortFirmwares = new ArrayList<>(firmwares);

        // compareVersions returns 1 when rhs is higher, which sorts higher versions first: "1.0.0"
        // against "1.2.0" gives 1, so "1.2.0" becomes element 0, the latest.
        Collections.sort(sortFirmwares, new Comparator<FirmwareMoshi>() {
            @Override
            public int compare(FirmwareMoshi lhs, FirmwareMoshi rhs) {
                return compareVersions(lhs.firmware, rhs.firmware);
            }
        });
        return sortFirmwares.get(0);
    }

    private static class ParsedVersion {
        final int major; // 大版本
        final int minor; // 小版本
        final int patch; // 补丁号

        final long build; // build number

        ParsedVersion(String version) throws Exception {
            // "1.2.3_45" splits into "1.2.3" and "45"; only a string made of underscores alone
            // splits into no elements.
            final String[] split = version.split("_");
            if (split.length <= 0) {
                throw new Exception();
            }

            final String[] version_ = split[0].split("\\.");
            // isDigitsOnly accepts an empty string, so "1..3" passes this check; parseInt then
            // throws on the empty part, and the string counts as unparseable. Digits beyond the
            // int range also throw.
            if (version_.length != 3 || !TextUtils.isDigitsOnly(version_[0]) || !TextUtils.isDigitsOnly(version_[1]) || !TextUtils.isDigitsOnly(version_[2])) {
                throw new Exception();
            }

            major = Integer.parseInt(version_[0]);
            minor = Integer.parseInt(version_[1]);
            patch = Integer.parseInt(version_[2]);

            // A non-digit suffix such as "_beta" gives build 0. The build is parsed as an int, so
            // a build number beyond the int range throws and the whole string fails to parse.
            if (split.length >= 2 && TextUtils.isDigitsOnly(split[1])) {
                build = Integer.parseInt(split[1]);
            } else {
                build = 0;
            }
        }
    }
}
