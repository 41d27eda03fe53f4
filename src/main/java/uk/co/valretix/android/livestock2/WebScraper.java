/*
 * Logs into a stock-photo contributor site with the credentials stored in LiveStockDatabase, then
 * scrapes its HTML pages for uploads, earnings, per-file sales, sitemail, stats and partner,
 * subscription and GI sales. Every request builds a fresh HTTP client through createHttpClient but
 * puts this instance's single cookie store in its context, so the session cookies set during login
 * carry over to every later fetch. Most public scrape methods read credentials, call login, fetch
 * a page, cut the wanted table out of the markup by fixed start and end markers, and split it into
 * rows parsed by index searches or regexes. Results come back as string arrays or a ScrapeIdList,
 * or go straight into database calls. Paged scrapes report each page number to a Handler, and the
 * queue-driven methods clear a pending database entry once its page yielded a saved row.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**
 * Per-instance session state is cookieStore and headChecked, while baseUrl is static and so shared
 * by every instance in the process.
 */
public class WebScraper {
	private Context appContext;
    /**
     * Filled by performLogin and handed to every request's context; this shared store is what
     * keeps the logged-in session between otherwise independent HTTP clients.
     */
    private CookieStore cookieStore;
    
    /**
     * Static and reassigned by each constructor call, so the value last set by any instance is the
     * one every instance's URLs are built on.
     */
    private static String baseUrl = "https://secure.istockphoto.com/gb/"; 
    /**
     * Produces strings such as "yyyy-MM-dd HH:mm" with minutes but no seconds, the same shape
     * normalizeDate emits.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    /**
     * Stays false until a first HEAD of the uploads page has failed and the retry has run; while
     * it is false, the earnings and file-sales scrapes send that HEAD before each fetch.
     */
    private boolean headChecked = false;

