/*
 * Runs the statistics screen. onCreate builds optional toolbar buttons whose popup entries call
 * listener objects that hold this activity and change its view, media, collection and period
 * settings. It also fills a lightbox spinner from LiveStockDatabase and reattaches or creates the
 * two background tasks. The graphType field chooses what showCurrentView draws: it is set from
 * preferences, replaced from saved state, and redrawn on resume and on each spinner choice. reload
 * starts an RcsTask and then a StatsReloadTask that fetch from a start date built from stored
 * metadata up to the current month recorded by setToday. The static tables pair row labels with
 * short codes for each breakdown, and the two read methods turn daily cursor rows into per-day
 * arrays.
 */
package uk.co.valretix.android.livestock2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * The activity is its own spinner listener, so lightbox choices arrive in onItemSelected below.
 */
public class LiveStockStats extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Handed across a configuration change by onRetainCustomNonConfigurationInstance and
     * reattached in onCreate; loadStats replaces it with a new task on every reload.
     */
    private StatsReloadTask reloadTask;
    private RcsTask rcsTask;
    /**
     * month is 1-based (January is 1) because setToday adds one to Calendar.MONTH; day and
     * selectedYear come from the same calendar reading.
     */
    private int month;
    private int day;
    private int selectedYear;
    /**
     * Copied from selectedYear and month in setToday; they become the first two values sent to the
     * reload task.
     */
    private int currentMonth;
    private int currentYear;
    private String[] monthNames;
    String[] shortMonthNames;
    private String[] bestLabels;
    private String[] categoryNames;
    /**
     * Static, so every instance of the activity shares it; onCreate refills it, and onItemSelected
     * indexes it by spinner position, which works because namesOf keeps the list order.
     */
    private static ArrayList categories;
    private static Spinner lbSpinner;
    /**
     * setToday writes a zero-padded yyyy-MM-dd string here, e.g. year 2014, month 3, day 7 gives
     * "2014-03-07".
     */
    String todayDate;
    String rcOffset = "86400";
    /**
     * Keeps this initial 1 unless the upload status read in onCreate picks another value.
     */
    int fileType = 1;
    int collectionType = 0;

    int filterMode = 0;

    int categoryId = 0;
    private int chartType = 0;
    /**
     * Stays -1 until onCreate reads the default-view preference; showCurrentView sends -1 or any
     * other value without a case to the month graph.
     */
    int graphType = -1;
    /**
     * Id of a dialog that refreshView removes before redrawing; -1 means nothing to remove, and
     * onPrepareDialog only changes it for id 0.
     */
    private int preparedDialogId = -1;
    private String filter;

    /**
     * Indexed directly by 1-based month number, so slot 0 is padding; February is always 28 here.
     */
    public static final int[] daysInMonth =
            {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static final int[] CATEGORY_UPLOAD_TYPE =
            {0, 2, 3, 4, 1};

    public static final int[] FILE_TYPE_CATEGORY =
            {0, 0, 1, 2, 3, 0, 4};

    public static final int[][] rateTable = {
            {25, 25, 30, 35, 40, 45},
            {15, 16, 17, 18, 19, 20},
            {22, 22, 24, 26, 28, 30}
    };


    /**
     * Each row is a display name followed by two strings that start as "0" and "0.0"; the seven
     * rows line up by index with the seven entries of sizeLabels.
     */
    public static final String[][] imageSizes =
            {{"XSmall", "0", "0.0"}, {"Small", "0", "0.0"}, {"Medium", "0", "0.0"}, {"Large", "0", "0.0"}, {"XLarge", "0", "0.0"},
             {"XXLarge", "0", "0.0"}, {"XXXLarge", "0", "0.0"}};

    public static final String[] sizeLabels =
            {"     XS", "     S", " M", "L", "XL   ", "XXL      ", "XXXL"};

    /**
     * Laid out like imageSizes, with the seven rows matched by index to mediaShortLabels.
     */
    public static final String[][] videoFormats =
            {{"Small Web", "0", "0.0"}, {"Big Web", "0", "0.0"}, {"NTSC", "0", "0.0"}, {"PAL", "0", "0.0"},
             {"DV", "0", "0.0"}, {"HD 720", "0", "0.0"}, {"HD 1080", "0", "0.0"}};

    public static final String[] mediaShortLabels =
            {"  S/W", "  B/W", " NTSC", "PAL", "DV", "720  ", "1080"};

    /**
     * Eight rows, matched by index to the eight codes in complexityCodes.
     */
    public static final String[][] styleRows =
            {{"Basic", "0", "0.0"}, {"Detailed", "0", "0.0"}, {"Complex", "0", "0.0"}, {"Elaborate", "0", "0.0"},
            {"Non-lyrical web-only", "0", "0.0"}, {"Lyrical web-only", "0", "0.0"},
            {"Non-lyrical all-media", "0", "0.0"}, {"Lyrical all-media", "0", "0.0"}};

    public static final String[] complexityCodes =
            {"Bas", "Det", "Com", "Elb", "NLWeb", "LWeb", "NLAll", "LAll"};

    /**
     * Five rows, matched by index to detailShortLabels.
     */
    public static final String[][] complexityLevels =
            {{"Basic", "0", "0.0"}, {"Moderate", "0", "0.0"},
             {"Detailed", "0", "0.0"}, {"Complex", "0", "0.0"},
             {"Elaborate", "0", "0.0"}};

    public static final String[] detailShortLabels =
            {"Bas", "Mod", "Det", "Com", "Elb"};

    /**
     * Parallel to categoryCodes: entry k here is the row table whose short labels are entry k
     * there, e.g. index 1 pairs videoFormats with mediaShortLabels.
     */
    public static final String[][][] allTables =
            {imageSizes, videoFormats, styleRows, complexityLevels};

    public static final String[][] categoryCodes =
            {sizeLabels, mediaShortLabels, complexityCodes, detailShortLabels};

    private HashMap styleRowIndex;
    private HashMap sizeIndex;
    private HashMap complexityIndex;
    private HashMap videoFormatIndex;
    /**
     * Assigned once in onCreate from LiveStockDatabase.getInstance; every query below goes through
     * it, so nothing may run before onCreate has set it.
     */
    LiveStockDatabase db = null;
    private LiveStockStats activity;

    float[][] previousYearData;
    float[][] monthData;

    float[][] selectedYearData;
    float[][] previousMonthData;
    float[][] yearAgoMonthData;
    float[][] yearBeforeLastData;
    float[] dailyTotals;

    QuickActionPopup chartPopup;
    QuickActionPopup listingPopup;
    QuickActionPopup mediaPopup;
    QuickActionPopup collectionPopup;
    QuickActionPopup periodPopup;

    String currentText;
    StatsSummary firstSummary, secondSummary, thirdSummary, fourthSummary, fifthSummary;
    private String[] optionNames;
    private String[] sizeNames;
    /**
     * The show methods fill selectedYearData with the selected year, previousYearData with the
     * year before and twoYearsAgoData with two years before. In each, row 0 holds royalties and
     * row 1 holds downloads, one column per month.
     */
    float[][] dataTwo, twoYearsAgoData, dataFive, dailyTotals_unused;
	float[][] royaltySeries;
	float[][] downloadSeries;

    /**
     * Three rows of six values each; callers index it as ROYALTY_RATES[row][column], so both
     * indices must stay within 0..2 and 0..5.
     */
    public static final int[][] ROYALTY_RATES = { {25, 25, 30, 35, 40, 45}, {15, 16, 17, 18, 19, 20}, {22, 22, 24, 26, 28, 30}};

	final public static int month_index_steps[] = { 0, 2, 3, 4, 1 };

	// indexed by month, 1-based
	public static final int[] DAYS_IN_MONTH = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	public static final int[] COLUMN_ORDER = {0, 2, 3, 4, 1};
	public static final int[] GROUP_INDEX = {0, 0, 1, 2, 3, 0, 4};
	public static final int[][] RATE_TABLE = {{25, 25, 30, 35, 40, 45}, {15, 16, 17, 18, 19, 20}, {22, 22, 24, 26, 28, 30}};
	/**
	 * Each row is a label followed by two text cells that start as zero. The array is final, but
	 * its rows and cells can still be changed, and every instance shares them.
	 */
	public static final String[][] SIZE_STATS = {{"XSmall", "0", "0.0"}, {"Small", "0", "0.0"}, {"Medium", "0", "0.0"},
			{"Large", "0", "0.0"}, {"XLarge", "0", "0.0"}, {"XXLarge", "0", "0.0"}, {"XXXLarge", "0", "0.0"}};
	public static final String[] SIZE_LABELS = {"     XS", "     S", " M", "L", "XL   ", "XXL      ", "XXXL"};
	public static final String[][] VIDEO_SIZE_STATS = {{"Small Web", "0", "0.0"}, {"Big Web", "0", "0.0"}, {"NTSC", "0", "0.0"},
			{"PAL", "0", "0.0"}, {"DV", "0", "0.0"}, {"HD 720", "0", "0.0"}, {"HD 1080", "0", "0.0"}};
	public static final String[] SHORT_LABELS = {"Bas", "Det", "Com", "Elb", "NLWeb", "LWeb", "NLAll", "LAll"};
	public static final String[][] COMPLEXITY_STATS = {{"Basic", "0", "0.0"}, {"Moderate", "0", "0.0"}, {"Detailed", "0", "0.0"},
			{"Complex", "0", "0.0"}, {"Elaborate", "0", "0.0"}};
	/**
	 * Holds references to the other tables rather than copies, so a change made through one name
	 * is seen through the other.
	 */
	public static final String[][][] STATS_TABLES = {LiveStockStats.SIZE_STATS, LiveStockStats.VIDEO_SIZE_STATS,
			LiveStockStats.styleRows, LiveStockStats.COMPLEXITY_STATS};

    /**
     * Takes the first three characters of the long name at the given index, with no offset
     * applied, so callers must pass an index matching the long_month array; a name shorter than
     * three characters would throw.
     */
    private String shortMonthName(int month) {
        return monthNames[month].substring(0, 3);
    }

    /**
     * Builds spinner labels in list order so adapter position i maps back to categories.get(i); an
     * empty list gives an empty array. Every element must be a LabeledValue or the cast throws
     * ClassCastException.
     */
    private String[] namesOf(ArrayList categories) {
        String[] result = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            LabeledValue cat = (LabeledValue) categories.get(i);
            result[i] = cat.label;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set later in this method;
        // this one backs setProgressBarIndeterminateVisibility, which hides the indicator until
        // work starts.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        activity = this;
        db = LiveStockDatabase.getInstance(this);
        filter = db.getOldestDownloadDate();
        Resources resources = getResources();
        monthNames = resources.getStringArray(R.array.long_month);
        shortMonthNames = resources.getStringArray(R.array.short_month);
        categoryNames = resources.getStringArray(R.array.file_type);
        bestLabels = resources.getStringArray(R.array.stat_best_labels);
        this.setContentView(R.layout.stats_screen);
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        setProgressBarIndeterminateVisibility(false);

        // Each toolbar button is optional in the layout and is only wired when found. Every
        // NavItem listener gets the activity so a tap can change its state and redraw.
        ImageButton statsChartButton = (ImageButton) findViewById(R.id.statsGraphButton);
        if (statsChartButton != null) {
            NavItem monthItem = new NavItem();
            monthItem.setTitle("Month");
            monthItem.setOnClickListener(new MonthGraphClickListener(activity));

            NavItem yearItem = new NavItem();
            yearItem.setTitle("Year");
            yearItem.setOnClickListener(new YearGraphClickListener(activity));

            NavItem allYearsItem = new NavItem();
            allYearsItem.setTitle("All Years");
            allYearsItem.setOnClickListener(new AllYearsGraphClickListener(activity));

            NavItem monthCashItem = new NavItem();
            monthCashItem.setTitle("Month Cash");
            monthCashItem.setSubtitle("Sales");
            monthCashItem.setOnClickListener(new MonthCashGraphClickListener(activity));

            NavItem yearCashItem = new NavItem();
            yearCashItem.setTitle("Year Cash");
            yearCashItem.setSubtitle("Sales");
            yearCashItem.setOnClickListener(new YearCashGraphClickListener(activity));

            NavItem yearUniqueItem = new NavItem();
            yearUniqueItem.setTitle("Year Unique");
            yearUniqueItem.setSubtitle("File Sales");
            yearUniqueItem.setOnClickListener(new UniqueSalesGraphClickListener(activity));

            NavItem normalisedItem = new NavItem();
            normalisedItem.setTitle("Norm");
            normalisedItem.setOnClickListener(new NormalisedGraphClickListener(activity));

            NavItem dailyRcsItem = new NavItem();
            dailyRcsItem.setTitle("Daily");
            dailyRcsItem.setSubtitle("RCs");
            dailyRcsItem.setOnClickListener(new DailyRcsGraphClickListener(activity));

            NavItem monthlyRcsItem = new NavItem();
            monthlyRcsItem.setTitle("Monthly");
            monthlyRcsItem.setSubtitle("RCs");
            monthlyRcsItem.setOnClickListener(new MonthlyRcsGraphClickListener(activity));

            NavItem uploadsItem = new NavItem();
            uploadsItem.setTitle("Upld");
            uploadsItem.setOnClickListener(new UploadsGraphClickListener(activity));

            NavItem giYearItem = new NavItem();
            giYearItem.setTitle("G.I.");
            giYearItem.setSubtitle("Year");
            giYearItem.setOnClickListener(new GiYearGraphClickListener(activity));

            NavItem elYearItem = new NavItem();
            elYearItem.setTitle("EL");
            elYearItem.setSubtitle("Year");
            elYearItem.setOnClickListener(new ElYearGraphClickListener(activity));

            NavItem elMonthItem = new NavItem();
            elMonthItem.setTitle("EL");
            elMonthItem.setSubtitle("Month");
            elMonthItem.setOnClickListener(new ElMonthGraphClickListener(activity));

            NavItem sizeItem = new NavItem();
            sizeItem.setTitle("Size");
            sizeItem.setOnClickListener(new SizeGraphClickListener(activity));

            NavItem sizeByYearItem = new NavItem();
            sizeByYearItem.setTitle("% Size");
            sizeByYearItem.setSubtitle("By Year");
            sizeByYearItem.setOnClickListener(new SizeByYearGraphClickListener(activity));

            NavItem ppMonthItem = new NavItem();
            ppMonthItem.setTitle("P.P.");
            ppMonthItem.setSubtitle("Month");
            ppMonthItem.setOnClickListener(new PpMonthGraphClickListener(activity));

            NavItem ppYearItem = new NavItem();
            ppYearItem.setTitle("P.P.");
            ppYearItem.setSubtitle("Year");
            ppYearItem.setOnClickListener(new PpYearGraphClickListener(activity));

            NavItem yearByAgeItem = new NavItem();
            yearByAgeItem.setTitle("Year");
            yearByAgeItem.setSubtitle("By Age");
            yearByAgeItem.setOnClickListener(new YearByAgeGraphClickListener(activity));

            // The menu receives entries in the order of these arguments, not the order they were
            // built above, e.g. yearByAgeItem ("Year / By Age") comes before uploadsItem ("Upld").
            statsChartButton.setOnClickListener(
                    new StatsChartClickListener(this,
                            monthItem, yearItem, allYearsItem, monthCashItem, yearCashItem, yearUniqueItem,
                            dailyRcsItem, monthlyRcsItem, yearByAgeItem, uploadsItem, elYearItem, elMonthItem,
                            sizeItem, sizeByYearItem, normalisedItem, ppYearItem, giYearItem));
        }

        ImageButton statsTextButton = (ImageButton) findViewById(R.id.statsTextButton);
        if (statsTextButton != null) {

            NavItem rcOverviewItem = new NavItem();
            rcOverviewItem.setTitle("RC");
            rcOverviewItem.setSubtitle("Overview");
            rcOverviewItem.setOnClickListener(new RcOverviewClickListener(activity));

            NavItem downloadsItem = new NavItem();
            downloadsItem.setTitle("DLs");
            downloadsItem.setOnClickListener(new DownloadsTextClickListener(activity));

            NavItem bestEverItem = new NavItem();
            bestEverItem.setTitle("Best");
            bestEverItem.setSubtitle("Ever");
            bestEverItem.setOnClickListener(new BestEverClickListener(activity));

            NavItem bestListItem = new NavItem();
            bestListItem.setTitle("Best");
            bestListItem.setSubtitle("List");
            bestListItem.setOnClickListener(new BestListClickListener(activity));

            NavItem averageItem = new NavItem();
            averageItem.setTitle("Average");
            averageItem.setOnClickListener(new AverageClickListener(activity));

            NavItem sizeItem = new NavItem();
            sizeItem.setTitle("Size");
            sizeItem.setOnClickListener(new SizeTextClickListener(activity));

            NavItem dailyRcsItem = new NavItem();
            dailyRcsItem.setTitle("Daily");
            dailyRcsItem.setSubtitle("RCs");
            dailyRcsItem.setOnClickListener(new DailyRcsTextClickListener(activity));

            NavItem monthlyRcsItem = new NavItem();
            monthlyRcsItem.setTitle("Monthly");
            monthlyRcsItem.setSubtitle("RCs");
            monthlyRcsItem.setOnClickListener(new MonthlyRcsTextClickListener(activity));

            NavItem referralsItem = new NavItem();
            referralsItem.setTitle("Refs &");
            referralsItem.setSubtitle("Admin");
            referralsItem.setOnClickListener(new ReferralsClickListener(activity));

            NavItem monthlySummaryItem = new NavItem();
            monthlySummaryItem.setTitle("Monthly");
            monthlySummaryItem.setSubtitle("Summary");
            monthlySummaryItem.setOnClickListener(new MonthlySummaryClickListener(activity));

            NavItem bestSellersItem = new NavItem();
            bestSellersItem.setTitle("Best");
            bestSellersItem.setSubtitle("Sellers");
            bestSellersItem.setOnClickListener(new BestSellersClickListener(activity));

            NavItem ppgiMonthlyItem = new NavItem();
            ppgiMonthlyItem.setTitle("PP & GI");
            ppgiMonthlyItem.setSubtitle("Monthly");
            ppgiMonthlyItem.setOnClickListener(new PpgiMonthlyClickListener(activity));

            NavItem ppgiDailyItem = new NavItem();
            ppgiDailyItem.setTitle("PP & GI");
            ppgiDailyItem.setSubtitle("Daily");
            ppgiDailyItem.setOnClickListener(new PpgiDailyClickListener(activity));

            // As with the chart menu, argument order sets entry order, so "DLs" (downloadsItem) leads
            // and "RC Overview" (rcOverviewItem) follows.
            statsTextButton.setOnClickListener(
                    new ListingPopupClickListener(this, downloadsItem, rcOverviewItem, dailyRcsItem, monthlyRcsItem,
                            bestSellersItem, bestEverItem, bestListItem, averageItem, sizeItem,
                            referralsItem, ppgiDailyItem, ppgiMonthlyItem, monthlySummaryItem));
        }

        ImageButton statsMediaButton = (ImageButton) findViewById(R.id.statsMediaButton);
        if (statsMediaButton != null) {
            MemberUploadStatus status;
            // An "uploadstatus" value of at least five characters is parsed; anything shorter, or
            // null, falls back to a fixed six-character string.
            String statusKey = db.getMetadata("uploadstatus");
            if (statusKey!= null && statusKey.length() >= 5) {
                status = new MemberUploadStatus(statusKey);
            } else {
                status = new MemberUploadStatus("??????");
            }

            // Picks the first uploaded index in the order 0, 2, 1, 3, 4 and maps it to fileType
            // 1, 2, 6, 3, 4. If none is uploaded, fileType keeps its initial 1. E.g. a status
            // with only index 1 uploaded gives 6.
            if (status.isUploaded(0)) {
                fileType = 1;
            } else if (status.isUploaded(2)) {
                fileType = 2;
            } else if (status.isUploaded(1)) {
                fileType = 6;
            } else if (status.isUploaded(3)) {
                fileType = 3;
            } else if (status.isUploaded(4)) {
                fileType = 4;
            }

            NavItem photoItem = new NavItem();
            photoItem.setTitle("Photo");
            photoItem.setIcon(resources.getDrawable(R.drawable.ic_menu_photo));
            photoItem.setOnClickListener(new PhotoMediaClickListener(activity));

            NavItem vectorItem = new NavItem();
            vectorItem.setTitle("Vector");
            vectorItem.setIcon(resources.getDrawable(R.drawable.ic_menu_vector));
            vectorItem.setOnClickListener(new VectorMediaClickListener(activity));

            NavItem flashItem = new NavItem();
            flashItem.setTitle("Flash");
            flashItem.setIcon(resources.getDrawable(R.drawable.ic_menu_flash));
            flashItem.setOnClickListener(new FlashMediaClickListener(activity));

            NavItem videoItem = new NavItem();
            videoItem.setTitle("Video");
            videoItem.setIcon(resources.getDrawable(R.drawable.ic_menu_video));
            videoItem.setOnClickListener(new VideoMediaClickListener(activity));

            NavItem audioItem = new NavItem();
            audioItem.setTitle("Audio");
            audioItem.setIcon(resources.getDrawable(R.drawable.ic_menu_audio));
            audioItem.setOnClickListener(new AudioMediaClickListener(activity));

            // The same status object goes to the filter panel listener along with the five media
            // entries.
            statsMediaButton.setOnClickListener(new MediaPanelClickListener(this, status, photoItem, vectorItem, flashItem, videoItem, audioItem));
        }

        ImageButton statsCollectionButton = (ImageButton) findViewById(R.id.statsCollectionButton);
        if (statsCollectionButton != null) {
            NavItem allItem = new NavItem();
            allItem.setTitle("All");
            allItem.setIcon(resources.getDrawable(R.drawable.ic_menu_all));
            allItem.setOnClickListener(new AllCollectionsClickListener(activity));

            NavItem sigItem = new NavItem();
            sigItem.setTitle("Sig");
            sigItem.setIcon(resources.getDrawable(R.drawable.ic_menu_reg));
            sigItem.setOnClickListener(new SigCollectionClickListener(activity));

            NavItem mainItem = new NavItem();
            mainItem.setTitle("Main");
            mainItem.setIcon(resources.getDrawable(R.drawable.ic_menu_db));
            mainItem.setOnClickListener(new MainCollectionClickListener(activity));

            NavItem sigPlusItem = new NavItem();
            sigPlusItem.setTitle("Sig+");
            sigPlusItem.setIcon(resources.getDrawable(R.drawable.ic_menu_eplus));
            sigPlusItem.setOnClickListener(new SigPlusCollectionClickListener(activity));

            NavItem vettaItem = new NavItem();
            vettaItem.setTitle("Vetta");
            vettaItem.setIcon(resources.getDrawable(R.drawable.ic_menu_v));
            vettaItem.setOnClickListener(new VettaCollectionClickListener(activity));

            statsCollectionButton.setOnClickListener(new CollectionPanelClickListener(this, allItem, sigItem, mainItem, sigPlusItem, vettaItem));
        }

        ImageButton statsPeriodButton = (ImageButton) findViewById(R.id.statsPeriodButton);
        if (statsPeriodButton != null) {
            NavItem allTimeItem = new NavItem();
            allTimeItem.setTitle("All");
            allTimeItem.setIcon(resources.getDrawable(R.drawable.ic_menu_star));
            allTimeItem.setOnClickListener(new AllTimePeriodClickListener(activity));

            NavItem twelveMonthsItem = new NavItem();
            twelveMonthsItem.setTitle("12Mn");
            twelveMonthsItem.setIcon(resources.getDrawable(R.drawable.ic_menu_12));
            twelveMonthsItem.setOnClickListener(new TwelveMonthsPeriodClickListener(activity));

            NavItem oneMonthItem = new NavItem();
            oneMonthItem.setTitle("1Mn");
            oneMonthItem.setIcon(resources.getDrawable(R.drawable.ic_menu_1));
            oneMonthItem.setOnClickListener(new OneMonthPeriodClickListener(activity));

            statsPeriodButton.setOnClickListener(new PeriodPanelClickListener(this, allTimeItem, twelveMonthsItem, oneMonthItem));
        }

        ImageButton statsColourButton = (ImageButton) findViewById(R.id.statsColourButton);
        if (statsColourButton != null) {
            statsColourButton.setOnClickListener(new ColourKeyClickListener(this));
        }

        // The spinner lists lightbox choices from the repository; each selection goes through
        // onItemSelected, which sets categoryId and redraws.
        lbSpinner = (Spinner) findViewById(R.id.statsLBSpinner);
        categories = db.getLightboxChoices();
        ArrayAdapter<String> lbChoices = new ArrayAdapter<String>(
                this, android.R.layout.simple_list_item_1, namesOf(categories));
        lbChoices.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lbSpinner.setAdapter(lbChoices);
        lbSpinner.setOnItemSelectedListener(this);

        // A task handed over across a configuration change is reattached to this new activity
        // rather than rebuilt; otherwise an idle task is created with -1 as its third argument,
        // where loadStats passes 0.
        Object previousTask = this.getLastCustomNonConfigurationInstance();
        if (previousTask instanceof StatsReloadTask) {
            this.reloadTask = (StatsReloadTask) previousTask;
            this.reloadTask.setCallback(this);
        } else {
            reloadTask = new StatsReloadTask(this, this, -1);
        }

        if (previousTask instanceof RcsTask) {
            this.rcsTask = (RcsTask) previousTask;
            this.rcsTask.setCallback(this);
        } else {
            rcsTask = new RcsTask(this, this, -1);
        }

        // Must run before any reload, because loadStats sends currentYear and currentMonth as the
        // end of the fetch range.
        setToday();

        Button createButton = (Button) findViewById(R.id.statsReload);
        createButton.setOnClickListener(new ReloadStatsClickListener(activity));
        // The default view is stored as a string and parsed to an int; the default "0" selects the
        // month graph. onRestoreInstanceState runs after onCreate, so on recreation the saved view
        // replaces this value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        graphType   = Integer.parseInt(prefs.getString("prefs_stats_default_view", "0"));
        rcOffset    = prefs.getString("prefs_stats_rc_offset", "86400");
    }

    @Override
    public void onItemSelected(AdapterView<?> av, View view,int i, long l) {
        // Maps the spinner position back through categories to that entry's value, which becomes
        // categoryId before the current view is redrawn with it.
        categoryId = ((LabeledValue) categories.get(i)).value;
        showCurrentView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Detaches the reload task from this activity before handing it to the next instance,
        // which reattaches itself in onCreate.
        if (reloadTask != null) {
            reloadTask.setCallback(null);
            return reloadTask;
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Stored under "currentView" so a recreated activity returns to the same view; on restore,
        // getInt gives 0 if the key is absent.
        bundle.putInt("currentView", graphType);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        graphType = bundle.getInt("currentView");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Only id 1 builds a dialog, the colour key; every other id returns null.
        switch (id) {
            case 1:
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.colour_key_dialog,
                        (ViewGroup) findViewById(R.id.layout_root));

                // The swatches take LivestockChartView.SERIES_COLORS in reverse, so tv1 shows [6] and tv7 shows
                // [0].
                layout.findViewById(R.id.tv1).setBackgroundColor(LivestockChartView.SERIES_COLORS[6]);
                layout.findViewById(R.id.tv2).setBackgroundColor(LivestockChartView.SERIES_COLORS[5]);
                layout.findViewById(R.id.tv3).setBackgroundColor(LivestockChartView.SERIES_COLORS[4]);
                layout.findViewById(R.id.tv4).setBackgroundColor(LivestockChartView.SERIES_COLORS[3]);
                layout.findViewById(R.id.tv5).setBackgroundColor(LivestockChartView.SERIES_COLORS[2]);
                layout.findViewById(R.id.tv6).setBackgroundColor(LivestockChartView.SERIES_COLORS[1]);
                layout.findViewById(R.id.tv7).setBackgroundColor(LivestockChartView.SERIES_COLORS[0]);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // With setCancelable(false) the back key does not close the dialog; it closes
                // through the Done button's CancelDialogClickListener.
                builder.setView(layout)
                        .setCancelable(false)
                        .setNegativeButton("Done", new CancelDialogClickListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The only place preparedDialogId is set, and only for id 0, so refreshView removes
        // dialog 0 once it has been prepared.
        if (id == 0) {
            preparedDialogId = id;
        }
    }

    /**
     * removeDialog discards the managed dialog so the next showDialog for that id builds it again
     * through onCreateDialog; the chosen view is then redrawn.
     */
    final void refreshView() {
        if (preparedDialogId != -1) {
            removeDialog(preparedDialogId);
        }
        showCurrentView();
    }

    @Override
    public void onResume() {
        // Redraws on every resume, so the screen follows graphType after a restore or a return
        // from another screen.
        showCurrentView();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setToday() {
        LiveStockApplication.getTimeZones();
        // The date comes from TimeZones.edmontonZone, not the device zone, so near midnight it can
        // differ from the local calendar day.
        TimeZone tz = TimeZones.edmontonZone;
        Calendar cal = new GregorianCalendar(tz);
        this.selectedYear = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH) + 1;
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        todayDate = String.format("%4d-%02d-%02d", this.selectedYear,
                this.month, this.day);
        currentYear = selectedYear;
        currentMonth = month;
    }

    final void reload() {
        loadStats(false);
    }

    /**
     * Stops with a message when the device is offline; nothing below runs and no task is started.
     */
    private void loadStats(boolean artificial) {
        if (!LiveStockConnection.isOnline(this)) {
            showMessage(getString(R.string.error_no_network));
            return;
        }
        int y = 0, m = 0, d = 0;
        String last = db.getMetadata("membersince");
        String startDate;

        // true starts from the "membersince" date; the reload path passes false, which uses the
        // saved "statsReload" date.
        if (artificial) {
            startDate = last;
        } else {
            startDate = db.getMetadata("statsReload");
        }
        String[] sections = {last, startDate};
        // "membersince" must hold at least ten characters laid out as yyyy-MM-dd, since the
        // substrings below read fixed positions; a shorter value shows an error and loads nothing.
        if (sections[0].length() < 10) {
            Crouton.makeText(this, this.getString(R.string.error_finding_user_details),
                    Style.ALERT).show();
            return;
        }

            // Use the "Member since" date as the default
            y = Integer.parseInt(sections[0].substring(0, 4));
            // E.g. "2009-06-15" gives y 2009, m 6, d 15.
            m = Integer.parseInt(sections[0].substring(5, 7));
            d = Integer.parseInt(sections[0].substring(8, 10));

            // Only an exactly ten-character reload date replaces the default. Its month is moved
            // back one, wrapping the year: "2013-01-20" gives m 0, then m 12 and y 2012, so the
            // fetch starts at 2012-12-20 and overlaps the previous reload.
            if (sections[1].length() == 10) {
                // override the default if we have a sensible last-reload date
                y = Integer.parseInt(sections[1].substring(0, 4));
                m = Integer.parseInt(sections[1].substring(5, 7));
                d = Integer.parseInt(sections[1].substring(8, 10));
                m = m - 1;
                if (m < 1) {
                    m = m + 12;
                    y = y - 1;
                }
            }

            // The summary task starts first, then a new reload task replaces the old reference.
            loadSummary();
            reloadTask = new StatsReloadTask(this, activity, 0);
            // The task takes these positionally: current year and month first, then start year,
            // month and day.
            Integer[] start = new Integer[]{currentYear, currentMonth, y, m, d};
            reloadTask.execute(start);
    }

    /**
     * Creates a fresh RcsTask each call and runs it with no arguments.
     */
    private void loadSummary() {
        rcsTask = new RcsTask(this, activity, 0);
        rcsTask.execute();
    }

    final void showCurrentView() {
        // Cases 0 to 23 each map to one draw method; case 0 and every unmatched value, including
        // the initial -1, draw the month graph.
        switch (graphType) {
            case 0:
                showMonthGraph2();
                break;

            case 1:
                showYearGraph();
                break;

            case 2:
                showNormalisedYearGraphs();
                break;

            case 3:
                showTextStats();
                break;

            case 4:
                showRoyaltiesReport();
                break;

            case 5:
                showSizeStats();
                break;

            case 6:
                showSizeGraph();
                break;

            case 7:
                showStatsChart(chartType);
                break;

            case 8:
                showSummaryTables();
                break;

            case 9:
                showSizeByYearGraph();
                break;

            case 10:
                showMonthPeriodGraph();
                break;

            case 11:
                showYearPeriodGraph();
                break;

            case 12:
                showUploadsGraph();
                break;

            case 13:
                showReferralsReport();
                break;

            case 14:
                showDownloadAgeGraph();
                break;

            case 15:
                showMonthlySummary();
                break;

            case 16:
                showGiYearGraphs();
                break;

            case 17:
                showBestSellers();
                break;

            case 18:
                showPpgiReport();
                break;

            case 19:
                showPpgiDailyReport();
                break;

            case 20:
                showAllYearsGraph();
                break;

            case 21:
                showCashMonthGraph();
                break;

            case 22:
                showCashYearGraph();
                break;

            case 23:
                showUniqueSalesYearGraph();
                break;


            default:
                showMonthGraph2();
                break;
        }
    }

    // Row 0 holds the royalty and row 1 the downloads for each day of the month.
    private float [][] readMonthlyData(int year, int month) {
        // Zero-filled 2 x 31 array, so days the cursor does not return stay 0.
        float [][] data = new float [2][31];
        DailyRoyaltyCursor royaltyCursor = db.getDailyStatsForMonth(year, month);
        // The cursor is read before the first move, so it must already sit on its first row; the
        // loop ends after getCount rows or when moveToNext fails. Days are 1-based strings, so day
        // "5" lands in index 4.
        for (int i = 0; i < royaltyCursor.getCount(); i++) {
            int day = Integer.parseInt(royaltyCursor.getDay()) - 1;
            float dl = Float.parseFloat(royaltyCursor.getDownloads());
            float ry = Float.parseFloat(royaltyCursor.getRoyalty());
            data[0][day] = ry;
            data[1][day] = dl;
            if (!royaltyCursor.moveToNext()) {
                break;
            }
        }
        // Both readers close their cursor before returning the array.
        royaltyCursor.close();
        return data;
    }

    /**
     * Same 2 x 31 layout as readMonthlyData, filled from the lightbox query for the month up to
     * lastDay.
     */
    private float [][] readRangeData(int year, int month, int lastDay) {
        float [][] data = new float [2][31];
        DailyRoyaltyCursor royaltyCursor = db.getLightboxDailyStats(year, month, lastDay);
        for (int i = 0; i < royaltyCursor.getCount(); i++) {
            // A null day ends the read early and leaves the remaining slots at zero;
            // readMonthlyData has no such check.
            if (royaltyCursor.getDay() == null) {
                break;
            }
            int day = Integer.parseInt(royaltyCursor.getDay()) - 1;
            float dl = Float.parseFloat(royaltyCursor.getDownloads());
            float ry = Float.parseFloat(royaltyCursor.getRoyalty());
            data[0][day] = ry;
            data[1][day] = dl;
            if (!royaltyCursor.moveToNext()) {
                break;
            }
        }
        royaltyCursor.close();
        return data;
    }

/*
 * Loads royalty and download figures from LiveStockDatabase into float arrays and shows them as a pair
 * of charts, or a table plus a chart, in the statsRoyaltyGraph and statsDownloadGraph frames. Each
 * show method records a graphType code, reads data for the selectedYear, month and categoryId
 * fields, builds the views, sets the toolbar buttons and title, then clears both frames and adds
 * the new views. The loaders return two-row arrays with royalties in row 0 and downloads in row 1,
 * indexed by day or month minus one, so periods with no row stay zero. The methods read db,
 * currentYear, selectedYear, month, filter and the name arrays as already set, and they keep their
 * results in the shared array fields.
 */
	/**
	 * Fills up to 31 day slots, so day 1 lands at index 0 and day 31 at index 30; cents become
	 * currency units, e.g. 1234 becomes 12.34.
	 */
	private float [][] loadPeriodData ( int dataYear, int dataMonth ) {
		float [][] periodData = new float [2][31];
		YearlyTotalsCursor dayCursor = db.getCsvDailyStats( dataYear, dataMonth );
		// Reads the current row, then advances; the count bounds the loop and a failed move ends
		// it early, so a cursor with no rows leaves all zeros.
		for ( int i = 0; i < dayCursor.getCount(); i++ ) {
			int day = dayCursor.getDay() - 1;
			float downloads = dayCursor.getPartnerDownloads();
			float royalties = dayCursor.getPartnerRoyalty() / 100.0f;
			periodData[0][day] = royalties;
			periodData[1][day] = downloads;
			if ( !dayCursor.moveToNext() ) {
				break;
			}
		}
		// Closed here because the cursor never leaves this method.
		dayCursor.close();
		return periodData;
	}
	
	/**
	 * Same pattern as loadPeriodData but per month, giving 12 slots indexed by month minus one.
	 */
	private float [][] loadYearData ( int dataYear ) {
		float [][] yearData = new float [2][12];
		YearlyTotalsCursor monthCursor = db.getCsvMonthlyDownloads( dataYear );
		for ( int i = 0; i < monthCursor.getCount(); i++ ) {
			int monthIndex = monthCursor.getMonth() - 1;
			float downloads = monthCursor.getPartnerDownloads();
			float royalties = monthCursor.getPartnerRoyalty() / 100.0f;
			yearData[0][monthIndex] = royalties;
			yearData[1][monthIndex] = downloads;
			if ( !monthCursor.moveToNext() ) {
				break;
			}
		}
		monthCursor.close();
		return yearData;
	}
	
	private float [][] loadGiYearData ( int dataYear ) {
		float [][] yearData = new float [2][12];
		YearlyTotalsCursor monthCursor = db.getCsvMonthlyGiStats( dataYear );
		for ( int i = 0; i < monthCursor.getCount(); i++ ) {
			int monthIndex = monthCursor.getMonth() - 1;
			float downloads = monthCursor.getGiSalesDownloads();
			float royalties = monthCursor.getGiSalesRoyalty() / 100.0f;
			yearData[0][monthIndex] = royalties;
			yearData[1][monthIndex] = downloads;
			if ( !monthCursor.moveToNext() ) {
				break;
			}
		}
		monthCursor.close();
		return yearData;
	}
	
	/**
	 * Sizes the result from year and firstYear, e.g. firstYear 2010 and year 2014 give 5 slots,
	 * and a 2012 row goes to index 2.
	 */
	private float [][] readAllYearsData ( int firstYear ) {
		float [][] yearData = new float [2][currentYear - firstYear + 1];
		Cursor cursor = db.getYearlyTotals();
		for ( int i = 0; i < cursor.getCount(); i++ ) {
			// The yearly totals come back as strings in column order year, downloads, royalties;
			// royalties are not divided by 100 here.
			int dataYear = Integer.parseInt( cursor.getString(0) );
			float downloads = Float.parseFloat( cursor.getString(1) );
			float royalties = Float.parseFloat( cursor.getString(2) );
			yearData[0][dataYear - firstYear] = royalties;
			yearData[1][dataYear - firstYear] = downloads;
			if ( !cursor.moveToNext() ) {
				break;
			}
		}
		cursor.close();
		return yearData;
	}
	
	/**
	 * Totals cursor values are strings, so each is parsed; a non-numeric value would throw
	 * NumberFormatException.
	 */
	private float [][] readYearlyData ( int dataYear ) {
		float [][] yearData = new float [2][12];
		MonthlyDownloadsCursor monthCursor = db.getMonthlyStatsForYear( dataYear );
		for ( int i = 0; i < monthCursor.getCount(); i++ ) {
			int monthIndex = Integer.parseInt( monthCursor.getMonth() ) - 1;
			float downloads = Float.parseFloat( monthCursor.getDownloads() );
			float royalties = Float.parseFloat( monthCursor.getRoyalty() );
			yearData[0][monthIndex] = royalties;
			yearData[1][monthIndex] = downloads;
			if ( !monthCursor.moveToNext() ) {
				break;
			}
		}
		monthCursor.close();
		return yearData;
	}
	
	private float [][] readCategoryYearlyData ( int dataYear, int category ) {
		float [][] yearData = new float [2][12];
		MonthlyDownloadsCursor monthCursor = db.getLightboxMonthlyStats( dataYear, category );
		// Also stops at the first row whose month is null, so a totals row with no month is never
		// parsed.
		for ( int i = 0; i < monthCursor.getCount() && monthCursor.getMonth() != null; i++ ) {
			int monthIndex = Integer.parseInt( monthCursor.getMonth() ) - 1;
			float downloads = Float.parseFloat( monthCursor.getDownloads() );
			float royalties = Float.parseFloat( monthCursor.getRoyalty() );
			yearData[0][monthIndex] = royalties;
			yearData[1][monthIndex] = downloads;
			if ( !monthCursor.moveToNext() ) {
				break;
			}
		}
		monthCursor.close();
		return yearData;
	}
	
	// Bit flags: 1 colour, 2 media, 4 collection, 8 period, 16 lightbox active, 32 lightbox inactive
	private final void setButtonVisibility( int flags ) {
		// Each mask is nonzero only when its bit is set; e.g. 32 shows only the inactive lightbox
		// button, 16 only the active one, and 0 hides all six.
		setImageButtonVisibility( R.id.statsColourButton, flags & 1 );
		setImageButtonVisibility( R.id.statsMediaButton, flags & 2 );
		setImageButtonVisibility( R.id.statsCollectionButton, flags & 4 );
		setImageButtonVisibility( R.id.statsPeriodButton, flags & 8 );
		setImageButtonVisibility( R.id.statsLightboxActiveButton, flags & 0x10 );
		setImageButtonVisibility( R.id.statsLightboxInactiveButton, flags & 0x20 );
	}
	
	/**
	 * Any nonzero value shows the button; zero uses GONE, so the hidden button takes no layout
	 * space.
	 */
	private final void setImageButtonVisibility( int buttonId, int shown ) {
		((ImageButton) findViewById( buttonId )).setVisibility( shown == 0 ? View.GONE : View.VISIBLE );
	}
	
	private final void setTitleRes( int titleId ) {
		setTitle( titleId );
	}
	
	// Replaces any existing " - suffix" part of the title
	private final void appendTitleSuffix( String suffix ) {
		String title = getTitle().toString();
		setTitle( ( title.indexOf(" - ") > -1 ? title.substring( 0, title.indexOf(" - ") ) : title ) + " - " + suffix );
	}
	
	/**
	 * Row 1 of the cash data feeds the first chart; the second chart shows row 1 as a share of
	 * rows 0 and 1 combined for each of 31 days.
	 */
	public void showCashMonthGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.month_graph_labels);
		
		graphType = 21;

		float [][] cashData;
		if ( categoryId == 0 ) {
			cashData = db.getDayTotalsByMonth( selectedYear, month );
		} else {
			cashData = db.getLightboxDaySales( selectedYear, month, categoryId );
		}
		float [] revenueData = new float [31];
	       
		// E.g. row 0 at 3.0 and row 1 at 1.0 give 100 * 1 / 4 = 25 percent; values under 0.001
		// give 0, which also keeps a day where both are zero from dividing by zero.
		for ( int i = 0; i < 31; i++ ) {
			// If it's essentially zero, return zero
			revenueData[i] = (float) ( ( cashData[1][i] < 0.001 ) ? 0.0 
					// If not, return the percent
						: 100.0 * cashData[1][i] / ( cashData[0][i] + cashData[1][i] ) );
		}
		
		String cashRoyaltiesTitle = getString(R.string.label_cashroyalties) + ": "+monthNames[month]+" "+selectedYear;
		LivestockChartView topChart;
		topChart = new LivestockChartView( this );
		topChart.setPrimaryValues( cashData[1] ).setTitle( cashRoyaltiesTitle )
			.setGroupLabels( labelTitles ).setChartType( 0 );	
		
		LivestockChartView bottomChart;
		// Built in one call with null second and third series; chart type 0 goes with the month
		// labels, 1 with the year labels.
		bottomChart = new LivestockChartView( this, revenueData, null, null, getString(R.string.label_cashpercent) + ": " + monthNames[month] + " " + selectedYear, labelTitles, 0 );
		
		// All-files views show the inactive lightbox button, category views the active one.
		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		
		setTitleRes( R.string.stats_menu_cashmonth );
		
		// Each frame is emptied before adding so the new chart replaces, not stacks on, the
		// previous view.
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( topChart );
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( bottomChart );
	}
	
	/**
	 * Same percentage scheme as showCashMonthGraph over 12 months, e.g. 2.0 of 8.0 total gives 25
	 * percent.
	 */
	public void showCashYearGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);
		
		graphType = 22;
		
		float [][] yearData;
		
		int i;
		/* If the category id is 0 (no category) revert to the original summed method */
		if ( categoryId == 0 ) {
			yearData = db.getMonthPaymentTypeRoyalty( selectedYear );
		} else {
			yearData = db.getLightboxMonthPaymentRoyalty( selectedYear, categoryId );
		}
		
		float [] revenueData = new float[12];
		
		for ( i = 0; i < 12; i++ ) {
			// If it's essentially zero, return zero
			revenueData[i] = (float) ( ( yearData[1][i] < 0.001 ) ? 0.0 
					// If not, return the percent
						: 100.0 * yearData[1][i] / ( yearData[0][i] + yearData[1][i] ) );
		}
		
		LivestockChartView topChart;
		topChart = new LivestockChartView( this );
		topChart.setPrimaryValues( yearData[1] ).setTitle( getString(R.string.label_cashroyalties) + ": "+selectedYear )
			.setGroupLabels( labelTitles ).setChartType( 1 );
		
		LivestockChartView bottomChart;
		bottomChart = new LivestockChartView( this, revenueData, null, null, getString(R.string.label_cashpercent) + ": " + selectedYear, labelTitles, 1 );
		
		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		
		setTitleRes( R.string.stats_menu_cashyear );
		
		FrameLayout mFrame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( topChart );
		mFrame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( bottomChart );
	}
	
	/**
	 * Row 0 of the unique-sales data goes to the first chart and row 1 to the second, both against
	 * month labels.
	 */
	public void showUniqueSalesYearGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);
		
		graphType = 23;
		
		float [][] yearData;
		
		/* If the category id is 0 (no category) revert to the original summed method */
		if ( categoryId == 0 ) {
			yearData = db.getYearMonthStats( selectedYear );
		} else {
			yearData = db.getLightboxMonthStats( selectedYear, categoryId );
		}
		
		LivestockChartView topChart;
		topChart = new LivestockChartView( this );
		topChart.setPrimaryValues( yearData[0] ).setTitle( getString(R.string.label_uniquefilesales) + ": " + selectedYear )
				.setGroupLabels( labelTitles ).setChartType( 1 );
		
		LivestockChartView bottomChart;
		bottomChart = new LivestockChartView( this );
		bottomChart.setPrimaryValues( yearData[1] ).setTitle( getString(R.string.label_peruniquefilesales)+ ": " + selectedYear )
			.setGroupLabels( labelTitles ).setChartType( 1 );
		
		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		
		setTitleRes( R.string.stats_menu_uniquefilesalesyear );
		
		FrameLayout mFrame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( topChart );
		mFrame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( bottomChart );
	}
	
	/**
	 * Compares the selected month with the same month last year and the month before, drawing both
	 * extras as added series over the primary values.
	 */
	public void showMonthGraph2() {
		String [] labelTitles = getResources().getStringArray(R.array.month_graph_labels);
		
		graphType = 0;
		
		/* If we're looking at a particular category filter the data too */
		if ( categoryId == 0 ) {
			monthData = readMonthlyData ( selectedYear, month );
			yearAgoMonthData = readMonthlyData ( selectedYear-1, month );
			// January has no month 0, so the previous month becomes December of the prior year.
			previousMonthData = ( month != 1 ) ? 
					readMonthlyData ( selectedYear, month-1 ) 
					: readMonthlyData ( selectedYear-1, 12 );
		} else {
			monthData = readRangeData ( selectedYear, month, categoryId );
			yearAgoMonthData = readRangeData ( selectedYear-1, month, categoryId );
			previousMonthData = ( month != 1 ) ? 
					readRangeData ( selectedYear, month-1, categoryId ) 
					: readRangeData ( selectedYear-1, 12, categoryId );
		}
		
		// Year shown beside the previous-month label, e.g. month 1 of 2014 gives 2013.
		int monthYear = ( ( month != 1 ) ? selectedYear 
				: selectedYear-1 );
		
		GestureChartView topChart;
		topChart = new GestureChartView( this, new MonthGraphSwipeListener( this, this ) );
		topChart.setPrimaryValues( monthData[0] ).setTitle( getString(R.string.label_royalties) + ": " + monthNames[month] + " " + selectedYear )
			.setGroupLabels( labelTitles ).setChartType( 0 );
		topChart.addSeries( yearAgoMonthData[0], 1, shortMonthNames[month] + " " + (selectedYear-1), Color.argb( 180, 80, 220, 80 ) );
		// (month+10)%12+1 maps 1 to 12 and e.g. 5 to 4, naming the previous month with
		// wrap-around.
		topChart.addSeries( previousMonthData[0], 1, shortMonthNames[ (month+10)%12+1 ] + " " + monthYear, Color.argb( 180, 80, 130, 200 ) );
		
		GestureChartView bottomChart;
		bottomChart = new GestureChartView( this, new MonthGraphSwipeListener( this, this ) );
		bottomChart.setPrimaryValues( monthData[1] ).setTitle( getString(R.string.label_downloads) + ": " + monthNames[month] + " " + selectedYear )
			.setGroupLabels( labelTitles ).setChartType( 0 );
		bottomChart.addSeries( yearAgoMonthData[1], 1, shortMonthNames[month] + " " + (selectedYear-1), Color.argb( 180, 80, 220, 80 ) );
		bottomChart.addSeries( previousMonthData[1], 1, shortMonthNames[ (month+10)%12+1 ] + " " + monthYear, Color.argb( 180, 80, 130, 200 ) );

		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		if ( categoryId == 0 ) {
			setTitleRes( R.string.stats_menu_month );
		} else {
			// Category views build their title from the category name instead of the string
			// resource.
			setTitle("Month Graph for '" + lookupCategoryName() + "'");
		}
		
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		
		mFrame.removeAllViews();
		 
		mFrame.addView( topChart );
		
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		
		mFrame.removeAllViews();
		
		mFrame.addView( bottomChart );
	}
	
	/**
	 * Loads the selected year and the two before it; the constructor takes the current year, then
	 * two years back, then one year back, matching the order of the two labels.
	 */
	public void showYearGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);

		graphType = 1;
		
		/* If the category id is 0 (no category) revert to the original summed method */
		if ( categoryId == 0 ) {
			selectedYearData = readYearlyData ( selectedYear );
			previousYearData = readYearlyData ( selectedYear-1 );
			yearBeforeLastData = readYearlyData ( selectedYear-2 );
		} else {
			selectedYearData = readCategoryYearlyData ( selectedYear, categoryId );
			previousYearData = readCategoryYearlyData ( selectedYear-1, categoryId );
			yearBeforeLastData = readCategoryYearlyData ( selectedYear-2, categoryId );
		}
		
		String twoYearsAgoLabel = "" + (selectedYear-2);
		String previousYearLabel = "" + (selectedYear-1);

		GestureChartView topChart;
		topChart = new GestureChartView( this, selectedYearData[0], yearBeforeLastData[0], previousYearData[0], getString(R.string.label_royalties) + ": " + selectedYear, labelTitles, 1, twoYearsAgoLabel, previousYearLabel, new CurrentViewYearSwipeListener( this, this ) );
		
		GestureChartView bottomChart;
		bottomChart = new GestureChartView( this, selectedYearData[1], yearBeforeLastData[1], previousYearData[1], getString(R.string.label_downloads) + ": " + selectedYear, labelTitles, 1, twoYearsAgoLabel, previousYearLabel, new CurrentViewYearSwipeListener( this, this ) );
		
		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		if ( categoryId == 0 ) {
			setTitleRes( R.string.stats_menu_year );
		} else {
			setTitle("Year Graph for '" + lookupCategoryName() + "'");
		}
		
		FrameLayout mFrame = (FrameLayout) this.findViewById(R.id.statsRoyaltyGraph);
		
		mFrame.removeAllViews();
		 
		mFrame.addView( topChart );
		
		mFrame = (FrameLayout) this.findViewById(R.id.statsDownloadGraph);
		
		mFrame.removeAllViews();
		
		mFrame.addView( bottomChart );
	}
	
	public void showAllYearsGraph() {
		int i;
		// The first stored year anchors the label range and the array index in readAllYearsData.
		int firstYear = db.getMinSaleYear();
		// Fall back to a single year when the count is out of range.
		int yearCount = currentYear - firstYear + 1;
		if ( yearCount < 1 ) { yearCount = 1; }
		// More than 30 years also falls back to one label, e.g. firstYear 1980 and year 2014 give
		// 35, so 1.
		if ( yearCount > 30 ) { yearCount = 1; }
		
		String [] labelTitles = new String [ yearCount ];
		
		for ( i = 0; i < yearCount; i++ ) {
			// E.g. 2013 becomes "'13".
			String work = "" + (firstYear+i);
			// Two-digit year label with a leading apostrophe.
			labelTitles[i] = "'"+work.substring( work.length() - 2 );
		}
		
		graphType = 20;
		
		// readAllYearsData sizes its arrays from year and firstYear itself, not from the clamped
		// yearCount.
		float [][] revenueData = readAllYearsData( firstYear );
		String royaltiesTitle = getString(R.string.label_royalties) + ": All Years";
		String downloadsTitle = getString(R.string.label_downloads) + ": All Years";
		
		GestureChartView topChart;
		topChart = new GestureChartView( this,  
				revenueData[0], null, null, royaltiesTitle, labelTitles, 5, new CurrentViewYearSwipeListener( this, this ) );
		GestureChartView bottomChart;
		bottomChart = new GestureChartView( this, 
				revenueData[1], null, null,  downloadsTitle, labelTitles, 5, new CurrentViewYearSwipeListener( this, this ) );

		// No filter buttons apply to a span across years, so all are hidden.
		setButtonVisibility( 0 );
		setTitleRes( R.string.stats_menu_allyears );
		
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( topChart );
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( bottomChart );
	}
	
	/**
	 * Splits the selected year's monthly downloads into three file-age bands set in preferences,
	 * shows them as a scrolling table in the first frame and as a three-series chart in the
	 * second.
	 */
	public void showDownloadAgeGraph() {
		int i;
		
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);
		
		graphType = 14;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Preferences hold months as strings, defaulting to 6 and 18; a non-numeric value makes
		// parseInt throw.
		String valueNew = prefs.getString("prefs_stats_young_files", "6");
		String valueOld = prefs.getString("prefs_stats_old_files", "18");
		
		int iNew = Integer.parseInt(valueNew);
		int iOld = Integer.parseInt(valueOld);
		int iMaxAge = 30000; // No file will ever reach this age.
		
		// Ages are passed in days at 30 per month, e.g. the defaults give bands 0 to 180, 180 to
		// 540, and 540 upward.
		float [] dlOfNewFiles = loadMonthlyDLStatsByAge( 0, iNew*30, selectedYear );
		float [] dlOfOldFiles = loadMonthlyDLStatsByAge( iNew*30, iOld*30, selectedYear );
		// iMaxAge*10 gives 300000 days as an upper bound no file age reaches, so the last band is
		// open-ended.
		float [] dlOfOldestFiles = loadMonthlyDLStatsByAge( iOld*30, iMaxAge*10, selectedYear );
		
		ScrollView mScroll = new ScrollView ( this );
		
		TableLayout graphLegend = new TableLayout ( this );
		TableLayout.LayoutParams params = new TableLayout.LayoutParams ( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT );
		graphLegend.setLayoutParams ( params );

		// Header row: the year, then one column label per age band.
		TableRow curRow = new TableRow ( this );
		TableRow.LayoutParams rparams = new TableRow.LayoutParams ( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT );
		curRow.setLayoutParams ( rparams );
		curRow.setBackgroundColor ( Color.LTGRAY );
		
		TextView rowText;
		
		rowText = new TextView ( this );
		rowText.setTextColor ( Color.BLACK );
		rowText.setPadding ( 6, 0, 0, 0 );
		rowText.setText ( String.format("%d", selectedYear) );
		curRow.addView ( rowText );
		
		rowText = new TextView ( this );
		rowText.setTextColor ( Color.BLACK );
		rowText.setPadding ( 6, 0, 6, 0 );
		rowText.setText ( "0-" + iNew + " mo" );
		rowText.setGravity( Gravity.RIGHT );
		curRow.addView ( rowText );
		
		rowText = new TextView ( this );
		rowText.setTextColor ( Color.BLACK );
		rowText.setPadding ( 6, 0, 6, 0 );
		rowText.setText ( iNew + "-" + iOld + " mo" );
		rowText.setGravity( Gravity.RIGHT );
		curRow.addView ( rowText );
		
		rowText = new TextView ( this );
		rowText.setTextColor ( Color.BLACK );
		rowText.setPadding ( 6, 0, 6, 0 );
		rowText.setText ( iOld + "+ mo" );
		rowText.setGravity( Gravity.RIGHT );
		curRow.addView ( rowText );
		
		graphLegend.addView ( curRow );

		// Rows run newest month first, and for the current year stop at currentMonth so future
		// months are not listed.
		int monthEndOfYear = currentYear != selectedYear ? 12 : currentMonth;
		for ( i = monthEndOfYear; i > 0; i-- ) {
			
			curRow = new TableRow ( this );
			curRow.setBackgroundColor ( 0x10101010 );
			
			rowText = new TextView ( this );
			rowText.setTextSize ( TypedValue.COMPLEX_UNIT_DIP, 12 );
			rowText.setTextColor ( 0xffffffbb );
			rowText.setPadding ( 6, 0, 0, 0 );
			rowText.setText( shortMonthName(i) );
			curRow.addView ( rowText );
			
			rowText = new TextView ( this );
			rowText.setTextColor ( 0xffffcc88 );
			rowText.setPadding ( 6, 0, 6, 0 );
			// Arrays are indexed by month minus one, so row i reads slot i-1.
			rowText.setText( "" + (int) dlOfNewFiles[i-1] );
			rowText.setGravity( Gravity.RIGHT );
			curRow.addView ( rowText );
			
			rowText = new TextView ( this );
			rowText.setTextColor ( 0xffffcc88 );
			rowText.setPadding ( 6, 0, 6, 0 );
			rowText.setText( "" + (int) dlOfOldFiles[i-1] );
			rowText.setGravity( Gravity.RIGHT );
			curRow.addView ( rowText );

			rowText = new TextView ( this );
			rowText.setTextColor ( 0xffffcc88 );
			rowText.setPadding ( 6, 0, 6, 0 );
			rowText.setText( "" + (int) dlOfOldestFiles[i-1] );
			rowText.setGravity( Gravity.RIGHT );
			curRow.addView ( rowText );
			
			graphLegend.addView ( curRow );

		}
		
		mScroll.addView ( graphLegend );
		
		GestureChartView bottomChart;
		// The chart is built with the application context rather than this activity.
		bottomChart = new GestureChartView( getApplicationContext(), dlOfNewFiles, dlOfOldFiles, dlOfOldestFiles, getString(R.string.label_downloads) + ": " + selectedYear, labelTitles, 4, new CurrentViewYearSwipeListener( this, this ) );
		
		setButtonVisibility( 0 );
		
		setTitleRes( R.string.stats_menu_year_by_age );
		
		FrameLayout mFrame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( mScroll );
		mFrame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( bottomChart );
	}
	
	/**
	 * Returns 12 monthly download counts for files aged from iAgeMin to iAgeMax days, using the
	 * database's map keyed by "yyyy-MM".
	 */
	private float []loadMonthlyDLStatsByAge ( int iAgeMin, int iAgeMax, int year ) {
		float [] dlStatsYear = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
		
		// "yyyy-00-" and "yyyy-13-" sort before and after every date string of that year, e.g.
		// "2014-00-" < "2014-01-05" < "2014-13-", so the pair bounds the whole year.
		String start = String.format( "%4d-00-", year );

		Log.d("Stats loadMonthlyDLStatsByAge", "installDate:" + filter + ", start:" + start );

		// Start no earlier than the install date.
		if ( filter.compareTo(start) > 0 ) {
			start = filter;
		}
		
		// The database call yields a raw map, hence the unchecked suppression.
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> tmp = db.countDownloadsByMonth( iAgeMin, iAgeMax, start, String.format( "%4d-13-", year ) );
		
		int i;
		
		for ( i = 0; i < 12; i++ ) {
			try {
				// A month absent from the map gives null, and unboxing it into the float array
				// throws NullPointerException, which the catch turns into 0.
				dlStatsYear[i] = tmp.get( String.format( "%04d-%02d", year, i+1 ) );
			} catch ( java.lang.NullPointerException e ) {
				dlStatsYear[i] = 0;
			}
		}
		
		return dlStatsYear;
	}
	
	/**
	 * Period version of the month view: same three months as showMonthGraph2 but from the daily
	 * period cursor, with no category filter, so all buttons are hidden.
	 */
	public void showMonthPeriodGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.month_graph_labels);
		
		graphType = 10;
		
		/*
		 * Load this month, the same month last year and the previous month
		 */
		monthData = loadPeriodData ( selectedYear, month );
		yearAgoMonthData = loadPeriodData ( selectedYear-1, month );
		// January again wraps to December of the previous year.
		previousMonthData = ( month != 1 ) ? 
				loadPeriodData ( selectedYear, month-1 ) 
				: loadPeriodData ( selectedYear-1, 12 );

		GestureChartView topChart;
		topChart = new GestureChartView( this, new MonthPeriodGraphSwipeListener( this, this ) );
		// setAllValues takes the current, last-year and previous-month series in that order.
		topChart.setAllValues( monthData[0], yearAgoMonthData[0], previousMonthData[0] )
				.setTitle( getString(R.string.label_pp_royalties) + ": " + monthNames[month] + " " + selectedYear )
				.setGroupLabels( labelTitles ).setChartType( 0 );

		GestureChartView bottomChart;
		bottomChart = new GestureChartView( this, monthData[1], yearAgoMonthData[1], previousMonthData[1], getString(R.string.label_pp_downloads) + ": " + monthNames[month] + " " + selectedYear, labelTitles, 0, new MonthPeriodGraphSwipeListener( this, this ) );
		
		setButtonVisibility( 0 );
		
		setTitleRes( R.string.stats_menu_month_pp );
		
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( topChart );
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( bottomChart );
	}
	
	/**
	 * Period version of the year view: loads the selected year and the two before it, passed
	 * current, two back, one back, with all filter buttons hidden.
	 */
	public void showYearPeriodGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);
		
		graphType = 11;
		
		selectedYearData = loadYearData ( selectedYear );
		previousYearData = loadYearData ( selectedYear-1 );
		yearBeforeLastData = loadYearData ( selectedYear-2 );
		
		GestureChartView topChart;
		topChart = new GestureChartView( this, selectedYearData[0], yearBeforeLastData[0], previousYearData[0], getString(R.string.label_pp_royalties) + ": " + selectedYear, labelTitles, 1, new YearPeriodGraphSwipeListener( this, this ) );
		
		GestureChartView bottomChart;
		bottomChart = new GestureChartView( this, selectedYearData[1], yearBeforeLastData[1], previousYearData[1], getString(R.string.label_pp_downloads) + ": " + selectedYear, labelTitles, 1, new YearPeriodGraphSwipeListener( this, this ) );
		
		setButtonVisibility( 0 );
		
		setTitleRes( R.string.stats_menu_year_pp );
		
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( topChart );
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( bottomChart );
	}

