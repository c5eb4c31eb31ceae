package com.dortalix.vocalcalc;

/**
 * Holds no constants; the private constructor still prevents instances.
 */
public final class R$xml {
   private R$xml() {}
}
