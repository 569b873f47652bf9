/*
 * Runs the dealer store-visit marking screen. It checks the location providers, collects ratings
 * from three spinners and text from three remarks fields, then posts one visit row to a
 * spreadsheet feed through svGoogleTokenServer, carrying either a fresh GPS fix or a stored
 * offline entry. onCreate builds a main-thread Handler first; the worker threads in AddStoreVisit
 * and LoadEnrollment report back only by posting numbered messages through sendhandlerMessage, and
 * the server object gets the same Handler wrapped in a Messenger. The bIsAdding flag and a click
 * timestamp keep one submission in flight, and a stored last-visit time enforces a 12-minute gap
 * between accepted visits.
 */
package com.lordalix.linkus.svDealerOrders;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordalix.linkus.R;
import com.lordalix.linkus.servers.svGoogleTokenServer;
import com.lordalix.linkus.servers.svServerPaths;
import com.lordalix.linkus.svActivity.svHTMLTable;
import com.lordalix.linkus.svLocation.svLocationAddressDefault;
import com.lordalix.linkus.userdata.svGPSData;
import com.lordalix.linkus.utilities.svUtilities;
import com.lordalix.linkus.utils.svSharedPref;
import com.lordalix.linkus.utils.svUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class svMarkStoreFinal extends svLocationAddressDefault {

    String gAutoOutlet;
    /**
     * Created by createMessageHandler during onCreate; sendhandlerMessage dereferences it, so
     * nothing may post messages before that call.
     */
    private Handler gMessageHandler;
    /**
     * bIsAdding is set by the AddStoreVisit worker once its GPS checks pass and is cleared again
     * on every later exit path; AddStoreVisit and OnMarkStoreOptions return at once while it is
     * true.
     */
    boolean bValidating, bIsAdding;
    List<String> gStringValues = new ArrayList<>();
    List<String> gHeaderValues = new ArrayList<>();
    List<String> gQuantityList = new ArrayList<String>();
    protected svHTMLTable mStockViewTable;
    /**
     * Wraps gMessageHandler so svGoogleTokenServer can post messages to this screen; onDestroy
     * drops the reference.
     */
    Messenger mMessenger;
    String   gTotal, gLastschemeValue, gLastStatusValue;

    /**
     * Holds this activity so the anonymous Runnable and Handler code can pass it where a Context
     * is needed.
     */
    svMarkStoreFinal mMarkActivity;

    private void createMessageHandler(){
        // The handler is created in onCreate, so handleMessage runs on the main thread. Worker
        // threads touch the views only through sendhandlerMessage. The codes are: 1 and 3 status text, 5
        // select a mega-sale item, 6/7 enable/disable submit, 15 refresh GPS, 16 provider labels,
        // 17 dialog, 18 hide the mega-sale row, and 106 load offline entries.
        gMessageHandler = new Handler(){@Override
        public void handleMessage(Message msg) {
            Bundle extras = msg.getData();
         String tempMessage;
            int msgType = msg.arg1;
         switch(msgType){
          case 3:
          case 1:
           tempMessage = extras.getString("message");
           sendStatusMessage(tempMessage);
           break;
          case 5:
           tempMessage = extras.getString("message");
              Spinner sel_amega = findViewById(R.id.spin_amega_sale);
           for(int i=0;i<sel_amega.getCount();i++){
            if(sel_amega.getItemAtPosition(i).toString().equalsIgnoreCase(tempMessage)){
             sel_amega.setSelection(i);
            }
           }
           break;
          case 6:
           findViewById(R.id.btn_next_step).setEnabled(true);
           break;
          case 7:
           findViewById(R.id.btn_next_step).setEnabled(false);
           break;
          case 15:
           refreshGPS();
           break;
          case 18:
           findViewById(R.id.tableRowMegaSale).setVisibility(View.GONE);
            break;
          case 17:
              tempMessage = extras.getString("message");
              svUtils.dialogBox(mMarkActivity, tempMessage, 3);
              break;
          case 16:
              TextView gpsText = findViewById(R.id.txt_mark_nw);
              if(getNWGPSEnabled()) gpsText.setText("NW GPS ON");
              else gpsText.setText("NW GPS OFF");
              gpsText = findViewById(R.id.txt_mark_gps);
              if(getOnlyGPSEnabled()) gpsText.setText("GPS ON");
              else gpsText.setText("GPS OFF");
              gpsText = findViewById(R.id.txt_mark_gps);
              if(getOnlyGPSEnabled()) gpsText.setText("GPS ON");
              else gpsText.setText("GPS OFF");
              WifiManager wifiManager = (WifiManager) mMarkActivity.getSystemService(Context.WIFI_SERVICE);
              gpsText = findViewById(R.id.txt_mark_wifi);
              if(wifiManager.isWifiEnabled()) gpsText.setText("Wi-FI ON");
              else gpsText.setText("Wi-FI OFF");
              gpsText = findViewById(R.id.txt_mark_googleplay);
              if(isGooglePlayServicesAvailable()) gpsText.setText("GP ON");
              else gpsText.setText("GP OFF");
              break;
          case 106:
              // fill the offline spinner with today's stored offline locations
              SharedPreferences settings = mMarkActivity.getSharedPreferences("com.lordalix.linkus.app", MODE_PRIVATE);
              int offlineCount = 0;
              String storedData = "";
              if(settings != null){
                  // Both keys end with today's date from getCompleteDate, so entries stored on
                  // earlier days are never shown; with no preferences the count stays 0 and the
                  // offline row is left as it is.
                  offlineCount = settings.getInt("OfflineCountLocation" + svUtilities.getCompleteDate(), 0);
                  storedData = settings.getString("OfflineDataLocation" + svUtilities.getCompleteDate(), "");
              }
              if(offlineCount > 0){
                  findViewById(R.id.btn_Mark_offline).setEnabled(true);
                  findViewById(R.id.tableRowOffline).setVisibility(View.VISIBLE);
                  Spinner spin_Row = findViewById(R.id.spin_offlinedata);

                  // Entries are separated by "####" and fields by "###". Each spinner label is
                  // fields 2, 0 and 3 joined by "---"; for example "a###b###c###d" becomes
                  // "c---a---d", which AddStoreVisit splits back so its time is c and its location
                  // is a.
                  String[] lines = storedData.split("####");

                  // onCreate installs the adapter before it posts message 106. Because the message
                  // is queued on the main looper, it is handled after onCreate returns, and the
                  // null check skips the fill when no adapter is attached.
                  ArrayAdapter<String> statAdapter = (ArrayAdapter<String>) spin_Row.getAdapter();
                  if (statAdapter != null) {
                      for(int i = 0; i< lines.length; i++){
                          String[] data = lines[i].split("###");
                          statAdapter.add(data[2] + "---" + data[0] + "---" + data[3]);
                      }

                  }
              }
              break;
         }
        }};
    }

    void sendMessage(final String message, final String tagToAdd){
        Thread _thread = new Thread(new Runnable() {
            public void run() {
            }
        });
        _thread.start();
    }

    /**
     * Packs the text under the key "message" and the code in arg1, which is what handleMessage
     * reads; any thread may call this, and the work then runs on the handler's main thread.
     */
    @Override
    public void sendhandlerMessage(int type, String msg){
        Message mess = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        mess.setData(bundle);
        mess.arg1 = type;
        gMessageHandler.sendMessage(mess);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMessenger = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_dealer_mark_visit);
        // Must come before the Messenger is built and before every sendhandlerMessage call below,
        // since both use gMessageHandler.
        createMessageHandler();
        bValidating = false;
        bIsAdding   = false;
        mMessenger = new Messenger(gMessageHandler);
        mMarkActivity = this;
        mLastClickTime = 0;
        mStockViewTable = new svHTMLTable(mMarkActivity, R.id.layout_stock_table);
        // Status text can be written directly here because onCreate runs on the main thread after
        // setContentView has inflated the status field.
        sendStatusMessage("Initializing GPS...");
        gLastStatusValue = "";
        // A fresh launch takes the outlet from the intent extras; after recreation, the scheme and
        // status values come back under the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            gAutoOutlet = extras.getString("Outlet");
        } else {
            // Restore value of members from saved state
            gAutoOutlet = savedInstanceState.getString("Outlet");
            gLastschemeValue = savedInstanceState.getString("LastSchemeValue");
            gLastStatusValue = savedInstanceState.getString("LastShemeStatus");
        }
        // Without GPS, submit is disabled (code 7) and no fix is requested. With GPS on, a missing
        // network provider only raises a dialog (code 17) before the parameters are shown and a
        // fix is requested.
        if (!getGPSEnabled()) {
            sendhandlerMessage(7, "ShowGPSAlert");
            sendStatusMessage("Please switch on your GPS n Try Again");
        }else {
            if(!getNWGPSEnabled()) sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
            displayGPSParams();
            refreshGPS();
        }
        final Spinner spin_Row = findViewById(R.id.spin_offlinedata);
        String lines[] = new String[1];
        lines[0] = "";
        List<String> spinData = new ArrayList<String>();
        spinData.addAll(Arrays.asList(lines));

        // The spinner starts with an empty list; message 106 fills it from preferences once this
        // adapter is attached.
        ArrayList<String> items = new ArrayList<String>();
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.sv_layout_attendance_report_listview_row, items);
        try {
            spin_Row.setAdapter(dataAdapter);
        } catch (Exception e) {
        e.printStackTrace();
        }
        sendhandlerMessage(106,"");
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate, including the spelling
        // "LastShemeStatus", which is used on both sides.
        outState.putString("LastSchemeValue", gLastschemeValue);
        outState.putString("LastShemeStatus", gLastStatusValue);
        super.onSaveInstanceState(outState);
    }

    private void loadError() {
        String errorString = "<html><body><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td><div align=\"center\"><font color=\"red\" size=\"20pt\">Your device don't have active internet connection</font></div></td></tr></table><html><body>";
        System.out.println("html " + errorString);
        WebView webView = findViewById(R.id.webViewData);
        // loadData gets the markup base64-encoded together with the "base64" flag, so characters
        // such as the '%' in "100%" are not read as URL escapes.
        webView.loadData(Base64.encodeToString(errorString.getBytes(), Base64.DEFAULT),
         "text/html; charset=utf-8", "base64");
        System.out.println("loaded html");
    }


    void LoadEnrollment() {
        // The worker only posts codes: 18 hides the mega-sale row when isTYPEISA holds, then 6
        // enables submit. The views change later, on the main thread.
        Thread _connectThread = new Thread(new Runnable(){
            public void run(){
                if(svServerPaths.isTYPEISA(mMarkActivity)) sendhandlerMessage(18, "");//hide mega sale row
                sendhandlerMessage(6, "");//enable submit
            }
        });
        _connectThread.start();

    }

    public void AddStoreVisit(final boolean offline) {
        // These checks run on the caller's thread before the worker starts. Without GPS, the
        // status asks the user to switch it on and no visit is added.
        if(!getGPSEnabled()){
            sendhandlerMessage(1, "Please switch on your GPS.");
            return;
        }
        if(!(getNWGPSEnabled())) {
            sendhandlerMessage(17, "Your Location settings are not set to highest accuracy.Pls go to Settings -> Location -> High Accuracy or Settings->Account->Google->Location and change your settings.");
            return;
        }
        // A visit already in flight makes this call a no-op; the flag itself is set inside the
        // worker, not here.
        if(bIsAdding) return;
        Thread _thread = new Thread(new Runnable() {
            public void run() {
                String message = "unknown";
                try{
                    svGPSData tGPSLocationData = new svGPSData();
                    getGPSLocation(tGPSLocationData);

                    // An accuracy of exactly 0 from getGPSLocation is treated as no fix. bIsAdding
                    // is not set yet, so returning here needs no cleanup.
                    if(tGPSLocationData.getAccuracy() == 0){
                        sendhandlerMessage(1, "Accuracy is zero.Check GPS and try again.");
                        return;
                    }
                    if(svUtils.isMockSettingsON(mMarkActivity) == true){
                            sendhandlerMessage(17, "Please switch off MOCK settings from Settings -> Developer Option."
                                + "This can be used for marking Fake GPS Locations and hence is not supported.");
                        return;
                    }
                    // From here on, every exit path clears bIsAdding again.
                    bIsAdding = true;
                    String tDeviceid = svUtils.getIMEIofDevice(mMarkActivity);
                    String user_code = null, user_name = null, user_apm = null, user_type = null, user_distributor = null, user_microdistributor = null, user_outletcode = null, user_outletname = null, user_ordercompleted = null, user_ordertotal = null, user_stockcompleted = null, user_stocktotal = null, fixedmodels = null;
                    // Login values default to "error" and outlet or order values to "na" or "0"
                    // when a key is absent; the check below stops the visit when the user code is
                    // still "error".
                    SharedPreferences settings = getSharedPreferences("com.lordalix.linkus.app", MODE_PRIVATE);
                    if(settings != null){
                        user_code = settings.getString("code", "error");
                        user_name= settings.getString("name", "error");
                        user_apm = settings.getString("apm", "error");
                        user_type= settings.getString("type", "error");
                        user_distributor = settings.getString("dodistributor", "na");
                        user_microdistributor = settings.getString("domicrodistributor", "na");
                        user_outletcode = settings.getString("dooutletcode", "na");
                        user_outletname = settings.getString("dooutletname", "na");
                        user_ordercompleted = settings.getString("docompleteorder", "na");
                        user_ordertotal = settings.getString("doordertotal", "0");
                        user_stockcompleted = settings.getString("docompletestock", "na");
                        user_stocktotal = settings.getString("dostocktotal", "0");
                        fixedmodels  = settings.getString("fixedmodels", "na");
                    }
                    String offlineData = "";
                    String offlineDataLocation = "";
                    // Offline mode takes the selected spinner label, "time---location---rest",
                    // which message 106 built; part 0 replaces the current time and part 1
                    // replaces the GPS location.
                    if(offline){
                        Spinner spin_Row = findViewById(R.id.spin_offlinedata);
                        String selectedSalesEntry = spin_Row.getSelectedItem().toString();
                        String []data = selectedSalesEntry.split("---");
                        offlineData = data[0];
                        offlineDataLocation = data[1];
                    }

                    if(user_code.compareToIgnoreCase("error") == 0){
                        sendhandlerMessage(3, "Please logout and login again.Your system needs some updated values.");
                        bIsAdding = false;
                        return;
                    }

                    // The row code wraps the user code and the current date-time in "A"; for
                    // example, user code U1 and date-time T give "AU1TA".
                    String doordercode = "A" + user_code + svUtilities.getCompleteDateTime() + "A";

                    if(user_type.compareToIgnoreCase("zsm") != 0) {
                        user_type.compareToIgnoreCase("rsm");
                    }
                    // googleHeaders and googleValues are parallel lists: the header at index i
                    // names the value at index i, so every add must come in a matching pair. The
                    // "time" header is added before its value, which is paired just below.
                    List<String> googleValues = new ArrayList<String>();
                    List<String> googleHeaders = new ArrayList<String>();
                    List<String> result = new ArrayList<String>();
                    googleValues.add(doordercode);
                    googleHeaders.add("code");
                    googleValues.add(user_code);
                    googleHeaders.add("uin");
                    googleValues.add(svUtilities.getCompleteDate());
                    googleHeaders.add("date");
                    googleHeaders.add("time");
                    if(offline) googleValues.add(offlineData);
                    else googleValues.add("" + svUtilities.getFormattedTime());//mark online

                    googleValues.add(user_outletname);
                    googleHeaders.add("outlet");

                    // The outlet code column is sent only for codes longer than one character, so
                    // "" or "X" are omitted while the default "na" (length 2) is still sent.
                    if(user_outletcode.length() > 1){
                        googleValues.add(user_outletcode);
                        googleHeaders.add("outletcode");
                    }

                    Spinner spin_productknowledge = findViewById(R.id.spin_productknowledge);
                    String productknowledge = spin_productknowledge.getSelectedItem().toString();
                    googleValues.add(productknowledge);
                    googleHeaders.add("productknowledge");

                    Spinner spin_demoskills = findViewById(R.id.spin_demoskills);
                    String demoskills = spin_demoskills.getSelectedItem().toString();
                    googleValues.add(demoskills);
                    googleHeaders.add("demoskills");

                    Spinner spin_hygiene = findViewById(R.id.spin_hygiene);
                    String hygiene = spin_hygiene.getSelectedItem().toString();
                    googleValues.add(hygiene);
                    googleHeaders.add("hygiene");

                    EditText targeted = findViewById(R.id.txteditmark_outletpot);
                    String currentEdit = targeted.getText().toString();
                    googleValues.add(currentEdit);
                    googleHeaders.add("tgtvsach");

                    EditText promoter = findViewById(R.id.txt_visit_retailerpromoter);
                    currentEdit = promoter.getText().toString();
                    // Each of the three remarks fields needs at least five characters; "abcd"
                    // (length 4) stops the visit with a status message and clears bIsAdding.
                    if(currentEdit.length() < 5){
                        sendhandlerMessage(1, "Remarks very short.");
                        bIsAdding = false;
                        return;
                    };
                    googleValues.add(currentEdit);
                    googleHeaders.add("retailerpromooter");

                    EditText brand = findViewById(R.id.txt_visit_retailerbrand);
                    currentEdit = brand.getText().toString();
                    if(currentEdit.length() < 5){
                        sendhandlerMessage(1, "Remarks very short.");
                        bIsAdding = false;
                        return;
                    };
                    googleValues.add(currentEdit);
                    googleHeaders.add("retailerbrand");

                    EditText remarks = findViewById(R.id.txt_visit_remarks);
                    currentEdit = remarks.getText().toString();
                    if(currentEdit.length() < 5){
                        sendhandlerMessage(1, "Remarks very short.");
                        bIsAdding = false;
                        return;
                    };
                    googleValues.add(currentEdit);
                    googleHeaders.add("remarks");

                    TextView txt_mark_address = findViewById(R.id.txt_mark_address);
                    currentEdit = txt_mark_address.getText().toString();
                    googleHeaders.add("address");
                    // Offline visits send a fixed address text and the stored location; online
                    // visits send the shown address and "lat,lng,accuracy" from the fresh fix.
                    if(offline) googleValues.add("Offline Marked");
                    else googleValues.add(currentEdit);

                    String location = tGPSLocationData.getLatitude() + "," + tGPSLocationData.getLongitude() + "," + tGPSLocationData.getAccuracy();
                    googleHeaders.add("location");
                    if(offline) googleValues.add(offlineDataLocation);
                    else googleValues.add(location);

                    googleValues.add("0");
                    googleHeaders.add("modifiedtime");

                    googleValues.add(tDeviceid);
                    googleHeaders.add("imei");
                    svSharedPref spf = new svSharedPref(mMarkActivity);
                    // The last accepted visit time is stored in seconds, and "error" counts as no
                    // earlier visit. Example: stored 1000 and now 1500 gives 500, which is under
                    // 720 seconds (12 minutes), so the visit is refused.
                    String lastTimeReported = spf.getValue("lastvisittime");
                    if(lastTimeReported.compareToIgnoreCase("error") != 0){
                        long currentTime = new Date().getTime()/1000;
                        if(currentTime - Long.parseLong(lastTimeReported) < 720){//12 mins
                            sendhandlerMessage(1, "Last visit marked less than 12 minutes before.");
                            bIsAdding = false;
                            return;
                        }
                    }
                    svGoogleTokenServer server = new svGoogleTokenServer(mMarkActivity, mMessenger);
        
                        // timeSearch selects rows for this user, today's date and this outlet
                        // code, and is passed to addToServer with the row; a result of 3 is
                        // reported as a duplicate entry.
                        String timeSearch = "uin=" +
                                user_code + " AND date=" + svUtilities.getCompleteDate() + " AND outletcode=\"" + user_outletcode + "\"";
                        // Submit stays disabled during the network call; each outcome below leads
                        // to code 6, which enables it again.
                        sendhandlerMessage(7, "");
                        int addResult = server.addToServer("https://spreadsheets.google.com/feeds/list/SPREADSHEET_KEY/1/private/full", timeSearch, googleHeaders, googleValues);
                        if(addResult == 1){
                            sendhandlerMessage(1, "New Visit Added");
                            bIsAdding = false;
                        }
                        else if(addResult == 3){
                            sendhandlerMessage(1, "Duplicate entry");
                            bIsAdding = false;
                            sendhandlerMessage(6, "");
                            bIsAdding = false;
                            return;
                        }else{
                            sendhandlerMessage(1, "Unable to update data.");
                            sendhandlerMessage(6, "");
                            bIsAdding = false;
                            return;
                        }
                        // The timestamp is written only after the server reports a new row
                        // (addResult 1). Duplicate or failed adds do not restart the 12-minute
                        // window.
                        spf.update("lastvisittime","" + new Date().getTime()/1000);
                        sendhandlerMessage(1, "Data Updated on server");
                        bIsAdding = false;

                }
                catch(Exception e)
                {
                    // Any exception in the steps above ends here, with its message shown in the
                    // status text and the flag cleared.
                    message = "Unable to mark location." + e.getMessage();
                    sendhandlerMessage(1, message);
                    bIsAdding = false;
               }
                // Reached after success or after a caught exception; the early returns inside the
                // try skip it.
                sendhandlerMessage(6, "");
            }
        });
        _thread.start();
    }

    public void OnMarkStoreOptions(View view) {
        super.onAttachedToWindow();
        int viewId = view.getId();
        // Clicks on any of the three buttons within 5000 ms of the last accepted click are ignored
        // and leave the timestamp unchanged; for example, after a click accepted at 10000 ms, a
        // click at 13000 is dropped and one at 15000 goes through.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 5000){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        // The click time has already been updated, so a click refused here still starts a new
        // 5-second window.
        if(bIsAdding){
            return;
        }
        switch (viewId) {
        case R.id.btn_Mark_offline:
            AddStoreVisit(true);
            break;
        case R.id.btn_present_processrequest:
            refreshGPS();
            break;
        case R.id.btn_next_step:
            AddStoreVisit(false);
        }
    }

    @Override
    public void sendStatusMessage(String message){
        // Touches a view, so it must run on the main thread; workers reach it through codes 1 and
        // 3 of the handler.
        EditText editAttendanceStatus = findViewById(R.id.txt_attendance_report_status);
        editAttendanceStatus.setText(message);
    }
}
