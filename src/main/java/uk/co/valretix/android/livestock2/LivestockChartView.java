/*
 * Draws a chart on a canvas: scale lines with value labels, optional group lines and labels,
 * reference lines, a title and legends. It then draws either a 12 by 7 stacked percentage bar
 * chart, or up to three fixed series plus any added series as bars and dotted lines. Value setters
 * and addSeries call updateScale, which derives dataMax, axisMax and axisLabels, and onDraw reads
 * only these stored fields. chartType selects the layout: 3 is stacked, 4 draws the primary series
 * as a line, 2 hides legends, and with no group labels 0 spaces grid lines over 31 units and other
 * types over 12. Setters return the view so calls can be chained.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

public class LivestockChartView extends View {

	/**
	 * Labels for the stacked chart, top to bottom; six labels give five gaps between scale lines.
	 * They are set only by setChartType(3), and any later updateScale call replaces them.
	 */
	private static final String[] PERCENT_LABELS = new String[] { "100%", " 80%", " 60%", " 40%", " 20%", "  0%" };

	/**
	 * Holds ReferenceLine objects, cast back in onDraw; null until addReferenceLine is first
	 * called.
	 */
	private ArrayList referenceLines;

	private float[] primaryValues;
	private float[] secondaryValues;
	private float[] tertiaryValues;
	/**
	 * Holds DataSeries objects from addSeries, drawn after the three fixed arrays in insertion
	 * order; null until the first addSeries.
	 */
	private ArrayList series;
	/**
	 * Read as [bar][segment] for 12 bars of 7 segments when chartType is 3, so it must be at least
	 * 12 by 7.
	 */
	private float[][] stackedValues;
	private String title;
	private int chartType;
	/**
	 * Largest plotted value from getMax, or 0 after a failed updateScale; onDraw stops before
	 * plotting data when it is 0.
	 */
	private float dataMax;
	/**
	 * Top of the value scale, a whole multiple of the label step above dataMax; every data and
	 * reference y position divides by it.
	 */
	private float axisMax;
	private String[] axisLabels;
	private String[] groupLabels;
	/**
	 * Value and 1-based bar position of a bar drawn behind one primary bar; index 0 matches no
	 * bar, so the defaults draw nothing.
	 */
	private float highlightValue = 0f;
	private int highlightIndex = 0;

	/**
	 * Pixel shifts added to the x of each legend; legends of added series reuse secondLabelOffset.
	 */
	public int secondLabelOffset = 0;
	public int firstLabelOffset = 0;
	public int thirdLabelOffset = 0;

	public int primarySeriesColor = Color.argb(200, 255, 255, 100);
	public int highlightColor = Color.RED;
	public int secondSeriesColor = Color.argb(180, 80, 130, 200);
	public int tertiarySeriesColor = Color.argb(180, 80, 220, 80);

	/**
	 * One colour per stacked segment index, so the seven slices of every bar use these seven
	 * colours in the same order.
	 */
	public static final int[] SERIES_COLORS = new int[] { 
		Color.argb(200, 220, 40, 40),
		Color.argb(200, 220, 180, 20),
		Color.argb(200, 120, 220, 80),
		Color.argb(200, 40, 140, 40),
		Color.argb(200, 20, 240, 100),
		Color.argb(200, 40, 180, 220), 
		Color.argb(200, 180, 120, 220) 
	};

	/**
	 * Applied only while the primary bars are drawn, giving them a raised look.
	 */
	final EmbossMaskFilter embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.8f, 16, 2f);

	/**
	 * Display density, read once in the full constructor and used by toPx.
	 */
	private float density = 1.0f;
	private String thirdLabel;
	private String firstLabel;
	private String secondLabel;

	private Paint paint;

	public LivestockChartView(Context context) {
		this(context, 0f, 0, null, null, null, "", null, 0, "", "");
	}

	public LivestockChartView(Context context, float[] primary, float[] secondary, float[] tertiary, String title, String[] groups,
			int chartType) {
		this(context, 0f, 0, primary, secondary, tertiary, title, groups, chartType, "", "");
	}

	public LivestockChartView(Context context, float[] primary, float[] secondary, float[] tertiary, String title, String[] groups,
			int chartType, String secondLabel, String firstLabel) {
		this(context, 0f, 0, primary, secondary, tertiary, title, groups, chartType, secondLabel, firstLabel);
	}

	/**
	 * Each shorter constructor passes a highlight of 0 and empty legend labels here. Null arrays
	 * or a null title leave those fields as they are. updateScale runs last, so the first draw
	 * already has a scale.
	 */
	public LivestockChartView(Context context, float highlightValue, int highlightIndex, float[] primary, float[] secondary, float[] tertiary,
			String title, String[] groups, int chartType, String secondLabel, String firstLabel) {
		super(context);
		density = getContext().getResources().getDisplayMetrics().density;
		this.highlightValue = highlightValue;
		this.highlightIndex = highlightIndex;
		this.firstLabel = firstLabel;
		this.secondLabel = secondLabel;
		if (primary != null)
			primaryValues = primary;
		if (secondary != null)
			secondaryValues = secondary;
		if (tertiary != null)
			tertiaryValues = tertiary;
		if (title != null)
			this.title = title;
		groupLabels = groups;
		this.chartType = chartType;
		paint = new Paint();
		updateScale();
	}

	/**
	 * color is stored and later passed to setColor as an actual colour value, not as an index
	 * into SERIES_COLORS; seriesId is only stored.
	 */
	public void addSeries(float[] values, int seriesId, String label, int color) {
		if (series == null)
			series = new ArrayList();
		series.add(new DataSeries(values, seriesId, label, color));
		// Rescales so the new series fits under axisMax.
		updateScale();
	}

	// Note that updateScale() must be called before this call if the chart dataset has changed
	@Override
	protected void onDraw(Canvas canvas) {

		// The plot spans from pad down to bottom - pad, so baseHeight is its height, and from
		// leftSide (2 * pad) to right, leaving a column on the left for the value labels.
		float pad = toPx(20);
		float leftSide = pad * 2;
		float bottom = getHeight();
		float right = getWidth() - 1;
		float actualMax = axisMax;
		float baseHeight = bottom - (pad * 2);
		float width = right - (pad * 2);

		float radiusX = chartType == 0 ? 2f : 3f;
		float radiusY = chartType == 0 ? 1f : 2f;

		paint.setTextSize(toPx(13));
		paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		// Labels run from the top line down, matching updateScale, which puts the largest value at
		// index 0; n labels split the height into n - 1 gaps, e.g. 6 labels over 300 px give lines
		// every 60 px.
		int ySegments = axisLabels.length - 1;
		for (int label = 0; label < axisLabels.length; label++) {
			paint.setColor(Color.DKGRAY);
			float y = pad + ((baseHeight / ySegments) * label);
			canvas.drawLine(leftSide, y, right, y, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(axisLabels[label], 0, y, paint);
		}
		if (groupLabels == null) {
			// Grid lines when no labels
			paint.setColor(Color.DKGRAY);
			// Type 0 divides the width into 31 slots, other types into 12.
			float xUnit = width / (chartType == 0 ? 31 : 12);
			canvas.drawLine(leftSide, bottom - pad, leftSide, pad, paint);
			// A line every 7 days or every 3 months; xUnit already holds the density.
			int step = chartType == 0 ? 7 : 3;
			canvas.drawLine(leftSide + step * xUnit, bottom - pad, leftSide + step * xUnit, pad, paint);
			canvas.drawLine(leftSide + step * xUnit * 2, bottom - pad, leftSide + step * xUnit * 2, pad, paint);
			canvas.drawLine(leftSide + step * xUnit * 3, bottom - pad, leftSide + step * xUnit * 3, pad, paint);
			canvas.drawLine(leftSide + step * xUnit * 4, bottom - pad, leftSide + step * xUnit * 4, pad, paint);
			// (int)(7 * 4.43f) is (int)31.01 = 31, so this extra line falls at 31 * xUnit, the
			// right edge of the plot.
			if (chartType == 0)
				canvas.drawLine(leftSide + (int) (step * 4.43f) * xUnit, bottom - pad, leftSide + (int) (step * 4.43f) * xUnit, pad, paint);
			paint.setColor(Color.WHITE);
		} else {
			// Alternate grid lines and X-axis labels, if provided
			int xSegments = groupLabels.length - 1;
			// Each label gets a slot of width / n; a line marks the slot's left edge and the label
			// is centred half a slot in. For example, 4 labels over 400 px put lines at 0, 100,
			// 200 and 300, and labels at 50, 150, 250 and 350.
			float width2 = (float) (width / groupLabels.length / 2.0);
			for (int i = 0; i < groupLabels.length; i++) {
				paint.setColor(Color.DKGRAY);
				float x = (leftSide + (i * 2) * width2);
				canvas.drawLine(x, bottom - pad, x, pad, paint);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(Color.WHITE);
				canvas.drawText(groupLabels[i], x + width2, bottom - toPx(4), paint);
			}
		}

		// Reference line(s), if defined
		if (referenceLines != null) {
			for (Object line2 : referenceLines) {
				ReferenceLine line = (ReferenceLine) line2;
				paint.setColor(line.color);
				paint.setStrokeWidth(line.strokeWidth);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				// Maps the value so 0 lands on bottom - pad and axisMax on pad; reference values
				// are not part of getMax, so one above axisMax is drawn above the plot.
				float y = pad + baseHeight - ((line.value - 0.0f) / actualMax) * baseHeight;
				canvas.drawLine(leftSide, y, right, y, paint);
				paint.setStrokeWidth(1);
				if (line.label != null) {
					paint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(line.label, right - 4, y - 4, paint);
				}
			}
		}

		paint.setColor(Color.YELLOW);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, (width / 4) + leftSide, pad - toPx(4), paint);
		// The tertiary colour is left set so that the first legend, which names the tertiary
		// series, is drawn in that colour.
		paint.setColor(tertiarySeriesColor);
		paint.setTextAlign(Paint.Align.LEFT);

		// Each bar is scaled to its own total, so every bar fills baseHeight and reads against
		// PERCENT_LABELS; axisMax is not used here.
		if (chartType == 3) {

			// Stacked bar chart: 12 bars of 7 segments each
			float unit = (right - (pad * 2)) / 12;
			paint.setMaskFilter(null);
			for (int bar = 0; bar < 12; bar++) {
				float total = 0f;
				for (int slice = 0; slice < 7; slice++) {
					total += stackedValues[bar][slice];
				}
				float prevSegSize = 0;
				for (int seg = 0; seg < 7; seg++) {
					paint.setColor(SERIES_COLORS[seg]);
					float segValue = stackedValues[bar][seg] - 0.0f;
					// A slice's share of the bar height, e.g. 25 out of a total of 100 over 300 px
					// gives 75 px.
					float segSize = (segValue / total) * baseHeight;
					// Zero slices are skipped, so a bar whose slices are all 0 draws nothing even
					// though its shares divide by a zero total.
					if (segValue > 0) {
						canvas.drawRoundRect(new RectF(leftSide + bar * unit, pad - segSize + baseHeight - prevSegSize, leftSide + bar * unit
								+ (unit - 2), bottom - (pad - 1) - prevSegSize), 1f, 1f, paint);
						// The next slice starts above the slices drawn so far, stacking upward
						// from the bottom line.
						prevSegSize += segSize;
					}
				}
			}
			paint.setMaskFilter(null);

		} else {

			if (chartType != 2) {
				// Legends at 4/5 of the width, stacked downwards from just above the plot
				thirdLabel = "";
				// Defaults fill only empty labels whose series exists; type 4 also names the
				// primary series.
				if (chartType == 0) {
					if (firstLabel.length() == 0 && tertiaryValues != null)
						firstLabel = "-1 month";
					if (secondLabel.length() == 0 && secondaryValues != null)
						secondLabel = "-1 year";
				} else if (chartType == 4) {
					if (firstLabel.length() == 0 && tertiaryValues != null)
						firstLabel = "old";
					if (secondLabel.length() == 0 && secondaryValues != null)
						secondLabel = "mature";
					if (thirdLabel.length() == 0 && primaryValues != null)
						thirdLabel = "young";
				} else {
					if (firstLabel.length() == 0 && tertiaryValues != null)
						firstLabel = "-1 year";
					if (secondLabel.length() == 0 && secondaryValues != null)
						secondLabel = "-2 years";
				}
				// Legends start just above the plot, and each one present moves the next down by
				// 11 dp, so absent ones leave no gap.
				int y = (int) (pad - toPx(4));
				if (firstLabel.length() > 0) {
					canvas.drawText(firstLabel, (width * 4 / 5) + leftSide + firstLabelOffset, y, paint);
					y += toPx(11);
				}
				if (secondLabel.length() > 0) {
					paint.setColor(secondSeriesColor);
					canvas.drawText(secondLabel, (width * 4 / 5) + leftSide + secondLabelOffset, y, paint);
					y += toPx(11);
				}
				if (thirdLabel.length() > 0) {
					paint.setColor(primarySeriesColor);
					canvas.drawText(thirdLabel, (width * 4 / 5) + leftSide + thirdLabelOffset, y, paint);
					y += toPx(11);
				}

				if (series != null) {
					for (int ss = 0; ss < series.size(); ss++) {
						DataSeries dataS = (DataSeries) series.get(ss);
						String label = dataS.getLabel();
						int color = dataS.getColor();
						if (label != null && label.length() > 0) {
							paint.setColor(color);
							canvas.drawText(label, (width * 4 / 5) + leftSide + secondLabelOffset, y, paint);
							y += toPx(11);
						}
					}
				}
			}

			if (dataMax == 0)
				return;

			paint.setColor(Color.LTGRAY);

			// Point spacing comes from the primary array, or else the tertiary, the secondary or the
			// first added series.
			float unit = (right - (pad * 2)) / (float) (primaryValues != null ? primaryValues.length : tertiaryValues != null ? tertiaryValues.length
					: secondaryValues != null ? secondaryValues.length : ((DataSeries) series.get(0)).getValues().length);

			// Line points sit a third of a slot in from the slot's left edge, over the bar drawn
			// in that slot.
			float offset = unit / 3;

			// Holds the previous point's height within one series; it is read only when point > 0,
			// after the same loop has set it, so separate series are never joined.
			float previous = 0;

			paint.setColor(primarySeriesColor);

			// Type 4 draws the primary series as a line with dots, like the other series, instead
			// of as bars.
			if (chartType == 4) {
				paint.setStrokeWidth(1.5f);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				if (primaryValues != null) {
					for (int point = 0; point < primaryValues.length; point++) {
						float y2 = ((primaryValues[point] - 0.0f) / actualMax) * baseHeight;
						if (point > 0)
							canvas.drawLine(leftSide + ((point - 1) * unit) + 1 + offset, pad - previous + baseHeight, leftSide + (point * unit)
									+ 1 + offset, pad - y2 + baseHeight, paint);
						canvas.drawCircle(leftSide + (point * unit) + 1 + offset, pad - y2 + baseHeight, 2f, paint);
						previous = y2;
					}
				}
				paint.setStrokeWidth(1f);
			} else {
				paint.setMaskFilter(embossFilter);
				if (primaryValues != null) {
					for (int point = 0; point < primaryValues.length; point++) {
						// Draw the highlight bar behind this bar if required
						if (point + 1 == highlightIndex && highlightValue > 0) {
							float highlightSegSize = highlightValue - 0.0f;
							highlightSegSize = (highlightSegSize / actualMax) * baseHeight;
							paint.setColor(highlightColor);
							if (highlightValue > 0)
								canvas.drawRoundRect(
										new RectF(leftSide + point * unit, pad - highlightSegSize + baseHeight, leftSide + point * unit
												+ (unit - 2), bottom - (pad - 1)), radiusX, radiusY, paint);
							paint.setColor(primarySeriesColor);
						}
						float y2 = ((primaryValues[point] - 0.0f) / actualMax) * baseHeight;
						// Zero or negative values draw no bar.
						if (primaryValues[point] - 0.0f > 0)
							canvas.drawRoundRect(new RectF(leftSide + (point * unit), pad - y2 + baseHeight, leftSide + (point * unit) + (unit - 2),
									bottom - (pad - 1)), radiusX, radiusY, paint);
					}
				}
			}
			// The emboss is cleared so the line series are drawn flat.
			paint.setMaskFilter(null);
			paint.setColor(secondSeriesColor);
			paint.setStrokeWidth(1.5f);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (secondaryValues != null) {
				for (int point = 0; point < secondaryValues.length; point++) {
					float y2 = ((secondaryValues[point] - 0.0f) / actualMax) * baseHeight;
					if (point > 0)
						canvas.drawLine(leftSide + ((point - 1) * unit) + 1 + offset, pad - previous + baseHeight, leftSide + (point * unit) + 1
								+ offset, pad - y2 + baseHeight, paint);
					canvas.drawCircle(leftSide + (point * unit) + 1 + offset, pad - y2 + baseHeight, 2f, paint);
					previous = y2;
				}
			}

			paint.setColor(tertiarySeriesColor);
			if (tertiaryValues != null) {
				for (int point = 0; point < tertiaryValues.length; point++) {
					float y2 = ((tertiaryValues[point] - 0.0f) / actualMax) * baseHeight;
					if (point > 0)
						canvas.drawLine(leftSide + ((point - 1) * unit) + 1 + offset, pad - previous + baseHeight, leftSide + (point * unit) + 1
								+ offset, pad - y2 + baseHeight, paint);
					canvas.drawCircle(leftSide + (point * unit) + 1 + offset, pad - y2 + baseHeight, 2f, paint);
					previous = y2;
				}
			}

			// Added series are drawn last, over the fixed ones, each in its own stored colour.
			if (series != null) {
				for (int ss = 0; ss < series.size(); ss++) {
					DataSeries dataS = (DataSeries) series.get(ss);
					int color = dataS.getColor();
					paint.setColor(color);
					float[] values = dataS.getValues();
					if (values != null) {
						for (int point = 0; point < values.length; point++) {
							float y2 = ((values[point] - 0.0f) / actualMax) * baseHeight;
							if (point > 0)
								canvas.drawLine(leftSide + ((point - 1) * unit) + 1 + offset, pad - previous + baseHeight, leftSide + (point * unit)
										+ 1 + offset, pad - y2 + baseHeight, paint);
							canvas.drawCircle(leftSide + (point * unit) + 1 + offset, pad - y2 + baseHeight, 2f, paint);
							previous = y2;
						}
					}
				}
			}

			paint.setColor(Color.LTGRAY);
			paint.setStrokeWidth(1f);
		}
	}

	/**
	 * Rescales so onDraw's requirement of a current scale holds after the change.
	 */
	public LivestockChartView setPrimaryValues(float[] newValues) {
		primaryValues = newValues;
		updateScale();
		return this;
	}

	public LivestockChartView setAllValues(float[] primary, float[] secondary, float[] tertiary) {
		primaryValues = primary;
		secondaryValues = secondary;
		tertiaryValues = tertiary;
		updateScale();
		return this;
	}

	/**
	 * Does not rescale; stacked bars scale to their own totals.
	 */
	public LivestockChartView setStackedValues(float[][] newValues) {
		stackedValues = newValues;
		return this;
	}

	public LivestockChartView setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Only type 3 swaps in the percent labels; any later value setter or addSeries runs
	 * updateScale and replaces them, so set type 3 after the data.
	 */
	public LivestockChartView setChartType(int newType) {
		chartType = newType;
		if (chartType == 3)
			axisLabels = PERCENT_LABELS;
		return this;
	}

	public LivestockChartView setGroupLabels(String[] labels) {
		groupLabels = labels;
		return this;
	}

	/**
	 * Does not rescale, so the line is placed against the current axisMax.
	 */
	public LivestockChartView addReferenceLine(ReferenceLine line) {
		if (referenceLines == null)
			referenceLines = new ArrayList();
		referenceLines.add(line);
		return this;
	}

	/**
	 * Starts at Integer.MIN_VALUE and keeps the largest of the three arrays, the highlight value
	 * and each series' getMaxValue; with no data it returns highlightValue. Stacked values are not
	 * included.
	 */
	private float getMax() {
		float max = Integer.MIN_VALUE;

		if (primaryValues != null)
			for (int value = 0; value < primaryValues.length; value++)
				if (primaryValues[value] > max)
					max = primaryValues[value];

		if (secondaryValues != null)
			for (int value = 0; value < secondaryValues.length; value++)
				if (secondaryValues[value] > max)
					max = secondaryValues[value];

		if (tertiaryValues != null)
			for (int value = 0; value < tertiaryValues.length; value++)
				if (tertiaryValues[value] > max)
					max = tertiaryValues[value];

		if (highlightValue > max)
			max = highlightValue;

		if (series != null) {
			for (int ss = 0; ss < series.size(); ss++) {
				DataSeries dataS = (DataSeries) series.get(ss);
				float newMax = dataS.getMaxValue();
				if (newMax > max)
					max = newMax;
			}
		}

		return max;
	}

	@SuppressWarnings("unused")
	private float getMin() {
		float min = Integer.MAX_VALUE;
		for (int value = 0; value < primaryValues.length; value++)
			if (primaryValues[value] < min)
				min = primaryValues[value];
		return min;
	}

	/**
	 * Converts dp to whole pixels, rounding half up for positive values: 13 dp at density 1.5
	 * gives 19.5 + 0.5, which is 20 px.
	 */
	private int toPx(int dpy) {
		return (int) ((dpy * density) + 0.5f);
	}

	/**
	 * Picks a label step, medium, and a label count so that axisMax is a multiple of the step
	 * above dataMax. For 45: the step grows from 1 to 10, 45 < 60 keeps it, num = (int)(4.5 + 1) =
	 * 5, axisMax is 50 and the labels run from 50 down to 0.
	 */
	private void updateScale() {
		try {
			dataMax = getMax();
			int medium;
			if (dataMax < 1)
				medium = 1;
			else {
				// Grow the division size by powers of ten until it suits the maximum
				medium = 1;
				while (true) {
					// For 15: after the step reaches 10, 15 < 20 makes it 10 / 4 = 2 in integer
					// division; num = (int)(7.5 + 1) = 8, axisMax is 16 and the labels are 16, 14
					// and so on down to 0.
					if (dataMax < 2 * medium) {
						medium /= 4;
						break;
					}
					if (dataMax < 3 * medium) {
						medium /= 2;
						break;
					}
					if (dataMax < 6 * medium)
						break;
					if (dataMax < 10 * medium) {
						medium *= 2;
						break;
					}
					medium *= 10;
				}
			}
			// The division above can give 0: for 1.5, 1 / 4 is 0, raised here to 1, so num is
			// (int)2.5 = 2 and axisMax is 2.
			if (medium < 1)
				medium = 1;

			// The + 1 before truncation keeps axisMax above dataMax even at an exact multiple: 50
			// with step 10 gives num 6 and axisMax 60.
			int num = (int) (dataMax / (float) medium + 1);
			axisMax = num * medium;
			axisLabels = new String[num + 1];
			// Fills from the top: index 0 holds the largest label and index num holds "0".
			for (int l = 1; l <= num; l++)
				axisLabels[num - l] = "" + (l * medium);
			axisLabels[num] = "0";
		} catch (NullPointerException e) {
			// After a NullPointerException, dataMax of 0 makes onDraw draw the frame and legends
			// but no data.
			dataMax = 0f;
		}
	}

}
