/*
 * Holds integer layout resource IDs as constants; the class cannot be instantiated.
 */
package com.example.multi;

public final class R$layout {
   public static final int activity_main = 2131492893;
   public static final int updiglog = 2131493105;
   private R$layout() {
   }
}
