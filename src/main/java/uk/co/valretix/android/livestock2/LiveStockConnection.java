/*
 * Talks to the stock site for the stored account in two ways: XML-RPC calls through XmlRpcClient,
 * and a cookie-based web sign-in with Apache HttpClient that downloads CSV statistics. login posts
 * the stored credentials, and parsePayload, which turns every XML-RPC reply into a DOM Document,
 * copies the root element's sessionid attribute into the static sessionId. Every later XML-RPC
 * method builds its endpoint from that value through buildSessionUrl, so a login (direct, or
 * through connect, connectWithSession or testAccount) has to have parsed a reply first, or a
 * LiveStockException follows. Parsed values are either returned as string or int arrays or passed
 * to LiveStockDatabase save methods. Many methods wrap their bodies in catch-all blocks that
 * rethrow through sneakyThrow, so checked exceptions escape without being declared.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LiveStockConnection {
    /**
     * Static, so every instance shares this flag. getAccountData sets it while it runs and clears
     * it on success and in the failure branches it handles. A second caller polls the flag instead
     * of starting its own request.
     */
    static boolean busy = false;
    /**
     * Static session token shared by all instances. parsePayload writes it from the root sessionid
     * attribute of each parsed reply, and buildSessionUrl appends it to request URLs. It stays
     * null until the first reply is parsed, and testAccount resets it to an empty string before
     * logging in.
     */
    private static String sessionId;
    private Context context;
    /**
     * Read from prefs_main_collection_price_override in the constructor. When true,
     * getPrivateImageInfo replaces the parsed price list of images whose collection code is d with
     * a fixed list.
     */
    private boolean priceOverride = false;
    private String baseUrl = "https://secure.istockphoto.com/gb/";
    /**
     * Polling interval and attempt count for getAccountData's wait on busy: at most 5 sleeps of
     * 100 ms, about half a second, before it gives up.
     */
    private long retryDelayMillis = 100;
    private int maxRetries = 5;
    /**
     * Stored in each HttpContext built by the CSV methods under http.cookie-store, the attribute
     * name HttpClient reads its cookie store from.
     */
    private CookieStore cookieStore;
    /**
     * Client that login builds for the login endpoint. The other XML-RPC methods create their own
     * local clients on the session URL.
     */
    private XmlRpcClient xmlRpcClient;

    /**
     * Keeps the context and initialises SiteUrls before any method here calls SiteUrls.rewrite. It
     * then reads two preferences: the price override flag, and whether to switch baseUrl to the
     * alternate plain-HTTP host.
     */
    LiveStockConnection(Context c) {
        context = c;
        SiteUrls.init(c);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        priceOverride = prefs.getBoolean("prefs_main_collection_price_override", false);
        if (prefs.getBoolean("prefs_use_alternate_host", false) == true) {
            baseUrl = "http://www.istockphoto.com/";
        }
    }

    /**
     * Session endpoint for the XML-RPC calls: the rewritten login URL followed by the current
     * session ID. Throws LiveStockException while no session ID is stored.
     */
    private String getLoginUrl() throws LiveStockException {
        return buildSessionUrl(true);
    }

    /**
     * Logs in with the credentials stored in the given database. On failure the cursor is closed
     * before the exception is rethrown, and on success it is closed after login returns.
     */
    public void connectWithSession(Context c, LiveStockDatabase ds) {

        AccountCursor uncr;
        String membername = "";
        String pass = "";

        uncr = ds.getUserCredentials();
        try {
            membername = uncr.getUsername();
            pass = uncr.getPassword();
            login(membername, pass);
        } catch (Exception e) {
            ErrorLog.logWarning(ds, "LiveStockConnection connect 1:\n  " + e.toString());
            uncr.close();
            throw e;
        }

        uncr.close();
    }

    /**
     * Same as connectWithSession, but it takes the database singleton from the context and closes
     * the credentials cursor in a finally block, so the cursor is released whether login succeeds
     * or throws.
     */
    public void connect(Context c) {
        LiveStockDatabase ds = LiveStockDatabase.getInstance(c);
        AccountCursor uncr;
        String membername;
        String pass;

        uncr = ds.getUserCredentials();
        try {
            membername = uncr.getUsername();
            pass = uncr.getPassword();
            login(membername, pass);
        } catch (Exception e) {
            ErrorLog.logWarning(ds, "LSConnection connect 2:\n  " + e.toString());
            throw e;
        } finally {
            uncr.close();
        }
    }

    /**
     * Creates a fresh XmlRpcClient on the login URL, which has no session ID yet. It sends the API
     * key, member name and password as a single map argument. LiveStock.userSet is false while the
     * login runs or after it fails. It becomes true only after the reply has been parsed, which is
     * also the step that stores the new session ID. Any throwable, checked or not, leaves through
     * sneakyThrow.
     */
    public void login(String usr, String pass) {
        try {
            Object connectResult;

            // Fails early with the localized no-network message when no connected network exists,
            // before any request is built.
            if (isOnline(context) == false) {
                throw new Exception(context.getResources().getString(R.string.error_no_network));
            }
            // The endpoint is the api_login_url resource passed through SiteUrls.rewrite, with no
            // sessionID query, because no session exists yet.
            URI theUrl = URI.create(SiteUrls.rewrite(this.context.getString(R.string.api_login_url)));
            xmlRpcClient = new XmlRpcClient(theUrl);
            // The remote method takes one parameter: a map built here as a HashMap, holding the
            // key and the credentials.
            Object exArgs[] = new Object[1];
            Map connectLogin = new HashMap();
            connectLogin.put("apiKey", getApiKey());
            connectLogin.put("loginMembername", usr);
            connectLogin.put("loginPassword", pass);
            exArgs[0] = connectLogin;
            try {
                // A null reply is turned into an exception, so it follows the same path as a
                // failed call: logged, userSet cleared, rethrown.
                connectResult = xmlRpcClient.call(context.getString(R.string.api_login), exArgs);
                if (connectResult == null) {
                    throw new Exception("API call failed");
                }
            } catch (Exception e) {
                ErrorLog.logMessage(context, "LSConnection connect 3:\n  " + e.toString());
                Log.e("Connect", "Exception: " + e.toString());
                LiveStock.userSet = false;
                throw e;
            }

            // Cleared again before parsing, so a parse failure leaves the user marked as not set.
            LiveStock.userSet = false;
            if (connectResult != null) {
                // parsing the login reply stores the new session ID
                parsePayload(connectResult);
            }

            LiveStock.userSet = true;
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Returns characters 3 to 26 of the api_key string resource, 24 characters in all. substring
     * throws StringIndexOutOfBoundsException if the resource is shorter than 27 characters.
     */
    private String getApiKey() {
        return context.getString(R.string.api_key).substring(3, 27);
    }

    /**
     * Fetches account figures with two calls on the session URL. getaccountinfo supplies balances
     * and counts; then, when a member ID came back, getmemberinfo supplies upload status per file
     * type. The result has eight slots: 0 balance (label_unknown when blank), 1 downloads, 2
     * uploads, 3 earnings, 4 new site mails, 5 member-since, 6 MemberUploadStatus text, 7 pending
     * uploads. Slots that are never filled stay empty strings.
     */
    private String[] getAccountData() {
        try {
            // Another call holds busy, so poll every retryDelayMillis, up to maxRetries times. If
            // the flag is still set after the last poll, i equals maxRetries and the method gives
            // up. With 5 retries of 100 ms, that happens after about 500 ms.
            if (busy == true) {
                int i = 0;
                for (; i < maxRetries; ++i) {
                    Thread.sleep(retryDelayMillis);
                    if (busy == false) {
                        break;
                    }
                }
                if (i >= maxRetries) {
                    ErrorLog.logMessage(context, "LSConnection getAccountData:\n  Waiting for account data");
                    throw new Exception("Waiting for account data");
                }
            }
            // Claims the flag. The explicit failure branches below clear it again before they
            // throw.
            busy = true;

            Document retDoc = null;

            String[] retArray;
            retArray = new String[]{"", "", "", "", "", "", "", ""};

            // getLoginUrl throws when no session ID is stored, so a login must already have parsed
            // a reply.
            URI theUrl = URI.create(getLoginUrl());
            XmlRpcClient client = new XmlRpcClient(theUrl);
            Map connectLogin = new HashMap();
            connectLogin.put("apiKey", getApiKey());
            Object[] exArgs = new Object[1];
            exArgs[0] = connectLogin;
            String memberID = null;

            Object connectResult;
            try {
                // The request carries only the API key; the session ID travels in the URL built by
                // getLoginUrl.
                connectResult = client.call(context.getString(R.string.api_getaccountinfo), exArgs);
                if (connectResult == null) {
                    throw new Exception(context.getString(R.string.error_api_call_failed));

                }

                // Parsing also replaces sessionId with the sessionid attribute of this reply's
                // root element.
                retDoc = parsePayload(connectResult);
            } catch (Exception e) {
                ErrorLog.logMessage(context, "LSConnection getAccountData:\n  " + e.toString());
                Log.e("getAccountData call getaccountinfo", e.toString());
                busy = false;
                throw e;
            }

            if (retDoc != null) {
                String attVal = "";
                NodeList nodes = null;
                // Only the first accountInfo element is read, and a reply without one is treated
                // as a failure.
                nodes = retDoc.getElementsByTagName("accountInfo");
                if (nodes != null && nodes.getLength() > 0) {
                    Element node = (Element) nodes.item(0);
                    attVal = node.getAttribute("accountBalance");
                    if (attVal != null && attVal.length() > 0) {
                        retArray[0] = attVal;
                    } else {
                        retArray[0] = context.getString(R.string.label_unknown);
                    }
                    attVal = node.getAttribute("totalDownloads");
                    retArray[1] = attVal;
                    attVal = node.getAttribute("totalUploads");
                    retArray[2] = attVal;
                    attVal = node.getAttribute("totalEarnings");
                    retArray[3] = attVal;
                    attVal = node.getAttribute("newSiteMails");
                    retArray[4] = attVal;
                    attVal = node.getAttribute("totalPendingUploads");
                    retArray[7] = attVal;
                } else {
                    ErrorLog.logMessage(context, "LSConnection getAccountData:\n  No Account Data from istock");
                    busy = false;
                    throw new Exception("No Account Data from istock");
                }
                // The member element supplies memberID for the second call and the member-since
                // value. A missing or empty membersince is rejected as invalid data.
                nodes = retDoc.getElementsByTagName("member");

                if (nodes != null && nodes.getLength() > 0) {
                    Element node = (Element) nodes.item(0);
                    memberID = node.getAttribute("memberID");
                    attVal = node.getAttribute("membersince");
                    if (attVal != null && attVal.length() > 0) {
                        retArray[5] = attVal;
                    } else {
                        ErrorLog.logMessage(context, "LSConnection getAccountData:\n  Invalid Account Data from istock");
                        busy = false;
                        throw new Exception("Invalid Account Data from istock");
                    }
                } else {
                    ErrorLog.logMessage(context, "LSConnection getAccountData:\n  Invalid Account Data from istock (2)");
                    busy = false;
                    throw new Exception("Invalid Account Data from istock");
                }
            }

            // memberID stays null only if retDoc was null. When the member element lacks the
            // attribute, getAttribute returns an empty string and the second call still goes out
            // with that empty userID.
            if (memberID != null) {

                retDoc = null;
                try {
                    connectLogin = new HashMap();
                    connectLogin.put("apiKey", getApiKey());
                    connectLogin.put("userID", memberID);

                    // exArgs is reused: its single slot now holds the new parameter map with the
                    // member ID.
                    exArgs[0] = connectLogin;

                    connectResult = client.call(context.getString(R.string.api_getmemberinfo), exArgs);
                    if (connectResult == null) {
                        throw new Exception(context.getString(R.string.error_api_call_failed));

                    }

                    retDoc = parsePayload(connectResult);
                } catch (Exception e) {
                    ErrorLog.logMessage(context, "LSConnection getAccountData:\n  getmemberinfo: " + e.toString());
                    Log.e("getAccountData call getmemberinfo", e.toString());
                    busy = false;
                    throw e;
                }
                if (retDoc != null) {
                    NodeList nodes = null;
                    // Each fileType element passes its type, uploadstatus and exclusive attributes
                    // to MemberUploadStatus, whose string form fills slot 6.
                    MemberUploadStatus ms = new MemberUploadStatus();

                    nodes = retDoc.getElementsByTagName("fileType");
                    Element node;
                    if (nodes != null) {
                        for (int i = 0; i < nodes.getLength(); ++i) {
                            node = (Element) nodes.item(i);
                            ms.set(node.getAttribute("type"), node.getAttribute("uploadstatus"), node.getAttribute("exclusive"));
                        }
                    }
                    retArray[6] = ms.toString();

                }
            }

            busy = false;
            return retArray;
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Logs in again through connect, then asks for the recently inspected files. In the 20x2
     * result, rows 0 to 9 hold accepted file IDs in column 0, and rows 10 to 19 hold rejected file
     * IDs with the rejection reason. At most ten of each are copied. Rows with no matching image
     * stay null in both columns, and getNewlyInspectedIds skips them through its catch blocks.
     */
    public String[][] getRecentlyInspected(Context context) {
        try {
            String[][] retList = new String[20][2];

            // The parameter shadows the field: connect gets the caller's context, while the string
            // lookups below use this.context. connect also refreshes sessionId before getLoginUrl
            // reads it.
            connect(context);

            URI theUrl = URI.create(getLoginUrl());
            XmlRpcClient client = new XmlRpcClient(theUrl);
            Object exArgs[] = new Object[1];
            Map connectLogin = new HashMap();
            connectLogin.put("apiKey", getApiKey());
            exArgs[0] = connectLogin;
            Object connectResult = client.call(this.context.getString(R.string.api_getrecentlyinspected), exArgs);
            if (connectResult == null) {
                throw new Exception(this.context.getString(R.string.error_api_call_failed));
            }

            Document retDoc;

            retDoc = parsePayload(connectResult);

            if (retDoc != null) {
                Element node;
                // Images are searched only inside the first acceptedImageList, so rejected images
                // cannot land in the accepted half. Without such a list, nodes is set to null and
                // nothing is copied.
                NodeList nodes = retDoc.getElementsByTagName("acceptedImageList");
                if (nodes != null && nodes.getLength() > 0) {
                    node = (Element) nodes.item(0);
                    nodes = node.getElementsByTagName("image");
                } else {
                    nodes = null;
                }
                if (nodes != null) {
                    // i <= 9 caps the copy at ten entries, the size of each half of retList.
                    for (int i = 0; i < nodes.getLength() && i <= 9; ++i) {
                        node = (Element) nodes.item(i);
                        retList[i][0] = node.getAttribute("fileid");
                    }
                }
                nodes = retDoc.getElementsByTagName("rejectedImageList");
                if (nodes != null && nodes.getLength() > 0) {
                    node = (Element) nodes.item(0);
                    nodes = node.getElementsByTagName("image");
                } else {
                    nodes = null;
                }
                if (nodes != null) {
                    for (int i = 0; i < nodes.getLength() && i <= 9; ++i) {
                        node = (Element) nodes.item(i);
                        // Offset by 10 to land in the rejected half of retList.
                        retList[i + 10][0] = node.getAttribute("fileid");
                        retList[i + 10][1] = node.getAttribute("reason");
                    }
                }

            }

            return retList;
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Compares the recent inspections with those already stored and returns the new ones as a 10x2
     * int array. Column 0 lists newly accepted file IDs and column 1 newly rejected ones; each
     * column is packed from row 0, and each ID is saved to the database as it is found. When fewer
     * than ten are new, a zero after the last entry marks the end of the column; when all ten are
     * new, there is no end marker.
     */
    public int[][] getNewlyInspectedIds(LiveStockDatabase da, Context c) {
        int[][] idList = new int[10][2];
        String[][] inspectedList;
        int nextAccepted = 0;
        int nextRejected = 0;
        try {
            inspectedList = getRecentlyInspected(c);
        } catch (Exception e) {
            ErrorLog.logMessage(context, "LSConnection getNewlyInspectedIDs:\n  " + e.toString());
            Log.e("getNewlyInspectedIDs", e.toString());
            throw e;
        }
        for (int i = 0; i < 10; ++i) {
            String[] rejectedEntry = {"", ""};
            try {
                // If the database check or parseInt throws, the catch below skips this entry.
                // parseInt runs before saveAccepted, so an ID that fails to parse is neither
                // counted nor saved.
                if (da.isAccepted(inspectedList[i][0]) == false) {
                    idList[nextAccepted][0] = Integer.parseInt(inspectedList[i][0]);
                    ++nextAccepted;
                    da.saveAccepted(inspectedList[i][0]);
                }
            } catch (Exception e) {
                // probably a simple null value for the array element, NEXT!
            }
            try {
                // Rejected entries come from the second half of the list and are saved together
                // with their reason.
                if (da.isRejected(inspectedList[i + 10][0]) == false) {
                    idList[nextRejected][1] = Integer.parseInt(inspectedList[i + 10][0]);
                    ++nextRejected;
                    rejectedEntry[0] = inspectedList[i + 10][0];
                    rejectedEntry[1] = inspectedList[i + 10][1];
                    da.saveRejected(rejectedEntry);
                }
            } catch (Exception e) {
                // probably a simple null value for the array element, NEXT!
            }
        }
        // Writes the end marker in the first unused row of each column; for example, three new
        // acceptances fill rows 0 to 2 and set idList[3][0] to 0. The guard skips the write when
        // all ten rows are used.
        int i = nextAccepted;
        if (i < 10) {
            idList[i][0] = 0;
        }
        i = nextRejected;
        if (i < 10) {
            idList[i][1] = 0;
        }
        return idList;

    }

    /**
     * Builds base + "?sessionID=" + sessionId. The base is the rewritten login URL when isLogin is
     * true, and the api_url resource otherwise. A null session throws LiveStockException. An empty
     * session is appended as it is, so the URL ends in ?sessionID=.
     */
    private String buildSessionUrl(boolean isLogin) throws LiveStockException {
        StringBuilder retString = new StringBuilder();
        if (isLogin) {
            retString.append(SiteUrls.rewrite(context.getString(R.string.api_login_url)));
        } else {
            retString.append(context.getString(R.string.api_url));
        }
        retString.append("?sessionID=");
        if (sessionId != null) {
            retString.append(sessionId);
        } else {
            throw new LiveStockException("null session ID");
        }
        return retString.toString();
    }

    /**
     * Blanks the shared session ID, logs in, and reports whether the login reply carried a
     * non-empty sessionid attribute. Failures from login are logged and rethrown, not turned into
     * false.
     */
    public boolean testAccount(String usr, String pass) {
        sessionId = "";
        try {
            login(usr, pass);
        } catch (Exception e) {
            ErrorLog.logMessage(context, "LSConnection testAccount:\n  " + e.toString());
            Log.e("LiveStockConnection", "exception on connect: " + e.toString());
            throw e;
        }
        if (sessionId.length() < 1) {
            return false;
        }
        return true;
    }

    /**
     * Parses the reply's string form as XML into a DOM Document. As a side effect, it stores the
     * root element's sessionid attribute in the static sessionId, replacing the previous value.
     * Every XML-RPC method here goes through this, so each reply sets the session used by the next
     * call. Returns null only for a null input; parse errors are logged, shown in a long toast and
     * rethrown.
     */
    private Document parsePayload(Object o) throws IOException, ParserConfigurationException, SAXException {
        Document retDoc = null;
        DocumentBuilderFactory docFac;

        if (o == null) {
            return retDoc;
        }

        docFac = DocumentBuilderFactory.newInstance();
        // getBytes encodes the reply text with the platform default charset before the parser
        // reads it back as bytes.
        ByteArrayInputStream is = new ByteArrayInputStream(o.toString().getBytes());
        DocumentBuilder docBuilder;
        try {
            docBuilder = docFac.newDocumentBuilder();
            retDoc = docBuilder.parse(is);

        } catch (Exception e) {
            ErrorLog.logMessage(context, "LSConnection parsePayload:\n  " + e.toString());
            Log.e("Livestock parse payload", e.toString());
            this.showLongToast(e.toString());
            throw e;
        }
        Element root = retDoc.getDocumentElement();
        if (root != null) {
            String t = root.getAttribute("sessionid");

            // DOM getAttribute returns an empty string for an absent attribute, so a reply without
            // a session clears the stored ID instead of keeping the old one.
            sessionId = t;
        }
        return retDoc;
    }

    /**
     * Places the toast according to the prefs_toast_position preference, which is stored as a
     * string. 0 puts it at the bottom with a 100-pixel y offset, 1 centres it with no offset, and
     * 2 puts it at the top with a 100-pixel offset. Any other number falls into the default
     * branch, which shares case 0. A non-numeric value throws NumberFormatException from parseInt.
     */
    private void showToast(String message, int duration) {
        int gravity;
        int yOffset = 100;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        switch (Integer.parseInt(prefs.getString("prefs_toast_position", "0"))) {
            default:
            case 0:
                gravity = Gravity.BOTTOM;
                break;
            case 1:
                gravity = Gravity.CENTER_HORIZONTAL;
                gravity |= Gravity.CENTER_VERTICAL;
                yOffset = 0;
                break;
            case 2:
                gravity = Gravity.TOP;
                break;
        }
        Toast t = Toast.makeText(context, message, duration);
        t.setGravity(gravity, 0, yOffset);
        t.show();
    }

    protected void showLongToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    /*
     * 0 = failed
     * 1 = ok, download count unchanged or not known before
     * 2 = download count changed
     */
    public int verifyAccount(LiveStockDatabase ds) {
        // The credentials are copied out and the cursor is closed before any network call starts.
        String[] balancer = null;
        String usr, pass;
        int retVal = 0;
        AccountCursor accCursor = ds.getUserCredentials();

        usr = accCursor.getUsername();
        pass = accCursor.getPassword();
        accCursor.close();
        accCursor = null;

        // testAccount throws on a failed call instead of returning false. So 0 comes back when the
        // reply held no session ID or the fetched download count is empty.
        if (testAccount(usr, pass) == true) {
            String prevBal = "??";
            balancer = getAccountData();
            if (balancer == null || balancer[1].length() <= 0) {
                retVal = 0;
            } else {

                // prevBal keeps ?? when no download total is stored yet, and that case counts as
                // unchanged. For example, a stored 120 and a fetched 121 give 2; a stored 120 and
                // a fetched 120, or nothing stored, give 1. The previous total is read before the
                // new data is saved.
                try {
                    prevBal = ds.getTotalDownloads();
                } catch (NoDataException e) {
                }
                ds.saveAccountData(balancer);
                if (prevBal.contentEquals(balancer[1]) || prevBal.contentEquals("??")) {
                    retVal = 1;
                } else {
                    retVal = 2;
                }
            }
        }
        return retVal;
    }

    /**
     * Fetches one file's private details and returns 13 slots: 0 total royalty, 1 downloads, 2
     * last download date, 3 title, 4 file ID, 5 views, 6 creation date, 7 description, 8 size with
     * the highest credit price, 9 one-letter collection code, 10 type, 11 size:credit list joined
     * by semicolons, 12 license type. Slots start with localized unknown labels, with 9 as n and
     * 12 as 0. Once an image element exists, its attributes overwrite slots 0 to 3, 5, 6 and 10,
     * even with empty strings. Synchronized, so lookups on one instance run one at a time.
     */
    public synchronized String[] getPrivateImageInfo(int fileId) throws LiveStockException {
        try {
            String[] retArray = {"", context.getString(R.string.label_unknown_dls), context.getString(R.string.label_unknown_dl_date), context.getString(R.string.label_unknown_title), "" + fileId, context.getString(R.string.label_unknown_views), context.getString(R.string.label_unknown_creation_date), context.getString(R.string.label_unknown_description), context.getString(R.string.label_unknown_size), "n", "", "", "0"};
            URI theUrl = URI.create(getLoginUrl());

            XmlRpcClient client = new XmlRpcClient(theUrl);
            Object exArgs[] = new Object[1];
            Map connectLogin = new HashMap();
            connectLogin.put("apiKey", getApiKey());
            // The file ID is sent with two request options: an unstructured tag list and the EN_US
            // language.
            connectLogin.put("fileID", fileId);
            connectLogin.put("structuredTagList", false);
            connectLogin.put("language", "EN_US");
            exArgs[0] = connectLogin;
            Object connectResult;
            try {
                connectResult = client.call(context.getString(R.string.api_getprivateimageinfo), exArgs);
            } catch (Exception e) {
                ErrorLog.logMessage(context, "LSConnection getPrivateImageInfo:\n  " + e.toString());
                Log.e("getPrivateImageInfo client.call", e.toString());
                // Call failures are logged and replaced by a LiveStockException naming the file
                // ID; the original exception text goes only to the logs.
                throw new LiveStockException("Error on client.call for " + fileId);
            }
            if (connectResult == null) {
                throw new Exception("getPrivateImageInfo got null response from iStock");
            }

            Document retDoc;
            try {
                retDoc = parsePayload(connectResult);
            } catch (Exception e) {
                ErrorLog.logMessage(context, "LSConnection getPrivateImageInfo parsePayload:\n  " + e.toString());
                Log.e("getPrivateImageInfo parsePayload", e.toString());
                throw new LiveStockException("Error when parsing payload for " + fileId);
            }
            NodeList nodes = null;
            nodes = retDoc.getElementsByTagName("image");
            if (nodes != null) {
                if (nodes.getLength() > 0) {
                    String temp;
                    Element node = (Element) nodes.item(0);

                    retArray[0] = node.getAttribute("totalroyalty");
                    retArray[1] = node.getAttribute("totaldownloads");
                    retArray[2] = node.getAttribute("lastdownloaddate");
                    retArray[3] = node.getAttribute("title");
                    retArray[5] = node.getAttribute("totalviews");
                    retArray[6] = node.getAttribute("creationdate");
                    retArray[10] = node.getAttribute("type");
                    // Maps taxonomyid to a one-letter code: 2 gives y, 1 or 3 give d, 5 or 7 give
                    // +, 6 gives A, and anything else, including an empty attribute, gives n.
                    temp = node.getAttribute("taxonomyid");
                    if (temp != null) {
                        if (temp.contentEquals("2")) {
                            temp = "y";
                        } else if (temp.contentEquals("3") || temp.contentEquals("1")) {
                            temp = "d";
                        } else if (temp.contentEquals("5")) {
                            temp = "+";
                        } else if (temp.contentEquals("6")) {
                            temp = "A";
                        } else if (temp.contentEquals("7")) {
                            temp = "+";
                        } else {
                            temp = "n";
                        }
                        retArray[9] = temp;
                    }
                }
            }

            nodes = retDoc.getElementsByTagName("description");
            if (nodes != null && nodes.getLength() > 0) {
                Element node = (Element) nodes.item(0);
                // The description is the value of the element's first child node. An empty element
                // keeps the unknown-description label.
                if (node.getFirstChild() != null) {
                    retArray[7] = node.getFirstChild().getNodeValue();
                }
            }

            // Each file element adds size:credits to the semicolon list and competes for the
            // highest credit. max starts at 0, so a file wins only with a positive credit.
            // Non-numeric credits still appear in the list but are skipped in the comparison.
            nodes = retDoc.getElementsByTagName("file");
            int max = 0;

            String format = "";
            StringBuilder list = new StringBuilder(1024);
            if (nodes != null && nodes.getLength() > 0) {
                Element node;
                for (int index = 0; index < nodes.getLength(); ++index) {
                    node = (Element) nodes.item(index);
                    if (index > 0) {
                        list.append(";");
                    }
                    // Strips format words from the size label; labels containing Web also lose the
                    // broadcast and resolution words. For example, MP4 Web NTSC becomes Web NTSC
                    // after the first trim, then Web.
                    String sizer = node.getAttribute("size");
                    sizer = sizer.replace("WMV", "");
                    sizer = sizer.replace("MP4", "");
                    sizer = sizer.replace("MOV", "");
                    sizer = sizer.replace("Video", "");
                    sizer = sizer.trim();
                    if (sizer.contains("Web")) {
                        sizer = sizer.replace("NTSC", "");
                        sizer = sizer.replace("PAL", "");
                        sizer = sizer.replace("720", "");
                        sizer = sizer.replace("1080", "");
                        sizer = sizer.replace("HD", "");
                        sizer = sizer.trim();
                    }
                    String credit = node.getAttribute("credits");
                    // For example, files Small with 3 credits and Large with 10 give the list
                    // Small:3;Large:10, and slot 8 becomes Large.
                    list.append(sizer).append(":").append(credit);
                    try {
                        int credInt = Integer.parseInt(credit);
                        if (credInt > max) {
                            max = credInt;
                            format = sizer;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                retArray[8] = format; // the size with the highest credit price
                retArray[11] = list.toString();
                // With the override on, images with code d and type Image get the fixed list on
                // the next line instead of the parsed one. Slot 8 keeps the parsed maximum.
                if (priceOverride == true) {
                    if (retArray[9].contentEquals("d") && retArray[10].contentEquals("Image")) {
                        retArray[11] = "XSmall:1;Small:2;Medium:4;Large:5;XLarge:6;XXLarge:7;XXXLarge:8";
                    }
                }
            } else {
                // With no file elements, slot 8 loses its unknown label and both size slots are
                // empty strings.
                retArray[8] = "";
                retArray[11] = "";
            }

            nodes = retDoc.getElementsByTagName("licenseType");
            if (nodes != null && nodes.getLength() > 0) {
                Element node = (Element) nodes.item(0);
                if (node.getFirstChild() != null) {
                    retArray[12] = node.getFirstChild().getNodeValue();
                }
            }

            return retArray;
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Asks for one month's downloads and royalties per day and saves rows of year, two-digit
     * month, two-digit day, download and royalty; for example, month 3 and day 7 become 03 and 07.
     * Nothing is saved when the reply holds no dayStats element. A day attribute that is not a
     * number stops the method with NumberFormatException, and none of the rows gathered so far are
     * saved, because saving happens after the loop.
     */
    public void getDailyStats(int targetMonth, int targetYear, LiveStockDatabase dc) {
        try {
            List<String[]> stats = new ArrayList<String[]>(32);
            URI theUrl = URI.create(getLoginUrl());

            XmlRpcClient client = new XmlRpcClient(theUrl);
            Object exArgs[] = new Object[1];
            Map connectLogin = new HashMap();
            connectLogin.put("apiKey", getApiKey());
            connectLogin.put("year", targetYear);
            connectLogin.put("month", targetMonth);
            exArgs[0] = connectLogin;
            Object connectResult;
            try {
                connectResult = client.call(context.getString(R.string.api_getdailystats), exArgs);
                if (connectResult == null) {
                    throw new Exception("API call failed");

                }
            } catch (Exception e) {
                ErrorLog.logWarning(dc, "LSConnection getDailyStats:\n  " + e.toString());
                Log.e("getDailyStats client.call", e.toString());
                throw new LiveStockException("getDailyStats failed: " + e.toString());
            }
            Document retDoc;
            try {
                retDoc = parsePayload(connectResult);
            } catch (Exception e) {
                ErrorLog.logWarning(dc, "LSConnection getDailyStats parsePayload:\n  " + e.toString());
                Log.e("getDailyStats parsePayload", e.toString());
                throw new LiveStockException("getDailyStats failed: " + e.toString());
            }
            NodeList nodes = null;
            nodes = retDoc.getElementsByTagName("dayStats");
            Element node;
            if (nodes != null && nodes.getLength() > 0) {
                int curDay;
                for (int i = 0; i < nodes.getLength(); ++i) {
                    node = (Element) nodes.item(i);
                    curDay = Integer.parseInt(node.getAttribute("day"));
                    Log.d("getDailyStats", "year " + targetYear + " month " + targetMonth + " day " + curDay);
                    stats.add(new String[]{String.format("%d", targetYear), String.format("%02d", targetMonth), String.format("%02d", curDay), node.getAttribute("download"), node.getAttribute("royalty")});
                }
                dc.saveDailyStatsRows(stats);
            }
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Builds the client for the web sign-in and the CSV downloads. It sends a fixed LiveStock user
     * agent over HTTP/1.1 with a UTF-8 content charset. Plain sockets serve port 80 and SSL with
     * strict hostname checking serves port 443, all through a thread-safe connection manager.
     */
    private DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.USER_AGENT, "LiveStock");
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory ssl = SSLSocketFactory.getSocketFactory();
        ssl.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", ssl, 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }

    /**
     * Signs in to the website in three steps that share the caller's HttpContext, whose cookies
     * carry the session. First a HEAD probe of the uploads page, then a GET of the sign-in form to
     * read its hidden token, then a POST of the credentials with that token. Returns true when the
     * probe answers 200 or the POST answers below 300. Returns false on any caught error or on a
     * GET or POST status of 300 or more.
     */
    private boolean istockWebLogin(DefaultHttpClient httpClient, HttpContext httpContext, LiveStockDatabase dc) {
        AccountCursor accLine = dc.getUserCredentials();
        String usr = accLine.getUsername();
        String pass = accLine.getPassword();
        accLine.close();
        accLine = null;
        HttpHead testLogin = new HttpHead(SiteUrls.rewrite("https://secure.istockphoto.com/my_uploads.php"));

        try {
            // Redirects are off for the probe, so only a direct 200 counts as signed in and a
            // redirect shows up as its own 3xx status. They are switched back on before the status
            // is checked.
            HttpParams redirectParams = httpClient.getParams();
            redirectParams.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
            httpClient.setParams(redirectParams);
            HttpResponse testResponse = httpClient.execute(testLogin, httpContext);
            redirectParams.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, true);
            httpClient.setParams(redirectParams);
            if (testResponse.getStatusLine().getStatusCode() == 200) {
                Log.d("WebLogin", "Already logged in, thanks all the same.");
                return true;
            }
        } catch (Exception e) {
            ErrorLog.logWarning(dc, "LSConnection istockWebLogin:\n  " + e.toString());
            Log.e("WebLogin", e.toString());
            return false;
        }

        HttpGet getLogin = new HttpGet(SiteUrls.rewrite("https://secure.istockphoto.com/sign-in/aHR0cDovL3d3dy5pc3RvY2twaG90by5jb20vaXN0b2NrX25ld3NfcnNzLnBocAo="));
        // the sign-in form carries a hidden token that has to be posted back
        Pattern token_pat = Pattern.compile("name=\"(signinFormtoken)\"[^>]*value=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
        // Group 1 of the token pattern captures the field name and group 2 its value. The match
        // ignores case and allows other attributes between name and value.
        String theToken_name = "";
        String theToken_value = "";
        boolean notFound = true;
        String accumulator = "";

        try {
            HttpResponse getLoginResponse = httpClient.execute(getLogin, httpContext);
            int status_code = getLoginResponse.getStatusLine().getStatusCode();
            if (status_code >= 300) {
                return false;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(getLoginResponse.getEntity().getContent()), 4096 * 10);

            // Each line is appended to accumulator and the whole text is searched again, so a tag
            // that spans lines is still found. readLine drops the line breaks, so the joined text
            // has none.
            while (notFound) {
                String line = null;
                int killswitch = 0;
                // A null from readLine means end of stream. The loop sleeps 500 ms and tries
                // again, and the fourth null in a row throws, after about two seconds of waiting.
                // The counter restarts for each line.
                while (true) {
                    line = in.readLine();
                    if (line == null) {
                        Thread.sleep(500);
                        if (++killswitch > 3) {
                            throw new Exception("sanity lost!");
                        }
                    } else {
                        break;
                    }
                }
                accumulator = accumulator + line;
                Matcher regex_match = token_pat.matcher(accumulator);
                if (regex_match.find()) {
                    notFound = false;
                    theToken_name = regex_match.group(1);
                    theToken_value = regex_match.group(2);
                }
            }
            in.close();
            if (theToken_name.length() == 0) {
                throw new Exception("Couldn't find end of signinFormtoken");
            }
        } catch (Exception e) {
            ErrorLog.logWarning(dc, "LSConnection istockWebLogin (2):\n  " + e.toString());
            Log.e("WebLogin", e.toString());
            return false;
        }


        // Posts to the same sign-in address as the form, sending identity, credential, the token
        // under the name the form used, and the submit button's value.
        HttpPost postLogin = new HttpPost(SiteUrls.rewrite("https://secure.istockphoto.com/sign-in/aHR0cDovL3d3dy5pc3RvY2twaG90by5jb20vaXN0b2NrX25ld3NfcnNzLnBocAo="));

        List<NameValuePair> nvp = new ArrayList<NameValuePair>();
        nvp.add(new BasicNameValuePair("identity", usr));
        nvp.add(new BasicNameValuePair("credential", pass));
        nvp.add(new BasicNameValuePair(theToken_name, theToken_value));
        nvp.add(new BasicNameValuePair("submit", "Sign In"));
        try {
            postLogin.setEntity(new UrlEncodedFormEntity(nvp));

            HttpResponse callREsponse = httpClient.execute(postLogin, httpContext);
            int status = callREsponse.getStatusLine().getStatusCode();
            // The body is consumed so its connection is released back to the connection manager
            // before the method returns.
            EntityUtils.consume(callREsponse.getEntity());
            if (status >= 300) {
                Log.d("WebLogin", "GET status: " + status);
                return false;
            }
        } catch (Exception e) {
            ErrorLog.logWarning(dc, "LSConnection istockWebLogin (3):\n  " + e.toString());
            Log.e("WebLogin", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Sends a HEAD request to the uploads page on the signed-in context. The response is not read;
     * only an I/O or protocol failure is reported, as an exception.
     */
    private void visitUploadsPage(DefaultHttpClient c, HttpContext cxt) throws IOException {
        HttpHead theGet = new HttpHead(SiteUrls.rewrite("https://secure.istockphoto.com/my_uploads.php"));
        c.execute(theGet, cxt);
    }

    /**
     * Downloads the daily statistics CSV for the given offset through the web session and saves
     * the parsed rows. The order matters: sign in, request the uploads page, then request the CSV
     * with the same client and context, so the session cookies are sent. A status of 300 or more
     * fails with a LiveStockException that carries the reason phrase.
     */
    public void getCsvDailyStats(int offset, LiveStockDatabase dc) throws LiveStockException {
        try {
            DefaultHttpClient httpClient = createHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute("http.cookie-store", cookieStore);
            if (!istockWebLogin(httpClient, httpContext, dc)) {
                Log.e("getCSVDailyStats", "weblogin failed");
                throw new LiveStockException("getCSVDailyStats: failed to login");
            }
            try {
                visitUploadsPage(httpClient, httpContext);
            } catch (ClientProtocolException e) {
                ErrorLog.logWarning(dc, "LSConnection getCSVDailyStats:\n  " + e.toString());
                Log.e("getCSVDailyStats", e.toString());
                throw new LiveStockException("getCSVDailyStats head: failed to login");
            } catch (IOException e) {
                ErrorLog.logWarning(dc, "LSConnection getCSVDailyStats:\n  " + e.toString());
                Log.e("getCSVDailyStats", e.toString());
                throw new LiveStockException("getCSVDailyStats head: failed to login");
            }
            HttpGet req = new HttpGet(SiteUrls.rewrite("https://secure.istockphoto.com/stats_download.php?type=daily&offset=" + (offset)));

            HttpResponse response = null;
            try {
                response = httpClient.execute(req, httpContext);
            } catch (Exception e) {
                Log.e("getCSVDailyStats", e.toString());
                ErrorLog.logWarning(dc, "LSConnection getCSVDailyStats:\n  " + e.toString());
                throw new LiveStockException("getCSVDailyStats failed: " + e.toString());
            }
            if (response.getStatusLine().getStatusCode() >= 300) {
                ErrorLog.logWarning(dc, "LSConnection getCSVDailyStats httpResponse:\n  " + response.getStatusLine().getReasonPhrase());
                Log.e("getCSVDailyStats", "getCSVDailyStats failed to retrieve CSV data: " + response.getStatusLine().getReasonPhrase());
                throw new LiveStockException("getCSVDailyStats failed to retrieve CSV data: " + response.getStatusLine().getReasonPhrase());
            }
            BufferedReader csvReader;
            try {
                csvReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 1024 * 4);
            } catch (Exception e) {
                ErrorLog.logWarning(dc, "LSConnection getCSVDailyStats reader:\n  " + e.toString());
                Log.e("getCSVDailyStats", e.toString());
                throw new LiveStockException("getCSVDailyStats reader failed: " + e.toString());
            }
            String statsLine;
            List<DailyCsvStats> outerList = new ArrayList<DailyCsvStats>(32);
            HashMap<String, Integer> indexMap = null;
            // Empty lines, and lines before the header, are skipped. The first line containing
            // File becomes the header, and each later non-empty line becomes a DailyCsvStats. A
            // row that throws while being built is dropped silently. All rows are saved in one
            // call when the stream ends; a readLine failure throws before anything is saved.
            do {

                try {
                    statsLine = csvReader.readLine();
                } catch (IOException e) {
                    ErrorLog.logWarning(dc, "LSConnection getCSVDailyStats readline:\n  " + e.toString());
                    Log.e("getCSVDailyStats", e.toString());
                    throw new LiveStockException("getCSVDailyStats readLine failed: " + e.toString());
                }
                if (statsLine == null) {
                    dc.saveDailyCsvStatsRows(outerList);
                    Log.d("getCSVDailyStats", "exit");
                    break;
                }
                try {
                    if (statsLine.length() > 0) {
                        if (indexMap != null) {
                            outerList.add(new DailyCsvStats(statsLine, indexMap));
                        } else if (statsLine.contains("File")) {
                            // the first line naming "File" is the header: map column names to indexes
                            String indexer = statsLine;
                            // For example, the header File, Downloads, Royalty maps File to 0,
                            // Downloads to 1 and Royalty to 2, with whitespace trimmed, so rows
                            // can look up columns by name.
                            String[] headerElements = indexer.split(",");
                            indexMap = new HashMap<String, Integer>(headerElements.length);
                            for (int index = 0; index < headerElements.length; ++index) {
                                indexMap.put(headerElements[index].trim(), index);
                            }
                        } else {
                            Log.d("Daily Header Line", "skipping");
                        }
                    }
                } catch (Exception e) {
                }

            } while (statsLine != null);
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Asks for one year's figures per month and saves rows of year, two-digit month, download and
     * royalty; for example, month 4 becomes 04 and month 11 stays 11. As in getDailyStats, nothing
     * is saved when no monthStats element arrives, and a non-numeric month aborts the whole batch.
     */
    public void getMonthlyStats(int targetYear, LiveStockDatabase dc) {
        try {
            URI theUrl = URI.create(getLoginUrl());

            XmlRpcClient client = new XmlRpcClient(theUrl);
            Object exArgs[] = new Object[1];
            Map connectLogin = new HashMap();
            connectLogin.put("apiKey", getApiKey());
            connectLogin.put("year", targetYear);
            exArgs[0] = connectLogin;
            Object connectResult;

            try {
                connectResult = client.call(context.getString(R.string.api_getmonthlystats), exArgs);
                if (connectResult == null) {
                    throw new Exception("API call failed");

                }
            } catch (Exception e) {
                ErrorLog.logWarning(dc, "LSConnection getMonthlyStats:\n  " + e.toString());
                Log.e("getMonthlyStats client.call", e.toString());
                throw new LiveStockException("getMonthlyStats failed: " + e.toString());
            }
            Document retDoc;
            try {
                retDoc = parsePayload(connectResult);
            } catch (Exception e) {
                ErrorLog.logWarning(dc, "LSConnection getMonthlyStats parsePayload:\n  " + e.toString());
                Log.e("getMonthlyStats parsePayload", e.toString());
                throw new LiveStockException("getMonthlyStats failed: " + e.toString());
            }
            NodeList nodes = null;
            nodes = retDoc.getElementsByTagName("monthStats");
            Element node;
            if (nodes != null && nodes.getLength() > 0) {
                List<String[]> mStats = new ArrayList<String[]>(16);
                int month;
                for (int i = 0; i < nodes.getLength(); ++i) {
                    node = (Element) nodes.item(i);
                    month = Integer.parseInt(node.getAttribute("month"));
                    mStats.add(new String[]{String.format("%d", targetYear), String.format("%02d", month), node.getAttribute("download"), node.getAttribute("royalty")});
                }
                dc.saveMonthlyStatsRows(mStats);
            }
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Monthly counterpart of getCsvDailyStats, with the same order of sign-in, uploads page and
     * CSV download, parsing rows into RoyaltyRecord objects. Unlike the daily method, a status of
     * 300 or more is logged only to logcat before the exception.
     */
    public void getCsvMonthlyStats(int offset, LiveStockDatabase dc) throws LiveStockException {
        try {
            DefaultHttpClient httpClient = createHttpClient();
            HttpContext httpContext = new BasicHttpContext();
            httpContext.setAttribute("http.cookie-store", cookieStore);
            if (!istockWebLogin(httpClient, httpContext, dc)) {
                Log.e("getCSVMonthlyStats", "weblogin failed");
                throw new LiveStockException("getCSVMonthlyStats: failed to login");
            }
            try {
                visitUploadsPage(httpClient, httpContext);
            } catch (ClientProtocolException e) {
                ErrorLog.logWarning(dc, "LSConnection getCSVMonthlyStats:\n  " + e.toString());
                Log.e("getCSVDailyStats", e.toString());
                throw new LiveStockException("getCSVDailyStats: failed to login");
            } catch (IOException e) {
                ErrorLog.logWarning(dc, "LSConnection getCSVMonthlyStats:\n  " + e.toString());
                Log.e("getCSVDailyStats", e.toString());
                throw new LiveStockException("getCSVDailyStats: failed to login");
            }

            HttpGet req = new HttpGet(SiteUrls.rewrite("https://secure.istockphoto.com/stats_download.php?type=monthly&offset=" + (offset)));

            HttpResponse response;
            try {
                response = httpClient.execute(req, httpContext);
            } catch (Exception e) {
                ErrorLog.logWarning(dc, "LSConnection getCSVMonthlyStats exec:\n  " + e.toString());
                Log.e("getCSVMonthlyStats", e.toString());
                throw new LiveStockException("getCSVMonthlyStats failed: " + e.toString());
            }
            if (response.getStatusLine().getStatusCode() >= 300) {
                Log.e("getCSVMonthlyStats", "getCSVMonthlyStats failed to retrieve CSV data: " + response.getStatusLine().getReasonPhrase());
                throw new LiveStockException("getCSVMonthlyStats failed to retrieve CSV data: " + response.getStatusLine().getReasonPhrase());
            }
            BufferedReader csvReader;
            try {
                csvReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 1024 * 4);
            } catch (Exception e) {
                ErrorLog.logWarning(dc, "LSConnection getCSVMonthlyStats reader:\n  " + e.toString());
                Log.e("getCSVMonthlyStats", e.toString());
                throw new LiveStockException("getCSVMonthlyStats reader failed: " + e.toString());
            }
            String statsLine;
            List<RoyaltyRecord> outerList = new ArrayList<RoyaltyRecord>(16);
            HashMap<String, Integer> indexMap = null;

            // Reads until the end of the stream, then saves all collected records at once. The
            // header and skipping rules match the daily parser.
            while (true) {
                try {
                    statsLine = csvReader.readLine();
                } catch (IOException e) {
                    ErrorLog.logWarning(dc, "LSConnection getCSVMonthlyStats readLine:\n  " + e.toString());
                    Log.e("getCSVMonthlyStats", e.toString());
                    throw new LiveStockException("getCSVMonthlyStats readLine failed: " + e.toString());
                }
                if (statsLine == null) {
                    dc.saveMonthlyCsvStatsRows(outerList);
                    break;
                }
                try {
                    if (statsLine.length() > 0) {
                        if (indexMap != null) {
                            outerList.add(new RoyaltyRecord(statsLine, indexMap));
                        } else if (statsLine.contains("File")) {
                            // the first line naming "File" is the header: map column names to indexes
                            String indexer = statsLine;
                            String[] headerElements = indexer.split(",");
                            indexMap = new HashMap<String, Integer>(headerElements.length);
                            for (int index = 0; index < headerElements.length; ++index) {
                                indexMap.put(headerElements[index].trim(), index);
                            }
                        } else {
                            Log.d("Monthly Header Line", "skipping");
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Lists the account's lightboxes and saves each as ID, name, public flag, item count and
     * views, in that order. Rows go to saveLightbox one at a time as they are read, so rows before
     * a failure have already been handed over.
     */
    public void getLightboxes() {
        try {
            URI theUrl = URI.create(getLoginUrl());
            XmlRpcClient client = new XmlRpcClient(theUrl);
            Object exArgs[] = new Object[1];
            Map connectLogin = new HashMap();
            connectLogin.put("apiKey", getApiKey());
            exArgs[0] = connectLogin;
            Object connectResult;

            try {
                connectResult = client.call(context.getString(R.string.api_listLightboxes), exArgs);
                if (connectResult == null) {
                    throw new Exception("API call failed");

                }
            } catch (Exception e) {
                ErrorLog.logMessage(context, "LSConnection getLightboxes:\n  " + e.toString());
                Log.e("getLightboxes client.call", e.toString());
                throw new LiveStockException("getLightboxes failed: " + e.toString());
            }
            Document retDoc;
            try {
                retDoc = parsePayload(connectResult);
            } catch (Exception e) {
                ErrorLog.logMessage(context, "LSConnection getLightboxes parsePayload:\n  " + e.toString());
                Log.e("getLightboxes parsePayload", e.toString());
                throw new LiveStockException("getLightboxes failed: " + e.toString());
            }
            NodeList nodes = null;
            nodes = retDoc.getElementsByTagName("lightbox");
            Element node;
            // The database singleton is taken from the stored context, because this method has no
            // database parameter.
            LiveStockDatabase dc = LiveStockDatabase.getInstance(context);
            if (nodes != null && nodes.getLength() > 0) {
                String[] actLine;
                for (int i = 0; i < nodes.getLength(); ++i) {
                    node = (Element) nodes.item(i);

                    actLine = new String[]{node.getAttribute("lightboxid"), node.getAttribute("name"), node.getAttribute("public"), node.getAttribute("itemcount"), node.getAttribute("views")};
                    dc.saveLightbox(actLine);
                }
            }
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Pages through a lightbox 200 images at a time, saving each image's file ID, member name,
     * type, title and the lightbox ID. Paging stops when the count of saved images reaches the
     * totalitems attribute, when a page holds no image elements, or when the reply has no
     * imageList. For example, 450 items take pages 1, 2 and 3 with 200, 200 and 50 images, and the
     * 450th image sets stopNow.
     */
    public void getLightboxContents(int lightboxId) throws LiveStockException {
        try {
            URI theUrl = URI.create(getLoginUrl());
            XmlRpcClient client = new XmlRpcClient(theUrl);
            Object exArgs[] = new Object[1];
            Map connectLogin;
            int imageCount = 0;
            int totalImages = 0;
            boolean stopNow = false;

            // fetch page after page until every image of the lightbox was seen or a page is empty
            for (int pageCounter = 1; stopNow == false; ++pageCounter) {
                connectLogin = new HashMap();
                connectLogin.put("apiKey", getApiKey());
                connectLogin.put("lightboxID", lightboxId);
                connectLogin.put("page", pageCounter);
                // Page numbers start at 1 and rise by one each round; the page size is fixed here.
                connectLogin.put("perPage", 200);
                exArgs[0] = connectLogin;
                Object connectResult;

                try {
                    connectResult = client.call(context.getString(R.string.api_lightboxContents), exArgs);
                    if (connectResult == null) {
                        throw new Exception("API call failed");

                    }
                } catch (Exception e) {
                    ErrorLog.logMessage(context, "LSConnection getLightboxContents:\n  " + e.toString());
                    Log.e("getLightboxContents client.call", e.toString());
                    throw new LiveStockException("getLightboxContents failed: " + e.toString());
                }
                Document retDoc;
                try {
                    retDoc = parsePayload(connectResult);
                } catch (Exception e) {
                    ErrorLog.logMessage(context, "LSConnection getLightboxContents parsePayload:\n  " + e.toString());
                    Log.e("getLightboxContents parsePayload", e.toString());
                    throw new LiveStockException("getLightboxContents failed: " + e.toString());
                }
                NodeList nodes = null;
                int nodeIndex;
                nodes = retDoc.getElementsByTagName("imageList");
                Element imageList;
                // targetDb starts null on each page and is replaced by whatever saveLightboxImage
                // returns, so later saves on the page reuse the handle the database code hands
                // back.
                SQLiteDatabase targetDb = null;
                if (nodes != null && nodes.getLength() > 0) {
                    // get the total number of images in the list
                    imageList = (Element) nodes.item(0);
                    // totalitems is read again on every page. A missing or non-numeric value
                    // throws NumberFormatException and ends the method.
                    totalImages = Integer.parseInt(imageList.getAttribute("totalitems"));

                    nodes = retDoc.getElementsByTagName("image");
                    LiveStockDatabase dc = LiveStockDatabase.getInstance(context);
                    if (nodes != null) {
                        if (nodes.getLength() <= 0) {
                            stopNow = true;
                        }
                    } else {
                        stopNow = true;
                    }
                    try {
                        if (nodes != null) {
                            for (nodeIndex = 0; nodeIndex < nodes.getLength(); ++nodeIndex) {
                                Element node = (Element) nodes.item(nodeIndex);
                                targetDb = dc.saveLightboxImage(targetDb, new String[]{node.getAttribute("fileid"), node.getAttribute("membername"), node.getAttribute("type"), node.getAttribute("title"), "" + lightboxId});
                                ++imageCount;
                                if (imageCount >= totalImages) {
                                    stopNow = true;
                                }
                            }
                        }
                    } catch (SQLException e) {
                        // A database error ends this page's loop but not the paging: the next page
                        // is still requested. imageCount may then stay below totalImages, so
                        // paging ends on an empty page or a reply without an imageList.
                        ErrorLog.logWarning(dc, "LSConnection getLightboxContents process:\n  " + e.toString());
                        Log.e("LiveStockConnection getLightboxContents", e.getMessage());
                    }
                } else {
                    stopNow = true;
                }
            }
        } catch (Throwable t) {
            throw LiveStockConnection.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * True only when an active network exists and reports connected; getActiveNetworkInfo returns
     * null when there is no default network.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo theInfo = connManager.getActiveNetworkInfo();
        if (theInfo == null) {
            return false;
        }
        return theInfo.isConnected();
    }

    /**
     * Checks whether Wi-Fi is available, not whether it is connected. Returns false when the
     * system has no Wi-Fi network info.
     */
    public static boolean isWifiAvailable(Context ctx) {
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo theInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (theInfo == null) {
            return false;
        }
        return theInfo.isAvailable();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves unchanged, checked or
        // not, with no throws clause at the call site. Callers write throw sneakyThrow(t) so the
        // compiler sees that the block ends there; no RuntimeException is ever returned.
        throw (T) thrown;
    }
}
