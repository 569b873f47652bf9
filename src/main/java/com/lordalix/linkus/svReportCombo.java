/*
 * Base activity for report screens. It takes the Book and Query from the launching intent or,
 * after a re-creation, from saved state, and saves them again in onSaveInstanceState. Messages
 * posted through sendhandlerMessage or mMessenger reach one main-thread handler. Type 23 calls the
 * subclass's customeLoader and type 9999 shows the message as a long toast.
 */
package com.lordalix.linkus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.Toast;

import com.lordalix.linkus.svActivity.svHTMLTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the report screens: a table drawn as HTML in the WebView, with a pie chart above it.
 * The subclass loads its rows in startLoading() and draws them in customeLoader().
 */
public abstract class svReportCombo extends Activity {

    protected String gBookname;
    protected String gQuery;
    protected List<String> gHeaderValues = new ArrayList<>();
    protected List<String> gValues = new ArrayList<>();
    protected svHTMLTable mStockViewTable;
    protected Messenger mMessenger;
    private Handler gMessageHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sv_layout_report_combo);
        // On a fresh start the intent must carry extras, or lState is null and the next line
        // throws.
        Bundle lState = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        gBookname = lState.getString("Book");
        gQuery = lState.getString("Query");
        // Type 23 draws the loaded rows, type 9999 shows the message to the user.
        gMessageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String message = msg.getData().getString("message");
                if (msg.arg1 == 23) {
                    customeLoader();
                } else if (msg.arg1 == 9999) {
                    Toast.makeText(svReportCombo.this, message, Toast.LENGTH_LONG).show();
                }
            }
        };
        // Wraps the same handler so that code given only a Messenger can post the types 23 and
        // 9999.
        mMessenger = new Messenger(gMessageHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("Book", gBookname);
        outState.putString("Query", gQuery);
        super.onSaveInstanceState(outState);
    }

    /**
     * The text travels in the data bundle under "message" and the type in arg1. Types other than
     * 23 and 9999 are ignored by the handler.
     */
    public void sendhandlerMessage(int type, String msg) {
        Message mess = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        mess.setData(bundle);
        mess.arg1 = type;
        gMessageHandler.sendMessage(mess);
    }

    protected abstract void startLoading();

    protected abstract void customeLoader();
}