    /**
     * Reads the alternate-host preference before SiteUrls is initialised, then passes baseUrl
     * through SiteUrls.rewrite.
     */
    public WebScraper(Context appContext) {
		super();
		this.appContext = appContext;
		cookieStore = new BasicCookieStore();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appContext);
		// With the preference on, the plain http host replaces the secure one; with it off, the
		// static field keeps whatever value it already holds.
		if (prefs.getBoolean("prefs_use_alternate_host", false)) {
			baseUrl = "http://www.istockphoto.com/";
		}
		// init runs before rewrite so that the rewrite call on the next line works on a prepared
		// SiteUrls.
		SiteUrls.init(appContext);
		baseUrl = SiteUrls.rewrite(baseUrl);
	}

	/**
	 * Logs in with the stored credentials and ignores the boolean result; a LoadException is only
	 * logged, so callers get no sign of failure.
	 */
	public void forceLogin(LiveStockDatabase dbHelper) {
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	String username = cursor.getUsername();
    	String password = cursor.getPassword();
    	cursor.close();
    	try {
			login(username, password);
		} catch (LoadException e) {
			Log.e("forceLogin", e.toString());
		} 
    }

	/**
	 * Returns null when login fails; otherwise it returns the list built from page 1 of uploads
	 * ordered by last download, extended with more pages as described below.
	 */
	public ScrapeIdList scrapeUploads(LiveStockDatabase dbHelper, String earliestDlWanted)
			throws IOException, LoadException {
		ScrapeIdList result = null;
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();
    	Date now = new Date();
    	// A false login ends the method before any page fetch, returning the still-null result.
    	if (! login(username, password)) {
    		return result;
    	}
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			String scrapeStartTime = dateFormat.format(now);
			// A page without its data table makes this return null, and the first use of result
			// below then throws; the catch logs and rethrows it.
			result = fetchUploadsPage(baseUrl + "my_uploads.php?order=LastDownload&page=1");
			if (earliestDlWanted != null) {
				int prevCount = 0;
				int page = 2;
				// Paging stops once a page adds nothing or the list no longer satisfies
				// isDateOnOrAfter; e.g. page 1 gives count 20, page 2 raises it to 35, page 3 adds
				// none, so 35 is not above 35 and the loop ends with page 4 never requested.
				while (result.count > prevCount && 
						result.isDateOnOrAfter(earliestDlWanted)) {
					prevCount = result.count;
					parseUploadsPage(baseUrl + "my_uploads.php?order=LastDownload&page=" + page, result);
					page++;
				}
			}
			else if (!dbHelper.hasDownloadsAtLeast(result.getLastId(), result.getLastValue())) {
				parseUploadsPage(baseUrl + "my_uploads.php?order=LastDownload&page=2", result);
			}
		}
		catch (Exception e) {
			Log.e("scrape()", e.toString());
			throw e;
		}		
		return result;
	}
	
	/**
	 * Logs in, may probe the uploads page with a HEAD, then returns up to 20 rows from the first
	 * page of license earnings, or null if login fails or the table is absent.
	 */
	public String[][] scrapeLicenseEarnings(LiveStockDatabase dbHelper)
			throws IOException, LoadException, SaleLookupException {
		String[][] result = null;
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();
    	Date now = new Date();
    	if (! login(username, password)) {
    		return result;
    	}
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			String scrapeStartTime = dateFormat.format(now);
			
			// Same sequence as checkUploadsHead: a failed HEAD triggers one retry after a fresh
			// login, and only that path sets headChecked; a SaleLookupException from the retry
			// reaches the outer catch and is rethrown.
			if (!headChecked) {
				try {
					fetchUploadsHead(username, password, false);
				} catch (SaleLookupException e) {
					try {
						fetchUploadsHead(username, password, true);
					} catch (LoadException e1) {
						Log.e("getUploadsHead", e1.toString());
					}
					headChecked = true;
				} catch (LoadException e) {
					Log.e("getUploadsHead", e.toString());
				}
			}
			
			// Only page 1, ordered newest first, is read here.
			result = fetchLicenseEarningsPage(baseUrl + "license_earnings.php?order=dateDesc&page=1", dbHelper);
		}
		catch (Exception e) {
			Log.e("scrapeELs()", e.toString());
			throw e;
		}		
		return result;
	}
	
	/**
	 * Sends a HEAD for the uploads page with the shared cookies and treats any status outside 200
	 * to 299 as a failed sale lookup.
	 */
	private void fetchUploadsHead(String username, String password, boolean testForCookies)
			throws IOException, LoadException, SaleLookupException {
		// The login result is not checked; the HEAD below decides success either way.
		if (testForCookies)
			login(username, password);
		
    	HttpHead get = new HttpHead(baseUrl + "my_uploads.php");
    	DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);

		HttpResponse response = httpClient.execute(get, localContext);
		int statusCode = response.getStatusLine().getStatusCode();
        // Unlike performLogin's client, this one follows redirects, so a redirect ending in a 2xx
        // page also counts as success.
        if (statusCode < 200 || statusCode >= 300) {
        	Log.d("getUploadsHead", 
				  response.getStatusLine().getReasonPhrase()	+
				  response.getStatusLine().getStatusCode());
        	throw new SaleLookupException(this);
        }
	}

	// on a failed head request, log in again and remember that the check was done
	private void checkUploadsHead(String username, String password)
			throws IOException, SaleLookupException {
		// A SaleLookupException from the second attempt is not caught here and propagates to the
		// caller.
		try {
			fetchUploadsHead(username, password, false);
		} catch (SaleLookupException e) {
			try {
				fetchUploadsHead(username, password, true);
			} catch (LoadException e1) {
				Log.e("getUploadsHead", e1.toString());
			}
			headChecked = true;
		} catch (LoadException e) {
			Log.e("getUploadsHead", e.toString());
		}
	}

	/**
	 * Starts at page 1 with justFirstPage false, which means scrapeFileSalesPage does not log in
	 * first.
	 */
	public String[][] scrapeFileSales(LiveStockDatabase dbHelper, String fileId)
			throws IOException, LoadException, SaleLookupException {
		return scrapeFileSalesPage(dbHelper, fileId, 1, false);
	}

	
	/**
	 * Returns up to the rows parsed from one page of a file's download history, newest purchase
	 * first, or null if a requested login fails or the table is absent.
	 */
	public String[][] scrapeFileSalesPage(LiveStockDatabase dbHelper, String fileId,
									  int page, boolean justFirstPage)
			throws IOException, LoadException, SaleLookupException {
		String[][] result = null;
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();
    	
    	Date now = new Date();
    	
    	// A login happens only when justFirstPage is true and page is below 2; other calls run on
    	// whatever session the cookie store already holds.
    	if (justFirstPage && page < 2)
	    	if (! login(username, password)) {
	    		return result;
	    	}
    	
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			String scrapeStartTime = dateFormat.format(now);
			
			if (!headChecked) {
				try {
					fetchUploadsHead(username, password, false);
				} catch (SaleLookupException e) {
					try {
						fetchUploadsHead(username, password, true);
					} catch (LoadException e1) {
						Log.e("getUploadsHead", e1.toString());
					}
					headChecked = true;
				} catch (LoadException e) {
					Log.e("getUploadsHead", e.toString());
				}
			}
			
			// page and fileId go into the query string unencoded.
			result = fetchFileDownloadsPage(baseUrl + 
					"file_downloads.php?order=PurchaseTimeDESC&page=" + page + 
					"&id=" + fileId);			
		}
		catch (Exception e) {
			Log.e("scrapeFileSales()", e.toString());
			throw e;
		}		
		return result;
	}
	
	/**
	 * Builds a new HTTP/1.1 client with a "LiveStock" user agent, UTF-8 content charset and its
	 * own thread-safe connection manager; callers add the cookie store themselves through an
	 * HttpContext.
	 */
	public static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.USER_AGENT, "LiveStock");

		// 20000 ms each for connecting and for waiting on socket reads, so a stalled server makes
		// execute throw after 20 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        // Strict hostname checking, with https on port 443 and plain http on port 80.
        sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sf, 443));  
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(ccm, params);
	}

    /**
     * Uses a fresh context for each attempt; the cookies gained are kept because performLogin
     * attaches the instance's cookie store to it.
     */
    private Boolean login(String username, String password) throws LoadException {
    	HttpContext context = new BasicHttpContext();
    	return performLogin(username, password, cookieStore, context);
    }

    /**
     * Scans every Set-Cookie header and returns the value of the last XSRF-TOKEN cookie found, or
     * null if none; e.g. "XSRF-TOKEN=abc123; Path=/" gives "abc123".
     */
    private String extractXsrfToken(HttpResponse response) {
        String token = null;
        for (Header header : response.getHeaders("Set-Cookie")) {
            String cookie = header.getValue();
            // The value must be followed by ';', so a header holding only "XSRF-TOKEN=abc123"
            // without attributes does not match.
            Matcher m = Pattern.compile("\\bXSRF-TOKEN=([^;]+);").matcher(cookie);
            if (m.find()) {
                token = m.group(1);
            }
        }
        return token;
    }

    /**
     * Three steps on one client with redirects disabled: a HEAD to test the current session, a GET
     * of the sign-in page to collect cookies and the XSRF token, then a JSON POST of the
     * credentials. Any exception is logged and reported as false rather than thrown.
     */
    private Boolean performLogin(String username, String password,
                                 CookieStore cookieStore, HttpContext localContext) {
        // check we're not already logged in

        HttpUriRequest loginCheck = new HttpHead(SiteUrls.rewrite("https://secure.istockphoto.com/my_uploads.php"));
        DefaultHttpClient httpClient;
        try {
            httpClient = createHttpClient();
            HttpParams params = httpClient.getParams();
            // With redirects off, a logged-out HEAD returns its 3xx status instead of following
            // it, so only a real 200 counts as already logged in; the same client is reused for
            // the later requests.
            params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            httpClient.setParams(params);
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
            HttpResponse testResp = httpClient.execute(loginCheck, localContext);
            // Returning here skips the sign-in requests entirely, keeping the existing session
            // cookies.
            if (testResp.getStatusLine().getStatusCode() == 200) {
                Log.d("WebLogin", "Status OK - already logged in, thanks all the same.");
                return true;
            }
        } catch (Exception e) {
            Log.e("WebLogin", e.toString());
            return false;
        }

        // we need to log in, and to log in we need a session cookie.  grab one:

        HttpGet loginPage = new HttpGet(SiteUrls.rewrite("https://secure.istockphoto.com/sign-in/aHR0cDovL3d3dy5pc3RvY2twaG90by5jb20vaXN0b2NrX25ld3NfcnNzLnBocAo="));
        HttpResponse result;
        try {
            // Executed with the same context, so cookies set by the sign-in page land in the
            // shared store before the POST.
            result = httpClient.execute(loginPage, localContext);
        } catch (Exception e) {
            Log.e("WebLogin", e.toString());
            return false;
        }
        // A missing token is logged, but the POST is still sent, just without the X-XSRF-TOKEN
        // header.
        String xsrfToken = extractXsrfToken(result);
        if (xsrfToken == null)
            Log.e("WebLogin", "No XSRF-TOKEN");

        // now log in for real:
        HttpPost httpost = new HttpPost(SiteUrls.rewrite("https://secure.istockphoto.com/api/authorization"));
        // JSONObject.quote wraps each value in double quotes and escapes characters such as quotes
        // and backslashes, giving {"identity":"name","credential":"pass"}.
        String loginJson = "{\"identity\":" + JSONObject.quote(username) + ",\"credential\":" + JSONObject.quote(password) + "}";
        try {
            if (xsrfToken != null)
                httpost.addHeader("X-XSRF-TOKEN", xsrfToken);
            httpost.addHeader("Accept", "application/json, text/plain, */*");
            // The Referer is the same sign-in address fetched above, sent as a literal without
            // passing through SiteUrls.rewrite.
            httpost.addHeader("Referer", "https://secure.istockphoto.com/sign-in/aHR0cDovL3d3dy5pc3RvY2twaG90by5jb20vaXN0b2NrX25ld3NfcnNzLnBocAo=");

            StringEntity se = new StringEntity(loginJson, HTTP.UTF_8);
            se.setContentType("application/json");
            httpost.setEntity(se);
            result = httpClient.execute(httpost, localContext);
            // Any status of 300 or more fails the login; redirects are not followed, so a 302
            // reply counts as failure.
            if (result.getStatusLine().getStatusCode() >= 300)
                return false;
        } catch (Exception e) {
            Log.e("WebLogin", e.toString());
            return false;
        }

        return true;
    }
    
    /**
     * Starts a fresh ScrapeIdList constructed with 20 and fills it from one uploads page; it
     * returns null when the page lacks its table.
     */
    private ScrapeIdList fetchUploadsPage(String strUrl) throws IOException {
		return parseUploadsPage(strUrl, new ScrapeIdList(20));
	}
    
    /**
     * Fetches one uploads page, keeps the text from the data table's start up to its closing tag,
     * and adds each row holding a <td cell to result through parseUploadRow.
     */
    private ScrapeIdList parseUploadsPage(String strUrl, 
    		ScrapeIdList result) throws IOException {
    	HttpGet get = new HttpGet(strUrl);
    	DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    	
		String response = httpClient.execute(get, new BasicResponseHandler(), localContext);
		final String tableBegin = "<table class=\"data\"";
		int bgnTableIdx = response.indexOf(tableBegin);
		// A missing table start or end returns null instead of the partial list. Callers paging on
		// keep the list they passed in, which holds the rows already collected.
		if (bgnTableIdx < 0) {
			Log.e("scrapeUploadsURL", "table start not found");
			result = null;
		}
		else {
			final String tableEnd = "</table";
			int endTableIdx = response.indexOf(tableEnd, bgnTableIdx);
			if (endTableIdx < 0) {
				Log.e("scrapeUploadsURL", "table end not found");
				result = null;
			}
			else {
				String responseTable = response.substring(bgnTableIdx, endTableIdx);
		    	final String delim = "<tr class=";
		    	// Splitting on the row-with-class marker leaves the table header as the first
		    	// piece; only pieces containing "<td" are parsed, and a row that fails to parse is
		    	// skipped without stopping the loop.
		    	String[] rows = responseTable.split(delim);
				if (rows.length > 0) {
					for (String row : rows) {
						if (row.contains("<td")) {
							parseUploadRow(row, result);
						}
					}
				}
			}
		}
  
    	return result;
    }
	
	/**
	 * Returns a 20-slot array of rows in the layout produced by parseFileSaleRow, where only rows
	 * whose id parses as a positive number advance the write index. The slot after the last kept
	 * row may still hold a rejected row, and untouched slots hold arrays of nulls, so callers must
	 * check column 0.
	 */
	private String[][] fetchLicenseEarningsPage(String strUrl, LiveStockDatabase dbHelper) throws IOException {
		final int maxRows = 20;
		final int cols = 4;
		String[][] result = new String[maxRows][cols];
    	HttpGet get = new HttpGet(strUrl);
    	DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    	
		String response = httpClient.execute(get, new BasicResponseHandler(), localContext);
		final String tableBegin = "<table class=\"data\"";
		int bgnTableIdx = response.indexOf(tableBegin);
		if (bgnTableIdx < 0) {
			Log.e("WebScraper scrapeELsURL", "table start not found");
			result = null;
		}
		else {
			final String tableEnd = "</table";
			int endTableIdx = response.indexOf(tableEnd, bgnTableIdx);
			if (endTableIdx < 0) {
				Log.e("WebScraper scrapeELsURL", "table end not found");
				result = null;
			}
			else {
				// The +1 keeps the '<' of the closing tag, so the last row piece still ends with
				// that character.
				String responseTable = response.substring(bgnTableIdx, endTableIdx+1);
		    	final String delim = "</tr>";
		    	String[] rows = responseTable.split(delim);
		    	
				try {
					if (rows.length > 0) {
						// rowNum walks every split piece while nRow counts kept rows; the loop
						// also stops once 20 rows are kept.
						for (int rowNum = 0, nRow = 0; 
								rowNum < rows.length && nRow < result.length; 
								rowNum++) {
							if (rows[rowNum].contains("<td")) {
								result[nRow] = parseFileSaleRow(rows[rowNum]);
								try {
									// Rows that extendedLicenseMissing accepts get column 3
									// replaced by the summed option total from the popup page,
									// with column 4 passed as the media type; other rows have
									// their id nulled so the slot is overwritten by the next row.
									if (dbHelper.extendedLicenseMissing(result[nRow][0], result[nRow][1], result[nRow][2])) {
										if (result[nRow][3] != null) {
											result[nRow][3] = getLicenseOptionsTotal(result[nRow][3], result[nRow][4]);
										}
									} else {
										result[nRow][0] = null;
									}
								} catch (Exception e) {
									// Any failure in the check or the popup fetch leaves the row
									// with a total of "0" instead of a license id.
									result[nRow][3] = "0";
								}
								try {
									// A null, non-numeric, zero or negative id keeps nRow where it
									// is, so the next parsed row reuses the slot.
									if (result[nRow][0] != null && Integer.parseInt(result[nRow][0]) > 0)
										nRow++;
								} catch (NumberFormatException e) {
									// non-numeric id, don't increment nRow
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e("ScrapeELsURL", e.toString());
				}
			}
		}
  
    	return result;
	}

	/**
	 * Fetches one page of a file's download report and returns rows shaped like
	 * parseFileDownloadRow's output, with the date normalised and the amount reduced to its
	 * number; rows with empty or unparseable dates are dropped.
	 */
	private String[][] fetchFileDownloadsPage(String strUrl) throws IOException {
		final int maxRows = 20;
		final int cols = 5;
		String[][] result = new String[maxRows][cols];
    	HttpGet get = new HttpGet(strUrl);
    	DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    	
		String response = httpClient.execute(get, new BasicResponseHandler(), localContext);
		// This page's table is found by its class attribute rather than the full <table tag used
		// by the uploads and earnings pages.
		final String tableBegin = "class=\"reporttable";
		int bgnTableIdx = response.indexOf(tableBegin);
		if (bgnTableIdx < 0) {
			Log.e("scrapeFileDLsURL", "table start not found");
			result = null;
		}
		else {
			final String tableEnd = "</table";
			int endTableIdx = response.indexOf(tableEnd, bgnTableIdx);
			if (endTableIdx < 0) {
				Log.e("scrapeFileDLsURL", "table end not found");
				result = null;
			}
			else {
				String responseTable = response.substring(bgnTableIdx, endTableIdx);
		    	final String delim = "</tr>";
		    	String[] rows = responseTable.split(delim);
		    	
				int nRow = 0;
				for (int rowNum = 0; rowNum < rows.length; rowNum++) {
					if (rows[rowNum].contains("<td")) {
						// Columns: 0 date, 1 country, 2 left empty, 3 license, 4 amount.
						String[] cols1 = parseFileDownloadRow(rows[rowNum]);
						try {
							// An empty date string fails parsing and lands in the ParseException
							// branch below; the length check covers any parse that formats to
							// nothing.
							String normDate = normalizeDate(cols1[0]);
							if (normDate.length() > 0) {
								cols1[0] = normDate;
								result[nRow] = cols1;
								nRow++;
							}
							else {
								Log.d("scrapeFileDLsURL", "row with empty date");
							}
						} catch (ParseException e) {
							Log.d("scrapeFileDLsURL", "row with bad date: " + rows[rowNum]);
						}
						// cols1 is the same array stored in result, so this rewrite also changes
						// the kept row; e.g. "$12.50 USD" becomes "12.50", and text without a
						// dollar amount is left unchanged.
						Matcher moneyMatcher = pricePattern.matcher(cols1[4]);
						if (moneyMatcher.find()) {
							String amount = moneyMatcher.group(1);
							cols1[4] = amount;
						}
					}
					else
						Log.d("scrapeFileDLsURL", "row with no <td: " + rows[rowNum]);
				}
			}
		}
  
    	return result;		
	}
	
	/**
	 * Parses "dd/MM/yyyy HH:mm" plus a zone name in the US locale. It re-emits the time in the
	 * device's default zone as "yyyy-MM-dd HH:mm". Throws ParseException on anything else.
	 */
	private String normalizeDate(String dateString) throws ParseException {
		String result;
		SimpleDateFormat fullFmt = new SimpleDateFormat("dd/MM/yyyy HH:mm z", Locale.US);
		SimpleDateFormat shortFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar cal = Calendar.getInstance();
		cal.setTime(fullFmt.parse(dateString));
		// The Calendar only carries the parsed instant across; formatting with shortFmt in the
		// default zone is what moves the time into the device's zone.
		result = shortFmt.format(cal.getTime());		
		return result;
	}

	/**
	 * Fetches the available-options popup for a license, sums getLicensePrice over the text of
	 * every <li> item, and returns the total as a decimal string; a page with no items returns
	 * "0".
	 */
	public String getLicenseOptionsTotal(String licenseId, String mediaType) throws IOException {
    	HttpGet get = new HttpGet(baseUrl + 
    			"license_availableoptions_popup.php?id=" + licenseId);
    	DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		
		String response = httpClient.execute(get, new BasicResponseHandler(), localContext);
		final String itemStart = "<li>";
		final String itemEnd = "</li>";
		boolean pageButNoList = false;
		int bgnItemIdx = 0;
		int total = 0;
		do {
			bgnItemIdx = response.indexOf(itemStart, bgnItemIdx);
			// Because the check is > 0, a list item at the very start of the response would not be
			// counted; each found item moves the search past its <li> tag.
			if (bgnItemIdx > 0) {
				bgnItemIdx += itemStart.length();
				int endItemIdx = response.indexOf(itemEnd, bgnItemIdx);
				String option = response.substring(bgnItemIdx, endItemIdx);
				total = getLicensePrice(total, option, mediaType);
				// Resuming at the item's closing tag makes the next indexOf find the following
				// <li>, so each item is counted once.
				bgnItemIdx = endItemIdx;
			}
			else
				pageButNoList = true;
		} while (!pageButNoList);
		
		return "" + total;
	}

	/**
	 * Rows are selected by option (row 0 for any option text not recognised) and columns by media
	 * type; every option row holds the same three values.
	 */
	int[][] priceTable = {
			{0,0,0},
			{18,21,18},
			{18,21,18},
			{18,21,18},
			{18,21,18},
			{18,21,18}
	};
	
	/**
	 * Adds one option's table value to the running total, choosing the column from mediaType and
	 * the row from an exact match of the option text.
	 */
	private int getLicensePrice(int total, String option, String mediaType) {
		int licenseRow = 0;
		int optionRow = 0;
		
		// Matches on fragments of the media type: "etta" picks column 2, "ideo" column 1, and
		// anything else column 0.
		if (mediaType.contains("etta"))
			licenseRow = 2;
		else if (mediaType.contains("ideo"))
			licenseRow = 1;
		
		if (option.contentEquals("Multi-Seat (unlimited)"))
			optionRow = 1;
		else if (option.contentEquals("Unlimited Reproduction / Print Runs"))
			optionRow = 2;
		else if (option.contentEquals("Items for Resale (limited run)"))
			optionRow = 3;
		else if (option.contentEquals("Electronic Items for Resale (unlimited run)"))
			optionRow = 4;
		else if (option.contentEquals("Extended Legal Guarantee covers up to $250,000"))
			optionRow = 5;
		
		// E.g. "Multi-Seat (unlimited)" with a media type containing "ideo" adds priceTable[1][1]
		// = 21, while "Items for Resale (limited run)" on other media adds priceTable[3][0] = 18.
		return total + priceTable[optionRow][licenseRow];
	}

	/**
	 * Returns the HTML between the sitemail message table's start and end comments, trimmed to
	 * what follows the last border div, or null on failed login or missing markers.
	 */
	public String getSitemailMessage(LiveStockDatabase dbHelper, int sitemailId)
			throws IOException, LoadException, SaleLookupException {
		String result = null;
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();
    	if (! login(username, password)) {
    		return result;
    	}
    	checkUploadsHead(username, password);
		HttpGet get = new HttpGet(baseUrl + "sitemail_read.php?ID=" + sitemailId);
    	DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		String response = httpClient.execute(get, new BasicResponseHandler(), localContext);
		final String tableBegin = "<!-- Start Sitemail Message Table -->";
		int bgnTableIdx = response.indexOf(tableBegin);
		if (bgnTableIdx >= 0) {
			final String tableEnd = "<!-- End Sitemail Message Table -->";
			// The end marker is searched from the start of the page, not from the start marker, so
			// it must come after the start marker for substring to work.
			int endTableIdx = response.indexOf(tableEnd);
			if (endTableIdx >= 0) {
				result = response.substring(bgnTableIdx, endTableIdx);
				final String trimHTML = "<div class=\"horBorder\"></div>";
				// A border div at position 0 is left in place; otherwise only the markup after the
				// last one is kept.
				int trimFrom = result.lastIndexOf(trimHTML);
				if (trimFrom > 0)
					result = result.substring(trimFrom + trimHTML.length());
			}
		}
		return result;
	}

	/**
	 * Returns up to 20 inbox rows as {inTransit, sentTime, subject, sender, id}, or null if login
	 * fails or the table is absent; slots past the last row stay filled with nulls.
	 */
	public String[][] scrapeSitemailList(LiveStockDatabase dbHelper)
			throws IOException, LoadException, SaleLookupException {
		String[][] result = null;
    	String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();
    	if (! login(username, password))
    		return result;
    	
		final int maxRows = 20;
		final int cols = 5;
		// The array is created only after a successful login, so a failed login returns null
		// rather than an empty grid.
		result = new String[maxRows][cols];
    	
    	checkUploadsHead(username, password);
		
		HttpGet get = new HttpGet(baseUrl + "sitemail.php");
    	DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
    	
		String response = httpClient.execute(get, new BasicResponseHandler(), localContext);
		final String tableBegin = "class=\"reporttable";
		int bgnTableIdx = response.indexOf(tableBegin);
		if (bgnTableIdx < 0) {
			Log.e("scrapeSitemailList", "table start not found");
			result = null;
		}
		else {
			final String tableEnd = "</table";
			int endTableIdx = response.indexOf(tableEnd, bgnTableIdx);
			if (endTableIdx < 0) {
				Log.e("scrapeSitemailList", "table end not found");
				result = null;
			}
			else {
				String responseTable = response.substring(bgnTableIdx, endTableIdx);
		    	final String delim = "</tr>";
		    	String[] rows = responseTable.split(delim);
		    	
				int nRow = 0;
				// Every <td> row advances nRow, up to the 20 rows kept. Row order follows the page.
				for (int rowNum = 0; rowNum < rows.length && nRow < maxRows; rowNum++) {
					if (rows[rowNum].contains("<td")) {
						String[] cols1 = parseSitemailRow(rows[rowNum]);
						result[nRow][0] = cols1[0];	//inTransit
						result[nRow][1] = cols1[1];	//sentTime
						result[nRow][2] = cols1[2];	//subject
						result[nRow][3] = cols1[3];	//sender
						result[nRow][4] = cols1[4];	//id as string
						nRow++;
					}
				}
			}
		}
  
    	return result;

	}

	/**
	 * Pulls five fields out of one earnings row by successive index searches: 0 file id, 1 date
	 * cell text, 2 amount, 3 license id, 4 the icon class word. Any out-of-range substring blanks
	 * every field.
	 */
	private String[] parseFileSaleRow(String row) {
		//TODO could use Pattern.matcher() instead?
		String[] result = new String[] {"","","","",""};
		
		int bgn = -1, end = -1;
		try {
			final String activeTok = "class=\"icons ";
			// The icon class value runs up to the next double quote, e.g. class="icons active"
			// gives "active".
			bgn = row.indexOf(activeTok) + activeTok.length();
			if (bgn >= 0) {
				end = row.indexOf("\"", bgn);
				String active = row.substring(bgn, end);
				result[4] = active;
			}
			
			final String fileidTok = "file_closeup_edit.php?id=";
			bgn = row.indexOf(fileidTok) + fileidTok.length();
			if (bgn >= 0) {
				end = row.indexOf("\"", bgn);
				result[0] = row.substring(bgn, end);
			}

			final String dateTok = "class=\"c\">";
			if (end >= 0)
				bgn = row.indexOf(dateTok, end) + dateTok.length();
			if (bgn >= 0) {
				end = row.indexOf("<", bgn);
				result[1] = row.substring(bgn, end);
			}
			
			final String amountTok = ">$";
			if (end >= 0)
				bgn = row.indexOf(amountTok, end) + 1;
			if (bgn >= 0) {
				end = row.indexOf("<", bgn);
				result[2] = row.substring(bgn, end);
			}
			
			final String licenseTok = "license_availableoptions_popup.php?id=";
			if (end >= 0)
			bgn = row.indexOf(licenseTok, end) + licenseTok.length();
			if (bgn >= 0) {
				// The license id ends at a single quote, as it sits inside a quoted script
				// argument rather than an href.
				end = row.indexOf("'", bgn);
				result[3] = row.substring(bgn, end);
			}
		} catch (IndexOutOfBoundsException e) {
			result[4] = "";
			result[3] = "";
			result[2] = "";
			result[1] = "";
			result[0] = "";
		}

		return result;
	}

	/**
	 * Reads the text of four successive plain <td> cells into slots 0, 1, 3 and 4, leaving slot 2
	 * empty; e.g. cells "d", " GB ", "L", "$5.00 USD" give {"d", "GB", "", "L", "$5.00 USD"}.
	 */
	private String[] parseFileDownloadRow(String row) {
		String[] result = new String[] {"","","","",""};
		
		int bgn = -1, end = -1;
		try {
			final String dateTok = "<td>";
			final String dateEndTok = "<";
			bgn = row.indexOf(dateTok) + dateTok.length();
			if (bgn >= 0) {
				end = row.indexOf(dateEndTok, bgn);
				result[0] = row.substring(bgn, end);
			}
			
			final String countryTok = "<td>";
			final String countryEndTok = "<";
			if (end >= 0)
				bgn = row.indexOf(countryTok, end) + countryTok.length();
			if (bgn >= 0) {
				end = row.indexOf(countryEndTok, bgn);
				// Only the country is trimmed; the other cell texts keep their whitespace.
				result[1] = row.substring(bgn, end).trim();
			}
			
			final String licTok = "<td>";
			final String licEndTok = "<";
			if (end >= 0)
				bgn = row.indexOf(licTok, end) + licTok.length();
			if (bgn >= 0) {
				end = row.indexOf(licEndTok, bgn);
				result[3] = row.substring(bgn, end);
			}
			
			final String amtDlTok = "<td>";
			final String amtDlEndTok = "<";
			if (end >= 0)
				bgn = row.indexOf(amtDlTok, end) + amtDlTok.length();
			if (bgn >= 0) {
				end = row.indexOf(amtDlEndTok, bgn);
				result[4] = row.substring(bgn, end);
			}
		} catch (IndexOutOfBoundsException e) {
			result[4] = "";
			result[3] = "";
			result[2] = "";
			result[1] = "";
			result[0] = "";
		}

		return result;
	}

	/**
	 * Reads one inbox row into {alt text, cell text, link text, cell text, id}; the id is taken
	 * before the subject because the subject is located from the id's closing quote.
	 */
	private String[] parseSitemailRow(String row) {
		String[] result = new String[] {"","","","",""};
		
		int bgn = -1, end = -1;
		try {
			final String imgTok = "alt=\"";
			bgn = row.indexOf(imgTok) + imgTok.length();
			if (bgn >= 0) {
				end = row.indexOf("\"", bgn);
			}
			result[0] = row.substring(bgn, end);
			
			final String timeTok = "<td";
			final String timeCloseTok = ">";
			final String timeEndTok = "</td";
			if (end >= 0)
				bgn = row.indexOf(timeCloseTok, row.indexOf(timeTok, end) + timeTok.length()) + timeCloseTok.length();
			if (bgn >= 0) {
				end = row.indexOf(timeEndTok, bgn);
				result[1] = row.substring(bgn, end);
			}
			
			final String idCellTok = "<td";
			final String idLinkTok = "<a ";
			final String idTok = "?ID=";
			final String idEndTok = "\"";
			if (end >= 0)
				bgn = row.indexOf(idTok, row.indexOf(idLinkTok, row.indexOf(idCellTok, end) + idCellTok.length())
						+ idLinkTok.length()) + idTok.length();
			if (bgn >= 0) {
				end = row.indexOf(idEndTok, bgn);
				result[4] = row.substring(bgn, end);
			}
			
			final String titleCloseTok = ">";
			final String titleEndTok = "</a";
			if (end >= 0)
				bgn = row.indexOf(titleCloseTok, end) + 3;
			if (bgn >= 0) {
				end = row.indexOf(titleEndTok, bgn);
				result[2] = row.substring(bgn, end);
			}
			
			final String fromTok = "<td";
			final String fromCloseTok = ">";
			final String fromEndTok = "</td";
			if (end >= 0)
				bgn = row.indexOf(fromCloseTok, row.indexOf(fromTok, end) + fromTok.length()) + fromCloseTok.length();
			if (bgn >= 0) {
				end = row.indexOf(fromEndTok, bgn);
				result[3] = row.substring(bgn, end);
			}
		} catch (IndexOutOfBoundsException e) {
			result[4] = "";
			result[3] = "";
			result[2] = "";
			result[1] = "";
			result[0] = "";
		}

		return result;
	}

	/**
	 * Adds one uploads-table row to result as (file id, download count, date text); returns false,
	 * adding nothing, if the id is absent or not numeric.
	 */
	private boolean parseUploadRow(String row, ScrapeIdList result) {
		boolean ok = true;
		int clickCount = 0;
		try {
			String idTok = "file_downloads.php?id=";
			int idStart = row.indexOf(idTok) + idTok.length();
			int idEnd = row.indexOf("\"", idStart);
		
			// The count is searched from the id's closing quote onward, so it needs a further
			// file_downloads.php link after that point; with none, the count stays 0.
			Matcher clicksMatcher = downloadCountPattern.matcher(row.subSequence(idEnd, row.length()));
			if (clicksMatcher.find()) {
				clickCount = Integer.parseInt(clicksMatcher.group(1));
			}
					
			// The date must be digits in d/d/d form inside a <td class="c"> cell, searched from
			// the same point.
			Matcher datesMatcher = dateCellPattern.matcher(row.subSequence(idEnd, row.length()));
			//got date?
			if (datesMatcher.find()) {
				String uploadDate = datesMatcher.group(1);
				result.addEntryWithDate(Integer.parseInt(row.substring(idStart, idEnd)), 
											clickCount, uploadDate);
			}
			else {
				// Rows without a date cell are still recorded, with the fixed literal as their
				// date.
				result.addEntryWithDate(Integer.parseInt(row.substring(idStart, idEnd)), 
											clickCount, "67/45/0123");
			}			
		} catch (IndexOutOfBoundsException e) {
			ok = false;
		} catch (NumberFormatException e) {
			ok = false;
		}
		return ok;
	}

	/**
	 * Logs in, reads the profile page until the stats container line to find a tab id, POSTs for
	 * that tab's HTML, then saves each matched license row through saveRoyaltyTotal. Returns false
	 * on any failure before the save loop and true after it.
	 */
	public boolean scrapeContributorStats(LiveStockDatabase dbHelper) throws IOException, LoadException {
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	String username = cursor.getUsername();
    	String password = cursor.getPassword();
    	cursor.close();
    	
    	if (! login(username, password))
    		return false;
		
    	HttpGet get = new HttpGet(baseUrl + "user_view.php");
		DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		HttpResponse response = httpClient.execute(get, localContext);

		StatusLine status = response.getStatusLine();
        // Only statuses of 400 and up throw here; redirects have been followed by the client.
        if (status.getStatusCode() >= 400) {
            throw new IOException("bad scrape response " + status.getStatusCode());
        }
         
        BufferedReader rd = null;
        String tabObjId;
		try {
			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 40960);    

			StringBuilder buf = new StringBuilder(100 * 1024);
			boolean soon = true;
			int retries = 0;
			// Lines are joined with no separator and reading stops at the first line containing
			// the marker; a null line sleeps 100 ms, and 11 nulls in a row, about 1.1 s, throw and
			// make the method return false.
			while (soon) {
				String line = rd.readLine();  		
				if (line == null) {
					Thread.sleep(100);
					retries++;
					if (retries > 10)
						throw new Exception("sanity lost!");
				}
				else {
					retries = 0;
					buf.append(line);
					if (line.contains("id=\"InfoContent\"")) {
						soon = false;
					}
				}
			} 
			String doc = buf.toString();
			
			// STEP 1: get the tabid
			final String tabNameSig = "requestTab('Info', 'StatsTab',";
			int tabNameIdx = doc.indexOf(tabNameSig);
			// An index of 0 is also treated as not found.
			if (tabNameIdx <= 0)
				throw new Exception("Couldn't find start of tabObj");
			tabNameIdx += tabNameSig.length();
			int tabQuoteIdx = doc.indexOf("'", tabNameIdx);
			tabNameIdx = tabQuoteIdx+1;
			if (tabNameIdx <= 0)
				throw new Exception("Couldn't find end of tabObj");
			tabQuoteIdx = doc.indexOf("')", tabNameIdx);
			tabObjId = doc.substring(tabNameIdx, tabQuoteIdx);
		} catch (Exception e) {
			Log.e("ScrapeRcTotals", e.toString());
			return false;
		}
			
		// STEP 2: Acquire the page with stats info
		
		HttpPost post = new HttpPost(baseUrl + "ajax_tabcontroller.php");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("CacheKey", "Info_StatsTab_EN"));
		params.add(new BasicNameValuePair("ajax_action", "GetContent"));
		params.add(new BasicNameValuePair("ContainerName", "Info"));
		// The scraped tab id is the one dynamic form field; the others are fixed strings.
		params.add(new BasicNameValuePair("ShowTab", tabObjId));
		try {
			UrlEncodedFormEntity pEntityCount;
        	pEntityCount = new UrlEncodedFormEntity(params);
			post.setEntity(pEntityCount);
			
			response = httpClient.execute(post, localContext);
			if (response.getStatusLine().getStatusCode() >= 300)
				return false;
		} catch (Exception e) {
			Log.e("ScrapeRcTotals", e.toString());
			return false;
		}
	
		String doc;
		try {
			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 160 * 1024);  
			
			StringBuilder buf = new StringBuilder(100 * 1024);
			boolean soon = true;
			int retries = 0;
			// Same bounded read loop as above, stopping at the first line containing "Contributor
			// Stats".
			while (soon) {
				String line = rd.readLine();  		
				if (line == null) {
					Thread.sleep(100);
					retries++;
					if (retries > 10)
						throw new Exception("sanity lost!");
				}
				else {
					retries = 0;
					buf.append(line);
					if (line.contains("Contributor Stats")) {
						soon = false;
					}
				}
			} 
			doc = buf.toString();
		} catch (Exception e) {
			Log.e("ScrapeRcTotals 2", e.toString());
			return false;
		}
	
		// STEP 3: Scrape the table
		final String regexp = "<tr>[ \\n\\r\\t]*<td>[ \\n\\r\\t]*<h4[^>]*class=[^>]+nm[^>]+>([^<]+)<[^>]+h4>[ \\n\\r\\t]*<[^>]+td>[ \\n\\r\\t]*<td>([0-9]+)%<[^>]+td>[ \\n\\r\\t]*<td>[ \\n\\r\\t]*<[^>]+td>[ \\n\\r\\t]*<td[^>]*>([0-9]+) credit";
		Pattern ptn = Pattern.compile(regexp, Pattern.DOTALL | Pattern.MULTILINE);
		Matcher matcher = ptn.matcher(doc);
		while (matcher.find()) {
			String lic = matcher.group(1);
			String royPerc = matcher.group(2);
			String rc = matcher.group(3);
			// Arguments go in the order name, credits, percentage, which differs from the
			// capture-group order.
			dbHelper.saveRoyaltyTotal(lic, rc, royPerc);
		}
		return true;
	}
	
	/**
	 * Fetches the page named by the extra_data_url resource, without logging in, and saves RC
	 * targets, the cash-credit threshold and messages found between its marker comments. Returns
	 * true whenever no exception escapes, even if nothing matched.
	 */
	public boolean scrapeAccountData(LiveStockDatabase dbHelper) throws IOException {
		HttpGet get = new HttpGet(SiteUrls.rewrite(appContext.getString(R.string.extra_data_url)));
		DefaultHttpClient httpClient = createHttpClient();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		String response = httpClient.execute(get, new BasicResponseHandler(), localContext);
		// Line-break tags become spaces so that the \s* gaps in the patterns below can span them.
		response = response.replaceAll("<br\\s*/?>"," ");
		
		String regexp, regexp2, regexp3;
		Pattern ptn1, ptn2, ptn3;
		Matcher matcher1, matcher2, matcher3;

		// Each block is a twelve-digit key followed by five braced lists in the fixed order Photo,
		// Vector, Video, Audio, Flash; each list may hold only digits, commas and colons.
		regexp = "==LIVESTOCK-RC-DATA-START==" + 
				"\\s*(\\d{12})" +
				"\\s*\\{Photo:([0-9,:]+)\\}" +
				"\\s*\\{Vector:([0-9,:]+)\\}" +
				"\\s*\\{Video:([0-9,:]+)\\}" +
				"\\s*\\{Audio:([0-9,:]+)\\}" +
				"\\s*\\{Flash:([0-9,:]+)\\}" +
				"\\s*==LIVESTOCK-RC-DATA-END==";
		ptn1 = Pattern.compile(regexp, Pattern.DOTALL | Pattern.MULTILINE);
		matcher1 = ptn1.matcher(response);
		
		while (matcher1.find()) {
			String licSet = matcher1.group(1);
			// Group 3 is the Vector list and group 2 the Photo list, so the variables are assigned
			// out of order to pass photo before vector to saveRcTargets.
			String vecStr = matcher1.group(3);
			String phoStr = matcher1.group(2);
			String vidStr = matcher1.group(4);
			String auStr = matcher1.group(5);
			String flStr = matcher1.group(6);
			dbHelper.saveRcTargets(licSet, phoStr, vecStr, vidStr, auStr, flStr);
		}
		
		regexp2 = "==LIVESTOCK-CASH-CREDIT-THRESHOLD-START==" +
				"\\s*(\\d+)" +
				"\\s*==LIVESTOCK-CASH-CREDIT-THRESHOLD-END==";
		ptn2 = Pattern.compile(regexp2, Pattern.DOTALL | Pattern.MULTILINE);
		matcher2 = ptn2.matcher(response);
		// Only the first threshold block is used.
		if (matcher2.find()) {
			dbHelper.setCashCreditThreshold(matcher2.group(1));
		}
		
		// (.*) is greedy under DOTALL, so with several message sections the capture runs from the
		// first start marker to the last end marker.
		regexp3 = "==LIVESTOCK-MESSAGES-START==" +
				"\\s*(.*)" +
				"==LIVESTOCK-MESSAGES-END==";
		ptn3 = Pattern.compile(regexp3, Pattern.DOTALL | Pattern.MULTILINE);
		matcher3 = ptn3.matcher(response);
		if (matcher3.find()) {
			// Each message is a brace pair holding twelve digits, optional whitespace, then text
			// up to the closing brace; e.g. twelve digits followed by " Hello" saves that number
			// with "Hello".
			Pattern ptn4 = Pattern.compile("\\{(\\d{12})\\s*([^\\}]*)\\}", 
					Pattern.DOTALL | Pattern.MULTILINE);
			String withSpaces = matcher3.group(1).replaceAll("&nbsp;", " ");
			Matcher matcher4 = ptn4.matcher(withSpaces);
			while (matcher4.find()) {
				dbHelper.saveMessage(matcher4.group(1), matcher4.group(2));
			}
		}
		
		// Every block is optional, so a page without any markers still returns true.
		return true;
	}
	
	/**
	 * Logs in and walks the partner-program uploads list sorted by royalty, page by page, marking
	 * each row with sales for later detail scraping. Paging stops at the first row without sales
	 * or unparseable, or at a page with no data rows; there is no page limit.
	 */
	public void scrapePartnerProgramSales(LiveStockDatabase dbHelper, Handler progressHandler)
			throws IOException, LoadException {
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();

    	if (login(username, password)) {
    		DefaultHttpClient httpClient = createHttpClient();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			int pageNum = 0;
			boolean keepGoing = true;
			do {
				pageNum++;
				// Message what 14 carries the page number as obj, sent before each page request.
				progressHandler.sendMessage(Message.obtain(progressHandler, 
						14, pageNum));
				HttpGet get = new HttpGet(baseUrl + "my_uploads_partner_program.php?order=Royalty&page=" + pageNum);
				String pageText = httpClient.execute(get, new BasicResponseHandler(), localContext);
				final String keyStr = "id=\"wrapper\"";
				int cropIdx = pageText.indexOf(keyStr);
				// Cuts everything before the wrapper element and then before the next mention of
				// the page's own name, so rows in earlier markup are not matched; each cut is
				// skipped when its marker is absent or at index 0.
				if (cropIdx > 0) {
					pageText = pageText.substring(cropIdx);

					final String keyStr2 = "my_uploads_partner_program";
					int cropIdx2 = pageText.indexOf(keyStr2);
					if (cropIdx2 > 0) {
						pageText = pageText.substring(cropIdx2);
					}
				}
				// rowPattern matches only bare <tr> tags without attributes, non-greedily up to
				// the first </tr>.
				Matcher matcher = rowPattern.matcher(pageText);
				keepGoing = false;
				while (matcher.find()) {
					String row = matcher.group();
					if (row.contains("<td")) {
						PartnerSale theSale = parsePartnerSale(row);
						// Rows are sorted by royalty, so the first row with no remote count ends
						// both the row loop and the paging.
						if (theSale != null && theSale.remoteCount > 0) {
							theSale.markIfNeedsScraping(dbHelper);
							keepGoing = true;
						}
						else {
							keepGoing = false;
							break;
						}
					}
				}
			} while (keepGoing);
    	}
	}
	
	/**
	 * Splits a row on plain <td> tags: the file id comes from the edit link before the first plain
	 * cell, and cell 3 holds "downloads (subs)". Returns null, after logging, if either part fails
	 * to parse.
	 */
	private PartnerSale parsePartnerSale(String row) {
		PartnerSale result = null;
		try {
			String[] rowElts = row.split("<td>");
			String imgStr = rowElts[0].trim();
			String imgKey = "file_closeup_edit.php?id=";
			int imgStart = imgStr.indexOf(imgKey) + imgKey.length();
			String slashedId = imgStr.subSequence(imgStart, imgStr.indexOf("\"", imgStart)).toString();
			int licKey = Integer.parseInt(slashedId);
			
			// E.g. "12 (3)" gives 12 before the parenthesis and 3 inside it; both parts are
			// trimmed first.
			String numsStr = rowElts[3].trim();
			int bra = numsStr.indexOf("(");
			int ket = numsStr.indexOf(")");
			String dlStr = numsStr.subSequence(0, bra).toString().trim();
			int inst = Integer.parseInt(dlStr);
			String soldStr = numsStr.subSequence(bra+1, ket).toString().trim();
			int subs = Integer.parseInt(soldStr);
			result = new PartnerSale(licKey, inst, subs, 0, 0);
		} catch (IndexOutOfBoundsException e) {
			Log.e("splitPPSales", e.toString());
		} catch (NumberFormatException e) {
			Log.e("splitPPSales", e.toString());
		} 
		return result;
	}
	
	/**
	 * Column 3 is read from '$' up to the first 'U' after it, so "$1.25 USD" gives 1.25 and is
	 * stored as 125 cents.
	 */
	private ReportRequest parsePartnerRoyalty(String row) {
		ReportRequest result = null;
		try {
			String[] rowElts = row.split("<td>");

			// Cell 2 up to its </td> is the license text; cell 1 is the date normalised by
			// normalizeDate.
			String licStr = rowElts[2].substring(0, rowElts[2].indexOf("</td>"));
			String normDate = normalizeDate(rowElts[1].substring(0, rowElts[1].indexOf("</td>")));
			
			int dollarIdx = rowElts[3].indexOf('$')+1;
			int centsIdx = rowElts[3].indexOf('U', dollarIdx);
			String credStr = rowElts[3].substring(dollarIdx, centsIdx).trim();
			double credVal = Double.parseDouble(credStr);

			// Rounding avoids floating truncation: 1.15 parses to just under 1.15, and times 100
			// rounds to 115 instead of 114.
			result = new ReportRequest(normDate, (int) Math.round(credVal * 100), licStr);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return result;
	}

	//shared regex patterns
	private static final Pattern downloadCountPattern
		= Pattern.compile("file_downloads.php[^>]+>(\\d+)<");
	/**
	 * Captures date text made of three digit groups separated by slashes inside a <td class="c">
	 * cell.
	 */
	private static final Pattern dateCellPattern
		= Pattern.compile("<td\\s+class=\"c\">(\\d+/\\d+/\\d+)<");
	/**
	 * Non-greedy and DOTALL, so each match spans one row across line breaks and stops at the first
	 * </tr>.
	 */
	private static final Pattern rowPattern 
			= Pattern.compile("<tr>.*?</tr>", Pattern.DOTALL);
	/**
	 * Same as rowPattern but also accepts attributes on the opening <tr>.
	 */
	private static final Pattern rowWithAttrsPattern
			= Pattern.compile("<tr[^>]*>.*?</tr>", Pattern.DOTALL);
	/**
	 * Captures the link text inside an h2 whose class contains "np" with any single characters on
	 * both sides.
	 */
	private static final Pattern titleLinkPattern
			= Pattern.compile("<h2[^>]*class=.np.[^>]*>\\s*<a[^>]*>([^<]*)<", Pattern.DOTALL);
	/**
	 * Needs digits on both sides of a dot, so "$12.50" matches while "$12" does not.
	 */
	private static final Pattern pricePattern = Pattern.compile("\\$(\\d+\\.\\d+)");
	/**
	 * Groups: title, the word after "stock-", the number after that, and pubDate; the greedy .*
	 * parts make a multi-item feed match from the first title to the last link and pubDate.
	 */
	private static final Pattern rssItemPattern
			= Pattern.compile("<title>([^<]*)<.*<link>[^<]+stock-(\\w+)-(\\d+)-.*<pubDate>([^<]+)<", Pattern.DOTALL);
	
	/**
	 * For one pending file id, fetches page 1 of its partner-program downloads, saves the page's
	 * title if found, and feeds each parsed royalty row to sendReport. Returns true only when some
	 * row returned 0.
	 */
	private boolean scrapeAndSavePartnerSales(LiveStockDatabase dbHelper, Integer[] forTitle)
			throws IOException, LoadException {
		boolean result = false;
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();

    	if (login(username, password)) {
    		DefaultHttpClient httpClient = createHttpClient();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// forTitle[0] is the file id; the whole array is passed on to each report.
			String strUrl = baseUrl + "file_downloads.php?PageSetting=PartnerProgram&page=1&order=Date&id=" + forTitle[0];
    		// fetch page
    		String response = httpClient.execute(new HttpGet(strUrl), 
    				new BasicResponseHandler(), localContext);

    		// The title is saved even if the table below cannot be found.
    		Matcher matcher = titleLinkPattern.matcher(response);
    		if (matcher.find()) {
    			String title = matcher.group(1);
    			dbHelper.saveTitle(forTitle[0], title);
    		}

    		// The table is cut from the first occurrence of the page-setting text up to the next
    		// "/table".
    		final String tableBegin = "PageSetting=PartnerProgram";
    		int bgnTableIdx = response.indexOf(tableBegin);
    		if (bgnTableIdx < 0) {
    			Log.e("scrapeAndSavePPSales", "table start not found");
    		}
    		else {
    			final String tableEnd = "/table";
    			int endTableIdx = response.indexOf(tableEnd, bgnTableIdx);
    			if (endTableIdx < 0) {
    				Log.e("scrapeAndSavePPSales", "table end not found");
    			}
    			else {
    				String responseTable = response.substring(bgnTableIdx, endTableIdx);
    				final String delim = "<tr>";
    				// Splitting on bare <tr> drops the tag itself, so each piece begins with its
    				// cells; pieces without "<td" are skipped.
    				String[] rows = responseTable.split(delim);
    				if (rows.length > 0) {
    					for (String row : rows) {
    						if (row.contains("<td")) {
    							ReportRequest currentReport = parsePartnerRoyalty(row);
    							if (currentReport != null) {
    								// 0 marks the call a success, 2 stops reading further rows of
    								// this page, and any other value moves on to the next row.
    								int cp = currentReport.sendReport(dbHelper, forTitle);
    								if (cp == 0) {
    									result = true;
    								}
    								else if (cp == 2) {
    									break;
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
		return result;
	}

	/**
	 * Works through the pending title list, sending message 16 with each file id and clearing the
	 * entry when its page saved something. Network errors and null pointers skip to the next
	 * entry; a LoadException stops the whole run.
	 */
	public boolean scrapePartnerSaleDetails(LiveStockDatabase dbHelper, Handler progressHandler) {
		boolean result = false;
		ArrayList<Integer[]> gotSales = dbHelper.getTitleScrapePending();
		for (Integer[] currentSale : gotSales) {
			progressHandler.sendMessage(Message.obtain(progressHandler, 
					16, currentSale[0]));
			try {
				// ClientProtocolException is a subclass of IOException, so its catch must precede
				// the IOException one.
				if (scrapeAndSavePartnerSales(dbHelper, currentSale)) {
					dbHelper.clearTitleScrape(currentSale[0]);
					result = true;
				}
			} catch (ClientProtocolException e) {
				Log.w("scrapePPSales", e.toString());
			} catch (IOException e) {
				Log.w("scrapePPSales", e.toString());
			} catch (NullPointerException e) {
				Log.e("scrapePPSales", "null");
				e.printStackTrace();
			} catch (LoadException e) {
				Log.e("scrapePPSales", "Can't login - quitting");
				break;
			}
		}
		return result;
	}

	/*****************************************************
	 * Subscription helpers 
	 */
	
	private boolean scrapeAndSaveSubscriptionSales(LiveStockDatabase dbHelper, Integer[] forTitle)
			throws IOException, LoadException {
		// Same steps as scrapeAndSavePartnerSales for the subscriptions page setting, with rows
		// parsed by parseSubscriptionRoyalty and saved by saveSubSale using the same 0 and 2
		// return codes.
		boolean result = false;
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();

    	if (login(username, password)) {
    		DefaultHttpClient httpClient = createHttpClient();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			// The page setting appears both in the URL and as the table start marker below.
			String strUrl = baseUrl + "file_downloads.php?PageSetting=Subscriptions&page=1&order=Date&id=" + forTitle[0];
    		// fetch page
    		String response = httpClient.execute(new HttpGet(strUrl), 
    				new BasicResponseHandler(), localContext);
    		
    		Matcher matcher = titleLinkPattern.matcher(response);
    		if (matcher.find()) {
    			String title = matcher.group(1);
    			dbHelper.saveTitle(forTitle[0], title);
    		}
    		
    		final String tableBegin = "PageSetting=Subscriptions";
    		int bgnTableIdx = response.indexOf(tableBegin);
    		if (bgnTableIdx < 0) {
    			Log.e("scrapeAndSaveSubSales", "table start not found");
    		}
    		else {
    			final String tableEnd = "/table";
    			int endTableIdx = response.indexOf(tableEnd, bgnTableIdx);
    			if (endTableIdx < 0) {
    				Log.e("scrapeAndSaveSubSales", "table end not found");
    			}
    			else {
    				String responseTable = response.substring(bgnTableIdx, endTableIdx);
    				final String delim = "<tr>";
    				String[] rows = responseTable.split(delim);
    				if (rows.length > 0) {
    					for (String row : rows) {
    						if (row.contains("<td")) {
    							// Null rows, from unparseable dates or prices, are skipped rather
    							// than ending the loop.
    							SubSaleSaver currentReport = parseSubscriptionRoyalty(row);
    							if (currentReport != null) {
    								int cp = currentReport.saveSubSale(dbHelper, forTitle);
    								if (cp == 0) {
    									result = true;
    								}
    								else if (cp == 2) {
    									break;
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
		return result;
	}
	
	/**
	 * Walks the GI sales list ordered by royalty, descending, sending message 15 with each page
	 * number and marking rows that have sales; paging ends at the first row without sales or
	 * unparseable, or a page with no data rows.
	 */
	public void scrapeRoyaltySales(LiveStockDatabase dbHelper, 
			Handler progressHandler) throws IOException, LoadException {
    	String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();

    	if (login(username, password)) {
    		DefaultHttpClient httpClient = createHttpClient();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			int pageNum = 0;
			boolean keepGoing = true;
			do {
				pageNum++;
				progressHandler.sendMessage(Message.obtain(progressHandler, 
						15, pageNum));
				// The page number is a path segment here, not a query parameter.
				HttpGet get = new HttpGet(baseUrl + "my-account/my-uploads/gisales/" + pageNum
						+ "/royalty/DESC");
				String pageText = httpClient.execute(get, new BasicResponseHandler(), localContext);
				Matcher matcher = rowPattern.matcher(pageText);
				keepGoing = false;
				while (matcher.find()) {
					String row = matcher.group();
					if (row.contains("<td")) {
						// Unlike the partner page, the text is not cropped before matching rows.
						ScrapeCheck theSale = parseGiSale(row);
						if (theSale != null && theSale.remoteCount > 0) {
							theSale.markIfNeedsScraping(dbHelper);
							keepGoing = true;
						}
						else {
							keepGoing = false;
							break;
						}
					}
				}
			} while (keepGoing);
    	}
	}

	/**
	 * Reads a subscription row: the id from the public closeup link in cell 1 and the subscription
	 * download count from the digits that begin cell 4. Returns null if either fails.
	 */
	private SaleSubCount parseSubscriptionSale(String row) {
		SaleSubCount result = null;
		try {
			String[] rowElts = row.split("<td>");
			String imgStr = rowElts[1];
			String imgKey = "file_closeup.php?id=";
			int imgStart = imgStr.indexOf(imgKey) + imgKey.length();
			String slashedId = imgStr.subSequence(imgStart, imgStr.indexOf("\"", imgStart)).toString();
			int licKey = Integer.parseInt(slashedId);
			
			// E.g. cell text "7</td>" gives 7; leading spaces would fail parseInt and make the row
			// null.
			String subsStr = rowElts[4];
			int subs = Integer.parseInt(subsStr.subSequence(0, 
					subsStr.indexOf("<")).toString());
			result = new SaleSubCount(licKey, subs);
		} catch (IndexOutOfBoundsException e) {
			// unparseable row
		} catch (NumberFormatException e) {
			// unparseable row
		} 
		return result;
	}

	/**
	 * Builds a SubSaleSaver from a row's date, read from the <div> in cell 2 and normalised, and
	 * the dollar amount in cell 3, converted to cents; returns null on any parse failure.
	 */
	private SubSaleSaver parseSubscriptionRoyalty(String row) {
		SubSaleSaver result = null;
		try {
			String[] rowElts = row.split("<td>");

			// The +5 skips the five characters of "<div>".
			String dateStr = rowElts[2].substring(rowElts[2].indexOf("<div>") + 5, 
					rowElts[2].indexOf("</div>"));
			String normDate = normalizeDate(dateStr);
			
			int dollarIdx = rowElts[3].indexOf('$')+1;
			int centsIdx = rowElts[3].indexOf('U', dollarIdx);
			String credStr = rowElts[3].substring(dollarIdx, centsIdx).trim();
			double credVal = Double.parseDouble(credStr);
			
			result = new SubSaleSaver(normDate, (int) Math.round(credVal * 100));
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return result;
	}

	/**
	 * Same queue loop as scrapePartnerSaleDetails over the subscription pending list, sending
	 * message 22 with each file id and clearing an entry after a successful save.
	 */
	public boolean scrapeSubscriptionSales(LiveStockDatabase dbHelper, Handler progressHandler) {
		boolean result = false;
		ArrayList<Integer[]> gotSales = dbHelper.getSubScrapePending();
		for (Integer[] currentSale : gotSales) {
			progressHandler.sendMessage(Message.obtain(progressHandler, 
					22, currentSale[0]));
			try {
				if (scrapeAndSaveSubscriptionSales(dbHelper, currentSale)) {
					dbHelper.clearSubScrape(currentSale[0]);
					result = true;
				}
			} catch (ClientProtocolException e) {
				Log.e("scrapeSubSales", e.toString());
			} catch (IOException e) {
				Log.e("scrapeSubSales", e.toString());
			} catch (NullPointerException e) {
				Log.e("scrapeSubSales", "null");
				e.printStackTrace();
			} catch (LoadException e) {
				Log.e("scrapeSubSales", "can't login - quitting");
				break;
			}
		}
		return result;
	}
	
	/**
	 * Upper bound on pages read by scrapeSubscriptionDownloads, so at most 5 requests are made per
	 * call.
	 */
	static final int MAX_SUB_DLS_PAGES = 5;
	/**
	 * Pages through subscription uploads ordered by last subscription download, descending,
	 * marking rows whose subscription downloads are above zero. Stops at the first repeated id,
	 * unparseable row or zero count, at a page without data rows, or after MAX_SUB_DLS_PAGES
	 * pages.
	 */
	public void scrapeSubscriptionDownloads(LiveStockDatabase dbHelper,
			Handler progressHandler) throws IOException, LoadException {
		// Holds every id seen across all pages of this call, so a page repeating earlier rows ends
		// the paging.
		HashSet uploaded = new HashSet();
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();

    	if (login(username, password)) {
    		DefaultHttpClient httpClient = createHttpClient();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			int pageNum = 0;
			boolean keepGoing = true;
			do {
				pageNum++;
				progressHandler.sendMessage(Message.obtain(progressHandler, 
						22, pageNum));
				HttpGet get = new HttpGet
						(baseUrl + "my-account/my-uploads/subscriptions/" + pageNum
						+ "/lastsubdl/desc");
				String pageText = httpClient.execute(get, new BasicResponseHandler(), localContext);
				final String keyStr = "</table>";
				// Keeps the text from the first closing table tag on, so rows in any table before
				// it are not matched.
				int cropIdx = pageText.indexOf(keyStr);
				if (cropIdx > 0) {
					pageText = pageText.substring(cropIdx);
				}

				// The attribute-tolerant pattern is used because these rows' <tr> tags may carry
				// attributes.
				Matcher matcher = rowWithAttrsPattern.matcher(pageText);
				keepGoing = false;
				while (matcher.find()) {
					String row = matcher.group();
					if (row.contains("<td")) {
						SaleSubCount theSale = parseSubscriptionSale(row);
						// An id seen before ends the run in the same way as an unparseable row.
						if (theSale != null && !uploaded.contains(theSale.id)) {
							uploaded.add(theSale.id);
							if (theSale.subDls > 0) {
								theSale.markIfNeedsScraping(dbHelper);
								keepGoing = true;
							}
							else {
								keepGoing = false;
								break;
							}
						}
						else {
							keepGoing = false;
							break;
						}
					}
				}
			} while (keepGoing && pageNum < MAX_SUB_DLS_PAGES);
    	}
	}

	/**
	 * Reads a GI sales row: the file id from the edit link in cell 2 and "downloads(subs)" from
	 * cell 4. The numbers must sit directly against the parentheses, since they are not trimmed,
	 * e.g. "12(3)" gives 12 and 3. Returns null otherwise.
	 */
	private ScrapeCheck parseGiSale(String row) {
		ScrapeCheck result = null;
		try {
			String[] rowElts = row.split("<td>");
			String imgStr = rowElts[2];
			String imgKey = "file_closeup_edit.php?id=";
			int imgStart = imgStr.indexOf(imgKey) + imgKey.length();
			String slashedId = imgStr.subSequence(imgStart, imgStr.indexOf("\"", imgStart)).toString();
			int licKey = Integer.parseInt(slashedId);
			
			String numsStr = rowElts[4];
			int bra = numsStr.indexOf("(");
			int ket = numsStr.indexOf(")");
			String dlStr = numsStr.subSequence(0, bra).toString();
			int inst = Integer.parseInt(dlStr);
			String soldStr = numsStr.subSequence(bra+1, ket).toString();
			int subs = Integer.parseInt(soldStr);
			result = new ScrapeCheck(licKey, inst, subs, 0, 0);
		} catch (IndexOutOfBoundsException e) {
			// unparseable row
		} catch (NumberFormatException e) {
			// unparseable row
		} 
		return result;
	}

	/**
	 * Builds a GiSaleSaver from cell 1's normalised date, cell 2's info text up to </td>, and cell
	 * 3's dollar amount in cents, read from '$' up to the next 'U'; returns null on any parse
	 * failure.
	 */
	private GiSaleSaver parseGiRoyalty(String row) {
		GiSaleSaver result = null;
		try {
			String[] rowElts = row.split("<td>");

			String infoStr = rowElts[2].substring(0, rowElts[2].indexOf("</td>"));
			String normDate = normalizeDate(rowElts[1].substring(0, rowElts[1].indexOf("</td>")));
			
			int dollarIdx = rowElts[3].indexOf('$')+1;
			int centsIdx = rowElts[3].indexOf('U', dollarIdx);
			String credStr = rowElts[3].substring(dollarIdx, centsIdx).trim();
			double credVal = Double.parseDouble(credStr);

			result = new GiSaleSaver(normDate, (int) Math.round(credVal * 100), infoStr);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return result;
	}

	/**
	 * Queue loop over getPpScrapePending, sending message 15 with each file id, scraping GI sales
	 * for it and clearing the entry through clearPpScrape when a row was saved; a LoadException
	 * stops the loop.
	 */
	public boolean scrapeGiSales(LiveStockDatabase dbHelper,
			Handler progressHandler) {
		boolean result = false;
		ArrayList<Integer[]> gotSales = dbHelper.getPpScrapePending();
		for (Integer[] currentSale : gotSales) {
			progressHandler.sendMessage(Message.obtain(progressHandler, 
					15, currentSale[0]));
			try {
				if (scrapeAndSaveGiSales(dbHelper, currentSale)) {
					dbHelper.clearPpScrape(currentSale[0]);
					result = true;
				}
			} catch (ClientProtocolException e) {
				Log.e("scrapeGISales", e.toString());
			} catch (IOException e) {
				Log.e("scrapeGISales", e.toString());
			} catch (NullPointerException e) {
				Log.e("scrapeGISales", "null");
				e.printStackTrace();
			} catch (LoadException e) {
				Log.e("scrapeGISales", "can't login - quitting");
				break;
			}
		}
		return result;
	}


	/**
	 * Same steps as the partner and subscription variants, for the GISales page setting, with rows
	 * saved through saveGISale and its 0 and 2 return codes.
	 */
	private boolean scrapeAndSaveGiSales(LiveStockDatabase dbHelper,
			Integer[] forTitle) throws IOException, LoadException {
		boolean result = false;
		String username, password;
    	AccountCursor cursor = dbHelper.getUserCredentials();
    	username = cursor.getUsername();
    	password = cursor.getPassword();
    	cursor.close();

    	if (login(username, password)) {
    		DefaultHttpClient httpClient = createHttpClient();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			String strUrl = baseUrl + "file_downloads.php?PageSetting=GISales&page=1&order=Date&id=" + forTitle[0];
    		// fetch page
    		String response = httpClient.execute(new HttpGet(strUrl), 
    				new BasicResponseHandler(), localContext);

    		Matcher matcher = titleLinkPattern.matcher(response);
    		if (matcher.find()) {
    			String title = matcher.group(1);
    			dbHelper.saveTitle(forTitle[0], title);
    		}

    		final String tableBegin = "PageSetting=GISales";
    		int bgnTableIdx = response.indexOf(tableBegin);
    		if (bgnTableIdx < 0) {
    			Log.e("scrapeAndSaveGISales", "table start not found");
    		}
    		else {
    			final String tableEnd = "/table";
    			int endTableIdx = response.indexOf(tableEnd, bgnTableIdx);
    			if (endTableIdx < 0) {
    				Log.e("scrapeAndSaveGISales", "table end not found");
    			}
    			else {
    				String responseTable = response.substring(bgnTableIdx, endTableIdx);
    				final String delim = "<tr>";
    				String[] rows = responseTable.split(delim);
    				if (rows.length > 0) {
    					for (String row : rows) {
    						if (row.contains("<td")) {
    							GiSaleSaver currentReport = parseGiRoyalty(row);
    							if (currentReport != null) {
    								// A 2 ends this file's rows early while result keeps any
    								// earlier success; other non-zero values just move to the next
    								// row.
    								int cp = currentReport.saveGISale(dbHelper, forTitle);
    								if (cp == 0) {
    									result = true;
    								}
    								else if (cp == 2) {
    									break;
    								}
    							}
    						}
    					}
    				}
    			}
    		}
    	}
		return result;
	}
}
