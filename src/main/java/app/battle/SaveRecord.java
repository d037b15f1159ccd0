/*
 * Holds one saved entry of five ints, a label and an int array, and streams it in one fixed field
 * order that read and write share.
 */
package app.battle;

import ralrarex.android.resource2.DataStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SaveRecord {
   public int kind;
   public int flags;
   public int level;
   public int index;
   public int target;
   public String label;
   public int[] values;

   /**
    * Unset defaults: kind, index and target are -1, the label is empty and values is null.
    */
   public SaveRecord() {
      this.kind = -1;
      this.flags = 0;
      this.level = 0;
      this.index = -1;
      this.target = -1;
      this.label = "";
   }

   /**
    * Copies values, so later changes to the caller's array do not reach the record. index always
    * starts at -1.
    */
   public SaveRecord(int kind, int flags, int level, int target, String label, int[] values) {
      this.kind = kind;
      this.flags = flags;
      this.level = level;
      this.index = -1;
      this.target = target;
      this.label = label;
      this.values = null;
      if (values != null) {
         this.values = new int[values.length];
         System.arraycopy(values, 0, this.values, 0, this.values.length);
      }

   }

   /**
    * Field order must match write: five ints, the label, then a count and that many ints. values
    * always becomes a new array, which is empty when the count is 0.
    */
   public final void read(InputStream stream) throws IOException {
      this.kind = DataStreams.readInt(stream);
      this.flags = DataStreams.readInt(stream);
      this.level = DataStreams.readInt(stream);
      this.index = DataStreams.readInt(stream);
      this.target = DataStreams.readInt(stream);
      this.label = DataStreams.readString(stream);
      this.values = new int[DataStreams.readInt(stream)];

      for(int i = 0; i < this.values.length; ++i) {
         this.values[i] = DataStreams.readInt(stream);
      }

   }

   /**
    * A null label is written as an empty string and null values as count 0, so either reads back
    * as empty rather than null.
    */
   public final void write(OutputStream stream) throws IOException {
      DataStreams.writeInt(stream, this.kind);
      DataStreams.writeInt(stream, this.flags);
      DataStreams.writeInt(stream, this.level);
      DataStreams.writeInt(stream, this.index);
      DataStreams.writeInt(stream, this.target);
      DataStreams.writeString(stream, this.label == null ? "" : this.label);
      if (this.values == null) {
         DataStreams.writeInt(stream, 0);
      } else {
         DataStreams.writeInt(stream, this.values.length);

         for(int i = 0; i < this.values.length; ++i) {
            DataStreams.writeInt(stream, this.values[i]);
         }
      }

   }
}
