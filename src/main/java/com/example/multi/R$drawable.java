/*
 * Holds an integer drawable resource ID as a constant; the class cannot be instantiated.
 */
package com.example.multi;

public final class R$drawable {
   public static final int ic_launcher = 2131230872;

   private R$drawable() {
   }
}
