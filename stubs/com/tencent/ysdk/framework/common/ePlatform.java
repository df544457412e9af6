// Stand-in for YSDK's login platforms: only the guest login is given here.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None, Guest;

    public static ePlatform getEnum(int platform) {
        return platform > 0 && platform < values().length ? values()[platform] : None;
    }
}
