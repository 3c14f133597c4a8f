/*
 * Captures a source's offset once at construction, writes it to a stream as a long, and returns it
 * from both getOffset and hashCode. The static guard fields are shared by every instance; the
 * checks only rewrite them and never change what the methods return.
 */
package app.codec;

import java.io.IOException;

public class ByteWriter {

   /**
    * Copied from the source in the constructor, so later changes to the source are not seen here.
    */
   private final int offset;

   // Shared guard state; the checks below only rewrite these fields.
   public static int guardState = 54;
   public static int guardTarget = 0;
   public static int guardStep = 1;
   public static int guardModulus = 2;

	public ByteWriter(ByteSource aSource) {
		offset = aSource.getOffset();
	}

	public void writeTo(ByteStreamWriter aWriter) throws IOException {
      if ((guardState + guardStep) * guardState % guardModulus != guardTarget) {
         guardState = getMarker();
         guardTarget = getMarker();

         if (guardState * (guardState + guardStep) % guardModulus != 0) {
            guardState = 0;
            guardTarget = getMarker();
         }
      }

      // The int offset is widened to a long before it is written.
      aWriter.writeLong(offset);
	}

   public static int getMarker() {
      return 92;
   }

	public int getOffset() {
      if ((guardState + guardStep) * guardState % guardModulus != guardTarget) {
         guardState = 96;
         guardTarget = 7;
      }

		return offset;
	}

   public static int getTwo() {
      return 2;
   }

   public static int getZero() {
      return 0;
   }

	public int hashCode() {
      if ((guardState + guardStep) * guardState % getTwo() != getZero()) {
         guardState = getMarker();
         guardTarget = getMarker();

         if ((getMarker() + guardStep) * getMarker() % getTwo() != guardTarget) {
            guardState = getMarker();
            guardTarget = getMarker();
         }
      }

		// The hash is the offset itself, so two writers with equal offsets hash alike.
		return offset;
	}
}
