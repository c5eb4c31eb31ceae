package com.dortalix.vocalcalc;

public final class R$raw {
   /**
    * The only raw resource id here; it is read by name as it stands.
    */
   public static final int cas_settings25c = 2131820548;

   private R$raw() {}
}
