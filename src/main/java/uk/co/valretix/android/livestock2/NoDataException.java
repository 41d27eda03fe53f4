package uk.co.valretix.android.livestock2;

/**
 * Checked exception thrown when the database holds no row to read (R.string.error_no_data).
 */
public class NoDataException extends Exception
{
   NoDataException (String s)
   {
      super(s);
   }
   NoDataException ()
   {
   }
}
