/*
 * Routes three callbacks to the enclosing d: data goes to its c unless n.d() is true, a result
 * sends empty message 3 through n_2, and an exception is logged before b() runs.
 */
package com.igexin.b.a.b.a.a;

class g implements com.igexin.b.a.b.a.a.a.c {
   final d a;

   g(d outer) {
      this.a = outer;
   }

   @Override
   public void a(k data) {
      if (!com.igexin.push.util.n.d()) {
         this.a.c(data);
      }
   }

   @Override
   public void a(com.igexin.b.a.b.e result) {
      this.a.n_2.sendEmptyMessage(3);
   }

   @Override
   public void a(Exception ex) {
      com.igexin.b.a.c.b.a("S-SM|w ex = " + ex.toString());
      this.a.b();
   }
}
