/*
 * Plain holder that pairs an integer value with its display label.
 */
package uk.co.valretix.android.livestock2;

public class LabeledValue {
  public int value;
  public String label;

  public LabeledValue( int value, String label ) {
    this.value = value;
    this.label = label;
  }
}
