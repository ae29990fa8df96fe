/*
 * Holds the app's custom permission name as a string constant.
 */
package com.minobex.jiazhanghui;

public final class Manifest {
  public static final class permission {
    public static final String jiazhanghui="getui.permission.GetuiService.com.minobex.jiazhanghui";
  }
}
