package uk.co.valretix.android.livestock2;

/**
 * A horizontal line drawn across a chart at a value, such as an average or a target, with an
 * optional label at its right end.
 */
public class ReferenceLine {
	public float value;
	public String label;
	public int color;
	public float strokeWidth;

	public ReferenceLine(float value, String label, int color, float strokeWidth) {
		this.value = value;
		this.label = label;
		this.color = color;
		this.strokeWidth = strokeWidth;
	}
}
