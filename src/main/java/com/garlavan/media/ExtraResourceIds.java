/*
 * Holds eight int identifiers, 2132017152 through 2132017159, each one above the field before it
 * in declaration order.
 */
package com.garlavan.media;

public final class ExtraResourceIds {
  /**
   * Blank final set by the static block, so it is no compile-time constant and is read at run
   * time.
   */
  public static final int allowed_media_browser_callers;

  public static final int image_share_filepaths = 2132017153;

  public static final int standalone_badge = 2132017154;

  public static final int standalone_badge_gravity_bottom_end = 2132017155;

  public static final int standalone_badge_gravity_bottom_start = 2132017156;

  public static final int standalone_badge_gravity_top_start = 2132017157;

  public static final int standalone_badge_offset = 2132017158;

  public static final int util_code_provider_paths = 2132017159;

  static {
    allowed_media_browser_callers = 2132017152;
  }
}
