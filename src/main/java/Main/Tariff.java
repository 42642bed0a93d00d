/*
 * Holds one tariff record decoded from a table; toString builds its display label according to
 * kind.
 */
package Main;

import java.util.Hashtable;

import unnamed.TableCodec;

public final class Tariff
{
   int id;
   String name;
   String price;
   String info;
   short amount;
   byte kind;
   byte level;
   short value;

   public final String toString()
   {
      // Kind 1 gives the amount with a pluralised unit and the info in brackets. Kind 3 gives
      // info, value with its own plural form, and text 23 appended. Kind 2 and any other kind give
      // an empty string.
      switch(this.kind)
      {
      case 1:
         return "" + this.amount + " " + GameCanvas.pluralForm(this.amount, Resources.texts[57], Resources.texts[58], Resources.texts[59]) + " (" + this.info + ")";
      case 2:
      default:
         return "";
      case 3:
         return "" + this.info + " :: " + this.value + " " + GameCanvas.pluralForm(this.value, Resources.texts[172], Resources.texts[173], Resources.texts[174]) + Resources.texts[23];
      }
   }

   public final void readFromHash(Hashtable table)
   {
      // Reads keys 1 to 8 in order; an exception stops the reading and leaves the remaining fields
      // at their previous values.
      try {
         this.id = TableCodec.getInt(table, 1);
         this.level = TableCodec.getByte(table, 2);
         this.kind = TableCodec.getByte(table, 3);
         this.name = TableCodec.getString(table, 4);
         this.price = TableCodec.getString(table, 5);
         this.info = TableCodec.getString(table, 6);
         this.amount = TableCodec.getShort(table, 7);
         this.value = TableCodec.getShort(table, 8);
      } catch (Exception ex) {
         new StringBuffer().append("tarif.readFromHash: ").append(ex).toString();
      }

   }
}