/*
 * Activity that shows royalty and download statistics as charts and as text tables, pulling its
 * figures from a LiveStockDatabase and a set of loader methods. The shared cursor is selectedYear
 * plus the 1-based month field. Every navigation method first moves that cursor and then calls
 * exactly one show method. Each show method rebuilds both panes: it clears the statsRoyaltyGraph
 * and statsDownloadGraph frames, adds a fresh chart or table to each, and sets graphType, the
 * button visibility and the title. db, shortMonthNames, day, currentYear and currentMonth must be set
 * before any show method runs.
 */
    /**
     * Loads three consecutive years of summaries and charts royalties (row 0) and downloads (row
     * 1), each with its own swipe listener for year navigation.
     */
    public void showGiYearGraphs() {
        String[] graphLabels = getResources().getStringArray(R.array.year_graph_labels);
        graphType = 16;
        selectedYearData = loadGiYearData(selectedYear);
        previousYearData = loadGiYearData(selectedYear-1);
        twoYearsAgoData = loadGiYearData(selectedYear-2);
        // Series order is selected year, two years back, then one year back;
        // showNormalisedYearGraphs passes its data in the same order.
        GestureChartView graph = new GestureChartView(this, selectedYearData[0], twoYearsAgoData[0], previousYearData[0],
                getString(R.string.label_gi_royalties) + ": " + selectedYear, graphLabels, 1, new GiYearGraphsSwipeListener(this, this));
        GestureChartView graph2 = new GestureChartView(this, selectedYearData[1], twoYearsAgoData[1], previousYearData[1],
                getString(R.string.label_gi_downloads) + ": " + selectedYear, graphLabels, 1, new GiYearGraphsSwipeListener(this, this));

        setButtonVisibility(0);
        setTitleRes(R.string.stats_menu_year_gi);

        FrameLayout frame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
        frame.removeAllViews();
        frame.addView(graph);

        frame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
        frame.removeAllViews();
        frame.addView(graph2);
    }

    /**
     * Builds two derived series per year from the month records: royalty per day and royalty per
     * download. It then charts them against the two previous years.
     */
    public void showNormalisedYearGraphs() {
        String[] graphLabels = getResources().getStringArray(R.array.year_graph_labels);
        graphType = 2;
        selectedYearData = readYearlyData(selectedYear);
        previousYearData = readYearlyData(selectedYear-1);
        twoYearsAgoData = readYearlyData(selectedYear-2);

        float[][] royaltyPerDay = new float[3][12];
        float[][] royaltyPerDownload = new float[3][12];
        for (int month=0; month<12; month++) {
            // The loop index is 0-based while currentMonth is 1-based, so month == currentMonth-1
            // picks today's month. In the current year that month is divided by the days elapsed
            // rather than its full length; the comparison years always use full months.
            int days = (selectedYear == currentYear && month == currentMonth-1) ? day : daysInMonth[month+1];
            royaltyPerDay[0][month] = selectedYearData[0][month] / days;
            royaltyPerDay[1][month] = previousYearData[0][month] / daysInMonth[month+1];
            royaltyPerDay[2][month] = twoYearsAgoData[0][month] / daysInMonth[month+1];

            // A month with no downloads is divided by 10000 instead of zero, so it plots as a
            // near-zero value rather than infinity or NaN. For example, $5 with 0 downloads gives
            // 0.0005, and $5 with 20 downloads gives 0.25.
            royaltyPerDownload[0][month] = selectedYearData[0][month] / (selectedYearData[1][month] > 0 ? selectedYearData[1][month] : 10000f);
            royaltyPerDownload[1][month] = previousYearData[0][month] / (previousYearData[1][month] > 0 ? previousYearData[1][month] : 10000f);
            royaltyPerDownload[2][month] = twoYearsAgoData[0][month] / (twoYearsAgoData[1][month] > 0 ? twoYearsAgoData[1][month] : 10000f);
        }
        GestureChartView graph = new GestureChartView(this, royaltyPerDay[0], royaltyPerDay[2], royaltyPerDay[1],
                getString(R.string.label_royalty_per_day) + ": " + selectedYear, graphLabels, 1, ""+(selectedYear-2), ""+(selectedYear-1), new NormalisedYearGraphsSwipeListener(this, this));
        GestureChartView graph2 = new GestureChartView(this, royaltyPerDownload[0], royaltyPerDownload[2], royaltyPerDownload[1],
                getString(R.string.label_royalty_per_download) + ": " + selectedYear, graphLabels, 1, ""+(selectedYear-2), ""+(selectedYear-1), new NormalisedYearGraphsSwipeListener(this, this));

        setButtonVisibility(0);
        setTitleRes(R.string.stats_menu_normalised);

        FrameLayout frame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
        frame.removeAllViews();
        frame.addView(graph);

        frame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
        frame.removeAllViews();
        frame.addView(graph2);
    }

    // Steps back one month, wrapping to December of the previous year.
    private void decMonth() {
        month--;
        if (month<1) {
            month = 12;
            // selectedYear has no lower bound, so repeated steps back keep going into earlier
            // years.
            selectedYear--;
        }
    }

    // Steps forward one month; never moves past December of the current year.
    private void incMonth() {
        month++;
        if (month>12) {
            if (selectedYear<currentYear) {
                month = 1;
                selectedYear++;
            } else
                month = 12;
        }
    }

    /**
     * Swipe entry points for the daily text table: they step the month cursor and then redraw the
     * full text view.
     */
    final void goToPreviousMonth() {
        decMonth();
        showTextStats();
    }
    final void goToNextMonth() {
        incMonth();
        showTextStats();
    }

    /**
     * chartType 0 steps by month and 1 steps by year; any other value leaves the cursor unchanged
     * and only redraws.
     */
    final void goToPreviousPeriod() {
        switch (chartType) {
            case (0):
                decMonth();
                break;
            case (1):
                selectedYear--;
                break;
        } showStatsChart(chartType);
    }
    final void goToNextPeriod() {
        switch (chartType) {
            case (0):
                incMonth();
                break;
            case (1):
                if (selectedYear < currentYear) selectedYear++;
                break;
        } showStatsChart(chartType);
    }

    /**
     * These public methods take a View, which matches a layout onClick handler. They redraw
     * whichever view showCurrentView selects.
     */
    public void decYear(View v) {
        selectedYear--;
        showCurrentView();
    }
    public void incYear(View v) {
        if (selectedYear < currentYear) selectedYear++;
        showCurrentView();
    }
    public void decMonth(View v) {
        decMonth();
        showCurrentView();
    }
    public void incMonth(View v) {
        incMonth();
        showCurrentView();
    }
    final void previousMonthShowMonthGraph() {
        decMonth();
        showMonthGraph2();
    }
    final void nextMonthShowMonthGraph() {
        incMonth();
        showMonthGraph2();
    }
    final void previousMonthShowMonthPeriodGraph() {
        decMonth();
        showMonthPeriodGraph();
    }
    final void nextMonthShowMonthPeriodGraph() {
        incMonth();
        showMonthPeriodGraph();
    }
    /**
     * In each previous/next pair below, the previous step is unbounded and the next step is capped
     * at currentYear. Each pair redraws only the view its name ends with.
     */
    final void previousYearShowCurrentView() {
        selectedYear--;
        showCurrentView();
    }
    final void nextYearShowCurrentView() {
        if (selectedYear < currentYear) selectedYear++;
        showCurrentView();
    }
    final void previousYearShowYearPeriodGraph() {
        selectedYear--;
        showYearPeriodGraph();
    }
    final void nextYearShowYearPeriodGraph() {
        if (selectedYear < currentYear) selectedYear++;
        showYearPeriodGraph();
    }
    final void previousYearShowGiYearGraphs() {
        selectedYear--;
        showGiYearGraphs();
    }
    final void nextYearShowGiYearGraphs() {
        if (selectedYear < currentYear) selectedYear++;
        showGiYearGraphs();
    }
    final void previousYearShowSizeByYearGraph() {
        selectedYear--;
        showSizeByYearGraph();
    }
    final void nextYearShowSizeByYearGraph() {
        if (selectedYear < currentYear) selectedYear++;
        showSizeByYearGraph();
    }
    final void previousYearShowUploadsGraph() {
        selectedYear--;
        showUploadsGraph();
    }
    final void nextYearShowUploadsGraph() {
        if (selectedYear < currentYear) selectedYear++;
        showUploadsGraph();
    }
    final void previousYearShowElsYearGraph() {
        selectedYear--;
        showElsYearGraph();
    }
    final void nextYearShowElsYearGraph() {
        if (selectedYear < currentYear) selectedYear++;
        showElsYearGraph();
    }
    final void previousMonthShowElsMonthGraph() {
        decMonth();
        showElsMonthGraph();
    }
    final void nextMonthShowElsMonthGraph() {
        incMonth();
        showElsMonthGraph();
    }
    final void previousYearShowNormalisedYearGraphs() {
        selectedYear--;
        showNormalisedYearGraphs();
    }
    final void nextYearShowNormalisedYearGraphs() {
        if (selectedYear < currentYear) selectedYear++;
        showNormalisedYearGraphs();
    }
    final void previousYearShowTextStats() {
        selectedYear--;
        showTextStats();
    }
    final void nextYearShowTextStats() {
        if (selectedYear < currentYear) selectedYear++;
        showTextStats();
    }

    /**
     * Renders two tables: daily figures for the cursor month in the top pane, and per-month
     * figures for the selected year plus an estimate row in the bottom pane. With a non-zero
     * categoryId, both tables come from the category-specific loaders instead.
     */
    public void showTextStats() {
        graphType = 3;

        float[][] dailyData;
        // dailyData rows are indexed by day-1, with royalties in row 0 and downloads in row 1.
        if (categoryId == 0) dailyData = readMonthlyData(selectedYear, month);
        else dailyData = readRangeData(selectedYear, month, categoryId);

        float[][] monthlyData;
        if (categoryId == 0)
            monthlyData = readYearlyData(selectedYear);
        else
            monthlyData = readCategoryYearlyData(selectedYear, categoryId);

        GestureScrollView dayScroll = new GestureScrollView(this, new TextStatsMonthSwipeListener(this, this));
        TableLayout table = new TableLayout(this);
        TableRow row = new TableRow(this);
        row.setBackgroundColor(0xffcccccc);
        TextView tv = new TextView(this);
        tv.setText(shortMonthNames[month] + " " + selectedYear);
        tv.setTextColor(0xff000000);
        tv.setPadding(8, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText("$$$");
        tv.setTextColor(0xff000000);
        tv.setPadding(8, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_dls));
        tv.setTextColor(0xff000000);
        tv.setPadding(8, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_royalty_per_download));
        tv.setTextColor(0xff000000);
        tv.setPadding(8, 0, 0, 0);
        row.addView(tv);
        table.addView(row);

        // Days are listed newest first. In the current month of the current year the list starts
        // at the elapsed day count, so future days are not shown; otherwise it starts at the month
        // length from daysInMonth.
        for (int day = (month == currentMonth && selectedYear == currentYear) ? this.day : daysInMonth[month]; day>0; day--) {
            row = new TableRow(this);
            // Even and odd rows get slightly different translucent backgrounds, giving alternating
            // stripes.
            if ((day%2) == 0) row.setBackgroundColor(0x10101010);
            else row.setBackgroundColor(0x10181818);
            tv = new TextView(this);
            tv.setText(""+day);
            tv.setTextColor(0xffffffbb);
            tv.setPadding(8, 0, 0, 0);
            row.addView(tv);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", dailyData[0][day-1]));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(8, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            tv = new TextView(this);
            tv.setText(""+(int)dailyData[1][day-1]);
            tv.setTextColor(0xffffffbb);
            tv.setPadding(8, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            float value = 0f;
            // Per-download royalty stays 0 on days without downloads, which avoids division by
            // zero.
            if (dailyData[1][day-1] > 0f) value = (dailyData[0][day-1] / dailyData[1][day-1]);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", value));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(8, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            table.addView(row);
        }
        dayScroll.addView(table);

        FrameLayout fl = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
        fl.removeAllViews();
        fl.addView(dayScroll);

        GestureScrollView monthScroll = new GestureScrollView(this, new TextStatsYearSwipeListener(this, this));
        // Fetches the estimate for the extra red row; it is read fresh from the database on every
        // redraw.
        dailyTotals = db.estimateRoyalty();
        table = new TableLayout(this);
        row = new TableRow(this);
        row.setBackgroundColor(0xffcccccc);
        tv = new TextView(this);
        tv.setText(""+selectedYear);
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText("$$$");
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_dls));
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        // The header row is already attached to the table here. The three cells added below still
        // appear, because they join the same row object.
        table.addView(row);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_royalty_per_download));
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_royalty_per_day_short));
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_downloads_per_day));
        tv.setTextColor(0xff000000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);

        // The estimate row shares the column layout of the month rows and is drawn in red to set
        // it apart.
        row = new TableRow(this);
        row.setBackgroundColor(0x10181818);
        tv = new TextView(this);
        tv.setText(getString(R.string.label_estimate_short));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText("$"+String.format("%1.2f", dailyTotals[0]));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);
        tv = new TextView(this);
        tv.setText(""+(int)dailyTotals[1]);
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);
        float value = 0f;
        if (dailyTotals[1]>0f) value = (dailyTotals[0] / dailyTotals[1]);
        tv = new TextView(this);
        tv.setText("$"+String.format("%1.2f", value));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);

        // the year table runs from the last month shown (current month in the current year) back to January
        int month = (selectedYear == currentYear) ? currentMonth : 12;
        int days = daysInMonth[currentMonth];
        // Per-day figures divide the estimate by the full length of today's month, the month it
        // estimates, for example $31.00 over a 31-day month gives $1.00 per day.
        float value2 = (dailyTotals[0] / days);
        tv = new TextView(this);
        tv.setText("$"+String.format("%1.2f", value2));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);
        value2 = (dailyTotals[1] / days);
        tv = new TextView(this);
        tv.setText(""+String.format("%1.1f", value2));
        tv.setTextColor(0xffff0000);
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.RIGHT);
        row.addView(tv);
        table.addView(row);

        // The local month shadows the field, the cursor month. Months are listed from the last
        // shown back to January, indexing monthlyData by month-1.
        for (; month>0; month--) {
            row = new TableRow(this);
            if ((month%2) == 0) row.setBackgroundColor(0x10101010);
            else row.setBackgroundColor(0x10181818);
            tv = new TextView(this);
            tv.setText(shortMonthName(month));
            tv.setTextColor(0xffffffbb);
            tv.setPadding(6, 0, 0, 0);
            row.addView(tv);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", monthlyData[0][month-1]));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            tv = new TextView(this);
            tv.setText(""+(int)monthlyData[1][month-1]);
            tv.setTextColor(0xffffffbb);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            float value3 = 0f;
            if (monthlyData[1][month-1] > 0f) value3 = (monthlyData[0][month-1] / monthlyData[1][month-1]);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", value3));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);

            // Only today's month of the current year is averaged over the elapsed days; every
            // other month uses its full length from daysInMonth.
            days = (selectedYear == currentYear && currentMonth == month) ? this.day : daysInMonth[month];
            value3 = (monthlyData[0][month-1] / days);
            tv = new TextView(this);
            tv.setText("$"+String.format("%1.2f", value3));
            tv.setTextColor(0xffffffbb);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            value3 = (monthlyData[1][month-1] / days);
            tv = new TextView(this);
            tv.setText(""+String.format("%1.1f", value3));
            tv.setTextColor(0xffffcc88);
            tv.setPadding(6, 0, 0, 0);
            tv.setGravity(Gravity.RIGHT);
            row.addView(tv);
            table.addView(row);
        }

        monthScroll.addView(table);

        // Buttons differ between the all-items view (categoryId 0) and a single category. The
        // title also switches to the category name from lookupCategoryName.
        setButtonVisibility((categoryId == 0 ? 32 : 16));
        if (categoryId == 0) {
            setTitleRes(R.string.stats_menu_text);
            Log.d("LiveStockStats", "Setting regular text stats title");
        }
        else {
            setTitle("Text Stats for '" + lookupCategoryName() + "'");
            Log.d("LiveStockStats", "Setting title: Text Stats for '" + lookupCategoryName() + "'");
        }

        fl = (FrameLayout)findViewById(R.id.statsDownloadGraph);
        fl.removeAllViews();
        fl.addView(monthScroll);
    }

    // Turns a "yyyy-mm-dd" (or "yyyy-mm") date into "d Month yyyy".
    private String formatDate(String str) {
        String day = "";
        try {
            if (str.length() == 10) {
                day = str.substring(8, 10);
                if (day.substring(0, 1).contentEquals("0")) day = day.substring(1);
            }
            String month = shortMonthNames[Integer.parseInt(str.substring(5, 7))];
            return day + " " + month + " " + str.substring(0, 4);
        } catch (StringIndexOutOfBoundsException e) {
            Log.e("LiveStockStats dateToText", "date '" + str + "'");
            return "???";
        }
    }

