package com.dortalix.vocalcalc;

/**
 * Theme and style ids. They must match the compiled style entries that activities refer to.
 */
public final class R$style {
   public static final int mbridge_common_activity_style = 2131952916;
   public static final int mbridge_reward_theme = 2131952917;
   public static final int mbridge_transparent_common_activity_style = 2131952918;
   public static final int mbridge_transparent_theme = 2131952919;

   private R$style() {}
}
