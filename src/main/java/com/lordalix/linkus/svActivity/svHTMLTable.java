package com.lordalix.linkus.svActivity;

import android.app.Activity;

/**
 * Builds a report table as HTML, row by row, for a WebView. createRow closes a row that is still
 * open, and addRow with no row open does nothing.
 */
public class svHTMLTable {

    private final boolean gBorder;
    private StringBuilder mData;
    private boolean gRowOpen;

    public svHTMLTable(Activity activity, int holderId) {
        this(activity, holderId, false);
    }

    /** With border true the cells are drawn with lines between them. */
    public svHTMLTable(Activity activity, int holderId, boolean border) {
        gBorder = border;
        reset();
    }

    public void reset() {
        mData = new StringBuilder(gBorder ? "<table border=\"1\">" : "<table>");
        gRowOpen = false;
    }

    public void createRow() {
        addRow();
        mData.append("<tr>");
        gRowOpen = true;
    }

    public void addView(String text, int color) {
        mData.append("<td style=\"color:").append(toHTMLColor(color)).append("\">").append(text).append("</td>");
    }

    public void addHView(String text, int color) {
        mData.append("<th style=\"color:").append(toHTMLColor(color)).append("\">").append(text).append("</th>");
    }

    public void addImage(String url) {
        mData.append("<td><img src=\"").append(url).append("\"></td>");
    }

    public void addLocation(double latitude, double longitude, int color) {
        String lPlace = latitude + "," + longitude;
        mData.append("<td><a style=\"color:").append(toHTMLColor(color))
                .append("\" href=\"https://maps.google.com/maps?q=").append(lPlace).append("\">")
                .append(lPlace).append("</a></td>");
    }

    /** A link that calls ok.method('value') on the JavascriptInterface named "ok". */
    public void addInterfaceLView(String text, String method, String value) {
        mData.append("<td><a href=\"#\" onclick=\"ok.").append(method).append("('").append(value)
                .append("');return false;\">").append(text).append("</a></td>");
    }

    public void addRow() {
        if (gRowOpen) {
            mData.append("</tr>");
            gRowOpen = false;
        }
    }

    public void closetable() {
        addRow();
        mData.append("</table>");
    }

    public String getData() {
        return mData.toString();
    }

    private static String toHTMLColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