/*
 * Builds the statistics screens of an activity by turning database counts into tables and line
 * graphs inside two frame layouts, statsRoyaltyGraph and statsDownloadGraph. showSummaryTables
 * reads redeemed totals and targets and filters categories by the stored upload status. It then
 * fills both frames with tables of totals, rates and the credits still needed before the end of
 * the calendar year. showStatsChart reads daily or monthly series chosen by the selected year,
 * month, fileType, collectionType, categoryId and filter fields, lists them as a table in the upper
 * frame and plots them in the lower one, optionally with reference lines. Both methods set
 * graphType first and rely on db, day, month and currentMonth being set before they are called.
 */
    /**
     * Fills the upper frame with per-category totals and rates and the lower frame with a grid
     * showing how far each category is from each target.
     */
    public void showSummaryTables() {
        graphType=8;
        // days left in the year, today included
        int daysToRatePeriodEnd = 1-day;
        for (int i = currentMonth; i <= 12; i++)
            daysToRatePeriodEnd += daysInMonth[i];
        // The clamp keeps the divisor of the credits-needed formula below nonzero even if day
        // exceeds the month length.
        if (daysToRatePeriodEnd < 1)
            daysToRatePeriodEnd = 1;

        int[] currentRedeemedTotals = db.getRedeemedTotals();
        // When the screenshots string resource equals "1", fixed totals replace the database
        // values; the array has five entries, one per possible category.
        if (getString(R.string.screenshots).contentEquals("1")) {
            currentRedeemedTotals = new int[] { 45678,34567,23456,12345,567 };
        }

        String uploadStatusStr = db.getMetadata("uploadstatus");
        int[][] rcTargets = db.getRcTargets();


        MemberUploadStatus memberUploadStatus;

        // A missing status or one shorter than five characters falls back to a fixed placeholder
        // status, so the isUploaded and isPending checks below always have an object to query.
        if (uploadStatusStr == null || uploadStatusStr.length()<5) {
            memberUploadStatus = new MemberUploadStatus("??????");
        }
        else {
            memberUploadStatus = new MemberUploadStatus(uploadStatusStr);
        }

        ScrollView scrollView1 = new ScrollView(this);

        TableLayout tl = new TableLayout(this);
        TableLayout.LayoutParams lp=new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tl.setLayoutParams(lp);

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(Color.LTGRAY);

        TextView typeHeader = new TextView(this);
        typeHeader.setText("Type");
        typeHeader.setTextColor(Color.BLACK);
        typeHeader.setPadding(8, 0, 0, 0);
        tr.addView(typeHeader);

        TextView totalsHeader = new TextView(this);
        totalsHeader.setText(getString(R.string.label_totals));
        totalsHeader.setTextColor(Color.BLACK);
        totalsHeader.setPadding(8, 0, 0, 0);
        tr.addView(totalsHeader);

        TextView rateHeader = new TextView(this);
        rateHeader.setText(getString(R.string.label_credits_per_weekday));
        rateHeader.setTextColor(Color.BLACK);
        rateHeader.setPadding(8, 0, 0, 0);
        tr.addView(rateHeader);

        TextView estimateHeader = new TextView(this);
        estimateHeader.setText("Est.");
        estimateHeader.setTextColor(Color.BLACK);
        estimateHeader.setPadding(8, 0, 0, 0);
        tr.addView(estimateHeader);


        tl.addView(tr);

        // Both tables index currentRedeemedTotals and rcTargets with the same category index, so
        // those arrays need at least as many entries as categoryNames.
        for (int categoryIndex=0; categoryIndex<categoryNames.length ; categoryIndex++)
        {

            // Categories with no uploaded and no pending status are left out of the table
            // altogether.
            if (!memberUploadStatus.isUploaded(CATEGORY_UPLOAD_TYPE[categoryIndex]) && !memberUploadStatus.isPending(CATEGORY_UPLOAD_TYPE[categoryIndex]))
                continue;
            tr=new TableRow(this);
            tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            TextView typeCell=new TextView(this);
            typeCell.setText(categoryNames[categoryIndex]);
            typeCell.setTextColor(Color.LTGRAY);
            typeCell.setPadding(8,0,0,0);
            tr.addView(typeCell);


            TextView totalsCell=new TextView(this);
            totalsCell.setText(""+currentRedeemedTotals[categoryIndex]);
            totalsCell.setTextColor(Color.LTGRAY);
            totalsCell.setPadding(8,0,0,0);
            tr.addView(totalsCell);

            TextView rateCell=new TextView(this);
            float creditsPerWeekPerCategory=-1;
            try {
                // The arithmetic is all int, so the quotient is whole before it is stored. For
                // example, a total of 3650 with 300 days left gives 3650*70 / (67*52) = 255500 /
                // 3484 = 73. The divisor is at least 2*52, since daysToRatePeriodEnd is at most
                // 365.
                creditsPerWeekPerCategory = currentRedeemedTotals[categoryIndex] * 70 / ((367 - daysToRatePeriodEnd) * 52);
                rateCell.setText("" +(int) creditsPerWeekPerCategory);
            }
            catch (Exception e) {
                rateCell.setText("--");
            }

            rateCell.setTextColor(Color.LTGRAY);
            rateCell.setPadding(8,0,0,0);
            tr.addView(rateCell);

            TextView estimateCell=new TextView(this);
            // A negative value means the calculation above did not complete, so the estimate shows
            // "--" as well; otherwise, with the 73 from the example, it shows 73*271 = 19783.
            if (creditsPerWeekPerCategory >= 0) {
                estimateCell.setText("" + (int)(creditsPerWeekPerCategory*271));
            }
            else {
                estimateCell.setText("--");
            }

            estimateCell.setTextColor(Color.LTGRAY);
            estimateCell.setPadding(8,0,0,0);
            tr.addView(estimateCell);

            tl.addView(tr);
        }

        scrollView1.addView(tl);
        // removeAllViews runs before addView so repeated calls replace the old table instead of
        // stacking a new one under it.
        FrameLayout statsRoyaltyGraph = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
        statsRoyaltyGraph.removeAllViews();
        statsRoyaltyGraph.addView(scrollView1);

        ScrollView scrollView1b = new ScrollView(this);

        TableLayout tl1 = new TableLayout(this);
        TableLayout.LayoutParams lp1=new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        tl1.setLayoutParams(lp1);

        TableRow tr1 = new TableRow(this);
        tr1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tr1.setBackgroundColor(Color.LTGRAY);


        TextView sh0 = new TextView(this);
        sh0.setText("Type");
        sh0.setTextColor(Color.BLACK);
        sh0.setPadding(4, 0, 0, 0);
        tr1.addView(sh0);

        // The number of target columns comes from the first category's row of rcTargets, and each
        // header reads "rate/rate" from rateTable rows 1 and 0, for example "15/25".
        for (int n = 0;n< rcTargets[0].length;n++) {

            TextView sh = new TextView(this);
            sh.setText(""+rateTable[1][n]+"/"+rateTable[0][n]);
            sh.setTextColor(Color.BLACK);
            sh.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            sh.setPadding(4, 0, 0, 0);
            tr1.addView(sh);

        }

        tl1.addView(tr1);

        for (int categoryIndex=0; categoryIndex<categoryNames.length; categoryIndex++)
        {
            if (!memberUploadStatus.isUploaded(CATEGORY_UPLOAD_TYPE[categoryIndex]) && !memberUploadStatus.isPending(CATEGORY_UPLOAD_TYPE[categoryIndex]))
                continue;
            tr1=new TableRow(this);
            tr1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


            TextView st1=new TextView(this);
            // Takes the first three characters as a short label, so every category name must be at
            // least three characters long or substring throws.
            st1.setText(categoryNames[categoryIndex].substring(0,3));
            st1.setTextColor(Color.LTGRAY);
            st1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            st1.setPadding(4,0,0,0);
            tr1.addView(st1);
            for (int i = 0;i<rcTargets[0].length;i++){
                TextView st = new TextView(this);
                // A reached target shows the yes label in green; otherwise the remaining gap shows
                // in cyan, for example a target of 1000 with 750 redeemed shows "250".
                if (currentRedeemedTotals[categoryIndex]>=rcTargets[categoryIndex][i]) {
                    st.setText(""+getString(R.string.label_yes));
                    st.setTextColor(Color.GREEN);
                    st.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                }
                else {
                    st.setText(String.format("%d",rcTargets[categoryIndex][i]-currentRedeemedTotals[categoryIndex]));
                    st.setTextColor(Color.CYAN);
                    st.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }
                st.setPadding(4,0,0,0);
                tr1.addView(st);
            }
            tl1.addView(tr1);
            // Each category gets a second row under its gap row, showing the per-target rate still
            // needed in parentheses.
            tr1=new TableRow(this);
            tr1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView st2=new TextView(this);
            st2.setText("("+getString(R.string.label_credits_per_weekday)+")");
            st2.setTextColor(Color.LTGRAY);
            st2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            st2.setPadding(4,0,0,0);
            tr1.addView(st2);

            for (int i = 0;i<rcTargets[0].length;i++){
                TextView st3 = new TextView(this);
                if (currentRedeemedTotals[categoryIndex]>=rcTargets[categoryIndex][i]) {
                    st3.setText("0");
                    st3.setTextColor(Color.GREEN);
                    st3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);


                }
                else {
                    // Integer arithmetic on the gap plus one: a target of 1000, a total of 750 and
                    // 100 days left give 251*70 / (100*52) = 17570 / 5200 = 3, shown as "(3)".
                    int creditsNeeded = (rcTargets[categoryIndex][i] - currentRedeemedTotals[categoryIndex] + 1) * 70 / (daysToRatePeriodEnd * 52);
                    st3.setText(String.format("(%d)", creditsNeeded));
                    st3.setTextColor(Color.YELLOW);
                    st3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }
                st3.setPadding(4,0,0,0);
                tr1.addView(st3);
            }
            tl1.addView(tr1);
        }

        scrollView1b.addView(tl1);
        FrameLayout statsDownloadGraph = (FrameLayout) findViewById(R.id.statsDownloadGraph);
        statsDownloadGraph.removeAllViews();
        statsDownloadGraph.addView(scrollView1b);
        setButtonVisibility(0);
        setTitleRes(R.string.stats_menu_redeemed_credits_overview);


    }
    /**
     * Stores the chart kind, then builds either the daily view (0) or the monthly view (1); any
     * other value draws nothing but still sets the titles' buttons below.
     */
    public void showStatsChart(int chartTyp) {
        graphType=7;
        chartType = chartTyp;
        updateMediaButton();
        updateCollectionButton();
        switch (chartType) {
            case 0: {
                float [][] dailyStats;
                if (categoryId == 0) {
                    // dailyStats rows are read as: 0 the plotted RCs, 1 the divisor of the RC per
                    // dollar column, 2 the divisor of the RC per download column, and 3 the second
                    // series labelled "iS".
                    dailyStats = db.getDailySalesGraph(selectedYear, month, fileType, rcOffset, collectionType, filter);
                }
                else {
                    dailyStats = db.getLightboxDailySalesGraph(selectedYear,month, fileType, rcOffset, collectionType, categoryId, filter);
                }
                ScrollView scrollView1 = new ScrollView(this);

                TableLayout tl = new TableLayout(this);
                TableLayout.LayoutParams lp=new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                tl.setLayoutParams(lp);

                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tr.setBackgroundColor(Color.LTGRAY);

                TextView s = new TextView(this);
                s.setTextColor(Color.BLACK);
                s.setPadding(8, 0, 0, 0);
                s.setText(String.format("%s %d",shortMonthNames[month],selectedYear));
                tr.addView(s);

                TextView s1 = new TextView(this);
                s1.setTextColor(Color.BLACK);
                s1.setPadding(8, 0, 8, 0);
                s1.setText(getString(R.string.label_rcs));
                s1.setGravity(Gravity.RIGHT);
                tr.addView(s1);

                TextView s1a = new TextView(this);
                s1a.setTextColor(Color.BLACK);
                s1a.setPadding(8, 0, 8, 0);
                s1a.setText("iS "+getString(R.string.label_rcs));
                s1a.setGravity(Gravity.RIGHT);
                tr.addView(s1a);


                TextView s2 = new TextView(this);
                s2.setTextColor(Color.BLACK);
                s2.setPadding(8, 0, 8, 0);
                s2.setText(getString(R.string.label_rc)+"/$");
                s2.setGravity(Gravity.RIGHT);
                tr.addView(s2);

                TextView s3 = new TextView(this);
                s3.setTextColor(Color.BLACK);
                s3.setPadding(8, 0, 8, 0);
                s3.setText(getString(R.string.label_rc)+"/"+getString(R.string.label_dl));
                s3.setGravity(Gravity.RIGHT);
                tr.addView(s3);

                tl.addView(tr);


                // The current month lists only up to today, while any other month lists its full
                // length; rows run from the latest day down to day 1, reading index x-1.
                int x = day;
                if (month!=currentMonth || selectedYear != currentYear)
                    x=daysInMonth[month];

                for (; x > 0; x--) {
                    tr=new TableRow(this);
                    tr.setBackgroundColor(0x10101010);

                    TextView t=new TextView(this);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    t.setTextColor(0xFFFFFFbb);

                    t.setPadding(8, 0, 0, 0);
                    t.setText(""+x);
                    tr.addView(t);

                    TextView t1=new TextView(this);
                    t1.setTextColor(0xFFFFCC88);
                    t1.setPadding(8, 0, 8, 0);
                    t1.setText(""+(int)dailyStats[0][x-1]);
                    t1.setGravity(Gravity.RIGHT);
                    tr.addView(t1);

                    TextView t1a=new TextView(this);
                    t1a.setTextColor(0xFFFFCC88);
                    t1a.setPadding(8, 0, 8, 0);
                    // A short or absent row 3 only blanks this one cell with "??" and logs the day
                    // index, leaving the rest of the row intact.
                    try {
                        t1a.setText("" + (int) dailyStats[3][x-1]);
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        Log.e("LiveStockStats","redeemedCredits(): Fail on dailystats[3]["+(x-1)+"]");
                        t1a.setText("??");
                    }
                    t1a.setGravity(Gravity.RIGHT);
                    tr.addView(t1a);


                    TextView t2=new TextView(this);
                    t2.setTextColor(0xFFFFCC88);
                    t2.setPadding(8, 0, 8, 0);
                    // The ratio is shown only when both values are positive, which avoids an
                    // Infinity or NaN from a zero divisor; for example 12 RCs over 4.0 shows
                    // "3.00".
                    t2.setText(""+( dailyStats[0][x-1] > 0 && dailyStats[1][x-1] > 0 ? String.format("%1.2f",(dailyStats[0][x-1]/dailyStats[1][x-1])) : "-" ));
                    t2.setGravity(Gravity.RIGHT);
                    tr.addView(t2);

                    TextView t3=new TextView(this);
                    t3.setTextColor(0xFFFFCC88);
                    t3.setPadding(8, 0, 8, 0);
                    t3.setText(""+( dailyStats[0][x-1] > 0 && dailyStats[2][x-1] > 0 ? String.format("%1.2f",(dailyStats[0][x-1]/dailyStats[2][x-1])) : "-" ));
                    t3.setGravity(Gravity.RIGHT);
                    tr.addView(t3);


                    tl.addView(tr);
                }

                scrollView1.addView(tl);
                String[] monthLabels = getResources().getStringArray(R.array.month_graph_labels);
                FrameLayout statsRoyaltyGraph = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
                statsRoyaltyGraph.removeAllViews();
                statsRoyaltyGraph.addView(scrollView1);

                // Plots row 0 against row 3 with month labels; the swipe listener gets this
                // activity twice.
                GestureChartView royalties = new GestureChartView(this, dailyStats[0],dailyStats[3] ,null, String.format(getString(R.string.label_rcs)+": %s %d",shortMonthNames[month],selectedYear) ,monthLabels,0, "iS RCs","calc RCs", new StatsChartSwipeListener(this,this));

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // Both preferences default to off; the average lines are only considered when the
                // target lines are on.
                boolean showReferenceLines = preferences.getBoolean("prefs_show_rc_graph_targets",false);
                boolean showAverageLines = preferences.getBoolean("prefs_show_rc_graph_averages",false);
                if (showReferenceLines) {
                    // Same days-left calculation and clamp as in the summary tables, which keeps
                    // the creditsNeeded divisor below nonzero.
                    int daysToRatePeriodEnd = 1 - day;
                    for (int i = currentMonth; i <= 12; i++)
                        daysToRatePeriodEnd += daysInMonth[i];
                    if (daysToRatePeriodEnd < 1)
                        daysToRatePeriodEnd = 1;

                    int[] currentRedeemedTotals = db.getRedeemedTotals();
                    int[][] rcTargets = db.getRcTargets();

                    try {
                        // Any exception in this block, such as a fileType outside FILE_TYPE_CATEGORY or
                        // a short totals array, is logged and skips only the average lines.
                        int catIndex = FILE_TYPE_CATEGORY[fileType];

                        // Same integer formula as the summary's per-weekday column, drawn as a
                        // reference line labelled with the selected year.
                        float creditsPerWeekPerCategory = currentRedeemedTotals[catIndex] * 70 / ((367 - daysToRatePeriodEnd) * 52);
                        royalties.addReferenceLine(new ReferenceLine(creditsPerWeekPerCategory, (selectedYear) + " Avg", Color.argb(150, 50, 100, 250),2));
                        if (showAverageLines) {
                            int [] avgRedeemedTotals = db.getRedeemedCreditsByType(7);
                            int [] avg4wkRedeemedTotals = db.getRedeemedCreditsByType(28);

                            // These arrays are indexed by fileType itself, not through
                            // FILE_TYPE_CATEGORY; a 7-day total of 52 gives 52*10/52 = 10, and a 28-day
                            // total of 208 gives 208*10/208 = 10.
                            float rcAvg7Days = avgRedeemedTotals[fileType] * 10 / 52;
                            float rcAvg28Days = avg4wkRedeemedTotals[fileType] * 10 / 208;
                            royalties.addReferenceLine(new ReferenceLine(rcAvg7Days, "7 day Avg",Color.argb(150,120,250,250),2));
                            royalties.addReferenceLine(new ReferenceLine(rcAvg28Days, "4 wk Avg",Color.argb(150,50,200,250),2));
                        }
                    }
                    catch (Exception e) {
                        Log.e("LiveStockStats redeemedCredits",e.toString());
                    }
                    MemberUploadStatus memberUploadStatus;
                    String uploadStatusStr = db.getMetadata("uploadstatus");
                    if (uploadStatusStr == null || uploadStatusStr.length()<5) {
                        memberUploadStatus = new MemberUploadStatus("??????");
                    }
                    else {
                        memberUploadStatus = new MemberUploadStatus(uploadStatusStr);
                    }
                    // For each target column, the exclusive status picks rateTable row 0 and any
                    // other status picks row 1 for the legend, for example "25%"; a line is drawn
                    // only for targets the category has not yet reached.
                    for (int i = 0;i<rcTargets[0].length;i++){
                        int classID = memberUploadStatus.isExclusive(CATEGORY_UPLOAD_TYPE[FILE_TYPE_CATEGORY[fileType]]) ? 0 : 1;

                        String refLegend = ""+rateTable[classID][i]+"%";
                        if (currentRedeemedTotals[FILE_TYPE_CATEGORY[fileType]]<rcTargets[FILE_TYPE_CATEGORY[fileType]][i]) {
                            int creditsNeeded = (rcTargets[FILE_TYPE_CATEGORY[fileType]][i] - currentRedeemedTotals[FILE_TYPE_CATEGORY[fileType]] + 1) * 70 / (daysToRatePeriodEnd * 52);
                            royalties.addReferenceLine(new ReferenceLine(creditsNeeded,refLegend, Color.argb(150,150,250,50),2));
                        }

                    }
                }
                // The colours are assigned after construction but before the view is attached to
                // the frame.
                royalties.tertiarySeriesColor = Color.rgb(230, 255, 60);
                royalties.secondSeriesColor = Color.rgb(255, 50, 0);
                royalties.highlightColor = Color.rgb(255, 50, 0);


                FrameLayout statsDownloadGraph = (FrameLayout) findViewById(R.id.statsDownloadGraph);
                statsDownloadGraph.removeAllViews();
                statsDownloadGraph.addView(royalties);

                if (categoryId==0) {
                    setTitleRes(R.string.stats_menu_daily_redeemed_credits);
                }
                else {
                    setTitle("Daily RCs for '"+lookupCategoryName()+"'");
                }

                break;
            }

            case 1: {

                float [][] monthlyStats;
                if (categoryId == 0) {
                    // monthlyStats rows follow the daily layout: 0 RCs, 1 the dollar divisor, 2
                    // the download divisor, each indexed by month minus one.
                    monthlyStats = db.getMonthlySalesGraph(selectedYear, fileType, collectionType,filter);
                }
                else {
                    monthlyStats = db.getLightboxMonthlySalesGraph(selectedYear, fileType,collectionType, categoryId,filter);
                }

                ScrollView scrollView1 = new ScrollView(this);

                TableLayout tl = new TableLayout(this);
                TableLayout.LayoutParams lp=new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                tl.setLayoutParams(lp);

                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                tr.setBackgroundColor(Color.LTGRAY);


                TextView s = new TextView(this);
                s.setTextColor(Color.BLACK);
                s.setPadding(8, 0, 0, 0);
                s.setText(String.format("%d",selectedYear));
                tr.addView(s);

                TextView s1 = new TextView(this);
                s1.setTextColor(Color.BLACK);
                s1.setPadding(8, 0, 8, 0);
                s1.setText(getString(R.string.label_rcs));
                s1.setGravity(Gravity.RIGHT);
                tr.addView(s1);

                TextView s2 = new TextView(this);
                s2.setTextColor(Color.BLACK);
                s2.setPadding(8, 0, 8, 0);
                s2.setText(getString(R.string.label_rc)+"/$");
                s2.setGravity(Gravity.RIGHT);
                tr.addView(s2);

                TextView s3 = new TextView(this);
                s3.setTextColor(Color.BLACK);
                s3.setPadding(8, 0, 8, 0);
                s3.setText(getString(R.string.label_rc)+"/"+getString(R.string.label_dl));
                s3.setGravity(Gravity.RIGHT);
                tr.addView(s3);


                tl.addView(tr);


                // The current year counts months up to the current one, and any other year counts
                // all twelve.
                int y = currentMonth ;
                if (selectedYear != currentYear) {
                    y = 12;
                }
                float yearsTotalRCs, yearsTotalRevenue, yearsTotalDownloads;
                yearsTotalDownloads=yearsTotalRCs=yearsTotalRevenue=0;
                // The totals use a separate counter, so y still holds the last month for the
                // per-month rows below.
                for (int i = y; i>0 ; i--) {
                    yearsTotalRCs += monthlyStats[0][i-1];
                    yearsTotalRevenue += monthlyStats[1][i-1];
                    yearsTotalDownloads += monthlyStats[2][i-1];
                }

                tr=new TableRow(this);
                tr.setBackgroundColor(0x10101010);

                TextView t=new TextView(this);
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                t.setTextColor(0xFFFFFFbb);

                t.setPadding(8, 0, 0, 0);
                t.setText("Year Total");
                tr.addView(t);

                TextView t0=new TextView(this);
                t0.setTextColor(0xFFFFCC88);
                t0.setPadding(8, 0, 8, 0);
                t0.setText(""+(int)yearsTotalRCs);
                t0.setGravity(Gravity.RIGHT);
                tr.addView(t0);

                TextView t2=new TextView(this);
                t2.setTextColor(0xFFFFCC88);
                t2.setPadding(8, 0, 8, 0);
                //          rcs             /    rev
                t2.setText("" + ( yearsTotalRCs  > 0 && yearsTotalRevenue > 0 ? String.format("%1.2f", (yearsTotalRCs / yearsTotalRevenue)) : "-" ));
                t2.setGravity(Gravity.RIGHT);
                tr.addView(t2);

                TextView t3=new TextView(this);
                t3.setTextColor(0xFFFFCC88);
                t3.setPadding(8, 0, 8, 0);
                //          rcs            /    downloads
                t3.setText(""+ (yearsTotalRCs > 0 && yearsTotalDownloads > 0 ? String.format("%1.2f",yearsTotalRCs /yearsTotalDownloads) : "-"  ) );
                t3.setGravity(Gravity.RIGHT);
                tr.addView(t3);


                tl.addView(tr);

                // Monthly rows run from the latest month down to January, under the year-total
                // row.
                for (; y > 0; y--) {
                    tr=new TableRow(this);
                    tr.setBackgroundColor(0x10101010);


                    TextView u=new TextView(this);
                    u.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    u.setTextColor(0xFFFFFFbb);

                    u.setPadding(8, 0, 0, 0);
                    u.setText(shortMonthName(y));
                    tr.addView(u);

                    TextView u1=new TextView(this);
                    u1.setTextColor(0xFFFFCC88);
                    u1.setPadding(8, 0, 8, 0);
                    u1.setText(""+(int)monthlyStats[0][y-1]);
                    u1.setGravity(Gravity.RIGHT);
                    tr.addView(u1);

                    TextView u2=new TextView(this);
                    u2.setTextColor(0xFFFFCC88);
                    u2.setPadding(8, 0, 8, 0);
                    u2.setText("" + ( monthlyStats[0][y-1] > 0 && monthlyStats[1][y-1] > 0 ? String.format("%1.2f", (monthlyStats[0][y-1] / monthlyStats[1][y-1])) : "-" ));
                    u2.setGravity(Gravity.RIGHT);
                    tr.addView(u2);

                    TextView u3=new TextView(this);
                    u3.setTextColor(0xFFFFCC88);
                    u3.setPadding(8, 0, 8, 0);
                    u3.setText(""+( monthlyStats[0][y-1] > 0 && monthlyStats[2][y-1] > 0 ? String.format("%1.2f",(monthlyStats[0][y-1]/monthlyStats[2][y-1])) : "-"  ) );
                    u3.setGravity(Gravity.RIGHT);
                    tr.addView(u3);


                    tl.addView(tr);

                }

                scrollView1.addView(tl);

                String[] yearLabels = getResources().getStringArray(R.array.year_graph_labels);
                FrameLayout statsRoyaltyGraph = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
                statsRoyaltyGraph.removeAllViews();
                statsRoyaltyGraph.addView(scrollView1);

                // Only row 0 is plotted here, with year labels and mode 1; the other two series
                // appear only in the table.
                GestureChartView rcs = new GestureChartView(this, monthlyStats[0], null, null,String.format(getString(R.string.label_rcs)+": %d",selectedYear) ,yearLabels,1, new StatsChartSwipeListener(this,this));
                FrameLayout statsDownloadGraph = (FrameLayout) findViewById(R.id.statsDownloadGraph);
                statsDownloadGraph.removeAllViews();
                statsDownloadGraph.addView(rcs);

                if (categoryId==0) {
                    setTitleRes(R.string.stats_menu_monthly_redeemed_credits);
                }
                else {
                    setTitle("Monthly RCs for '"+lookupCategoryName()+"'");
                }

                break;
            }
        }
        // A categoryId of 0 gives 32 | 6 = 38; any other categoryId gives 16 | 6 = 22.
        setButtonVisibility((categoryId == 0 ? 32 : 16) | 6);
    }

