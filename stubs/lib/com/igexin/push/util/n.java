// Stand-in for a Getui push SDK internal (obfuscated name kept, no registry serves the SDK): d()
// tells whether incoming data must be dropped, which it must while the connection is not online
// (not initialized yet, or dropped and not reopened).
package com.igexin.push.util;

public class n {
    private n() {
    }

    public static boolean d() {
        return !com.igexin.b.a.b.a.a.d.getInstance().isOnline();
    }
}
