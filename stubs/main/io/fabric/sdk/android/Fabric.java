package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which is not rebuilt here: the kits are not started.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
