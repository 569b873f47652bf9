package com.lordalix.linkus.servers;

import android.content.Context;
import android.os.Messenger;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and adds rows of Google Sheets through the list feed
 * (SERVER/feeds/list/BOOK/SHEET/private/full): a GET answers an Atom feed, one entry a row and
 * each cell a gsx:COLUMN element; a POST sends one such entry. Requests go to the server that
 * svServerPaths.getSheetsServer names.
 */
public class svGoogleTokenServer {

    public static final int RESULT_DATA = 1;
    public static final int RESULT_NO_DATA = 2;
    public static final int RESULT_DUPLICATE = 3;
    public static final int RESULT_NO_CONNECTION = 0;
    public static final int RESULT_FAILED = 4;

    private static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String GSX = "http://schemas.google.com/spreadsheets/2006/extended";

    private final Context mContext;

    /** The messenger is the caller's handler; nothing is reported through it. */
    public svGoogleTokenServer(Context context, Messenger messenger) {
        mContext = context;
    }

    /**
     * Fills headers with the column names and values with the cells, row after row, of the rows
     * that match the structured query sq (all rows when it is empty). Gives 1 when rows came, 2
     * when none matched, 0 when the server could not be reached and 4 for any other failure.
     */
    public int getDatafromServer(String url, String sq, List<String> headers, List<String> values, String orderby, boolean reverse) {
        headers.clear();
        values.clear();
        String lQuery = "";
        try {
            if (sq != null && sq.length() > 0) lQuery += "&sq=" + URLEncoder.encode(sq, "UTF-8");
            if (orderby != null && orderby.length() > 0) lQuery += "&orderby=" + URLEncoder.encode(orderby, "UTF-8");
            if (reverse) lQuery += "&reverse=true";
            HttpURLConnection lConnection = open(url + (lQuery.length() > 0 ? "?" + lQuery.substring(1) : ""));
            lConnection.connect();
            if (lConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return RESULT_FAILED;
            }
            try (InputStream lStream = lConnection.getInputStream()) {
                return readFeed(lStream, headers, values) ? RESULT_DATA : RESULT_NO_DATA;
            }
        } catch (IOException e) {
            return RESULT_NO_CONNECTION;
        } catch (Exception e) {
            return RESULT_FAILED;
        }
    }

    /**
     * Adds the row (headers[i] holds values[i]) unless a row matching search is there already.
     * Gives 1 when added, 3 for a duplicate, 0 when the server could not be reached and 4 for any
     * other failure.
     */
    public int addToServer(String url, String search, List<String> headers, List<String> values) {
        int lFound = getDatafromServer(url, search, new ArrayList<String>(), new ArrayList<String>(), "", false);
        if (lFound == RESULT_DATA) {
            return RESULT_DUPLICATE;
        }
        if (lFound != RESULT_NO_DATA) {
            return lFound;
        }
        try {
            StringWriter lEntry = new StringWriter();
            XmlSerializer lSerializer = Xml.newSerializer();
            lSerializer.setOutput(lEntry);
            lSerializer.startDocument("UTF-8", null);
            lSerializer.setPrefix("", ATOM);
            lSerializer.setPrefix("gsx", GSX);
            lSerializer.startTag(ATOM, "entry");
            for (int i = 0; i < headers.size(); i++) {
                lSerializer.startTag(GSX, headers.get(i)).text(values.get(i)).endTag(GSX, headers.get(i));
            }
            lSerializer.endTag(ATOM, "entry");
            lSerializer.endDocument();

            HttpURLConnection lConnection = open(url);
            lConnection.setRequestMethod("POST");
            lConnection.setDoOutput(true);
            lConnection.setRequestProperty("Content-Type", "application/atom+xml; charset=UTF-8");
            try (OutputStream lStream = lConnection.getOutputStream()) {
                lStream.write(lEntry.toString().getBytes("UTF-8"));
            }
            int lCode = lConnection.getResponseCode();
            return lCode == HttpURLConnection.HTTP_CREATED || lCode == HttpURLConnection.HTTP_OK ? RESULT_DATA : RESULT_FAILED;
        } catch (IOException e) {
            return RESULT_NO_CONNECTION;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        String lUrl = url.replace(svServerPaths.GOOGLE_SHEETS_SERVER, svServerPaths.getSheetsServer(mContext));
        return (HttpURLConnection) new URL(lUrl).openConnection();
    }

    /** Reads the feed's entries into headers and values; gives whether there was any entry. */
    private static boolean readFeed(InputStream stream, List<String> headers, List<String> values) throws Exception {
        XmlPullParser lParser = Xml.newPullParser();
        lParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        lParser.setInput(stream, "UTF-8");
        int lEntries = 0;
        for (int lEvent = lParser.getEventType(); lEvent != XmlPullParser.END_DOCUMENT; lEvent = lParser.next()) {
            if (lEvent != XmlPullParser.START_TAG) {
                continue;
            }
            if (ATOM.equals(lParser.getNamespace()) && "entry".equals(lParser.getName())) {
                lEntries++;
            } else if (GSX.equals(lParser.getNamespace()) && lEntries > 0) {
                if (lEntries == 1) {
                    headers.add(lParser.getName());
                }
                values.add(lParser.nextText());
            }
        }
        return lEntries > 0;
    }
}
