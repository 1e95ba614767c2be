// Stand-in for a Getui push SDK internal (obfuscated name kept, no registry serves the SDK): the
// SDK's log, written to logcat under the tag "GetuiSDK".
package com.igexin.b.a.c;

import android.util.Log;

public class b {
    private b() {
    }

    public static void a(String msg) {
        Log.d("GetuiSDK", msg);
    }
}
