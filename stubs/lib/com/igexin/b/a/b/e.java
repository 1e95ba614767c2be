// Stand-in for a Getui push SDK internal (obfuscated name kept, no registry serves the SDK): the
// result of logging in on the push connection; it carries nothing (d makes the client id itself).
package com.igexin.b.a.b;

public class e {
}
