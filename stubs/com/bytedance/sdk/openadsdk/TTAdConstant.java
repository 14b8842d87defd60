// Stand-in for the Pangle ad SDK (ad service, not served): constants; the placeholder ads have no click target, so their interaction type is unknown.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_UNKNOWN = -1;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;

    private TTAdConstant() {
    }
}
