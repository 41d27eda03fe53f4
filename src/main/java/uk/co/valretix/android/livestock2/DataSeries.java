/*
 * Holds one chart series (a float array with an id, label and color) plus a min/max range that is
 * recomputed whenever setValues replaces the array, including from both constructors.
 */
package uk.co.valretix.android.livestock2;

public class DataSeries{
    private float[] values;
    private int seriesId;
    private String label;
    private int color;

    private float minValue;
    private float maxValue;


    public DataSeries(){
        this(null, 0, null, 0);
    }

    public DataSeries(float[] values, int seriesId, String label, int color) {
        setValues(values);
        setSeriesId(seriesId);
        setLabel(label);
        setColor(color);
    }

    public float getMaxValue(){
        return maxValue;
    }

    public float[] getValues() {
        return values;
    }

    public void setValues(float[] values) {
        this.values = values;
        computeRange();
    }

    public void setSeriesId(int seriesId) {
        this.seriesId = seriesId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    /**
     * The range starts at 0, so it always spans zero. Values {3, 7} give min 0 and max 7, and
     * values {-2, -5} give min -5 and max 0. A null array leaves min and max at their previous
     * values, which are 0 on a new object.
     */
    private void computeRange() {
        if(values != null) {
            this.minValue = 0;
            this.maxValue = 0;
            for(int i = 0; i < values.length; i++){
                maxValue = maxValue >= values[i] ? maxValue : values[i];
                minValue = minValue <= values[i] ? minValue : values[i];
            }
        }
    }
}
