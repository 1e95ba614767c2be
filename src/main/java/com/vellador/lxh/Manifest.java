/*
 * Declares one permission-name string constant, lxh, inside a nested permission class.
 */
package com.vellador.lxh;

public final class Manifest {
  public static final class permission {
    public static final String lxh = "getui.permission.GetuiService.com.vellador.lxh";
  }
}
