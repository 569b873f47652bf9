/*
 * Shows the hiring menu and turns each button press into the launch of another screen. Those
 * screens are a new-hiring check, a filtered hiring list for processing, a read-only hiring list
 * and a monthly attendance view. onCreate restores the "type" extra, from the saved state or the
 * launching intent, and labels nine buttons. onStockMainClick reads the user's code, role and name
 * from the app's shared preferences. If the stored time is not flagged as correct, it stops at an
 * error dialog. Otherwise it builds role-specific query strings that it passes as intent extras.
 */
package com.lordalix.linkus.menus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lordalix.linkus.R;
import com.lordalix.linkus.attendance.monthly.svMonthlyAttendancePhoto;
import com.lordalix.linkus.hr.svCheckNewHiring;
import com.lordalix.linkus.hr.svViewNewHiring;
import com.lordalix.linkus.servers.svServerPaths;
import com.lordalix.linkus.utilities.svUtilities;
import com.lordalix.linkus.utils.svUtils;

public class svHiringMenu extends svOptionTemplateImage {
    /**
     * Holds this activity, assigned in onCreate, so later clicks can hand it to dialogs and
     * server-path lookups as the context.
     */
    svHiringMenu gHiringMenuInstance;
    /**
     * Holds the "type" extra; onSaveInstanceState keeps it across activity recreation.
     */
    String gMarktype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is set up first, as Android requires, before any button is labelled.
        super.onCreate(savedInstanceState);
        gHiringMenuInstance = this;
        SharedPreferences preferences = this.getSharedPreferences("com.lordalix.linkus.app",MODE_PRIVATE);
        if (preferences != null)
        {
            String Type = preferences.getString("type","error");
        }

        // On first launch the value comes from the intent. After recreation it comes from the
        // bundle that onSaveInstanceState filled.
        if(savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            gMarktype = extras.getString("type");
        }
        else {
            gMarktype = savedInstanceState.getString("type");
        }


