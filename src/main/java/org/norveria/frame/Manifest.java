/*
 * Holds the app's custom message permission name as a string constant.
 */
package org.norveria.frame;

public final class Manifest {
  public static final class permission {
    public static final String jpushMessagePermission = "org.norveria.frame.permission.JPUSH_MESSAGE";
  }
}
