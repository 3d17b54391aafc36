/*
 * Holds integer view ID constants for lookups; the private constructor blocks instantiation.
 */
package com.example.multi;

public final class R$id {
   public static final int ed_path = 2131296414;
   public static final int pb = 2131296873;
   public static final int tv_info = 2131297013;
   public static final int tv_info_size = 2131297014;
   private R$id() {
   }
}
