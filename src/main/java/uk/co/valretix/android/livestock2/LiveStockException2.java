package uk.co.valretix.android.livestock2;

/**
 * Checked exception carrying an optional message.
 */
public class LiveStockException2 extends Exception
{
   LiveStockException2 (String s)
   {
      super(s);
   }
   LiveStockException2 ()
   {
   }
}
