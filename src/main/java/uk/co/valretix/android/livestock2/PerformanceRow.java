/*
 * Mutable data holder: a label, a count and a two-dimensional float array.
 */
package uk.co.valretix.android.livestock2;

class PerformanceRow {
	public String label;
	public int count;
	public float[][] values;
	
	PerformanceRow(LiveStockPerformance outer) {
		this.outer = outer;
	}
	
	final LiveStockPerformance outer;
}
