/*
 * Shows a drill-down attendance report that pulls rows from a Google spreadsheet list feed and
 * renders them as an HTML table inside a WebView. The integer level from the launching intent
 * picks both the worksheet to fetch and the layout. Levels 5 and 100 show one person's mark-in
 * record, and other levels show a per-unit table of not-marked and marked counts with a totals row
 * and a pie chart. startLoading fetches on a worker thread into the inherited query, header and
 * value lists, and customeLoader reads those same lists to build the page. Links in the page call
 * back through a JavaScript bridge, and each callback starts a deeper copy of this activity, a
 * detail view or the attendance album.
 */
package com.lordalix.linkus.reports;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lordalix.linkus.R;
import com.lordalix.linkus.attendance.svAttendanceAlbum;
import com.lordalix.linkus.servers.svGoogleTokenServer;
import com.lordalix.linkus.svActivity.svHTMLTable;
import com.lordalix.linkus.svGraph.svPieChart;
import com.lordalix.linkus.svReportCombo;
import com.lordalix.linkus.utilities.svUtilities;
import com.lordalix.linkus.utils.svUtils;

import java.util.ArrayList;

public class svAttendanceReportHourly extends svReportCombo{

    /**
     * Set to this activity in onCreate so the worker thread's Runnable and the table helper can
     * reach the activity instance.
     */
    svAttendanceReportHourly gReportActivity;
    /**
     * Report level. The code handles 2, 3, 4, 5 and 100: 5 and 100 select the single-record
     * layout, and the others select the summary table.
     */
    int gLevelValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gReportActivity = this;

        // Created before loading starts so customeLoader always has a table to reset and fill.
        mStockViewTable = new svHTMLTable(gReportActivity, R.id.layout_stock_table, true);

