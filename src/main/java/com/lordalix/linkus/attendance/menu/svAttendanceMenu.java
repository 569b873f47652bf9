/*
 * Shows the attendance section as a grid of image buttons built on svOptionTemplateImageMain and
 * sends each tap to an attendance screen. onCreate labels the four section headers and the button
 * slots. onStockMainClick reads the user's code, type and pending command from the shared
 * "com.lordalix.linkus.app" preferences and switches on the tapped view's id. Each branch builds
 * an Intent whose extras set up the target screen: book, sheet, query, columns and title. Mark In
 * first obeys any pending lock command by moving to a document screen and closing this menu, and
 * both Mark In and Mark Out are limited by the hour of day.
 */
package com.lordalix.linkus.attendance.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordalix.linkus.R;
import com.lordalix.linkus.attendance.svAttendanceAlbum;
import com.lordalix.linkus.attendance.svAttendanceProcess;
import com.lordalix.linkus.attendance.svAttendanceView;
import com.lordalix.linkus.attendance.svMarkAttedanceGPS;
import com.lordalix.linkus.attendance.svMarkAttendance;
import com.lordalix.linkus.attendance.svMyTeam;
import com.lordalix.linkus.hr.svAaDharCard;
import com.lordalix.linkus.hr.svBankDetails;
import com.lordalix.linkus.hr.svIDCard;
import com.lordalix.linkus.hr.svOtherDocuments;
import com.lordalix.linkus.hr.svPanCard;
import com.lordalix.linkus.menus.svOptionTemplateImageMain;
import com.lordalix.linkus.servers.svServerPaths;
import com.lordalix.linkus.stock.svCaptureIStock;
import com.lordalix.linkus.utilities.svUtilities;
import com.lordalix.linkus.utils.svUtils;

public class svAttendanceMenu extends svOptionTemplateImageMain {


