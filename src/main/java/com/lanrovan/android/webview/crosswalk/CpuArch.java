package com.lanrovan.android.webview.crosswalk;

import android.os.Build;

class CpuArch {

    /**
     * True when the device's preferred ABI is x86 or x86_64.
     */
    static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0].startsWith("x86");
    }
}
