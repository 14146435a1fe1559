/*
 * Five constant sizes, each set once by a static method when the interface initializes: 10, 10, 8,
 * 64 and 32.
 */
package com.solsatra.android.GAND.GloftGRFS.display;

interface Limits {
   int sizeA = computeSizeA();
   int sizeB = computeSizeB();
   int sizeC = computeSizeC();
   int sizeD = computeSizeD();
   int sizeE = computeSizeE();

   static int computeSizeA() {
      return 10;
   }

   static int computeSizeB() {
      return 10;
   }

   static int computeSizeC() {
      return 8;
   }

   static int computeSizeD() {
      return 64;
   }

   static int computeSizeE() {
      return 32;
   }
}
