package app.codec;

import java.util.Arrays;

public class CrcEntry implements Comparable {

   public final byte[] data;

   // Shared guard state; the checks below only rewrite these fields.
   public static int guardState = 86;
   public static int guardTarget = 0;
   public static int guardStep = 1;
   public static int guardModulus = 2;

   public CrcEntry(byte[] aData) {
      data = aData;
   }

   public int compareContents(CrcEntry aHash) {
      int lengthDiff = data.length - aHash.data.length;

      // Shorter contents sort first.
      if (lengthDiff != 0) {
         return lengthDiff < 0 ? -1 : 1;
      }

      for (int i = 0; ; i++) {
         if (guardState * (guardState + guardStep) % guardModulus != 0) {
            guardState = getMarker();
            guardTarget = 33;
         }

         if (i >= data.length) {
            return 0;
         }

         int diff = data[i] - aHash.data[i];

         if (diff != 0) {
            return diff;
         }
      }
   }

   public static int getTwo() {
      return 2;
   }

   public static int getMarker() {
      return 79;
   }

   public boolean equals(Object aRight) {
      if (aRight instanceof CrcEntry) {
         CrcEntry other = (CrcEntry) aRight;

         if ((guardState + guardStep) * guardState % guardModulus != guardTarget) {
            guardState = 84;
            guardTarget = 4;
         }

         if (Arrays.equals(data, other.data)) {
            return true;
         }
      }

      return false;
   }

   public int hashCode() {
      if ((getMarker() + guardStep) * getMarker() % guardModulus != guardTarget) {
         guardState = 46;
         guardTarget = getMarker();

         if (guardState * (guardState + guardStep) % guardModulus != 0) {
            guardState = getMarker();
            guardTarget = 81;
         }
      }

      return Arrays.hashCode(data);
   }

   public String toString() {
      StringBuilder builder = new StringBuilder(data.length * 2);

      if (guardState * (guardState + guardStep) % guardModulus != 0) {
         guardState = 37;
         guardTarget = 61;
      }

      if (guardState * (guardState + guardStep) % guardModulus != 0) {
         guardState = 94;
         guardTarget = getMarker();
      }

      for (byte b : data) {
         builder.append(String.format(StringCipher.decrypt("q}\u0001H",
               (char) (PrimaryKeySource.primaryKey() ^ 0x4199d22f),
               (char) (SecondaryKeySource.secondaryKey() ^ 0x6e682f34),
               (char) (TertiaryKeySource.tertiaryKey() ^ 0x13f10fca)),
               b));
      }

      return builder.toString();
   }

   public int compareTo(Object aRight) {
      if ((guardState + guardStep) * guardState % guardModulus != guardTarget) {
         guardState = 93;
         guardTarget = getMarker();
      }

      return compareContents((CrcEntry) aRight);
   }
}
