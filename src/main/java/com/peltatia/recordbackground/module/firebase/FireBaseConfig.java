/*
 * Builds node path strings under the fixed "Release" root; each public getter appends its own
 * sub-path to root().
 */
package com.peltatia.recordbackground.module.firebase;

public class FireBaseConfig {
    private static String root() {
        return "Release";
    }

    public static String getNodeBannerConfig() {
        return root() + "/random/maxRandom";
    }

    public static String getNodeRandom() {
        return root() + "/random/maxRandom";
    }
}