    /**
     * Holds this activity so the click handler can pass it where a Context is needed, to
     * svUtils.dialogBox and svServerPaths.getParallelLoginURL.
     */
    svAttendanceMenu gAttmenuInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        gAttmenuInstance =this;
        // These lookups rely on super.onCreate having installed a layout that contains txtheader1
        // to txtheader4 and viewline5; if it hasn't, findViewById returns null and the setText or
        // setVisibility call throws.
        TextView HelpTitle1 = findViewById(R.id.txtheader1);
        HelpTitle1.setText("Mark");
        TextView HelpTitle2 = findViewById(R.id.txtheader2);
        HelpTitle2.setText("View");
        TextView HelpTitle3 = findViewById(R.id.txtheader3);
        HelpTitle3.setText("Process");
        TextView HelpTitle4 = findViewById(R.id.txtheader4);
        HelpTitle4.setText("Others");
        View HelpTitleview = findViewById(R.id.viewline5);
        HelpTitleview.setVisibility(View.VISIBLE);
        SharedPreferences sharedpreferences = getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);
        if (sharedpreferences != null) {
            String type = sharedpreferences.getString("type", "error");
            int Department = sharedpreferences.getInt("department", 0);

        }

        // The slots passed true here (1 to 3, 5, 6, 8 to 10 and 13) are exactly the ones
        // onStockMainClick has cases for; slots 4, 7, 11 and 12 get empty labels and false.
        setButtonText(1, "Mark In", true, R.drawable.markin);
        setButtonText(2, "Mark Out", true, R.drawable.markout);
        setButtonText(3, "Mark Single", true, R.drawable.one);
        setButtonText(4, "", false, R.drawable.one);
        setButtonText(5, "View In", true, R.drawable.view2);
        setButtonText(6, "View Out", true, R.drawable.view2);
        setButtonText(7, "", false, R.drawable.calender);
        setButtonText(8, "Album", true, R.drawable.album);
        setButtonText(9, "Process In", true, R.drawable.process);
        setButtonText(10, "Process Out", true, R.drawable.attendancereport);
        setButtonText(11, "", false, R.drawable.incentive);
        setButtonText(12, "", false, R.drawable.incentive);
        setButtonText(13, "My Team", true, R.drawable.incentive);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles taps on the grid by switching on the tapped view's id. An id with no matching case
     * leaves the switch without starting anything.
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
        String lastupdatelogin;
        int Department;
        SharedPreferences sharedpreferences = getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);

        // The book name is the prefix svUtils gives for today's day, then the month name, an
        // underscore and the year; the sheet is just the day number, so day 7 gives sheet "7".
        String readbook = svUtils.getAttendanceBookName(day) + monthname + "_" + year;
        String sheetname = "" + day;

        if (sharedpreferences != null) {
            // With no stored code SSSID becomes "error", so the album and My Team queries would
            // read "sssid=error".
            SSSID = sharedpreferences.getString("code", "error");
            OutletCode = sharedpreferences.getString("outlettype", "na");
        }

        // The default "error" means a missing type never equals "HO", so the My Team branch then
        // uses the per-user sssid query.
        String Type = sharedpreferences.getString("type", "error");

        SharedPreferences sharedpreferencesCommand = getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);
        String command=null;
        if (sharedpreferences != null) {
            // The default "error" matches none of the LOCK values, so a user with no stored
            // command goes straight to the time check and the GPS screen.
            command = sharedpreferencesCommand.getString("command", "error");
            lastupdatelogin = sharedpreferencesCommand.getString("lastupdatelogin", "0");
            Department = sharedpreferences.getInt("department", 0);
        }

        switch (viewid) {
            case R.id.btn_option_template_1:
                // The command is read again just before the lock checks, so the value tested is
                // the one stored at the moment of the tap.
                if (sharedpreferences != null) {
                    command = sharedpreferencesCommand.getString("command", "error");
                    lastupdatelogin = sharedpreferencesCommand.getString("lastupdatelogin", "0");
                }
                // compareToIgnoreCase()==0 is a case-insensitive equality test, so a stored
                // "lockpan" also matches. The LOCK values all differ, so at most one redirect
                // fires. Each redirect calls finish(), which takes this menu off the back stack,
                // and returns before the time check.
                if ((command.compareToIgnoreCase("LOCKPAN")==0)) {
                    intent = new Intent(this, svPanCard.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                if ((command.compareToIgnoreCase("LOCKBANK")==0)) {
                    intent = new Intent(this, svBankDetails.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                if ((command.compareToIgnoreCase("LOCKSTOCK")==0)) {
                    intent = new Intent(this, svCaptureIStock.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                if ((command.compareToIgnoreCase("LOCKOTHERS")==0)) {
                    intent = new Intent(this, svOtherDocuments.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                if ((command.compareToIgnoreCase("LOCKAADHAR")==0)) {
                    intent = new Intent(this, svAaDharCard.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                // Only the ID-card redirect passes extras, and they set the title, selector label,
                // button text and column number of svIDCard.
                if ((command.compareToIgnoreCase("LOCKIDCARD")==0)) {
                    intent = new Intent(this, svIDCard.class);
                    intent.putExtra("Title","ID Photo");
                    intent.putExtra("Selector","Emp ID ");
                    intent.putExtra("ButtonName", "Select ID Photo");
                    intent.putExtra("ColumnNumber", "0");
                    startActivity(intent);
                    finish();
                    return;
                }
                // The hour check comes after the lock checks, so a locked user is still redirected
                // after the cutoff. An hour of 14 passes, while 15 or later shows the dialog and
                // opens nothing.
                if(svUtilities.getHour24()>14) {
                    svUtils.dialogBox(gAttmenuInstance, "Mark In Time till 2pm.", 2);
                    return;
                }

                // Mark In and Mark Out both open svMarkAttedanceGPS; the MarkType extra is the
                // only difference between the two intents.
                intent = new Intent(this, svMarkAttedanceGPS.class);
                intent.putExtra("MarkType", "MarkIn");
                startActivity(intent);
                break;
            case R.id.btn_option_template_2:
                // Mark Out has no lock checks. An hour of 12 shows the dialog, and 13 or later
                // opens the GPS screen.
                if(svUtilities.getHour24()<13) {
                    svUtils.dialogBox(gAttmenuInstance, "Mark Out Locked until 1pm.", 2);
                    return;
                }
                intent = new Intent(this, svMarkAttedanceGPS.class);
                intent.putExtra("MarkType", "MarkOut");
                startActivity(intent);
                break;
            case R.id.btn_option_template_3:
                // Mark Single opens svMarkAttendance with MarkType "MarkIn" and has no time limit
                // and no lock checks.
                intent = new Intent(this, svMarkAttendance.class);
                intent.putExtra("MarkType", "MarkIn");
                startActivity(intent);
                break;
            case R.id.btn_option_template_5:
                // Book, Sheet and Query are left empty here, and the screen is driven by the Date
                // selector and the employee selector flags. Columnvalues is a comma-separated list
                // of 17 names in which Location appears twice.
                intent = new Intent(this, svAttendanceView.class);

                intent.putExtra("Book", "");
                intent.putExtra("Sheet", "");
                intent.putExtra("Query", "");
                intent.putExtra("Columnvalues", "Code,TL Code,Image,Status,Status by TL,Time,TL Time,Message,TL Message,Admin Message,Name," +
                        "HOID,Store Name,Location,Location,Accuracy,MDTime");
                intent.putExtra("Selector", "Date");
                intent.putExtra("OnlyQuery",true);
                intent.putExtra("SecondSelector",true);
                intent.putExtra("CustomLoader", true);
                intent.putExtra("SecondSelectorText", "Emp ");
                intent.putExtra("ShowEmpList", true);
                intent.putExtra("ShowMyInEmpList", true);
                intent.putExtra("Title","View In Attendance");
                // For marking In or Out
                intent.putExtra("MarkType", "MarkIn");
                startActivity(intent);
                break;
            case R.id.btn_option_template_6:
                // This case matches View In except for Title and MarkType, so a change to one
                // usually belongs in both.
                intent = new Intent(this, svAttendanceView.class);
                intent.putExtra("Book", "");
                intent.putExtra("Sheet", "");
                intent.putExtra("Query", "");
                intent.putExtra("Columnvalues", "Code,TL Code,Image,Status,Status by TL,Time,TL Time,Message,TL Message,Admin Message,Name," +
                        "HOID,Store Name,Location,Location,Accuracy,MDTime");
                intent.putExtra("Selector", "Date");
                intent.putExtra("OnlyQuery",true);
                intent.putExtra("SecondSelector",true);
                intent.putExtra("CustomLoader", true);
                intent.putExtra("SecondSelectorText", "Emp ");
                intent.putExtra("ShowEmpList", true);
                intent.putExtra("ShowMyInEmpList", true);
                intent.putExtra("Title","View Out Attendance");
                // For marking In or Out
                intent.putExtra("MarkType", "MarkOut");
                startActivity(intent);
                break;
            case R.id.btn_option_template_8:
                // The album opens on today's book and day sheet, filtered to the signed-in user by
                // the sssid query, and its flags turn off the selectors and the button.
                intent = new Intent(this, svAttendanceAlbum.class);
                intent.putExtra("Book", readbook);
                intent.putExtra("Sheet", sheetname);

                intent.putExtra("OnlyQuery",true);
                intent.putExtra("SecondSelector",false);
                intent.putExtra("CustomLoader",true);
                intent.putExtra("Columnvalues","");
                intent.putExtra("Selector","");
                intent.putExtra("Fixed",true);
                intent.putExtra("ShowButton", false);
                intent.putExtra("NoSelector",true);

                intent.putExtra("Query", "sssid=" + SSSID);


                intent.putExtra("Title","My Attendance");
                intent.putExtra("Fixed",true);
                startActivity(intent);
                break;
            case R.id.btn_option_template_9:
                // Process In and Process Out open the same svAttendanceProcess activity, which
                // receives MarkIn or MarkOut through MarkType.
                intent = new Intent(this, svAttendanceProcess.class);
                // For marking In or Out
                intent.putExtra("MarkType", "MarkIn");
                startActivity(intent);
                break;
            case R.id.btn_option_template_10:
                intent = new Intent(this, svAttendanceProcess.class);
                // For marking In or Out
                intent.putExtra("MarkType", "MarkOut");
                startActivity(intent);
                break;
            case R.id.btn_option_template_13:
                intent = new Intent(this, svMyTeam.class);
                // The book here is the URL svServerPaths builds from this activity rather than a
                // dated book name, and the sheet is fixed to "ASM".
                intent.putExtra("Book", svServerPaths.getParallelLoginURL(gAttmenuInstance));
                intent.putExtra("Sheet", "ASM");
                // A type of "HO" in any letter case lists the rows whose type is "ZSM". Any other
                // type, including the default "error", lists only the row for the user's own code.
                if(Type.compareToIgnoreCase("HO")==0)
                    intent.putExtra("Query", "type=\"ZSM\"");
                else
                    intent.putExtra("Query", "sssid=" + SSSID);
                // Level starts at 1, and the flags after it make the team list view-only with
                // search, hiding the calendar, profile and get-data controls.
                intent.putExtra("Level",1);

                intent.putExtra("CustomLoader", true);
                intent.putExtra("Columnvalues", "");
                intent.putExtra("Selector", "");
                intent.putExtra("Fixed", true);
                intent.putExtra("ShowButton", false);
                intent.putExtra("OnlyViewNoActions", true);
                intent.putExtra("NoSelector", true);
                intent.putExtra("ShowSearch", true);
                intent.putExtra("HideCalender", true);
                intent.putExtra("HideProfile", true);
                intent.putExtra("HideGetData", true);

                intent.putExtra("Title", "My Team");
                startActivity(intent);
                break;



        }
    }
}