/*
 * Builds an Android statistics screen: each report method queries a LiveStockDatabase, lays the
 * results out as text tables and puts them into the two frames statsRoyaltyGraph and
 * statsDownloadGraph, replacing whatever those frames held before. Shared fields hold the current
 * selection (year, month, category, grouping, period filter, collection type) that the queries and
 * icon helpers read, and graphType records which report was built last. Small helpers swap toolbar
 * icons to match the settings and look up a category's label. The database field must be set
 * before any report runs, and every report ends by making the buttons visible and setting the
 * title.
 */
    /**
     * Linear scan of categories for the first entry whose value equals categoryId; with an empty
     * list or no match the result stays "Unknown", and with duplicate values the earliest entry
     * wins.
     */
    private String lookupCategoryName() {
        String catName = "Unknown";

        // The unchecked cast means a non-LabeledValue element would only fail here at iteration
        // time with a ClassCastException.
        for (LabeledValue lv : (ArrayList<LabeledValue>) categories) {
            if (lv.value == categoryId ) {
                catName = lv.label;
                break;
            }
        }

        return catName;
    }

    /**
     * Picks the media button drawable from fileType; a value with no case, such as 5, leaves the
     * current image unchanged.
     */
    private void updateMediaButton() {
        ImageButton mediaBtn = (ImageButton) findViewById(R.id.statsMediaButton);

        switch (fileType) {
            case 1:
                mediaBtn.setImageResource(R.drawable.ic_menu_photo);
                break;

            case 2:
                mediaBtn.setImageResource(R.drawable.ic_menu_vector);
                break;

            case 3:
                mediaBtn.setImageResource(R.drawable.ic_menu_video);
                break;

            case 6:
                mediaBtn.setImageResource(R.drawable.ic_menu_flash);
                break;

            case 4:
                mediaBtn.setImageResource(R.drawable.ic_menu_audio);
                break;
        }
    }

    /**
     * Button handler that forwards the tap to the shared spinner, opening its selection list as if
     * the spinner itself had been clicked.
     */
    public void doLightboxButton(View v) {
        lbSpinner.performClick();
    }

    /**
     * Maps filterMode to the period button drawable; any other value keeps the existing image.
     */
    private void updatePeriodButton() {
        ImageButton periodBtn = (ImageButton) findViewById(R.id.statsPeriodButton);

        switch ( filterMode ) {
            case 2:
                periodBtn.setImageResource(R.drawable.ic_menu_1);
                break;
            case 1:
                periodBtn.setImageResource(R.drawable.ic_menu_12);
                break;
            case 0:
                periodBtn.setImageResource(R.drawable.ic_menu_star);
                break;
        }
    }

    /**
     * Maps collectionType to the collection button drawable; values outside 0 to 5 keep the
     * existing image.
     */
    private void updateCollectionButton() {
        ImageButton collectionBtn = (ImageButton) findViewById(R.id.statsCollectionButton);

        switch (collectionType) {
            case 0:
                collectionBtn.setImageResource(R.drawable.ic_menu_all);
                break;
            case 4:
                collectionBtn.setImageResource(R.drawable.ic_menu_v);
                break;
            case 3:
                collectionBtn.setImageResource(R.drawable.ic_menu_eplus);
                break;
            case 5:
                collectionBtn.setImageResource(R.drawable.ic_menu_ag);
                break;
            case 2:
                collectionBtn.setImageResource(R.drawable.ic_menu_db);
                break;
            case 1:
                collectionBtn.setImageResource(R.drawable.ic_menu_reg);
                break;

        }
    }

    /**
     * Builds two tables from one query: the left frame lists five best royalty entries and the
     * right frame five best download entries (best month ever and this year, best day ever, this
     * year and this month), each row showing the bestLabels caption,
     * the value and the formatted date. topStats must hold at least ten strings, and bestLabels at
     * least five.
     */
    public void showRoyaltiesReport() {

        // Alpha 0x10 makes the row shade mostly transparent, so rows only lightly tint the
        // background; the header colour is fully opaque.
        int rowShade = 0x10101010;
        int lightGray = 0xffcccccc;
        int paleYellow = 0xffffffbb;
        int paleOrange = 0xffffcc88;

        // Recorded before building so graphType reflects this report even if building stops
        // partway.
        graphType = 4;

        // First five entries are royalties, next five downloads, each "date:value"
        String[] topStats = db.getTopStatsTexts(selectedYear, month);

        ScrollView royalitySV = new ScrollView(this);
        TableLayout tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
            TextView label = new TextView(this);
            label.setText(getString(R.string.label_royalties));
            label.setTextColor(Color.BLACK);
            label.setPadding(8,0,0,0);
            tr.addView(label);
        tl.addView(tr);

        // Only the first entry is tested; when it is empty just the header row is shown, and any
        // non-empty later entry without a colon is shown as "?".
        if ( topStats[0].equals("") ) {
            //nothing found
        } else {
                // Fixed at five rows, so topStats[0..4] and bestLabels[0..4] are always read when
                // the first entry is non-empty.
                for (int i = 0; i < 5; i++) {

                    tr = new TableRow(this);
                    tr.setBackgroundColor(rowShade);
                    label = new TextView(this);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                    label.setTextColor(paleYellow);
                    label.setPadding(8, 0, 0, 0);
                    label.setText(bestLabels[i]);
                    tr.addView(label);

                    label = new TextView(this);
                    label.setTextColor(paleOrange);
                    label.setPadding(8, 0, 8, 0);

                    // The split uses the first colon, so an entry such as "d:12.50" gives idx 1, a
                    // value of "12.50" and a date part of "d".
                    int idx = topStats[i].indexOf(':');
                    // An entry with no colon cannot be split, so both the value and the date
                    // column show "?" to keep the row at three cells.
                    if ( idx < 0) {
                        label.setText("?");
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                        label = new TextView(this);
                        label.setTextColor(paleYellow);
                        label.setPadding(8, 0, 0, 0);
                        label.setText("?");
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                    } else {
                        // Royalty values get a "$" prefix here; the download table below shows its
                        // numbers without one.
                        label.setText("$" + topStats[i].substring(idx + 1) );
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                        label = new TextView(this);
                        label.setTextColor(paleYellow);
                        label.setPadding(8, 0, 0, 0);
                        // Everything before the colon is treated as the date and handed to
                        // formatDate for display.
                        String ds = topStats[i].substring(0, idx);
                        label.setText( formatDate(ds) );
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                    }

                    tl.addView(tr);
            }
        }
        royalitySV.addView(tl);

        FrameLayout fl = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);

        // Clearing first makes repeated calls replace the previous report instead of stacking
        // views in the frame.
        fl.removeAllViews();
        fl.addView(royalitySV);

        ScrollView downloadSV = new ScrollView(this);
        tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
            label = new TextView(this);
            label.setText(getString(R.string.label_downloads));
            label.setTextColor(Color.BLACK);
            label.setPadding(8, 0, 0, 0);
            tr.addView(label);
        tl.addView(tr);

        // Gated on topStats[0] as well, so an empty first royalty entry also leaves the download
        // table with only its header.
        if ( topStats[0].equals("") ) {

        } else {
                for (int i = 0; i < 5; i++) {

                    tr = new TableRow(this);
                    tr.setBackgroundColor(rowShade);
                    label = new TextView(this);
                    label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                    label.setTextColor(paleYellow);
                    label.setPadding(8, 0, 0, 0);
                    label.setText(bestLabels[i]);
                    tr.addView(label);

                    label = new TextView(this);
                    label.setTextColor(paleOrange);
                    label.setPadding(8, 0, 8, 0);
                    // The download entries sit at offset 5, so row i reads topStats[i + 5],
                    // covering indices 5 to 9.
                    int idx = topStats[i+5].indexOf(':');
                    if ( idx < 0) {
                        label.setText("?");
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                        label = new TextView(this);
                        label.setTextColor(paleYellow);
                        label.setPadding(8, 0, 0, 0);
                        label.setText("?");
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                    } else {
                        label.setText(topStats[i+5].substring(idx + 1));
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);

                        label = new TextView(this);
                        label.setTextColor(paleYellow);
                        label.setPadding(8, 0, 0, 0);
                        String ds = topStats[i+5].substring(0, idx);
                        label.setText( formatDate(ds) );
                        label.setGravity(Gravity.RIGHT);
                        tr.addView(label);
                    }
                    tl.addView(tr);
            }
        }
        downloadSV.addView(tl);

        fl = (FrameLayout) findViewById(R.id.statsDownloadGraph);
        fl.removeAllViews();
        fl.addView(downloadSV);
        // Called only after both frames are filled, so the buttons reappear with the new report
        // already in place.
        setButtonVisibility(View.VISIBLE);

        setTitleRes(R.string.stats_menu_best);
    }

    /**
     * Shows two month-by-month lists that need no selection: referral earnings in the left frame
     * and admin adjustments, with a two-cell header, in the right frame. Each list walks its
     * cursor by position and closes it once the rows are built.
     */
    public void showReferralsReport() {
        int rowShade = 0x10101010;
        int lightGray = 0xffcccccc;
        int paleYellow = 0xffffffbb;
        int paleOrange = 0xffffcc88;

        graphType = 13;

        ScrollView royalitySV = new ScrollView(this);
        TableLayout tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
            TextView label = new TextView(this);
            label.setText(getString(R.string.label_referrals));
            label.setTextColor(Color.BLACK);
            label.setPadding(8, 0, 0, 0);
            tr.addView(label);
        tl.addView(tr);

        // An empty cursor leaves the table with only its header row.
        YearlyTotalsCursor refCursor = db.getReferralEarnings();

        for (int pos = 0; pos < refCursor.getCount(); pos++ ) {
            refCursor.moveToPosition(pos);

            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            // The year is padded to width 4, so a row reads as the short month name followed by
            // the four-digit year.
            label.setText(String.format("%s %4d", shortMonthName(refCursor.getMonth()), refCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // amounts are stored in cents
            label.setText(String.format("$%1.2f", refCursor.getReferralEarnings() / 100.0f));
            tr.addView(label);

            tl.addView(tr);

        }
        // Closed right after the loop because the values have already been copied into the
        // TextViews.
        refCursor.close();

        royalitySV.addView(tl);

        FrameLayout fl = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);

        fl.removeAllViews();
        fl.addView(royalitySV);

        ScrollView downloadSV = new ScrollView(this);
        tl = new TableLayout(this);
        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
        label = new TextView(this);
        label.setText(getString(R.string.label_adminadjust1));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);
        label = new TextView(this);
        label.setText(getString(R.string.label_adminadjust2));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);
        tl.addView(tr);

        // Second independent query; its rows do not need to line up with the referral rows.
        YearlyTotalsCursor adminCursor = db.getAdminAdjustments();

        for (int pos = 0; pos < adminCursor.getCount(); pos++ ) {
            adminCursor.moveToPosition(pos);

            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            label.setText(String.format("%s %4d", shortMonthName(adminCursor.getMonth()), adminCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);
            // Same cents conversion as the referral column, so -250 would read "$-2.50".
            label.setText(String.format("$%1.2f", adminCursor.getAdminAdjustments() / 100.0f));
            tr.addView(label);

            tl.addView(tr);

        }
        adminCursor.close();

        downloadSV.addView(tl);

        fl = (FrameLayout) findViewById(R.id.statsDownloadGraph);
        fl.removeAllViews();
        fl.addView(downloadSV);
        setButtonVisibility(View.VISIBLE);

        setTitleRes(R.string.stats_menu_ref_admin);
    }

    /**
     * Shows one row per cursor record in each of two tables for selectedYear: the left table shows
     * the group royalty and downloads under the gi header, the right the period royalty and
     * downloads under the pp header. Because both rows come from the same record, row n on the
     * left and row n on the right always describe the same month.
     */
    public void showPpgiReport() {
        int rowShade = 0x10101010;
        int lightGray = 0xffcccccc;
        int paleYellow = 0xffffffbb;
        int paleOrange = 0xffffcc88;

        graphType = 18;

        ScrollView royalitySV = new ScrollView(this);
        ScrollView downloadSV = new ScrollView(this);

        TableLayout tl = new TableLayout(this);
        // Both tables are built together in one pass over the cursor so their rows stay aligned.
        TableLayout tl2 = new TableLayout(this);

        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        tl2.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
        TextView label = new TextView(this);
        label.setText(getString(R.string.label_gi));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("$$$");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("DLs");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        tl.addView(tr);

        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);

        label = new TextView(this);
        label.setText(getString(R.string.label_pp));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("$$$");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("DLs");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        tl2.addView(tr);

        // Only the year is passed, so month does not affect this monthly report.
        YearlyTotalsCursor ppgiCursor = db.getCsvMonthlyDetails(selectedYear);

        for (int pos = 0; pos < ppgiCursor.getCount(); pos++ ) {
            ppgiCursor.moveToPosition(pos);

            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            label.setText(String.format("%s %4d", shortMonthName(ppgiCursor.getMonth()), ppgiCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // GI sales royalty is stored in cents; dividing by 100.0f gives dollars, so 500 shows as
            // "$5.00".
            label.setText(String.format("$%1.2f", ppgiCursor.getGiSalesRoyalty() / 100.0f));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.RIGHT);

            // Concatenating with an empty string turns the int count into text; the column is
            // right-aligned so the digits line up.
            label.setText("" + ppgiCursor.getGiSalesDownloads());
            tr.addView(label);

            tl.addView(tr);

            // Second row for the same record goes into the right-hand table, keeping both tables
            // at the same row count.
            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            label.setText(String.format("%s %4d", shortMonthName(ppgiCursor.getMonth()), ppgiCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // Partner royalty uses the same cents-to-dollars step as the GI sales column.
            label.setText(String.format("$%1.2f", ppgiCursor.getPartnerRoyalty() / 100.0f));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.RIGHT);

            label.setText("" + ppgiCursor.getPartnerDownloads());
            tr.addView(label);

            tl2.addView(tr);

        }

        // Closed only after both rows for every record have been read.
        ppgiCursor.close();
        // The gi table goes into the left frame and the pp table into the right, despite the
        // scroll views' royalty and download names.
        royalitySV.addView(tl);
        downloadSV.addView(tl2);

        FrameLayout fl = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);

        fl.removeAllViews();
        fl.addView(royalitySV);

        fl = (FrameLayout) findViewById(R.id.statsDownloadGraph);


        fl.removeAllViews();
        fl.addView(downloadSV);
        setButtonVisibility(View.VISIBLE);

        setTitleRes(R.string.stats_menu_ppgi);
    }
    /**
     * Daily version of the pp/gi report: it queries by selectedYear and month and puts the day
     * before the month name, otherwise building the same paired left and right tables with one row
     * per record in each.
     */
    public void showPpgiDailyReport() {
        int rowShade = 0x10101010;
        int lightGray = 0xffcccccc;
        int paleYellow = 0xffffffbb;
        int paleOrange = 0xffffcc88;

        graphType = 19;

        ScrollView royalitySV = new ScrollView(this);
        ScrollView downloadSV = new ScrollView(this);

        TableLayout tl = new TableLayout(this);
        TableLayout tl2 = new TableLayout(this);

        tl.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));
        tl2.setLayoutParams(new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

        TableRow tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);
        TextView label = new TextView(this);
        label.setText(getString(R.string.label_gi));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("$$$");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("DLs");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        tl.addView(tr);

        tr = new TableRow(this);
        tr.setLayoutParams(new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        tr.setBackgroundColor(lightGray);

        label = new TextView(this);
        label.setText(getString(R.string.label_pp));
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("$$$");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        label = new TextView(this);
        label.setText("DLs");
        label.setTextColor(Color.BLACK);
        label.setPadding(8, 0, 0, 0);
        tr.addView(label);

        tl2.addView(tr);

        // The month selection narrows the query here, unlike the monthly report, which passes the
        // year alone.
        YearlyTotalsCursor ppgiCursor = db.getCsvDailyDetails(selectedYear, month);

        for (int pos = 0; pos < ppgiCursor.getCount(); pos++ ) {
            ppgiCursor.moveToPosition(pos);

            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            // Day is padded to width 2, so day 5 renders as " 5" and dates line up in the column.
            label.setText(String.format("%2d %s %4d", ppgiCursor.getDay(),
                          shortMonthName(ppgiCursor.getMonth()), ppgiCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // Cents to dollars again: 199 shows as "$1.99".
            label.setText(String.format("$%1.2f", ppgiCursor.getGiSalesRoyalty() / 100.0f));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.RIGHT);

            label.setText("" + ppgiCursor.getGiSalesDownloads());
            tr.addView(label);

            tl.addView(tr);

            // Matching row in the right table from the same record, so both tables keep the same
            // row order.
            tr = new TableRow(this);
            tr.setBackgroundColor(rowShade);
            label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 0, 0);
            label.setText(String.format("%2d %s %4d", ppgiCursor.getDay(),
                    shortMonthName(ppgiCursor.getMonth()), ppgiCursor.getYear()));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleOrange);
            label.setPadding(8, 0, 8, 0);

            // Period royalty converted from cents in the same way as the group value.
            label.setText(String.format("$%1.2f", ppgiCursor.getPartnerRoyalty() / 100.0f));
            tr.addView(label);

            label = new TextView(this);
            label.setTextColor(paleYellow);
            label.setPadding(8, 0, 8, 0);
            label.setGravity(Gravity.RIGHT);

            label.setText("" + ppgiCursor.getPartnerDownloads());
            tr.addView(label);

            tl2.addView(tr);

        }

        // Released after the loop, once every value has been copied into the views.
        ppgiCursor.close();
        royalitySV.addView(tl);
        downloadSV.addView(tl2);

        FrameLayout fl = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);

        fl.removeAllViews();
        // Right frame gets the pp table below, mirroring the layout of the monthly report.
        fl.addView(royalitySV);

        fl = (FrameLayout) findViewById(R.id.statsDownloadGraph);


        fl.removeAllViews();
        fl.addView(downloadSV);
        setButtonVisibility(View.VISIBLE);

        setTitleRes(R.string.stats_menu_ppgidaily);
    }

