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
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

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
    String[] monthNames2;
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
    String periodLabel;
    String rcOffset = "86400";
    /**
     * Keeps this initial 1 unless the upload status read in onCreate picks another value.
     */
    int mediaType = 1;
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
    private int mode = -1;
    private String filter;

    /**
     * Indexed directly by 1-based month number, so slot 0 is padding; February is always 28 here.
     */
    public static final int[] daysInMonth =
            {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static final int[] MONTH_INDEX_STEPS =
            {0, 2, 3, 4, 1};

    public static final int[] QUARTER_INDEX =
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

    private HashMap typeIndex;
    private HashMap sizeIndex;
    private HashMap complexityIndex;
    private HashMap downloadsByYear;
    /**
     * Assigned once in onCreate from LiveStockDatabase.getInstance; every query below goes through
     * it, so nothing may run before onCreate has set it.
     */
    LiveStockDatabase db = null;
    private LiveStockStats activity;

    float[][] dataThree;
    float[][] monthData;

    float[][] averageData;
    float[][] cachedMonthData;
    float[][] cachedRoyalties;
    float[][] cachedDownloads;
    float[] dailyTotals;

    QuickActionPopup chartOne;
    QuickActionPopup chartTwo;
    QuickActionPopup chartThree;
    QuickActionPopup chartFour;
    QuickActionPopup chartFive;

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
        monthNames2 = resources.getStringArray(R.array.short_month);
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
            NavItem item1 = new NavItem();
            item1.setTitle("Month");
            item1.setOnClickListener(new MonthGraphClickListener(activity));

            NavItem itemA = new NavItem();
            itemA.setTitle("Year");
            itemA.setOnClickListener(new YearGraphClickListener(activity));

            NavItem itemB = new NavItem();
            itemB.setTitle("All Years");
            itemB.setOnClickListener(new AllYearsGraphClickListener(activity));

            NavItem itemC = new NavItem();
            itemC.setTitle("Month Cash");
            itemC.setSubtitle("Sales");
            itemC.setOnClickListener(new MonthCashGraphClickListener(activity));

            NavItem itemD = new NavItem();
            itemD.setTitle("Year Cash");
            itemD.setSubtitle("Sales");
            itemD.setOnClickListener(new YearCashGraphClickListener(activity));

            NavItem itemF = new NavItem();
            itemF.setTitle("Year Unique");
            itemF.setSubtitle("File Sales");
            itemF.setOnClickListener(new UniqueSalesGraphClickListener(activity));

            NavItem itemG = new NavItem();
            itemG.setTitle("Norm");
            itemG.setOnClickListener(new NormalisedGraphClickListener(activity));

            NavItem item2 = new NavItem();
            item2.setTitle("Daily");
            item2.setSubtitle("RCs");
            item2.setOnClickListener(new FirstTabClickListener(activity));

            NavItem item3 = new NavItem();
            item3.setTitle("Monthly");
            item3.setSubtitle("RCs");
            item3.setOnClickListener(new SecondTabClickListener(activity));

            NavItem item4 = new NavItem();
            item4.setTitle("Upld");
            item4.setOnClickListener(new ActionClickListener(activity));

            NavItem itemE = new NavItem();
            itemE.setTitle("G.I.");
            itemE.setSubtitle("Year");
            itemE.setOnClickListener(new GiYearGraphClickListener(activity));

            NavItem item5 = new NavItem();
            item5.setTitle("EL");
            item5.setSubtitle("Year");
            item5.setOnClickListener(new ElYearGraphClickListener(activity));

            NavItem item6 = new NavItem();
            item6.setTitle("EL");
            item6.setSubtitle("Month");
            item6.setOnClickListener(new ElMonthGraphClickListener(activity));

            NavItem item7 = new NavItem();
            item7.setTitle("Size");
            item7.setOnClickListener(new SizeGraphClickListener(activity));

            NavItem item8 = new NavItem();
            item8.setTitle("% Size");
            item8.setSubtitle("By Year");
            item8.setOnClickListener(new SizeByYearGraphClickListener(activity));

            NavItem item9 = new NavItem();
            item9.setTitle("P.P.");
            item9.setSubtitle("Month");
            item9.setOnClickListener(new PpMonthGraphClickListener(activity));

            NavItem itemH = new NavItem();
            itemH.setTitle("P.P.");
            itemH.setSubtitle("Year");
            itemH.setOnClickListener(new PpYearGraphClickListener(activity));

            NavItem item10 = new NavItem();
            item10.setTitle("Year");
            item10.setSubtitle("By Age");
            item10.setOnClickListener(new YearByAgeGraphClickListener(activity));

            // The menu receives entries in the order of these arguments, not the order they were
            // built above, e.g. item10 ("Year / By Age") comes before item4 ("Upld").
            statsChartButton.setOnClickListener(
                    new StatsChartClickListener(this,
                            item1, itemA, itemB, itemC, itemD, itemF, item2, item3, item10, item4, item5, item6,
                            item7, item8, itemG, itemH, itemE));
        }

        ImageButton statsTextButton = (ImageButton) findViewById(R.id.statsTextButton);
        if (statsTextButton != null) {

            NavItem item0 = new NavItem();
            item0.setTitle("RC");
            item0.setSubtitle("Overview");
            item0.setOnClickListener(new RcOverviewClickListener(activity));

            NavItem item1 = new NavItem();
            item1.setTitle("DLs");
            item1.setOnClickListener(new DownloadsTextClickListener(activity));

            NavItem item2 = new NavItem();
            item2.setTitle("Best");
            item2.setSubtitle("Ever");
            item2.setOnClickListener(new BestEverClickListener(activity));

            NavItem item3 = new NavItem();
            item3.setTitle("Best");
            item3.setSubtitle("List");
            item3.setOnClickListener(new BestListClickListener(activity));

            NavItem item4 = new NavItem();
            item4.setTitle("Average");
            item4.setOnClickListener(new AverageClickListener(activity));

            NavItem item5 = new NavItem();
            item5.setTitle("Size");
            item5.setOnClickListener(new SizeTextClickListener(activity));

            NavItem item6 = new NavItem();
            item6.setTitle("Daily");
            item6.setSubtitle("RCs");
            item6.setOnClickListener(new DailyRcsTextClickListener(activity));

            NavItem item7 = new NavItem();
            item7.setTitle("Monthly");
            item7.setSubtitle("RCs");
            item7.setOnClickListener(new MonthlyRcsTextClickListener(activity));

            NavItem item8 = new NavItem();
            item8.setTitle("Refs &");
            item8.setSubtitle("Admin");
            item8.setOnClickListener(new ReferralsClickListener(activity));

            NavItem item9 = new NavItem();
            item9.setTitle("Monthly");
            item9.setSubtitle("Summary");
            item9.setOnClickListener(new MonthlySummaryClickListener(activity));

            NavItem item10 = new NavItem();
            item10.setTitle("Best");
            item10.setSubtitle("Sellers");
            item10.setOnClickListener(new BestSellersClickListener(activity));

            NavItem item11 = new NavItem();
            item11.setTitle("PP & GI");
            item11.setSubtitle("Monthly");
            item11.setOnClickListener(new PpgiMonthlyClickListener(activity));

            NavItem item12 = new NavItem();
            item12.setTitle("PP & GI");
            item12.setSubtitle("Daily");
            item12.setOnClickListener(new PpgiDailyClickListener(activity));

            // As with the chart menu, argument order sets entry order, so "DLs" (item1) leads and
            // "RC Overview" (item0) follows.
            statsTextButton.setOnClickListener(
                    new ListingPopupClickListener(this, item1, item0, item6, item7, item10, item2, item3, item4, item5,
                            item8, item12, item11, item9));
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

            // Picks the first uploaded index in the order 0, 2, 1, 3, 4 and maps it to mediaType
            // 1, 2, 6, 3, 4. If none is uploaded, mediaType keeps its initial 1. E.g. a status
            // with only index 1 uploaded gives 6.
            if (status.isUploaded(0)) {
                mediaType = 1;
            } else if (status.isUploaded(2)) {
                mediaType = 2;
            } else if (status.isUploaded(1)) {
                mediaType = 6;
            } else if (status.isUploaded(3)) {
                mediaType = 3;
            } else if (status.isUploaded(4)) {
                mediaType = 4;
            }

            NavItem item0 = new NavItem();
            item0.setTitle("Photo");
            item0.setIcon(resources.getDrawable(R.drawable.ic_menu_photo));
            item0.setOnClickListener(new SortModeOneClickListener(activity));

            NavItem item1 = new NavItem();
            item1.setTitle("Vector");
            item1.setIcon(resources.getDrawable(R.drawable.ic_menu_vector));
            item1.setOnClickListener(new SortModeTwoClickListener(activity));

            NavItem item2 = new NavItem();
            item2.setTitle("Flash");
            item2.setIcon(resources.getDrawable(R.drawable.ic_menu_flash));
            item2.setOnClickListener(new SortModeSixClickListener(activity));

            NavItem item3 = new NavItem();
            item3.setTitle("Video");
            item3.setIcon(resources.getDrawable(R.drawable.ic_menu_video));
            item3.setOnClickListener(new SortModeThreeClickListener(activity));

            NavItem item4 = new NavItem();
            item4.setTitle("Audio");
            item4.setIcon(resources.getDrawable(R.drawable.ic_menu_audio));
            item4.setOnClickListener(new SortModeFourClickListener(activity));

            // The same status object goes to the filter panel listener along with the five media
            // entries.
            statsMediaButton.setOnClickListener(new FilterPanelClickListener(this, status, item0, item1, item2, item3, item4));
        }

        ImageButton statsCollectionButton = (ImageButton) findViewById(R.id.statsCollectionButton);
        if (statsCollectionButton != null) {
            NavItem item0 = new NavItem();
            item0.setTitle("All");
            item0.setIcon(resources.getDrawable(R.drawable.ic_menu_all));
            item0.setOnClickListener(new KindZeroClickListener(activity));

            NavItem item1 = new NavItem();
            item1.setTitle("Sig");
            item1.setIcon(resources.getDrawable(R.drawable.ic_menu_reg));
            item1.setOnClickListener(new KindOneClickListener(activity));

            NavItem item2 = new NavItem();
            item2.setTitle("Main");
            item2.setIcon(resources.getDrawable(R.drawable.ic_menu_db));
            item2.setOnClickListener(new KindTwoClickListener(activity));

            NavItem item3 = new NavItem();
            item3.setTitle("Sig+");
            item3.setIcon(resources.getDrawable(R.drawable.ic_menu_eplus));
            item3.setOnClickListener(new KindThreeClickListener(activity));

            NavItem item4 = new NavItem();
            item4.setTitle("Vetta");
            item4.setIcon(resources.getDrawable(R.drawable.ic_menu_v));
            item4.setOnClickListener(new KindFourClickListener(activity));

            statsCollectionButton.setOnClickListener(new GroupPanelClickListener(this, item0, item1, item2, item3, item4));
        }

        ImageButton statsPeriodButton = (ImageButton) findViewById(R.id.statsPeriodButton);
        if (statsPeriodButton != null) {
            NavItem item0 = new NavItem();
            item0.setTitle("All");
            item0.setIcon(resources.getDrawable(R.drawable.ic_menu_star));
            item0.setOnClickListener(new LevelZeroClickListener(activity));

            NavItem item1 = new NavItem();
            item1.setTitle("12Mn");
            item1.setIcon(resources.getDrawable(R.drawable.ic_menu_12));
            item1.setOnClickListener(new LevelOneClickListener(activity));

            NavItem item2 = new NavItem();
            item2.setTitle("1Mn");
            item2.setIcon(resources.getDrawable(R.drawable.ic_menu_1));
            item2.setOnClickListener(new LevelTwoClickListener(activity));

            statsPeriodButton.setOnClickListener(new LevelPanelClickListener(this, item0, item1, item2));
        }

        ImageButton statsColourButton = (ImageButton) findViewById(R.id.statsColourButton);
        if (statsColourButton != null) {
            statsColourButton.setOnClickListener(new ShowDialogClickListener(this));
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
        Object previousTask = this.getLastNonConfigurationInstance();
        if (previousTask instanceof StatsReloadTask) {
            this.reloadTask = (StatsReloadTask) previousTask;
            this.reloadTask.attach(this);
        } else {
            reloadTask = new StatsReloadTask(this, this, -1);
        }

        if (previousTask instanceof RcsTask) {
            this.rcsTask = (RcsTask) previousTask;
            this.rcsTask.attach(this);
        } else {
            rcsTask = new RcsTask(this, this, -1);
        }

        // Must run before any reload, because loadStats sends currentYear and currentMonth as the
        // end of the fetch range.
        setToday();

        Button createButton = (Button) findViewById(R.id.statsReload);
        createButton.setOnClickListener(new StatsRefreshClickListener(activity));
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
        int newId = ((LabeledValue) categories.get(i)).value;
        categoryId = newId;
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
            reloadTask.attach(null);
            return reloadTask;
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a.a.a.a.a.d.a();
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

                // The swatches take BarGraphView.h in reverse, so tv1 shows h[6] and tv7 shows
                // h[0].
                layout.findViewById(R.id.tv1).setBackgroundColor(BarGraphView.h[6]);
                layout.findViewById(R.id.tv2).setBackgroundColor(BarGraphView.h[5]);
                layout.findViewById(R.id.tv3).setBackgroundColor(BarGraphView.h[4]);
                layout.findViewById(R.id.tv4).setBackgroundColor(BarGraphView.h[3]);
                layout.findViewById(R.id.tv5).setBackgroundColor(BarGraphView.h[2]);
                layout.findViewById(R.id.tv6).setBackgroundColor(BarGraphView.h[1]);
                layout.findViewById(R.id.tv7).setBackgroundColor(BarGraphView.h[0]);

                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                // With setCancelable(false) the back key does not close the dialog; it closes
                // through the Done button's CancelDialogClickListener.
                builder2.setView(layout)
                        .setCancelable(false)
                        .setNegativeButton("Done", new CancelDialogClickListener(this));
                dialog = builder2.create();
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
        // The only place mode is set, and only for id 0, so refreshView removes dialog 0 once it
        // has been prepared.
        if (id == 0) {
            mode = id;
        }
    }

    /**
     * removeDialog discards the managed dialog so the next showDialog for that id builds it again
     * through onCreateDialog; the chosen view is then redrawn.
     */
    final void refreshView() {
        if (mode != -1) {
            removeDialog(mode);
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
        LiveStockApplication.getDataStore();
        // The date comes from TimeZones.edmontonZone, not the device zone, so near midnight it can
        // differ from the local calendar day.
        TimeZone tz = TimeZones.edmontonZone;
        Calendar cal = new GregorianCalendar(tz);
        this.selectedYear = cal.get(Calendar.YEAR);
        this.month = cal.get(Calendar.MONTH) + 1;
        this.day = cal.get(Calendar.DAY_OF_MONTH);
        periodLabel = String.format("%4d-%02d-%02d", this.selectedYear,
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
            String saved = db.getMetadata("statsReload");
            startDate = saved;
        }
        String[] sections = {last, startDate};
        // "membersince" must hold at least ten characters laid out as yyyy-MM-dd, since the
        // substrings below read fixed positions; a shorter value shows an error and loads nothing.
        if (sections[0].length() < 10) {
            a.a.a.a.a.d.a(this, this.getString(R.string.error_finding_user_details),
                    a.a.a.a.a.i.a_3).b();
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
                showYearGraphs();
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

}
