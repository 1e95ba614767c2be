// Stand-in for a Getui push SDK internal (obfuscated name kept, no registry serves the SDK): the
// result of logging in on the push connection: the client id the server side gave this install.
package com.igexin.b.a.b;

public class e {
    public final String clientId;

    public e(String clientId) {
        this.clientId = clientId;
    }
}