        // A fresh launch reads the level from the intent extras, and after recreation it comes
        // from the bundle written by onSaveInstanceState, so the report reopens at the same depth.
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            gLevelValue = extras.getInt("Level");
        } else {
            gLevelValue = savedInstanceState.getInt("Level");
        }

        startLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same "Level" key that onCreate reads back.
        outState.putInt("Level",gLevelValue);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void startLoading() {
        // The indeterminate dialog stays up until the worker thread dismisses it, which happens
        // after every result branch.
        final ProgressDialog pdLoading = new ProgressDialog(gReportActivity);
        pdLoading.setIndeterminate(true);
        pdLoading.setMessage("Connecting to Server..");
        pdLoading.show();
        Thread refreshdatathread = new Thread(new Runnable() {
            @Override
            public void run() {
                int levelValue = gLevelValue;
                // Detail levels have no worksheet of their own; they read worksheet 2 and narrow
                // it with the query. For example, level 100 fetches the book's /2/private/full
                // feed.
                if(gLevelValue == 5 || gLevelValue == 100) {
                    levelValue = 2;
                }
                String lsURL = "https://spreadsheets.google.com/feeds/list/"+gBookname+"/"+levelValue+"/private/full";
                svGoogleTokenServer lsserverCommunicator = new svGoogleTokenServer(gReportActivity, mMessenger);
                // The fetch result picks the message. A result of 1 posts code 23 with "update". A
                // result of 2 means no rows, 0 means no connection, and any other value means a
                // fetch failure; these three send code 9999 with the text to show.
                int lresult = lsserverCommunicator.getDatafromServer(lsURL,gQuery,gHeaderValues,gValues,"",false);
                if (lresult == 1) {
                    sendhandlerMessage(23,"update");
                } else if (lresult == 2) {
                    sendhandlerMessage(9999,"No Data Found.");
                } else if (lresult == 0) {
                    sendhandlerMessage(9999,"Could Not Connect.");
                } else {
                    sendhandlerMessage(9999,"Unable to Fetch Data.");
                }
                pdLoading.dismiss();
            }
        });
        refreshdatathread.start();
    }

    @Override
    protected void customeLoader() {
        // Clears the table on each call so a reload does not append to the previous page.
        mStockViewTable.reset();
        mStockViewTable.createRow();
        int dataStructureSize = 4;
        if(gLevelValue == 5 || gLevelValue == 100) {
            mStockViewTable.createRow();
            // The detail layout treats gValues as one record with fixed positions 0 to 13, giving
            // one label and one HTML-escaped value per row.
            mStockViewTable.addView("UIN",Color.BLACK);

            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(0)),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("RO Code",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(1)),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Photo",Color.BLACK);
            String lsmarkinphotoLink = gValues.get(2);
            // Only Google-hosted links get an image. A link such as ...open?id=ABC becomes a
            // 128-pixel-wide Drive thumbnail for id ABC, other Google links are used unchanged,
            // and any other value leaves the cell empty.
            if(lsmarkinphotoLink.contains("google")){
                String lsDownloadLink;
                if(lsmarkinphotoLink.contains("?id=")) {
                    lsDownloadLink = "https://drive.google.com/thumbnail?authuser=0&sz=w128&id="+lsmarkinphotoLink.split("id=")[1];
                } else {
                    lsDownloadLink = lsmarkinphotoLink;
                }
                mStockViewTable.addImage(lsDownloadLink);
            } else {
                mStockViewTable.addView("",Color.BLACK);
            }
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Status",Color.BLACK);
            // Status cells hold numbers that svUtils turns into attendance text.
            mStockViewTable.addView(svUtils.getAttendanceString(svUtils.toINT(gValues.get(3))),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("RO Mark In Status",Color.BLACK);
            mStockViewTable.addView(svUtils.getAttendanceString(svUtils.toINT(gValues.get(4))),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            String lsMarkinTime = gValues.get(5);
            mStockViewTable.addView("Mark In Time",Color.BLACK);
            if(lsMarkinTime.contains(".")) {
                // Times are stored as seconds and shown as hours and minutes through svUtilities.
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lsMarkinTime)),Color.BLACK);
            } else {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lsMarkinTime)),Color.BLACK);
            }
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            String lsMarkinApprovedTime = gValues.get(6);
            mStockViewTable.addView("RO Mark In Approved Time",Color.BLACK);
            if(lsMarkinApprovedTime.contains(".")) {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lsMarkinApprovedTime)),Color.BLACK);
            } else {
                mStockViewTable.addView(svUtilities.ConvertSecondToHHMMString(svUtils.toINT(lsMarkinApprovedTime)),Color.BLACK);
            }
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark In Message",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(7)),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("TL Mark In Message",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(8)),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Admin Mark In Message",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(9)),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Name",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(10)),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("HOID",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(11)),Color.BLACK);
            mStockViewTable.addRow();

            mStockViewTable.createRow();
            mStockViewTable.addView("Outlet",Color.BLACK);
            mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(12)),Color.BLACK);
            mStockViewTable.addRow();

            // lat,lng,accuracy[,address parts...]
            String lslatlongimei = gValues.get(13);
            // Position 13 holds latitude, longitude and accuracy, then an optional address that
            // may itself contain commas. Parts from index 4 on are joined back, so
            // "12.9,77.6,15,Main St, City" gives the address "Main St, City".
            String[] larrayValues = lslatlongimei.split(",");
            // At least three numeric parts are needed here; otherwise the indexing or the parsing
            // throws.
            Double lat        =  Double.parseDouble(larrayValues[0]);
            Double lng        = Double.parseDouble(larrayValues[1]);
            Double accuracy        = Double.parseDouble(larrayValues[2]);
            if(larrayValues.length>3) {
                String lsaddress = larrayValues[3];
                for(int i=4;i<larrayValues.length;i++) {
                    lsaddress = lsaddress+","+larrayValues[i];
                }

                mStockViewTable.createRow();
                mStockViewTable.addView("Address",Color.BLACK);
                // Newlines in the escaped address become <br> so multi-line addresses wrap inside
                // the cell.
                mStockViewTable.addView(TextUtils.htmlEncode(lsaddress).replace("\n","<br>"),Color.BLACK);
                mStockViewTable.addRow();

            }

            mStockViewTable.createRow();
            mStockViewTable.addView("Mark in Location",Color.BLACK);
            mStockViewTable.addLocation(lat, lng, Color.BLACK) ;
            mStockViewTable.addRow();


        } else {
            // The first header names the unit type listed at this level.
            if(gLevelValue == 2) {
                mStockViewTable.addHView("RRMO",Color.BLACK);
            } else if(gLevelValue == 3) {
                mStockViewTable.addHView("MO",Color.BLACK);
            } else if(gLevelValue == 4) {
                mStockViewTable.addHView("HPC",Color.BLACK);
            } else if(gLevelValue == 5) {
                mStockViewTable.addHView("TSM",Color.BLACK);
            }
            mStockViewTable.addHView("Not\n Marked",Color.BLACK);
            mStockViewTable.addHView("Marked",Color.BLACK);
            mStockViewTable.addHView("View",Color.BLACK);
            mStockViewTable.addHView("Team\n Album",Color.BLACK);


            mStockViewTable.addRow();
            // gValues is a flat, row-major list with gHeaderValues.size() entries per row, so 12
            // values under 4 headers give 3 rows. llastIndex steps by that width to each row's
            // first cell.
            int ltotalRows = gValues.size()/gHeaderValues.size();
            mStockViewTable.addRow();
            int[] larrayTotals={0,0,0,0};
            int llastIndex = 0;
            for(int i=0;i<ltotalRows;i++) {
                mStockViewTable.createRow();
                // Column 0 is the row's id, and the name, View and Album links pass it back.
                // Column 1 is the shown name, and columns 2 and 3 are the not-marked and marked
                // counts.
                mStockViewTable.addInterfaceLView(gValues.get(llastIndex+1),"performClick", gValues.get(llastIndex+0));
                mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(llastIndex+2)),Color.BLACK);
                mStockViewTable.addView(TextUtils.htmlEncode(gValues.get(llastIndex+3)),Color.BLACK);

                mStockViewTable.addInterfaceLView("View","performView",gValues.get(llastIndex+0));
                mStockViewTable.addInterfaceLView("Album","performAlbum",gValues.get(llastIndex+0));

                // With dataStructureSize 4, j takes the values 2 and 3. Column 2 is added into
                // larrayTotals[1] and column 3 into larrayTotals[2], and slots 0 and 3 stay zero.
                for(int j=2;j<dataStructureSize;j++) {
                    larrayTotals[j-1] += svUtils.toINT(gValues.get(llastIndex+j));
                }
                llastIndex+=gHeaderValues.size();
                mStockViewTable.addRow();
            }
            mStockViewTable.createRow();
            mStockViewTable.addView("Total",Color.BLACK);
            // Prints slots 1 and 2 so the totals line up under the Not Marked and Marked columns.
            for(int j=1;j<dataStructureSize-1;j++) {
                mStockViewTable.addView(larrayTotals[j]+"",Color.BLACK);
            }

            mStockViewTable.addRow();

            svPieChart mgraph = findViewById(R.id.graphView);
            mgraph.setVisibility(View.VISIBLE);

            ArrayList<String> larraynames = new ArrayList<>();
            larraynames.add("Not Marked");
            larraynames.add("Marked");

            // Slice values are passed in the same order as the names list, so not-marked comes
            // first and marked second.
            mgraph.initializeData(new int[]{larrayTotals[1], larrayTotals[2]}, larraynames);
        }
        // end display table in html format
        mStockViewTable.closetable();

        String currentTableStock = mStockViewTable.getData();

        // The table markup is wrapped in a page with the shared table CSS. It is then
        // Base64-encoded to match the "base64" argument given to loadData, so characters such as #
        // or % in the HTML need no escaping.
        String loutput = "<html><head>"+svUtils.getCSSForTable()+"</head><body>"+currentTableStock+"</Body></HTML>";
        String ls = Base64.encodeToString(loutput.getBytes(),Base64.DEFAULT);
        WebView mwv = findViewById(R.id.webViewData);
        // Script must be on for the page links to reach the bridge object below.
        mwv.getSettings().setJavaScriptEnabled(true);
        // Bridge exposed to page script under the name "ok". Its method names match the strings
        // given to addInterfaceLView, and each forwards the row id to the matching process method.
        // Calls from page script arrive on a WebView thread, not the main thread.
        Object lInterfaceObject = new Object() {
            @JavascriptInterface
            public void performClick(String gselectedValue) {
                processClick(gselectedValue);
            }

            @JavascriptInterface
            public void performView(String gselectedValue) {
                processClickView(gselectedValue);
            }

            @JavascriptInterface
            public void performAlbum(String gselectedValue) {
                processClickAlbum(gselectedValue);
            }
        };

        mwv.addJavascriptInterface(lInterfaceObject, "ok");
        mwv.loadData(ls, "text/html; charset=utf-8", "base64");

    }


    protected void processClick(String gselectedValue) {

        // Level 5 is treated as the deepest drill level, so clicks there do nothing.
        if(gLevelValue == 5) {return;}
        SharedPreferences preferences = getSharedPreferences("com.lordalix.linkus.app", MODE_PRIVATE);
        String bookId = null;

        if(preferences !=null) {
            bookId = preferences.getString("sheetinurl","");
        }

        Intent summaryIntent = new Intent(this, svAttendanceReportHourly.class);

        // Only level 4 drills into the book saved under "sheetinurl", reduced to its id:
        // ".../feeds/list/XYZ/2/private/full" becomes "XYZ". The other levels open a fixed book.
        if(gLevelValue == 4) {
            String ls= bookId.replace("https://spreadsheets.google.com/feeds/list/","").replace("/2/private/full","");
            summaryIntent.putExtra("Book", ls);
        } else {
            summaryIntent.putExtra("Book", "1yHvSs9tDeIF18yfV3OtN4B-MujHV_7j7hsu_vayAB6o");
        }
        // The child opens one level deeper, so a click at level 4 opens level 5, the single-record
        // layout. The query filters on the id column that belongs to the current level.
        summaryIntent.putExtra("Level", gLevelValue+1);
        if(gLevelValue == 2) {
            summaryIntent.putExtra("Query", "rrmoid="+gselectedValue);
        } else if(gLevelValue == 3) {
            summaryIntent.putExtra("Query", "moid="+gselectedValue);
        } else if(gLevelValue == 4) {
            summaryIntent.putExtra("Query", "code="+gselectedValue);
        } else if(gLevelValue == 5) {
            summaryIntent.putExtra("Query", "code="+gselectedValue);
        } else if(gLevelValue == 6) {
            summaryIntent.putExtra("Query", "code="+gselectedValue);
        }
        // These extras configure the inherited report screen so that it uses customeLoader and
        // shows no selector or button.
        summaryIntent.putExtra("ShowButton", false);
        summaryIntent.putExtra("CustomLoader", true);
        summaryIntent.putExtra("Columnvalues", "");
        summaryIntent.putExtra("Selector", "");
        summaryIntent.putExtra("Fixed", true);
        summaryIntent.putExtra("NoSelector", true);
        summaryIntent.putExtra("Title", "Attendance Summary");
        startActivity(summaryIntent);
    }

    protected void processClickAlbum(String gselectedValue) {


        // Opens today's attendance album. The book name combines svUtils' name for the day with
        // the month and year, and the sheet is the day number, so day 7 gives sheet "7".
        int lday = svUtilities.getDay();
        String lsmonth = svUtilities.getMonth();
        int lyear = svUtilities.getYear();
        getSharedPreferences("com.lordalix.linkus.app", MODE_PRIVATE);
        String lsbook = svUtils.getAttendanceBookName(lday)+lsmonth+"_"+lyear;
        String lssheet = lday+"";

        Intent albumIntent = new Intent(this, svAttendanceAlbum.class);
        albumIntent.putExtra("Book", lsbook);
        albumIntent.putExtra("Sheet", lssheet);
        albumIntent.putExtra("OnlyQuery", true);
        albumIntent.putExtra("SecondSelector", false);
        albumIntent.putExtra("CustomLoader", true);
        albumIntent.putExtra("Columnvalues", "");
        albumIntent.putExtra("Selector", "");
        albumIntent.putExtra("Fixed", true);
        albumIntent.putExtra("ShowButton", false);
        albumIntent.putExtra("NoSelector", true);
        // Filters the album to the clicked row's id.
        albumIntent.putExtra("Query", "sssid="+gselectedValue);
        albumIntent.putExtra("Title", "My Attendance");
        albumIntent.putExtra("Fixed", true);
        startActivity(albumIntent);
    }


    protected void processClickView(String gselectedValue) {
        SharedPreferences preferences = getSharedPreferences("com.lordalix.linkus.app", MODE_PRIVATE);
        String bookId = null;

        if(preferences !=null) {
            bookId = preferences.getString("sheetinurl","");
        }

        // Always opens level 100, the single-record layout, for the clicked code against the book
        // saved in preferences, whatever the current level is.
        Intent summaryIntent = new Intent(this, svAttendanceReportHourly.class);

        // Strips the feed URL down to the book id in the same way as processClick does for level
        // 4.
        String ls= bookId.replace("https://spreadsheets.google.com/feeds/list/","").replace("/2/private/full","");
        summaryIntent.putExtra("Book", ls);
        summaryIntent.putExtra("Level", 100);
        summaryIntent.putExtra("Query", "code="+gselectedValue);
        summaryIntent.putExtra("ShowButton", false);
        summaryIntent.putExtra("CustomLoader", true);
        summaryIntent.putExtra("Columnvalues", "");
        summaryIntent.putExtra("Selector", "");
        summaryIntent.putExtra("Fixed", true);
        summaryIntent.putExtra("NoSelector", true);
        summaryIntent.putExtra("Title", "Attendance Summary");
        startActivity(summaryIntent);
    }


}