        // Buttons 1 to 3 pass true and 4 to 9 pass false. The click handler routes only ids 1 to
        // 4, so Feedback through Reset AMS have no action here.
        setButtonText(1, "Add",true,R.drawable.addcolor);
        setButtonText(2, "Process",true,R.drawable.process);
        setButtonText(3, "View",true,R.drawable.view2);
        setButtonText(4, "Monthly",false,R.drawable.calender);
        setButtonText(5, "Feedback",false,R.drawable.question);
        setButtonText(6, "Shuffling",false,R.drawable.profile);
        setButtonText(7, "Documents",false,R.drawable.profile);
        setButtonText(8, "Profile",false,R.drawable.profile);
        setButtonText(9, "Reset AMS",false,R.drawable.analysis);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // onCreate reads "type" from the bundle whenever one exists, so without this put gMarktype
        // would come back null after recreation.
        savedInstanceState.putString("type",gMarktype);
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * The clicked view's id picks the branch. The date values fetched below play no part in any
     * branch.
     */
    public void onStockMainClick(View src) {
        super.onAttachedToWindow();
        int btnId = src.getId();
        int day = svUtilities.getDay();
        String monthname = svUtilities.getMonth();
        int year = svUtilities.getYear();

        String code = null, internaltype=null, name=null;
        // Without stored preferences the time is treated as not verified
        boolean IsCorrectTime = false;
        SharedPreferences preferences = this.getSharedPreferences("com.lordalix.linkus.app",MODE_PRIVATE);
        if (preferences != null)
        {
            code = preferences.getString("code","error");
            internaltype = preferences.getString("internaltype","error");
            name = preferences.getString("name","error");
            // A missing "correcttime" key defaults to true, so only an explicit false stored value
            // blocks the menu.
            IsCorrectTime = preferences.getBoolean("correcttime",true);
        }

        if(!IsCorrectTime)
        {
            // Returning here means no button opens anything until the stored flag changes.
            svUtils.dialogBox(gHiringMenuInstance,"Your Date/Time is invalid.Correct it and login again.", 1);
            return;
        }

        switch (btnId) {
            case R.id.btn_option_template_1:

                // "NEWHIRING" tells the check screen which kind of entry is being added.
                Intent addIntent = new Intent(this, svCheckNewHiring.class);
                addIntent.putExtra("type","NEWHIRING");
                startActivity(addIntent);

                break;
            case R.id.btn_option_template_2:
                // The Book id comes from svServerPaths for this context, and the sheet is always
                // "ASM" for both list buttons.
                Intent processIntent = new Intent(this, svViewNewHiring.class);
                processIntent.putExtra("Book", svServerPaths.getNewHiringID(gHiringMenuInstance));
                processIntent.putExtra("Sheet","ASM");
                String processQuery="";
                // Each role sees only records at the approval step before its own. For example,
                // ASM with code 42 gives asm=42 and addstatus="ISA Approved", and AGM gives
                // addstatus="FFH Approved". Any other role, including a missing "error" value,
                // hits the else break and nothing opens.
                if(internaltype.compareToIgnoreCase("ASM") == 0)
                    processQuery=internaltype.toLowerCase() +"=" + code  + " and addstatus=\"ISA Approved\"" ;
                else if(internaltype.compareToIgnoreCase("FFH") == 0)
                    processQuery=internaltype.toLowerCase() +"=\"" + name  + "\" and addstatus=\"TL Approved\"";
                else if(internaltype.compareToIgnoreCase("TSM") == 0)
                    processQuery="tlcode=" + code  + " and addstatus=\"TSM Approved\"";
                else if(internaltype.compareToIgnoreCase("AGM") == 0)
                    processQuery="addstatus=\"FFH Approved\"";
                else if(internaltype.compareToIgnoreCase("HO") == 0 || internaltype.compareToIgnoreCase("Coordinator") == 0)
                    processQuery="addstatus=\"AGM Approved\"";
                else
                    break;
                // Only reached when a role matched above, so the query is never left empty.
                processIntent.putExtra("Query",processQuery);
                processIntent.putExtra("Level",1);
                processIntent.putExtra("CustomLoader",true);
                processIntent.putExtra("Columnvalues","");
                processIntent.putExtra("Selector","");
                // These display flags match the view branch, except that the view branch also adds
                // OnlyViewNoActions.
                processIntent.putExtra("Fixed",true);
                processIntent.putExtra("ShowButton",false);
                processIntent.putExtra("NoSelector",true);
                processIntent.putExtra("HideCalender",true);
                processIntent.putExtra("HideProfile",true);
                processIntent.putExtra("HideGetData",true);
                processIntent.putExtra("Title","Hiring");

                startActivity(processIntent);
                break;
            case R.id.btn_option_template_3:
                Intent viewIntent = new Intent(this, svViewNewHiring.class);
                viewIntent.putExtra("Book", svServerPaths.getNewHiringID(gHiringMenuInstance));
                viewIntent.putExtra("Sheet","ASM");
                // HO, AGM and Coordinator see every record not in "Added" status. TL, FFH and TSM
                // see their own records not yet closed, for example TL code 7 gives tlcode=7 and
                // addstatus<>"Closed". Other roles break out without opening the list.
                if(internaltype.compareToIgnoreCase("HO") == 0 ||internaltype.compareToIgnoreCase("AGM") == 0  || internaltype.compareToIgnoreCase("Coordinator") == 0)
                    viewIntent.putExtra("Query", "addstatus<>\"Added\"");
                else if(internaltype.compareToIgnoreCase("TL") == 0)
                    viewIntent.putExtra("Query", internaltype.toLowerCase()+"code="+ code  + " and addstatus<>\"Closed\"");
                else if(internaltype.compareToIgnoreCase("FFH") == 0)
                    viewIntent.putExtra("Query", internaltype.toLowerCase() +"=\"" + name  + "\" and addstatus<>\"Closed\"");
                else if(internaltype.compareToIgnoreCase("TSM") == 0)
                    viewIntent.putExtra("Query", "tlcode=" + code  + " and addstatus<>\"Closed\"");
                else
                    break;

                viewIntent.putExtra("Level",1);
                viewIntent.putExtra("CustomLoader",true);
                viewIntent.putExtra("Columnvalues","");
                viewIntent.putExtra("Selector","");
                viewIntent.putExtra("Fixed",true);
                viewIntent.putExtra("ShowButton",false);
                // This extra marks the list as read-only, which separates it from the Process
                // screen.
                viewIntent.putExtra("OnlyViewNoActions",true);
                viewIntent.putExtra("NoSelector",true);
                viewIntent.putExtra("HideCalender",true);
                viewIntent.putExtra("HideProfile",true);
                viewIntent.putExtra("HideGetData",true);
                viewIntent.putExtra("Title","Hiring");

                startActivity(viewIntent);
                break;
            case R.id.btn_option_template_4:
                // Empty Book, Sheet and Query extras are passed, and "Month " is given as the
                // selector label.
                Intent monthlyIntent = new Intent(this,svMonthlyAttendancePhoto.class);
                monthlyIntent.putExtra("Book", "");
                monthlyIntent.putExtra("Sheet","");
                monthlyIntent.putExtra("Query","");
                monthlyIntent.putExtra("Columnvalues","");
                monthlyIntent.putExtra("Selector","Month ");
                monthlyIntent.putExtra("Title","Monthly Attendance");
                startActivity(monthlyIntent);
                break;
            // Any other id, including buttons 5 to 9, falls through with no effect.
            default:
                break;
        }
    }


}
