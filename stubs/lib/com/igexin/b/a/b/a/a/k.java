// Stand-in for a Getui push SDK internal (obfuscated name kept, no registry serves the SDK): one
// data frame received on the push connection: the message id and its payload bytes.
package com.igexin.b.a.b.a.a;

public class k {
    final String id;
    final byte[] payload;

    k(String id, byte[] payload) {
        this.id = id;
        this.payload = payload;
    }
}