/*
 * Builds two text-only statistics screens for this activity: a "best" list and a table of
 * averages, each split into a royalty panel and a download panel. showBestList reads four lists of
 * "date:value" strings from the db field, and showAverages reads ten strings from
 * LiveStockDatabase.getInstance. Each method wraps a TableLayout in a ScrollView and swaps it into
 * the statsRoyaltyGraph and statsDownloadGraph frames, replacing whatever they held. Both then set
 * graphType to 4 and call setButtonVisibility(0) and setTitleRes. The selectedYear, month and day
 * fields must be set before either method runs, because they form the query.
 */
	// text lists of best months and days, for both royalties and downloads
	public void showBestList() {
		graphType = 4;
		// The result is indexed 0 to 3: royalty best months, royalty best days, download best
		// months and download best days. Each slot is checked for null, and its first entry for
		// null or empty, before use.
		String[][] best_app_lists = db
				.getTopStatsLists(selectedYear, month, 10);

		// The ScrollView lets a table longer than the frame scroll. The table itself asks for full
		// width and height.
		ScrollView royaltyScroller = new ScrollView(this);
		TableLayout tblLayoutRoyalty = new TableLayout(this);
		LayoutParams lp = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tblLayoutRoyalty.setLayoutParams(lp);

		// royalties header
		TableRow royaltyMonthRow = new TableRow(this);
		LayoutParams tr_lp = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		royaltyMonthRow.setLayoutParams(tr_lp);
		// The panel title row has a grey background with black text. Section headers below it use
		// light-grey text on the default background, which marks the two levels apart.
		royaltyMonthRow.setBackgroundColor(Color.LTGRAY);
		TextView dayMonthMonths = new TextView(this);
		dayMonthMonths.setText(getString(R.string.label_royalties));
		dayMonthMonths.setTextColor(Color.BLACK);
		dayMonthMonths.setPadding(8, 0, 0, 0);
		royaltyMonthRow.addView(dayMonthMonths);
		tblLayoutRoyalty.addView(royaltyMonthRow);

		// best months header
		TableRow royaltyMonthRow2 = new TableRow(this);
		royaltyMonthRow2.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextView dayMonthMonths2 = new TextView(this);
		dayMonthMonths2.setText(getString(R.string.label_best_months));
		dayMonthMonths2.setTextColor(Color.LTGRAY);
		dayMonthMonths2.setPadding(8, 0, 0, 0);
		royaltyMonthRow2.addView(dayMonthMonths2);
		tblLayoutRoyalty.addView(royaltyMonthRow2);

		// entries are "date:value"
		if (best_app_lists[0] != null && best_app_lists[0][0] != null
				&& best_app_lists[0][0].length() > 0) {

			// Runs exactly ten times once the first entry is non-empty, so a non-empty list must
			// hold at least ten non-null entries.
			for (int i = 0; i < 10; i++) {

				TableRow royaltyRow = new TableRow(this);
				royaltyRow.setBackgroundColor(0x10101010);

				TextView royaltyValue = new TextView(this);
				royaltyValue.setTextColor(0xFFFFCC88);
				royaltyValue.setPadding(8, 0, 8, 0);

				// The first colon splits the entry. For example, "abc:12.5" shows "$12.5" in the
				// value cell and formatDate("abc") in the date cell. Any later colons stay in the
				// value.
				int colonPos = best_app_lists[0][i].indexOf(':');

				// With no colon, both cells show "?". The row is still added, so the table always
				// has ten rows per non-empty list.
				if (colonPos < 0) {

					royaltyValue.setText("?");

				} else {

					royaltyValue.setText("$"
							+ best_app_lists[0][i].substring(colonPos + 1));

				}

				// The value cell is added before the date cell, so the amount sits in the left
				// column. Both cells are right-aligned.
				royaltyValue.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyValue);

				TextView royaltyDate = new TextView(this);
				royaltyDate.setTextColor(0xFFFFFFBB);
				royaltyDate.setPadding(8, 0, 0, 0);

				if (colonPos < 0) {

					royaltyDate.setText("?");

				} else {

					royaltyDate.setText(formatDate(best_app_lists[0][i]
							.substring(0, colonPos)));

				}

				royaltyDate.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyDate);
				tblLayoutRoyalty.addView(royaltyRow);

			}

		}

		// The best-days header is added even when the best-months list was skipped, so both
		// section headers always appear.
		TableRow bestDaysHeaderRow = new TableRow(this);
		LayoutParams tr_lp2 = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bestDaysHeaderRow.setLayoutParams(tr_lp2);
		TextView bestDaysHeader = new TextView(this);
		bestDaysHeader.setText(getString(R.string.label_best_days));
		bestDaysHeader.setTextColor(Color.LTGRAY);
		bestDaysHeader.setPadding(8, 0, 0, 0);
		bestDaysHeaderRow.addView(bestDaysHeader);
		tblLayoutRoyalty.addView(bestDaysHeaderRow);

		if (best_app_lists[1] != null && best_app_lists[1][0] != null
				&& best_app_lists[1][0].length() > 0) {

			for (int i = 0; i < 10; i++) {

				TableRow royaltyRow = new TableRow(this);
				royaltyRow.setBackgroundColor(0x10101010);

				TextView royaltyValue = new TextView(this);
				royaltyValue.setTextColor(0xFFFFCC88);
				royaltyValue.setPadding(8, 0, 8, 0);

				// Same parsing as the months loop, applied to slot 1, which lists the best royalty
				// days.
				int myColonPos = best_app_lists[1][i].indexOf(':');

				if (myColonPos < 0) {

					royaltyValue.setText("?");

				} else {

					royaltyValue.setText("$"
							+ best_app_lists[1][i].substring(myColonPos + 1));

				}

				royaltyValue.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyValue);

				TextView royaltyDate = new TextView(this);
				royaltyDate.setTextColor(0xFFFFFFBB);
				royaltyDate.setPadding(8, 0, 0, 0);

				if (myColonPos < 0) {

					royaltyDate.setText("?");

				} else {

					royaltyDate.setText(formatDate(best_app_lists[1][i]
							.substring(0, myColonPos)));

				}

				royaltyDate.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyDate);
				tblLayoutRoyalty.addView(royaltyRow);

			}

		}

		// The scroller receives the table only after all rows are added. removeAllViews on the
		// frame keeps repeated calls from stacking old panels under the new one.
		royaltyScroller.addView(tblLayoutRoyalty);
		FrameLayout myOtherFrame = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
		myOtherFrame.removeAllViews();
		myOtherFrame.addView(royaltyScroller);

		// ...and now the download lists for best days and months

		ScrollView downloadScroller = new ScrollView(this);
		// The download panel repeats the royalty layout, using slots 2 and 3 of the same query
		// result.
		TableLayout tblLayoutDownload = new TableLayout(this);
		lp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tblLayoutDownload.setLayoutParams(lp);

		// downloads header
		TableRow downloadMonthRow = new TableRow(this);
		// The variable is reused but given a fresh LayoutParams object, so no two rows share one
		// params instance.
		tr_lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		downloadMonthRow.setLayoutParams(tr_lp);
		downloadMonthRow.setBackgroundColor(Color.LTGRAY);
		TextView dayMonthMonthsDL = new TextView(this);
		dayMonthMonthsDL.setText(getString(R.string.label_downloads));
		dayMonthMonthsDL.setTextColor(Color.BLACK);
		dayMonthMonthsDL.setPadding(8, 0, 0, 0);
		downloadMonthRow.addView(dayMonthMonthsDL);
		tblLayoutDownload.addView(downloadMonthRow);

		// best months header
		TableRow downloadMonthRow2 = new TableRow(this);
		downloadMonthRow2.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextView dayMonthMonths2DL = new TextView(this);
		dayMonthMonths2DL.setText(getString(R.string.label_best_months));
		dayMonthMonths2DL.setTextColor(Color.LTGRAY);
		dayMonthMonths2DL.setPadding(8, 0, 0, 0);
		downloadMonthRow2.addView(dayMonthMonths2DL);
		tblLayoutDownload.addView(downloadMonthRow2);

		if (best_app_lists[2] != null && best_app_lists[2][0] != null
				&& best_app_lists[2][0].length() > 0) {

			for (int i = 0; i < 10; i++) {

				TableRow royaltyRow = new TableRow(this);
				royaltyRow.setBackgroundColor(0x10101010);

				TextView royaltyValue = new TextView(this);
				royaltyValue.setTextColor(0xFFFFCC88);
				royaltyValue.setPadding(8, 0, 8, 0);

				int colonPos = best_app_lists[2][i].indexOf(':');

				if (colonPos < 0) {

					royaltyValue.setText("?");

				} else {

					// Download counts are shown as they are, with no "$" prefix, unlike the
					// royalty rows.
					royaltyValue.setText(best_app_lists[2][i]
							.substring(colonPos + 1));

				}

				royaltyValue.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyValue);

				TextView royaltyDate = new TextView(this);
				royaltyDate.setTextColor(0xFFFFFFBB);
				royaltyDate.setPadding(8, 0, 0, 0);

				if (colonPos < 0) {

					royaltyDate.setText("?");

				} else {

					royaltyDate.setText(formatDate(best_app_lists[2][i]
							.substring(0, colonPos)));

				}

				royaltyDate.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyDate);
				tblLayoutDownload.addView(royaltyRow);

			}

		}

		TableRow bestDaysHeaderRowDL = new TableRow(this);
		tr_lp2 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bestDaysHeaderRowDL.setLayoutParams(tr_lp2);
		TextView bestDaysHeaderDL = new TextView(this);
		bestDaysHeaderDL.setText(getString(R.string.label_best_days));
		bestDaysHeaderDL.setTextColor(Color.LTGRAY);
		bestDaysHeaderDL.setPadding(8, 0, 0, 0);
		bestDaysHeaderRowDL.addView(bestDaysHeaderDL);
		tblLayoutDownload.addView(bestDaysHeaderRowDL);

		if (best_app_lists[3] != null && best_app_lists[3][0] != null
				&& best_app_lists[3][0].length() > 0) {

			for (int i = 0; i < 10; i++) {

				TableRow royaltyRow = new TableRow(this);
				royaltyRow.setBackgroundColor(0x10101010);

				TextView royaltyValue = new TextView(this);
				royaltyValue.setTextColor(0xFFFFCC88);
				royaltyValue.setPadding(8, 0, 8, 0);

				// Slot 3 holds the best download days and is parsed with the same "date:value"
				// rule.
				int myColonPos = best_app_lists[3][i].indexOf(':');

				if (myColonPos < 0) {

					royaltyValue.setText("?");

				} else {

					royaltyValue.setText(best_app_lists[3][i]
							.substring(myColonPos + 1));

				}

				royaltyValue.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyValue);

				TextView royaltyDate = new TextView(this);
				royaltyDate.setTextColor(0xFFFFFFBB);
				royaltyDate.setPadding(8, 0, 0, 0);

				if (myColonPos < 0) {

					royaltyDate.setText("?");

				} else {

					royaltyDate.setText(formatDate(best_app_lists[3][i]
							.substring(0, myColonPos)));

				}

				royaltyDate.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyDate);
				tblLayoutDownload.addView(royaltyRow);

			}

		}

		downloadScroller.addView(tblLayoutDownload);
		// Downloads go into the lower frame, while the royalty panel above went into
		// statsRoyaltyGraph. Both frames are therefore replaced before the buttons and title
		// change.
		FrameLayout myDownloadsFrame = (FrameLayout) findViewById(R.id.statsDownloadGraph);
		myDownloadsFrame.removeAllViews();
		myDownloadsFrame.addView(downloadScroller);
		// Runs only after both frames are rebuilt, so the button state and title match the panels
		// now on screen.
		setButtonVisibility(0);
		setTitleRes(R.string.stats_menu_best_list);

	}

	/**
	 * Cuts rather than rounds, measuring from the last '.' only. "12.3456" gives periodPos 2 and
	 * length 7, and 7 - 2 = 5 > 3, so the result is "12.34". "12.345" also becomes "12.34". Input
	 * with no period, such as "1234", is returned unchanged. A null input throws on lastIndexOf.
	 */
	public String truncateDecimals(String input) {
		// keeps at most two digits after the last decimal point
		int periodPos = input.lastIndexOf('.');

		// length minus periodPos counts the dot plus the digits after it, so a value above 3 means
		// more than two decimal places.
		if (periodPos >= 0 && (input.length() - periodPos) > 3) {

			return input.substring(0, periodPos + 3);

		} else {

			return input;

		}

	}

	/**
	 * Shows average royalties and downloads per day over five windows. Each window's row appears
	 * only if the repository returned a non-empty string for it.
	 */
	public void showAverages() {
		graphType = 4;
		// The result is read at indices 0 to 9, so it must have at least ten non-null entries.
		// Indices 0 to 4 are royalty averages and 5 to 9 are download averages, each in the order
		// all time, last 12 months, last 6, last 3 and last 30 days.
		String[] avgStats = LiveStockDatabase.getInstance(this)
				.getAverageStats(selectedYear, month, day);

		// royalty panel
		ScrollView royaltyScroller = new ScrollView(this);
		TableLayout tblLayoutRoyalty = new TableLayout(this);
		LayoutParams lp = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tblLayoutRoyalty.setLayoutParams(lp);

		TableRow royaltyMonthRow = new TableRow(this);
		LayoutParams tr_lp = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		royaltyMonthRow.setLayoutParams(tr_lp);
		royaltyMonthRow.setBackgroundColor(Color.LTGRAY);
		TextView dayMonthMonths = new TextView(this);
		dayMonthMonths
				.setText(getString(R.string.label_average_royalties_per_day));
		dayMonthMonths.setTextColor(Color.BLACK);
		dayMonthMonths.setPadding(8, 0, 0, 0);
		royaltyMonthRow.addView(dayMonthMonths);
		tblLayoutRoyalty.addView(royaltyMonthRow);

		// An empty string hides the all-time royalty row, leaving only the header if every royalty
		// entry is empty.
		if (avgStats[0].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_all_time) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			// The "$" is prefixed after truncation. For example, "3.14159" is shown as "$3.14".
			royaltyValue.setText("$" + truncateDecimals(avgStats[0]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		// The 12-month royalty average comes from index 1. The later blocks follow the same
		// pattern through index 4.
		if (avgStats[1].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_last_12_months) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			royaltyValue.setText("$" + truncateDecimals(avgStats[1]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		if (avgStats[2].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_last_6_months) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			royaltyValue.setText("$" + truncateDecimals(avgStats[2]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		// Index 3 is the 3-month royalty window. Its label comes from label_last_3_months, with
		// ":" appended.
		if (avgStats[3].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_last_3_months) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			royaltyValue.setText("$" + truncateDecimals(avgStats[3]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		// Index 4, the 30-day window, is the last royalty row. After it, the royalty table is
		// placed in its frame.
		if (avgStats[4].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_last_30_days) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			royaltyValue.setText("$" + truncateDecimals(avgStats[4]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		royaltyScroller.addView(tblLayoutRoyalty);
		// Same frame replacement as in showBestList, so switching between the two text views
		// always leaves exactly one scroller in the frame.
		FrameLayout myOtherFrame = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
		myOtherFrame.removeAllViews();
		myOtherFrame.addView(royaltyScroller);

		// download panel
		ScrollView downloadScroller = new ScrollView(this);
		TableLayout tblLayoutDownload = new TableLayout(this);
		lp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tblLayoutDownload.setLayoutParams(lp);

		TableRow dayMonthDownloadRow = new TableRow(this);
		tr_lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dayMonthDownloadRow.setLayoutParams(tr_lp);
		dayMonthDownloadRow.setBackgroundColor(Color.LTGRAY);
		TextView dayMonthDownloads = new TextView(this);
		dayMonthDownloads
				.setText(getString(R.string.label_average_downloads_per_day));
		dayMonthDownloads.setTextColor(Color.BLACK);
		dayMonthDownloads.setPadding(8, 0, 0, 0);
		dayMonthDownloadRow.addView(dayMonthDownloads);
		tblLayoutDownload.addView(dayMonthDownloadRow);

		// Download averages start at index 5 and use the same window order and labels as the
		// royalty block.
		if (avgStats[5].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_all_time) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			// Download averages can be fractional, so they are truncated too, but shown without a
			// currency sign.
			myDownloadValue.setText(truncateDecimals(avgStats[5]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		if (avgStats[6].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_last_12_months) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			myDownloadValue.setText(truncateDecimals(avgStats[6]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		if (avgStats[7].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_last_6_months) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			myDownloadValue.setText(truncateDecimals(avgStats[7]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		// Index 8 is the 3-month download average. An empty value skips the row without affecting
		// the others.
		if (avgStats[8].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_last_3_months) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			myDownloadValue.setText(truncateDecimals(avgStats[8]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		// Index 9, the 30-day download average, is the last entry read from the result array.
		if (avgStats[9].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_last_30_days) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			myDownloadValue.setText(truncateDecimals(avgStats[9]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		downloadScroller.addView(tblLayoutDownload);
		// The download frame is filled last. The button and title updates below therefore see both
		// panels already replaced.
		FrameLayout myFrame = (FrameLayout) findViewById(R.id.statsDownloadGraph);
		myFrame.removeAllViews();
		myFrame.addView(downloadScroller);
		setButtonVisibility(0);
		// The title comes from stats_menu_averages, which tells this view apart from the best
		// list, since both set the same graphType.
		setTitleRes(R.string.stats_menu_averages);

	}


/*
 * Builds the app's statistics screens as tables of views created in code. showSizeStats fetches
 * per-name sale counts and royalty sums from the database and merges them into a fixed list of
 * known names, so names with no sales still appear. It then fills two frames, one with royalties
 * and one with counts. showMonthlySummary reads per-month totals for two years and compares the
 * month before `month` with the month before that and with the same month a year earlier. It also
 * asks the database how that month ranks. Both methods need db, selectedYear, month and day set
 * first, and both replace whatever the statsRoyaltyGraph and statsDownloadGraph frames held.
 */
	public void showSizeStats() {
		graphType = 5;

		// Building the maps once is enough because the static tables are final and their row order
		// never changes.
		if( sizeIndex == null ) {
			sizeIndex = new HashMap();
			for( int i=0; i<imageSizes.length; i++ ) {
				sizeIndex.put( imageSizes[i][0], i );
			}
			videoFormatIndex = new HashMap();
			for( int i=0; i<videoFormats.length; i++ ) {
				videoFormatIndex.put( videoFormats[i][0], i );
			}
			styleRowIndex = new HashMap();
			for( int i=0; i<styleRows.length; i++ ) {
				styleRowIndex.put( styleRows[i][0], i );
			}
			complexityIndex = new HashMap();
			for( int i=0; i<complexityLevels.length; i++ ) {
				complexityIndex.put( complexityLevels[i][0], i );
			}
		}

		// An empty string leaves the query unfiltered, which is filterMode 0.
		String filterString = "";
		if( filterMode == 1 ) {
			// For selectedYear Y, month 3, day 5 this yields " WHERE saledate > 'Y-1-03-05' "; the
			// strict > excludes sales on that day itself.
			filterString = String.format( " WHERE saledate > '%4d-%02d-%02d' ", selectedYear-1, month, day );
		
		} else if( filterMode == 2 ) {
			// The month steps back with a year wrap: month 1 gives m = 12 and y = selectedYear-1;
			// month 7 gives m = 6 in the same year.
			int m = 1 == month ? 12 : month-1;
			int y = 1 == month ? selectedYear-1 : selectedYear;
		
			filterString = String.format( " WHERE saledate > '%4d-%02d-%02d' ", y, m, day );
		}

		// combine the data from the database with the pre-defined table rows
		// so that all possible data types are represented in the data that's
		// shown in the UI
		
		String[][] bySize = db.getSalesSizeCountsFor( filterString );
		// Sized for every static row plus every database row, so even if no database name matches,
		// each can be appended after the static rows without running past the end.
		String[][] sizeTable = new String[bySize.length+allTables[0].length][3];
		
		// start with the records from the pre-defined table
		int ptr = allTables[0].length; 
		// Copies of the size rows are placed in the first slots, so the static table keeps its
		// zeros; the remaining slots are fresh three-element arrays whose entries are all null.
		for( int i=0; i<allTables[0].length; i++ ) {
			sizeTable[i] = allTables[0][i].clone(); 
		}
		
		// now, for each record actually in the database, find the index in the table that it should go into
		for( int i=0; i<bySize.length; i++ ) {
			// A known name overwrites the static row at its mapped position; an unknown name goes
			// to the next free slot at ptr, which then advances by one.
			Object o = sizeIndex.get( bySize[i][0] );
			if( o != null ) {
				sizeTable[ ((Integer) o).intValue() ][0] = bySize[i][0];
				sizeTable[ ((Integer) o).intValue() ][1] = bySize[i][1];
				sizeTable[ ((Integer) o).intValue() ][2] = bySize[i][2];
			} else {		// if the record isn't found in the index, add it at ptr
				Log.d( "bySize","using ptr" );
				sizeTable[ ptr ][0] = bySize[i][0];
				sizeTable[ ptr ][1] = bySize[i][1];
				sizeTable[ ptr ][2] = bySize[i][2];
				ptr++;
			}
		}
		
		// The first table holds names with their royalties and goes into the statsRoyaltyGraph
		// frame.
		ScrollView scroller = new ScrollView( this );
        TableLayout statsTable = new TableLayout( this );
        statsTable.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
		TableRow row = new TableRow( this );

		row.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT ) );
		// Opaque light grey header row; the data rows below use a mostly transparent ARGB colour
		// so the background shows through.
		row.setBackgroundColor(0xffcccccc);
		
		TextView header = new TextView( this );
		header.setText(getString(R.string.label_royalties));
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );
		
        statsTable.addView( row );

		if( sizeTable.length > 0 ) {
			for( int i=0; i<sizeTable.length; i++ ) {
				// Unused slots have null names, so the first such row ends the listing and the
				// table shows only filled rows up to that point.
				if( sizeTable[i][0] == null || sizeTable[i][0].length()<1)	// never put in an empty row
					break;

				row = new TableRow( this );
				row.setBackgroundColor( 0x10101010 );

				TextView label = new TextView( this );
				label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
				label.setTextColor( 0xffffffbb);
				label.setPadding( 8, 0, 0, 0 );
				label.setText( sizeTable[i][0] );
				row.addView( label );

				TextView royalties = new TextView( this );
				royalties.setTextColor( 0xffffcc88 );
				royalties.setPadding( 8, 0, 8, 0 );
				// A null royalty becomes "0.0" before parsing; a non-numeric string would still
				// make Float.parseFloat throw NumberFormatException.
				if( null == sizeTable[i][2] )		// don't let any values in the royalties column be empty
					sizeTable[i][2] = "0.0";
				
				// Formats to two decimals with a dollar sign, so "12.5" becomes "$12.50".
				String output = "$"+String.format( "%1.2f", Float.parseFloat(sizeTable[i][2]) );
				
				TextView gravity_right = new TextView( this );
				gravity_right.setTextColor( 0xffffffbb);
				gravity_right.setPadding( 8, 0, 0, 0 );
				gravity_right.setText(output);
				gravity_right.setGravity( Gravity.RIGHT );
				row.addView( gravity_right );
				
				statsTable.addView( row );
				
			}
		}

		scroller.addView( statsTable );
		// Clearing the frame first keeps repeated calls from stacking a new table on top of an old
		// one.
		FrameLayout holderFrame = (FrameLayout) findViewById( R.id.statsRoyaltyGraph );
        holderFrame.removeAllViews();
        holderFrame.addView( scroller );
		
        // The second table walks the same merged rows but shows the count column, and goes into
        // the statsDownloadGraph frame.
        scroller = new ScrollView( this );
        statsTable = new TableLayout( this );
        statsTable.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
		row = new TableRow( this );

		row.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT ) );
		row.setBackgroundColor(0xffcccccc);
		
		header = new TextView( this );
		header.setText( getString(R.string.label_downloads) );
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );

		statsTable.addView( row );

		if( sizeTable.length > 0 ) {
			for( int i=0; i<sizeTable.length; i++ ) {
				if( sizeTable[i][0] == null || sizeTable[i][0].length()<1)	// never put in an empty row
					break;

				row = new TableRow( this );
				row.setBackgroundColor( 0x10101010 );

				TextView label = new TextView( this );
				label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
				label.setTextColor( 0xffffffbb);
				label.setPadding( 8, 0, 0, 0 );
				label.setText( sizeTable[i][0] );
				row.addView( label );

				TextView royalties = new TextView( this );
				royalties.setTextColor( 0xffffcc88 );
				royalties.setPadding( 8, 0, 8, 0 );
				// The count is shown as the string it arrived as, with no parsing or formatting.
				String this_result = sizeTable[i][1];
				
				TextView gravity_right = new TextView( this );
				gravity_right.setTextColor( 0xffffffbb);
				gravity_right.setPadding( 8, 0, 0, 0 );
				gravity_right.setText( this_result );
				gravity_right.setGravity( Gravity.RIGHT );
				row.addView( gravity_right );
				
				statsTable.addView( row );
			}
		}

		scroller.addView( statsTable );
		holderFrame = (FrameLayout) findViewById( R.id.statsDownloadGraph );
		holderFrame.removeAllViews();
		holderFrame.addView( scroller );
		
		// The size view hides the buttons that the monthly summary shows and sets its own title.
		setButtonVisibility( View.GONE );
		setTitleRes( R.string.stats_menu_by_size );
	}
	
	/**
	 * Lays out a four-column comparison table in the royalty frame and a list of ranks in the
	 * download frame.
	 */
	public void showMonthlySummary() {
		graphType = 15;
		// The month before `month`, wrapping to 12 of the previous year when month is 1.
		int lastMonth = month-1;
		int lastMonthYear = selectedYear;
		if( lastMonth < 1 ) {
			lastMonthYear--;
			lastMonth = 12;
		}
		// Two months back, wrapping by adding 12: month 2 gives 12 of the previous year, month 1
		// gives 11 of the previous year.
		int twoMonthsAgo = month-2;
		int twoMonthsAgoYear = selectedYear;
		if( twoMonthsAgo < 1 ) {
			twoMonthsAgo += 12;
			twoMonthsAgoYear--;
		}
		// Only two years are loaded; the earlier year serves both the same-month-last-year column
		// and a two-months-back month that falls before January.
		float[][] currYearRecord = readYearlyData( lastMonthYear );
		float[][] priorYearRecord = readYearlyData( lastMonthYear-1 );
		// As read here, row 0 holds royalties and row 1 downloads, each indexed by month-1.
		float thisMonthDLs = currYearRecord[1][lastMonth-1];
		float thisMonthRoyalty = currYearRecord[0][lastMonth-1];
		// With month 2, lastMonth is January of Y and twoMonthsAgo is December of Y-1, so the
		// prior year's data is used; with month 1 both months fall in Y-1 and the current-year
		// record covers both.
		float lastMonthDLs = twoMonthsAgoYear==lastMonthYear ? currYearRecord[1][twoMonthsAgo-1] : priorYearRecord[1][twoMonthsAgo-1];		// see if two months ago is in current year or last year
		float lastMonthRoyalty = twoMonthsAgoYear==lastMonthYear ? currYearRecord[0][twoMonthsAgo-1] : priorYearRecord[0][twoMonthsAgo-1];
		// These two values come from the same month one year earlier, not from two months back,
		// and fill the fourth column.
		float twoMonthsAgoDLs = priorYearRecord[1][lastMonth-1];
		float twoMonthsAgoRoyalty = priorYearRecord[0][lastMonth-1];

		ScrollView scroller = new ScrollView( this );
        TableLayout statsTable = new TableLayout( this );
        statsTable.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
		TableRow row = new TableRow( this );
		row.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT ) );
		row.setBackgroundColor(0xffcccccc);
		// An empty header sits above the row-label column so the three month headers line up with
		// their values.
		TextView header = new TextView( this );
		header.setText( "");
		row.addView( header );
		
		header = new TextView( this );
		// Column order is the reported month, the month before it, then the same month a year
		// earlier, matching the value cells below.
		header.setText( String.format( "%s %4d", shortMonthName(lastMonth), lastMonthYear ) );
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );

		header = new TextView( this );
		header.setText( String.format( "%s %4d", shortMonthName(twoMonthsAgo), twoMonthsAgoYear ) );
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );
		
		header = new TextView( this );
		header.setText( String.format( "%s %4d", shortMonthName(lastMonth), lastMonthYear-1 ) );
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );

		statsTable.addView( row );
		

		// Downloads row: label, then the three download totals in header order.
		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		TextView rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "DLs:" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// The cast truncates the float total toward zero before display.
		rowLabel.setText( ""+((int) thisMonthDLs) );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( ""+((int) lastMonthDLs) );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( ""+((int) twoMonthsAgoDLs) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
		
		// Absolute-change row; its two blank leading cells put the differences under the two
		// comparison columns.
		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		String percentage = "--";
		// A difference is shown only when the base is positive, otherwise "--"; 120 downloads
		// against 100 shows "+20".
		if( lastMonthDLs > 0 )
			percentage = String.format( "%+d", (int) (thisMonthDLs-lastMonthDLs) );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( twoMonthsAgoDLs > 0 )
			percentage = String.format( "%+d", (int) (thisMonthDLs-twoMonthsAgoDLs) );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		statsTable.addView( row );
		

		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		// Percentage change against each base: 100 * (120 - 100) / 100 shows "+20.00%", and the >
		// 0 guard prevents division by zero.
		if( lastMonthDLs > 0 )
			percentage = String.format( "%+1.2f%%", 100.0 * (thisMonthDLs-lastMonthDLs)/lastMonthDLs );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( twoMonthsAgoDLs > 0 )
			percentage = String.format( "%+1.2f%%", 100.0 * (thisMonthDLs-twoMonthsAgoDLs)/twoMonthsAgoDLs );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		statsTable.addView( row );
		

		// The royalty rows repeat the download pattern in a different text colour.
		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "$$$:" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// Two-decimal currency, so 7.5 becomes "$7.50".
		rowLabel.setText( String.format( "$%1.2f", thisMonthRoyalty ) );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( String.format( "$%1.2f", lastMonthRoyalty ) );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( String.format( "$%1.2f", twoMonthsAgoRoyalty ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		

		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( lastMonthRoyalty > 0 )
			percentage = String.format( "$%+1.2f", thisMonthRoyalty-lastMonthRoyalty );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( twoMonthsAgoRoyalty > 0 )
			percentage = String.format( "$%+1.2f", thisMonthRoyalty-twoMonthsAgoRoyalty );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		statsTable.addView( row );
		

		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( lastMonthRoyalty > 0 )
			percentage = String.format( "%+1.2f%%", 100.0 * (thisMonthRoyalty-lastMonthRoyalty)/lastMonthRoyalty );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( twoMonthsAgoRoyalty > 0 )
			percentage = String.format( "%+1.2f%%", 100.0 * (thisMonthRoyalty-twoMonthsAgoRoyalty)/twoMonthsAgoRoyalty );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		statsTable.addView( row );
		
		
		scroller.addView( statsTable );
		// The comparison table replaces whatever the royalty frame held.
		FrameLayout holderFrame = (FrameLayout) findViewById( R.id.statsRoyaltyGraph );
        holderFrame.removeAllViews();
        holderFrame.addView( scroller );
		
        
        // The second table lists the reported month's rank among all months and within its own
        // year.
        statsTable = new TableLayout( this );
        statsTable.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
        
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		TextView bigLabel = new TextView( this );
		bigLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		bigLabel.setTextColor( 0xffffffbb );
		bigLabel.setPadding( 8, 0, 0, 0 );
		bigLabel.setGravity( Gravity.LEFT );
		bigLabel.setText( String.format( "%s %d was:", shortMonthName(lastMonth), lastMonthYear ) );
		row.addView( bigLabel );
		statsTable.addView( row );
        
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// The rank is one more than the number of months the database counts above this total, so
		// three higher months show "#4".
		rowLabel.setText( String.format( "  #%d best month ever for downloads", db.countMonthsAboveDownloads( thisMonthDLs )+1 ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// Same ranking limited to months of lastMonthYear, which is also the year printed in the
		// text.
		rowLabel.setText( String.format( "  #%d best month of %d for downloads", db.countMonthsAboveDownloadsInYear( thisMonthDLs, lastMonthYear )+1, lastMonthYear ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// Royalty ranks work the same way as the download ranks, using the month's royalty total.
		rowLabel.setText( String.format( "  #%d best month ever for royalties", db.countMonthsAboveRoyalty( thisMonthRoyalty )+1 ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( String.format( "  #%d best month of %d for royalties", db.countMonthsAboveRoyaltyInYear( thisMonthRoyalty, lastMonthYear )+1, lastMonthYear ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
		// A new ScrollView is needed because the earlier one already has a child and a parent;
		// reusing it would make addView throw.
		scroller = new ScrollView( this );
		scroller.addView( statsTable );
		holderFrame = (FrameLayout) findViewById( R.id.statsDownloadGraph );
        holderFrame.removeAllViews();
        holderFrame.addView( scroller );
		
 		// The summary makes the buttons visible that the size view hides, then sets its own title.
 		setButtonVisibility( View.VISIBLE );
		setTitleRes( R.string.stats_menu_monthly_summary );
	}
	

/*
 * Builds the statistics screens of an activity by swapping freshly made views into two frame
 * areas, statsRoyaltyGraph above and statsDownloadGraph below. Each show method reads the
 * selection held in fields (selectedYear, month, day, filterMode, fileType, categoryId) and queries
 * the LiveStockDatabase in db. It turns the returned rows into float arrays or inflated list rows,
 * replaces whatever both areas held, then sets the buttons and the title. Static tables of
 * category names feed name-to-index maps, built on first use, that bucket sales rows by size,
 * video format, style or complexity. db must be set before any show method runs, since each one
 * uses it without a null check.
 */
	/**
	 * Fills both display areas with scrolling best-seller lists for the selected month, the upper
	 * one from query flag 0 (titled by dollars) and the lower one from flag 1 (titled by
	 * downloads), each built the same way.
	 */
	public void showBestSellers()
	{
		graphType = 17;

		int prevYear;
		int prevMonth = month - 1;
		if (prevMonth >= 1) { 
		   prevYear = selectedYear;
		}
		else {
			prevMonth = 12; // December.
			prevYear = selectedYear - 1;
		}

		int prev_prevMonth = month - 2;
		int prev_prevYear = selectedYear;
		if (prev_prevMonth < 1) {
			prev_prevMonth = 12 - (prev_prevMonth + 1);
			prev_prevYear = prev_prevYear - 1;
		}

		boolean useImages = 
				PreferenceManager.getDefaultSharedPreferences(this).
				getBoolean("prefs_dl_images", true);
		
		/* This is what we use to inflate each XML mockup 
		 * thumbnail 'layout' each time so that we can then fill in
		 * the data to be displayed
		 */
		LayoutInflater inflater = 
				(LayoutInflater) getSystemService( 
			     Context.LAYOUT_INFLATER_SERVICE);
		
		ImageLoader loader = null;

		// The loader is only fetched and set up when prefs_dl_images is on (default true); when
		// off it stays null and every row skips its thumbnail.
		if (useImages) {
			loader = ImageLoader.getInstance();
		}
		if (useImages) {
			loader.init(ImageLoaderFactory.createImageLoader(this));
		}
		
		/* First, a view listing the best sellers by dollar sales.
		 */

		ArrayList srows;
		// Category 0 reads all sales; any other category goes through the lightbox query with the
		// same year, month and flag.
		if (categoryId == 0) {
			srows = db.getMonthlyBestSellers(selectedYear, month, 0);
		}
		else {
		  srows = db.getLightboxMonthlyBestSellers(selectedYear, month,
				0, categoryId);
		}
				
		ScrollView scrollView = 
				new ScrollView( this );
		LinearLayout rowList =
				new LinearLayout( this );
		rowList.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(
				"Bestsellers By $$$: "+monthNames[month]+" "+selectedYear);
		int textOffset = 0;
		title.setTextColor(Color.argb(200, 255,255,100));
		// The title takes position 0, so rows are inserted from position 1 onward in the order the
		// query returned them.
		rowList.addView(title, textOffset++);
		int rowIndex=1;
		Iterator i = srows.iterator();
		while (i.hasNext()) {
		  BestSeller row = (BestSeller)i.next();
		  View itemView = 
				inflater.inflate(R.layout.bestseller_listrow, null);
		  TextView text = (TextView)itemView.findViewById(
				 R.id.salesrow_title);
		  // Each row costs one title lookup, keyed by the image id turned into a string.
		  text.setText(db.queryTitle(""+row.imageid));
		  text = (TextView)itemView.findViewById(
				 R.id.salesrow_dls);
		  text.setText("DLs: "+row.downloads);
		  text = (TextView)itemView.findViewById(
				 R.id.salesrow_royalty);
		  text.setText(String.format("$%.2f", row.royalty));
		  if (loader != null) {
			  ImageView iv = (ImageView)itemView
				 .findViewById(R.id.salesrow_thumb);	
			  loader.displayImage(ThumbnailUrls
			    .buildThumbnailUrl(row.imageid, "1"), iv);
		  }
		  /* And finally add it to the list */
		  rowList.addView(itemView, rowIndex++);
		}

		scrollView.addView(rowList);

		/* This is what we should display in the graph container */
		FrameLayout upperDisplayArea = 
			(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		// Clearing first means switching views never stacks one screen on another.
		upperDisplayArea.removeAllViews();
		upperDisplayArea.addView(scrollView);

		// Same query as above with flag 1, feeding the lower list.
		if (categoryId == 0) {
		  srows = db.getMonthlyBestSellers(selectedYear, month, 1);
		}
		else {
			srows = db.getLightboxMonthlyBestSellers(selectedYear, month, 1,
					categoryId);
		}
		
		scrollView = 
				new ScrollView( this );
		rowList =
				new LinearLayout( this );
		rowList.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(this);
		title.setText("Bestsellers By DLs: "+monthNames[month]+" "+selectedYear);
		textOffset = 0;
		title.setTextColor(Color.argb(200, 255,255,100));
		rowList.addView(title, textOffset++);
		rowIndex=1;
		i = srows.iterator();
		while (i.hasNext()) {
			BestSeller row = (BestSeller)i.next();
		  View itemView = 
				inflater.inflate(R.layout.bestseller_listrow, null);
		  TextView text = (TextView)itemView.findViewById(
				 R.id.salesrow_title);
		  text.setText(db.queryTitle(""+row.imageid));
		  text = (TextView)itemView.findViewById(
				 R.id.salesrow_dls);
		  text.setText("DLs: "+row.downloads);
		  text = (TextView)itemView.findViewById(
				 R.id.salesrow_royalty);
		  text.setText(String.format("$%.2f", row.royalty));
		  if (loader != null) {
			  ImageView iv = (ImageView)itemView
				 .findViewById(R.id.salesrow_thumb);	
			  loader.displayImage(ThumbnailUrls
					    .buildThumbnailUrl(row.imageid, "1"), iv);
		  }
		  /* And finally add it to the list */
		  rowList.addView(itemView, rowIndex++);
		}

		scrollView.addView(rowList);
		
		/* Now add this to the lower part of the display */
		FrameLayout lowerDisplayArea = 
			(FrameLayout)findViewById(R.id.statsDownloadGraph);
		lowerDisplayArea.removeAllViews();
		lowerDisplayArea.addView(scrollView);
		setButtonVisibility(categoryId==0 ? 0x0020 : 0x0010);

		if (categoryId == 0) {
		    setTitleRes(R.string.stats_menu_best_sellers_month);
		}
		else {
			// A category view shows the looked-up category name in quotes instead of the fixed
			// best-sellers title.
			String catName = this.lookupCategoryName();
			setTitle("Monthly Best for '"+catName+"'");
		}
	}


	/**
	 * Draws accepted and rejected upload counts per month of the selected year as two line graphs,
	 * each with two datasets and its own click listener.
	 */
	final void showUploadsGraph() {
		graphType = 12;
		String[] labels;
		labels = getResources().getStringArray(
				R.array.year_graph_labels);
		Log.d("uploads", "year "+selectedYear);
		  float accepted[] 
				  = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		  int[][] fileCounts = db.getMonthlyStatsFromCsv(
				  selectedYear);
		  float deactivated[]
				  = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		  float NRrejected[] 
				  = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		  float deactRejected[] 
				  = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };

			// Row i holds month i, zero-based; a null row leaves that month at zero, and columns 0
			// to 2 are accepted, rejected-can-resubmit and rejected-no-resubmit counts.
			for (int i = 0; i < fileCounts.length; i++) {
				if (fileCounts[i] == null) continue;
					accepted[i] = fileCounts[i][0];
					NRrejected[i] = fileCounts[i][1];
					deactRejected[i] = fileCounts[i][2];
					/* The deactivated count may be missing from a row */
					try {
						deactivated[i] = fileCounts[i][3];
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}
				}
			
			// The upper graph pairs accepted with deactivated files, the lower pairs the two
			// rejected counts, so each area compares two series.
			GestureChartView royaltyGraph = new GestureChartView(this, accepted, 
				   deactivated, null, getString(R.string.label_accepted_files)+
				   " "+selectedYear, labels, 1, 
				   "Deactiv.", "Accepted",
				   new UploadsGraphSwipeListener(this, this));

			GestureChartView downloadGraph = new GestureChartView(this, 
				NRrejected, deactRejected, null,
				getString(R.string.label_rejected_files)+
			    " "+selectedYear, labels, 1, 
				getString(R.string.label_can_resubmit), 
				getString(R.string.label_no_resubmit), 
				new UploadsGraphSwipeListener(this, this));

			royaltyGraph.primarySeriesColor = Color.argb(200, 0, 250, 0);
			royaltyGraph.tertiarySeriesColor = Color.rgb(180, 250,100);

			downloadGraph.primarySeriesColor = Color.argb(200, 255, 70, 20);
			downloadGraph.tertiarySeriesColor = Color.rgb(230, 255, 60);
			downloadGraph.secondSeriesColor = Color.rgb(255, 50, 0);
			downloadGraph.firstLabelOffset = -10;
			downloadGraph.secondLabelOffset = -10;
			FrameLayout upperDisplayArea = 
				(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
			upperDisplayArea.removeAllViews();
			upperDisplayArea.addView(royaltyGraph);
			FrameLayout lowerDisplayArea = 
				(FrameLayout)findViewById(R.id.statsDownloadGraph);
			lowerDisplayArea.removeAllViews();
			lowerDisplayArea.addView(downloadGraph);
			setButtonVisibility(0);
			setTitleRes(R.string.stats_menu_uploads);
	}
	
	/**
	 * Draws yearly totals from getCsvDailyCounts as two line graphs, royalties above and counts
	 * below, one point per month.
	 */
	final void showElsYearGraph() 
	{
		String[] labels;
		labels = getResources().getStringArray(
				R.array.year_graph_labels);
		Log.d("els", "year "+selectedYear);
	
		int monthData[][] = db.getCsvDailyCounts(selectedYear);
		float counts[] 
			 = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		float royalties[] 
		   = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		for (int i = 0; i < monthData.length; i++) {
			if (monthData[i] == null) continue;
			// Column 0 holds cents, so dividing by 100 gives dollars: 1234 becomes 12.34; the
			// float divisor keeps the fraction.
			royalties[i] = monthData[i][0] / 100f;
			counts[i] = monthData[i][1];
		}
	  
	 	GestureChartView royaltyGraph = new GestureChartView(this, 
	 			royalties, null, null, getString(R.string.label_el_royalty)+
	 			  " "+selectedYear, labels, 1, 
	 			  new ElsYearGraphSwipeListener(this, this));

	 	GestureChartView downloadGraph = new GestureChartView(this, 
	 			counts, null, null, getString(R.string.label_el_count)+
	 			" "+selectedYear, labels, 1,
	 			new ElsYearGraphSwipeListener(this, this));

		    FrameLayout upperDisplayArea = 
		    		(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		   	upperDisplayArea.removeAllViews();
		   	upperDisplayArea.addView(royaltyGraph);
		   	FrameLayout lowerDisplayArea = 
		   			(FrameLayout)findViewById(R.id.statsDownloadGraph);
		   	lowerDisplayArea.removeAllViews();
		   	lowerDisplayArea.addView(downloadGraph);
		   	setButtonVisibility(0);
		   	setTitleRes(R.string.stats_menu_els);
	}

	/**
	 * Draws one point per day of the selected month for royalties and counts, using 31 slots so
	 * every month fits.
	 */
	final void showElsMonthGraph() {
		String[] labels;
		labels = getResources().getStringArray(
				  R.array.month_graph_labels);
		
		int monthData[][] = db.getCsvDailyStatsMonth(selectedYear, month);
	
	    float royalties[] = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
		                      0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
		                      0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
	    float counts[] = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
	                       0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
	                       0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f }; 
		
		// Day 1 lands in slot 0; days missing from a short month stay at zero, as do null rows.
		for (int i = 0; i < monthData.length; i++) {
			if (monthData[i] == null) continue;
			/* NB: monthData uses a 0-based day index */
			royalties[i] 	= monthData[i][0]/100f;
			counts[i]    	= monthData[i][1];		
		}
		
		GestureChartView royaltyGraph = new GestureChartView(this, royalties, 
				null, null, getString(R.string.label_el_royalty)+
			    " "+monthNames[month]+" "+selectedYear, labels, 
			    0,
			    "", "", new ElsMonthGraphSwipeListener(this, this));
	
		GestureChartView downloadGraph = new GestureChartView(this, counts, 
				null, null, getString(R.string.label_el_count)+
				" "+monthNames[month]+" "+selectedYear, labels, 
				0,
			    "", "", new ElsMonthGraphSwipeListener(this, this));

		    FrameLayout upperDisplayArea = 
		    		(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		    upperDisplayArea.removeAllViews();
		    upperDisplayArea.addView(royaltyGraph);
		    FrameLayout lowerDisplayArea = 
		    		(FrameLayout)findViewById(R.id.statsDownloadGraph);
		    lowerDisplayArea.removeAllViews();
		    lowerDisplayArea.addView(downloadGraph);
		    setButtonVisibility(0);
		    setTitleRes(R.string.stats_menu_daily_els);
	}

	/**
	 * Draws royalty and download totals as bar graphs grouped by the table fileType selects,
	 * limited by the date filter that filterMode selects.
	 */
	public void showSizeGraph()
	{
		graphType = 6;

		// Every map sends a table label to its row position, the slot that label's totals go into.
		if (sizeIndex == null) {
			sizeIndex = new HashMap();
			for (int i = 0; i < imageSizes.length; i++) {
				sizeIndex.put( imageSizes[i][0], i );
			}
			videoFormatIndex = new HashMap();
			for (int i = 0; i < videoFormats.length; i++) {
				videoFormatIndex.put( videoFormats[i][0], i );
			}
			styleRowIndex = new HashMap();
			for (int i=0; i < styleRows.length; i++) {
				styleRowIndex.put( styleRows[i][0], i);
			}
			complexityIndex = new HashMap();
			for (int i=0; i < complexityLevels.length; i++) {
				complexityIndex.put( complexityLevels[i][0], i);
			}
		}
		updateMediaButton();
		updatePeriodButton();
		HashMap index = sizeIndex;
		int arrayIndex = 0;
		switch (fileType) {
			case 1:
				/* Sizes*/
				index = sizeIndex;
				arrayIndex = 0;
				break;
			case 3:
				/* Videos */
				index = videoFormatIndex;
				arrayIndex = 1;
				break;
			case 4:
				/* Styles */
				index = styleRowIndex;
				arrayIndex = 2;
				break;
			case 6:
			case 2:
				/* Complexity */
				index = complexityIndex;
				arrayIndex = 3;
				break;
		}
			
		/* Filter by sale date, written as YYYY-MM-DD:
		 * mode 1 covers the last year, mode 2 the last month. */
		String filter_clause = "";
		// With year Y, month 3 and day 5, mode 1 gives saledate > 'Y-1-03-05' and mode 2 gives
		// saledate > 'Y-02-05'; in mode 2 with month 1 the bound becomes December of Y-1.
		if (filterMode == 1)
		{
			filter_clause = String.format(
				  " WHERE saledate > '%4d-%02d-%02d' ",
				  selectedYear - 1, month, day);
		}
		else if (filterMode == 2) {
		    filter_clause = String.format(
					 " WHERE saledate > '%4d-%02d-%02d' ",
					 (month == 1) ? selectedYear-1 
			           : selectedYear, (month == 1) ? 12 :
			        	month - 1, day);
		}

		// Each returned row is read as label, download count and royalty, all as text.
		String rows[][] = db.getSalesSizeCountsFor(filter_clause);

		float counts[] = new float[allTables[arrayIndex].length];
		float royalties[] = new float[allTables[arrayIndex].length];
		for (int i = 0; i < allTables[arrayIndex].length; i++) {
			counts[i]    = 0f;
			royalties[i] = 0f; 
		}
		for (int j = 0; j < rows.length; j++) {
			// For "Small (x)" the paren sits at 6 and substring(0, 5) yields "Small", dropping the
			// space before it; a label starting with '(' gives a negative end, throws, is logged
			// and the row is skipped.
			int parenPos = rows[j][0].indexOf('(');
			String sizeKey;
			try {
				/* Keep only the label before the parenthesised part
				 * and the character just ahead of it.
				 */
				if (parenPos < 0) 	{
					sizeKey = rows[j][0];
				}
				else {
					sizeKey = rows[j][0].substring(0, parenPos-1);
				}
			}
			catch (Exception e) {
				Log.e("sizeGraph builder", e.toString());
				continue;
			}
			// Labels not in the chosen map are ignored; rows sharing a label add up into one slot,
			// and a value that fails to parse adds nothing while the other column still counts.
			Object sizeIndex_obj = index.get(sizeKey);
			if (sizeIndex_obj != null) {
				int iSize = (Integer)sizeIndex_obj;
				try {
				    counts[iSize] += Float.parseFloat(rows[j][1]);
				}
				catch (NumberFormatException e) { 
				}
				try {
					royalties[iSize] 
					    += Float.parseFloat(rows[j][2]);
				}
				catch (NumberFormatException e) {
				}
			}
		}
		// The same code list labels both graphs, so bars in the two areas line up by category.
		LivestockChartView royaltyGraph = new LivestockChartView(this, royalties,
			null, null, getString(R.string.label_royalty_by_image_size), 
			categoryCodes[arrayIndex], 2 );
	
		LivestockChartView downloadGraph = new LivestockChartView(this, counts, 
		    null, null, getString(R.string.label_downloads_by_image_size), 
		    categoryCodes[arrayIndex], 2 );

		FrameLayout upperDisplayArea = 
		    		(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		 upperDisplayArea.removeAllViews();
		 upperDisplayArea.addView(royaltyGraph);
		 
		 FrameLayout lowerDisplayArea = 
			(FrameLayout)findViewById(R.id.statsDownloadGraph);
		 lowerDisplayArea.removeAllViews();
		 lowerDisplayArea.addView(downloadGraph);
		 
		 setButtonVisibility(0x000A);
		 setTitleRes(R.string.stats_menu_by_size_graph);
	
	}

	/**
	 * Draws royalties and downloads per month of the selected year as line graphs with one dataset
	 * per image size.
	 */
	public void showSizeByYearGraph() 
	{
		String[] labels;
		labels = getResources().getStringArray(
				R.array.year_graph_labels);

		// datasets[0] holds royalties and datasets[1] downloads, each shaped 12 months by 7 sizes,
		// as loadSizeByYearData builds them.
		float datasets[][][] = loadSizeByYearData();
		graphType = 9;
	  
		GestureChartView royaltyGraph = new GestureChartView(this,
			new SizeByYearGraphSwipeListener(this, this));
		
		royaltyGraph.setStackedValues(datasets[0])
			   .setTitle(getString(R.string.label_royalty_by_image_size)
			    +": "+selectedYear)
			   .setGroupLabels(labels)
			   .setChartType(3);
	
		GestureChartView downloadGraph = new GestureChartView(this, 
			new SizeByYearGraphSwipeListener(this, this));

		downloadGraph.setStackedValues(datasets[1])
			.setTitle(getString(R.string.label_downloads_by_image_size)
					+": "+selectedYear)
			.setGroupLabels(labels)
			.setChartType(3);
	
		setButtonVisibility(0x0001);
		setTitleRes(R.string.stats_menu_size_by_year_graph);
		FrameLayout upperDisplayArea = 
			(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		 upperDisplayArea.removeAllViews();
		 upperDisplayArea.addView(royaltyGraph);
		 
		 FrameLayout lowerDisplayArea = 
			(FrameLayout)findViewById(R.id.statsDownloadGraph);
		 lowerDisplayArea.removeAllViews();
		 lowerDisplayArea.addView(downloadGraph);
	}

	/**
	 * Returns a float[2][12][7] of monthly royalties and downloads per image size for the selected
	 * year, read from a cursor and placed by month and size index.
	 */
	private float[][][] loadSizeByYearData() {

		int[] dimensions = { 2, 12, 7 };
		float[][][] result = (float[][][])
		  Array.newInstance(Float.TYPE, dimensions);

		for (int m = 0; m < 12; m++) {
			for (int i = 0; i < 7; i++) {
				result[0][m][i] = 0f;
				result[1][m][i] = 0f;
			}
		}

		// The maps are built here too, so this method works even if showSizeGraph has never run.
		if (sizeIndex == null) {
			sizeIndex = new HashMap();
			for (int i = 0; i < imageSizes.length; i++) {
				sizeIndex.put( imageSizes[i][0], i );
			}
			videoFormatIndex = new HashMap();
			for (int i = 0; i < videoFormats.length; i++) {
				videoFormatIndex.put( videoFormats[i][0], i );
			}
			styleRowIndex = new HashMap();
			for (int i=0; i < styleRows.length; i++) {
				styleRowIndex.put( styleRows[i][0], i);
			}
			complexityIndex = new HashMap();
			for (int i=0; i < complexityLevels.length; i++) {
				complexityIndex.put( complexityLevels[i][0], i);
			}
		}
		
		
		// Columns are read as downloads, royalty, month number as text ("1" to "12") and size
		// label.
		Cursor cur = db.getMonthlySalesByFilter(""+selectedYear, filter);
		if (cur.moveToFirst()) {
			do {
				try {
					int downloads = cur.getInt(0);
					float royalty = cur.getFloat(1);
					// Month "1" becomes slot 0; text that is not a number throws, and the catch
					// below skips that row.
					int month_index = Integer.parseInt( cur.getString(2) ) - 1;
					String sizeKey = cur.getString(3);
					Object sizeIndex_obj = sizeIndex.get(sizeKey);
					if (sizeIndex_obj != null ) {
						int size_index = (Integer)sizeIndex_obj;
						// Values are stored, not added, so a later row with the same month and
						// size replaces the earlier one; unknown sizes are skipped.
						result[0][month_index][size_index] = royalty;
						result[1][month_index][size_index] = downloads;
					}
				}
				catch (NumberFormatException e) {
				}
			} while (cur.moveToNext());
		}
		// Closed after the loop, including when moveToFirst finds no rows, in which case every
		// slot stays zero.
		cur.close();
		return result;

	}

/*
 * Shows a stock-sales statistics screen whose options menu chooses which report or graph fills the
 * layout. onCreateOptionsMenu registers items under numeric ids, and onOptionsItemSelected maps
 * each id to a view method. Those methods read the shared selection fields (selectedYear, month,
 * categoryId), load data into the float arrays and replace the contents of the layout's graph
 * frames. The static tables hold fixed labels and per-row text cells that the views can share.
 */
	/**
	 * Each id given here is a key that onOptionsItemSelected switches on. All items share order 0,
	 * so they appear in the order they are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The superclass is called first, and its result is what the method returns.
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(0, 12, 0, R.string.stats_menu_reload_all).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 4, 0, R.string.stats_menu_refresh).setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(0, 16, 0, R.string.stats_menu_export).setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 1, 0, R.string.stats_menu_month).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 2, 0, R.string.stats_menu_year).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 29, 0, R.string.stats_menu_allyears).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 5, 0, R.string.stats_menu_normalised).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 3, 0, R.string.stats_menu_text).setIcon(android.R.drawable.ic_menu_month);
		menu.add(0, 6, 0, R.string.stats_menu_best).setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 9, 0, R.string.stats_menu_best_list);
		menu.add(0, 10, 0, R.string.stats_menu_averages);
		menu.add(0, 13, 0, R.string.stats_menu_uploads);
		menu.add(0, 14, 0, R.string.stats_menu_els);
		menu.add(0, 15, 0, R.string.stats_menu_daily_els);
		menu.add(0, 17, 0, R.string.stats_menu_daily_redeemed_credits);
		menu.add(0, 20, 0, R.string.stats_menu_monthly_redeemed_credits);
		menu.add(0, 18, 0, R.string.stats_menu_redeemed_credits_overview);
		menu.add(0, 7, 0, R.string.stats_menu_by_size);
		menu.add(0, 8, 0, R.string.stats_menu_by_size_graph);
		menu.add(0, 19, 0, R.string.stats_menu_size_by_year_graph);
		menu.add(0, 22, 0, R.string.stats_menu_year_pp).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 23, 0, R.string.stats_menu_ref_admin);
		menu.add(0, 24, 0, R.string.stats_menu_year_by_age);
		menu.add(0, 25, 0, R.string.stats_menu_monthly_summary);
		menu.add(0, 26, 0, R.string.stats_menu_best_sellers_month);
		menu.add(0, 27, 0, R.string.stats_menu_ppgi);
		menu.add(0, 28, 0, R.string.stats_menu_ppgidaily);
		menu.add(0, 30, 0, R.string.stats_menu_cashmonth);
		menu.add(0, 31, 0, R.string.stats_menu_cashyear);
		menu.add(0, 32, 0, R.string.stats_menu_uniquefilesalesyear);

		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every case returns true to mark the item as handled. The default does the same, so
		// unknown ids are never passed on to the superclass.
		switch (item.getItemId())
		{
			case 12:
				loadStats(true);
				return true;
	
			case 1:// month
				showMonthGraph2();
				return true;
			case 200:// month
				showMonthGraph2();
				return true;
			case 2:// year
				showYearGraph();
				return true;
			case 29:// allyears
				showAllYearsGraph();
				return true;
			case 3:// text
				showTextStats();
				return true;
			// The date is reset to today before redrawing, so the current view is rebuilt for the
			// new period.
			case 4:
				setToday();
				showCurrentView();
				return true;
			case 5:// norm
				showNormalisedYearGraphs();
				return true;
			case 6:// royalty report
				showRoyaltiesReport();
				return true;
			case 7:// size
				showSizeStats();
				return true;
			case 8:// size graph
				showSizeGraph();
				return true;
			case 9:// best list
				showBestList();
				return true;
			case 10:// averages
				showAverages();
				return true;
			case 13:
				showUploadsGraph();
				return true;
			case 14:
				showElsYearGraph();
				return true;
			case 15:
				showElsMonthGraph();
				return true;
			case 16:
				openExportStats();
				return true;
			case 17:
				showStatsChart(0);
				return true;
			case 18:
				showSummaryTables();
				return true;
			case 19:
				showSizeByYearGraph();
				return true;
			case 20:
				showStatsChart(1);
				return true;
			case 22:
				showYearPeriodGraph();
				return true;
			case 23:
				showReferralsReport();
				return true;
			case 24:
				showDownloadAgeGraph();
				return true;
			case 25:
				showMonthlySummary();
				return true;
			case 26:
				showBestSellers();
				return true;
			case 27:
				showPpgiReport();
				return true;
			case 28:
				showPpgiDailyReport();
				return true;
			case 30:
				showCashMonthGraph();
				return true;
			case 31:
				showCashYearGraph();
				return true;
			case 32:
				showUniqueSalesYearGraph();
				return true;
			// CLEAR_TOP closes the activities above an existing LiveStock instance in the task
			// instead of stacking a new one.
			case android.R.id.home:
				Intent intent = new Intent(this, LiveStock.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			default:
				return true;
		}
	}
		
	/**
	 * Draws the royalty and download graphs for the selected month, each with three series: the
	 * selected month, the same month a year earlier, and the month before.
	 */
	private void showMonthGraph()
	{
		int rightMonth = 12; // December, for the month before January

		String[] xl = getResources().getStringArray(R.array.month_graph_labels);
		GestureChartView lg1, lg2;
		graphType = 0;
    	// When categoryId is 0 the all-files data is used. Any other id loads the same three
    	// periods for that category.
    	if (categoryId == 0)
    	{
    		monthData = readMonthlyData(selectedYear, month);
    		yearAgoMonthData = readMonthlyData(selectedYear-1, month);
			// January has no earlier month in its own year, so the previous year's December is
			// used. For example, month 1 of year Y loads (Y-1, 12), while month 5 loads (Y, 4).
			if (month == 1){
				previousMonthData = readMonthlyData(selectedYear-1, 12);
			}
			else {
				previousMonthData = readMonthlyData(selectedYear, month-1);
			}
    	}
    	else
    	{
    		monthData = readRangeData(selectedYear, month, categoryId);
    		yearAgoMonthData = readRangeData(selectedYear-1, month, categoryId);
			if (month == 1)
			{
				previousMonthData = readRangeData(selectedYear-1, rightMonth, categoryId);
			}
			else
			{
				previousMonthData = readRangeData(selectedYear, month-1, categoryId);
			}
    	}
    	// The royalty graph is set up through chained setters, and the download graph through the
    	// constructor. Both receive their series in the order current, year before, previous
    	// month, and both use x-labels xl and label mode 0.
    	lg1 = new GestureChartView(this, new MonthGraphSwipeListener(this, this));
    	lg1.setAllValues(monthData[0], yearAgoMonthData[0], previousMonthData[0])
    			.setTitle(getString(R.string.label_royalties) + ": " + monthNames[month] + " " + selectedYear)
    			.setGroupLabels(xl).setChartType(0);
    	lg2 = new GestureChartView(this, monthData[1], yearAgoMonthData[1], previousMonthData[1], getString(R.string.label_downloads) + ": " + monthNames[month] + " " + selectedYear, xl, 0, new MonthGraphSwipeListener(this, this));
		// The button set depends on whether a category is selected.
		setButtonVisibility((this.categoryId == 0) ? 32 : 16);
		if (this.categoryId == 0){
			setTitleRes(R.string.stats_menu_month);
		}
		else{
			setTitle("Month Graph for '" + lookupCategoryName() + "'");
		}
    	// Each frame is emptied before adding, so choosing a view again replaces the old graph
    	// instead of stacking a second one.
    	FrameLayout l = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
    	l.removeAllViews();
		l.addView(lg1);

		FrameLayout m = (FrameLayout)findViewById(R.id.statsDownloadGraph);
		m.removeAllViews();
		m.addView(lg2);
	}

	private void openExportStats()
	{
		Intent intent = new Intent(this, LiveStockExportStats.class);
		startActivity(intent);
	}
		
	/**
	 * Reads the preference as a string and parses it, so a non-numeric stored value makes parseInt
	 * throw NumberFormatException. Every parsed value goes to the default branch, so the position
	 * does not change the call made.
	 */
	private void showToast(String msg, int length)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		switch (Integer.parseInt(prefs.getString("prefs_toast_position", "0"))){
			default:
				{
					Crouton.makeText(this, msg, Style.INFO).show();
				}
				break;
		}
	}
	
	/**
	 * Passes every message through showToast, so it goes through the same preference lookup.
	 */
	protected void showMessage(String msg)
	{
		showToast(msg, Toast.LENGTH_LONG);
	}
}
