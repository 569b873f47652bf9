/*
 * Robolectric tests of the hourly attendance report, run against a local sheets server
 * (svSheetsStandIn). startServer fills the server with two summary sheets of book BOOK and one
 * detail sheet of book DETAIL, and stopServer stops it after each test. Each test opens the report
 * with Book, Level and Query extras and waits for the page the report loads into its WebView. It
 * then checks the page's HTML, the pie chart, or the screens started by the page's links through
 * the "ok" JavaScript interface. Failures are checked through the toast the report shows when no
 * row matches or the server cannot be reached.
 */
package com.lordalix.linkus.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.lordalix.linkus.R;
import com.lordalix.linkus.attendance.svAttendanceAlbum;
import com.lordalix.linkus.svSheetsStandIn;
import com.lordalix.linkus.utilities.svUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class svAttendanceReportHourlyTest {

    /**
     * Column names of both summary sheets; a Query such as zone="N" is matched against these
     * names.
     */
    private static final String[] SUMMARY_COLUMNS = {"id", "name", "notmarked", "marked", "zone"};
    private final Context gContext = RuntimeEnvironment.getApplication();
    private svSheetsStandIn mServer;

    @Before
    public void startServer() throws Exception {
        mServer = new svSheetsStandIn();
        mServer.putSheet("BOOK", "2", SUMMARY_COLUMNS,
                new String[]{"1", "Asha", "3", "5", "N"},
                new String[]{"2", "Ravi", "2", "4.5", "N"},
                new String[]{"3", "Zed", "9", "9", "S"});
        mServer.putSheet("BOOK", "4", SUMMARY_COLUMNS, new String[]{"7", "Mina", "1", "1", "N"});
        // The row for code 43 has an empty photo and rostatus and a location with only three
        // fields, which gives the case of a record that is not yet approved.
        mServer.putSheet("DETAIL", "2",
                new String[]{"code", "rocode", "photo", "status", "rostatus", "time", "rotime", "message",
                        "tlmessage", "adminmessage", "name", "hoid", "outlet", "location"},
                new String[]{"42", "RO7", "https://drive.google.com/open?id=PHOTO1", "1", "2", "3600.5", "36000",
                        "hi", "tl", "adm", "Asha", "HO1", "Store", "12.5,77.25,8,MG Road,Bengaluru"},
                new String[]{"43", "RO7", "", "1", "", "0", "", "", "", "", "Ravi", "HO1", "Store", "12.5,77.25,8"});
        // start also points the app's "sheetsserver" preference at this server, so it must run
        // before any report is opened.
        mServer.start(gContext);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private static svAttendanceReportHourly open(String book, int level, String query) {
        Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), svAttendanceReportHourly.class)
                .putExtra("Book", book).putExtra("Level", level).putExtra("Query", query);
        return Robolectric.buildActivity(svAttendanceReportHourly.class, lIntent).setup().get();
    }

    /** Waits for the report's worker, running the main looper, until the page or a toast shows. */
    private static String waitForPage(svAttendanceReportHourly report) throws Exception {
        ShadowWebView lWebView = shadowOf((WebView) report.findViewById(R.id.webViewData));
        // Polls at most 200 times at 50 ms, about 10 seconds. Idling the main looper on each pass
        // lets work that the worker posted to the UI thread run. The loop stops early once the
        // WebView has data or any toast exists.
        for (int i = 0; i < 200 && lWebView.getLastLoadData() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowWebView.LoadData lData = lWebView.getLastLoadData();
        // The page is expected to arrive as Base64 data, so it is decoded here. Null means nothing
        // was loaded in time, which the failure test relies on.
        return lData == null ? null : new String(Base64.decode(lData.data, Base64.DEFAULT), "UTF-8");
    }

    /** Calls the page's link method through the JavascriptInterface "ok"; gives what it started. */
    private static Intent tapLink(svAttendanceReportHourly report, String method, String value) throws Exception {
        Object lInterface = shadowOf((WebView) report.findViewById(R.id.webViewData)).getJavascriptInterface("ok");
        // The method is looked up by name with one String parameter and made accessible, because
        // the interface object's class need not be public. Invoking it runs the link handler just
        // as a tap in the page would.
        Method lMethod = lInterface.getClass().getMethod(method, String.class);
        lMethod.setAccessible(true);
        lMethod.invoke(lInterface, value);
        // Null when the link started no activity.
        return shadowOf(report).getNextStartedActivity();
    }

    @Test
    public void summaryShowsMatchingRecordsTotalsAndPie() throws Exception {
        svAttendanceReportHourly lReport = open("BOOK", 2, "zone=\"N\"");
        String lPage = waitForPage(lReport);
        assertTrue(lPage.contains("RRMO</th>"));
        assertTrue(lPage.contains("onclick=\"ok.performClick('1');return false;\">Asha</a>"));
        assertTrue(lPage.contains("ok.performAlbum('2')"));
        assertFalse(lPage.contains("Zed"));
        // The totals cover only rows with zone N: not marked is 3 + 2 = 5, and marked is 5 + 4.5,
        // which is expected to show as 9, so the fraction does not appear. The zone S row is left
        // out.
        assertTrue(lPage.contains(">Total</td><td style=\"color:#000000\">5</td><td style=\"color:#000000\">9</td></tr>"));

        View lPie = lReport.findViewById(R.id.graphView);
        assertEquals(View.VISIBLE, lPie.getVisibility());
        final List<String> lLabels = new ArrayList<>();
        // The view is given a 400 by 400 size before drawing. The Canvas subclass records each
        // drawText string instead of painting, so the pie's labels can be compared.
        lPie.layout(0, 0, 400, 400);
        lPie.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                lLabels.add(text);
            }
        });
        assertEquals("[Not Marked: 5, Marked: 9]", lLabels.toString());
    }

    @Test
    public void linksDrillDownViewAndAlbum() throws Exception {
        // This URL names book DETAIL, and the level-4 links below are expected to open that book.
        gContext.getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE).edit()
                .putString("sheetinurl", "https://spreadsheets.google.com/feeds/list/DETAIL/2/private/full").commit();
        svAttendanceReportHourly lSummary = open("BOOK", 2, "");
        waitForPage(lSummary);
        Intent lNext = tapLink(lSummary, "performClick", "1");
        // From level 2, a click goes one level down, filtered by rrmoid set to the row id.
        assertEquals(3, lNext.getIntExtra("Level", 0));
        assertEquals("rrmoid=1", lNext.getStringExtra("Query"));

        svAttendanceReportHourly lHpc = open("BOOK", 4, "");
        waitForPage(lHpc);
        lNext = tapLink(lHpc, "performClick", "7");
        assertEquals("DETAIL", lNext.getStringExtra("Book"));
        // From level 4, a click goes to level 5 and performView goes to level 100, both in the
        // detail book.
        assertEquals(5, lNext.getIntExtra("Level", 0));
        assertEquals("code=7", lNext.getStringExtra("Query"));

        lNext = tapLink(lHpc, "performView", "7");
        assertEquals("DETAIL", lNext.getStringExtra("Book"));
        assertEquals(100, lNext.getIntExtra("Level", 0));

        lNext = tapLink(lHpc, "performAlbum", "7");
        assertEquals(svAttendanceAlbum.class.getName(), lNext.getComponent().getClassName());
        // The album opens the daily attendance book of the current month and year, filtered by
        // sssid.
        assertEquals("attendance_daily_" + svUtilities.getMonth() + "_" + svUtilities.getYear(), lNext.getStringExtra("Book"));
        assertEquals("sssid=7", lNext.getStringExtra("Query"));
    }

    @Test
    public void detailShowsTheRecordAndEndsTheDrillDown() throws Exception {
        svAttendanceReportHourly lReport = open("DETAIL", 5, "code=42");
        String lPage = waitForPage(lReport);
        // The photo's id is expected in a 128-wide thumbnail image. The time 3600.5 is expected as
        // 01:00 and 36000 as 10:00. The location's first two fields are expected as the map
        // coordinates, and fields four onward as the address.
        assertTrue(lPage.contains("<img src=\"https://drive.google.com/thumbnail?authuser=0&sz=w128&id=PHOTO1\">"));
        assertTrue(lPage.contains(">Marked</td>"));
        assertTrue(lPage.contains(">Approved</td>"));
        assertTrue(lPage.contains(">01:00</td>"));
        assertTrue(lPage.contains(">10:00</td>"));
        assertTrue(lPage.contains(">MG Road,Bengaluru</td>"));
        assertTrue(lPage.contains("href=\"https://maps.google.com/maps?q=12.5,77.25\""));
        // At level 5 a click starts nothing, so the drill-down ends there.
        assertNull(tapLink(lReport, "performClick", "42"));

        // Before the RO approves, the RO status cell is empty.
        assertTrue(waitForPage(open("DETAIL", 5, "code=43")).contains("RO Mark In Status</td><td style=\"color:#000000\">Not Marked</td>"));
    }

    @Test
    public void missingRowsAndServerAreReported() throws Exception {
        // No detail row has code 99, so no page loads and the report shows its no-data toast.
        assertNull(waitForPage(open("DETAIL", 100, "code=99")));
        assertEquals("No Data Found.", ShadowToast.getTextOfLatestToast());

        mServer.stop();
        // Clears the earlier toast, which would otherwise end waitForPage at once and satisfy the
        // next assertion.
        ShadowToast.reset();
        // The server is stopped and the app is pointed at loopback port 1, so the request is
        // expected to fail to connect.
        svSheetsStandIn.pointAt(gContext, "http://127.0.0.1:1");
        assertNull(waitForPage(open("DETAIL", 100, "code=42")));
        assertEquals("Could Not Connect.", ShadowToast.getTextOfLatestToast());
    }
}
