/*
 * Shows monthly attendance reports as a grid of image buttons built on svOptionTemplateImage and
 * opens the matching monthly screen on tap. onCreate labels ten slots. onStockMainClick reads the
 * user's code from the shared "com.lordalix.linkus.app" preferences and switches on the tapped
 * view's id. Each branch passes a book name built from the year, the current month name as the
 * sheet and a "uin=" query built from the user's code, plus display flags for the target screen.
 */
package com.lordalix.linkus.attendance.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.linkus.R;
import com.lordalix.linkus.attendance.monthly.svMonthlyAttendancePayout;
import com.lordalix.linkus.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.linkus.attendance.monthly.svMonthlyAttendanceTeamPayout;
import com.lordalix.linkus.attendance.monthly.svMonthwiseAttendance;
import com.lordalix.linkus.menus.svOptionTemplateImage;
import com.lordalix.linkus.utilities.svUtilities;
import com.lordalix.linkus.utils.svUtils;

public class svAttendanceMonthlyMenu extends svOptionTemplateImage {


    /**
     * Holds this activity after onCreate, the same pattern as the daily attendance menu.
     */
    svAttendanceMonthlyMenu gAttmenuInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        gAttmenuInstance =this;

        SharedPreferences sharedpreferences = getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            String type = sharedpreferences.getString("type", "error");
            int Department = sharedpreferences.getInt("department", 0);
        }

        // Only slots 1 to 4 are passed true, and they are the four ids onStockMainClick handles.
        // Slots 5 to 10 get labels and images but false, and taps on them have no case.
        setButtonText(1, "Daywise", true, R.drawable.calender);
        setButtonText(2, "Photo", true, R.drawable.camera);
        setButtonText(3, "Payout", true, R.drawable.cheque);
        setButtonText(4, "Team\nPayout", true, R.drawable.profile);
        setButtonText(5, "Process In", false, R.drawable.process);
        setButtonText(6, "Process Out", false, R.drawable.attendancereport);
        setButtonText(7, "View In", false, R.drawable.view2);
        setButtonText(8, "View Out", false, R.drawable.view2);
        setButtonText(9, "My Team", false, R.drawable.incentive);
        setButtonText(10, "Album", false, R.drawable.album);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Dispatches on the tapped view's id to one of four monthly report screens; any other id
     * starts nothing.
     */
    public void onStockMainClick(View view) {
        Intent intent;
        super.onAttachedToWindow();
        int viewid = view.getId();
        int day = svUtilities.getDay();
        String monthname = svUtilities.getMonth();
        int year = svUtilities.getYear();
        String OutletCode="";
        String SSSID="";
        String type="";
        String lastupdatelogin;
        int Department;
        SharedPreferences sharedpreferences = getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);

        String readbook = svUtils.getAttendanceBookName(day) + monthname + "_" + year;
        String sheetname = "" + day;

        if (sharedpreferences != null) {
            // With no stored code SSSID is "error", so every query below becomes "uin=error".
            SSSID = sharedpreferences.getString("code", "error");
            OutletCode = sharedpreferences.getString("outlettype", "na");
        }

        // The type read here is not used by any branch, because all four cases use the same uin
        // query.
        type = sharedpreferences.getString("type", "error");

        SharedPreferences sharedpreferencesCommand = getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);
        String command=null;
        if (sharedpreferences != null) {
            command = sharedpreferencesCommand.getString("command", "error");
            lastupdatelogin = sharedpreferencesCommand.getString("lastupdatelogin", "0");
            Department = sharedpreferences.getInt("department", 0);
        }

        // Every case sets Title to "Attendance Report", so the four screens differ only by
        // activity class, book names and a few extra flags.
        switch (viewid) {
            case R.id.btn_option_template_1:
                // Daywise is the only report that reads "attendance_both_" plus the year while
                // appending from "attendance_" plus the year. The others use the photo book for
                // both.
                intent = new Intent(this, svMonthwiseAttendance.class);
                intent.putExtra("Book", "attendance_both_"+year);
                intent.putExtra("BookAppend","attendance_"+year);
                // The sheet is the current month name from svUtilities, so each report opens on
                // this month's sheet.
                intent.putExtra("Sheet", ""+monthname);
                intent.putExtra("Query", "uin="+SSSID);
                intent.putExtra("Columnvalues", "");
                intent.putExtra("Selector", "Date");
                intent.putExtra("OnlyQuery",true);
                intent.putExtra("ShowEmpList", true);
                intent.putExtra("ShowMyInEmpList", true);
                intent.putExtra("CustomLoader", true);
                intent.putExtra("ShowDay", false);
                intent.putExtra("Fixed",true);
                intent.putExtra("NoSelector", true);
                intent.putExtra("USECSSStyle", true);
                intent.putExtra("ShowButton", false);

                intent.putExtra("Title", "Attendance Report");
                startActivity(intent);
                break;
            case R.id.btn_option_template_2:
                // Photo, Payout and Team Payout all use "attendance_photo_" plus the year for Book
                // and BookAppend, so a change to that naming must be made in all three cases.
                intent = new Intent(this, svMonthlyAttendancePhoto.class);
                intent.putExtra("Book", "attendance_photo_"+year);
                intent.putExtra("BookAppend","attendance_photo_"+year);
                intent.putExtra("Sheet", ""+monthname);
                intent.putExtra("Query", "uin="+SSSID);
                intent.putExtra("Columnvalues", "");
                intent.putExtra("Selector", "Date");
                intent.putExtra("OnlyQuery",true);
                intent.putExtra("ShowEmpList", true);
                intent.putExtra("ShowMyInEmpList", true);
                intent.putExtra("CustomLoader", true);
                intent.putExtra("ShowDay", false);
                intent.putExtra("Fixed",true);
                intent.putExtra("NoSelector", true);
                intent.putExtra("USECSSStyle", true);
                intent.putExtra("ShowButton", false);

                intent.putExtra("Title", "Attendance Report");
                startActivity(intent);
                break;
            case R.id.btn_option_template_3:
                // Payout passes the same extras as Photo and differs only in the activity it
                // opens.
                intent = new Intent(this, svMonthlyAttendancePayout.class);
                intent.putExtra("Book", "attendance_photo_"+year);
                intent.putExtra("BookAppend","attendance_photo_"+year);
                intent.putExtra("Sheet", ""+monthname);
                intent.putExtra("Query", "uin="+SSSID);
                intent.putExtra("Columnvalues", "");
                intent.putExtra("Selector", "Date");
                intent.putExtra("OnlyQuery",true);
                intent.putExtra("ShowEmpList", true);
                intent.putExtra("ShowMyInEmpList", true);
                intent.putExtra("CustomLoader", true);
                intent.putExtra("ShowDay", false);
                intent.putExtra("Fixed",true);
                intent.putExtra("NoSelector", true);
                intent.putExtra("USECSSStyle", true);
                intent.putExtra("ShowButton", false);

                intent.putExtra("Title", "Attendance Report");
                startActivity(intent);
                break;

            case R.id.btn_option_template_4:
                intent = new Intent(this, svMonthlyAttendanceTeamPayout.class);
                intent.putExtra("Book", "attendance_photo_"+year);
                intent.putExtra("BookAppend","attendance_photo_"+year);
                intent.putExtra("Sheet", ""+monthname);
                intent.putExtra("Query", "uin="+SSSID);
                intent.putExtra("Columnvalues", "");
                intent.putExtra("Selector", "Date");
                intent.putExtra("OnlyQuery",true);
                intent.putExtra("ShowEmpList", true);
                intent.putExtra("ShowMyInEmpList", true);
                intent.putExtra("CustomLoader", true);
                intent.putExtra("ShowDay", false);
                // Team Payout is the only case that adds ShowSave and HideProfile; the rest of its
                // extras match Payout.
                intent.putExtra("ShowSave", true);
                intent.putExtra("HideProfile", true);
                intent.putExtra("Fixed",true);
                intent.putExtra("NoSelector", true);
                intent.putExtra("USECSSStyle", true);
                intent.putExtra("ShowButton", false);

                intent.putExtra("Title", "Attendance Report");
                startActivity(intent);
                break;
        }
    }
}
