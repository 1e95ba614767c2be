// Stand-in for a Getui push SDK internal (obfuscated name kept, no registry serves the SDK): the
// callback a push connection reports to: a data frame, the result of connecting, or a failure.
package com.igexin.b.a.b.a.a.a;

import com.igexin.b.a.b.a.a.k;
import com.igexin.b.a.b.e;

public interface c {
    void a(k data);

    void a(e result);

    void a(Exception ex);
}
