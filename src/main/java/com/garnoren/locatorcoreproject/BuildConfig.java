/**
 * Build configuration of the RD Map variant.
 */
package com.garnoren.locatorcoreproject;

public final class BuildConfig {
  // Drawer item "Select reference point" and the reference point correction flow.
  public static final boolean REFERENCE_POINT_ENABLED = true;
  // "Move point" in the marker options of the survey map.
  public static final boolean MOVE_POINT_ENABLED = true;
}
