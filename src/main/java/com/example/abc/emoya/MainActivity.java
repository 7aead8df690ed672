/*
 * Drives a remote pump and water controller by text message: the control buttons and several menu
 * actions build a short command string, and dialogData sends it by SMS to the phone number stored
 * for the current location. The current location comes from Add_location.loc_name. onCreate turns
 * that name into two SharedPreferences keys: the name itself for the controller's number, and "1"
 * plus the name for its password. Menu dialogs edit those entries, or rename or delete the
 * location by rewriting Add_location.locations as JSON under "TAG", and then return to
 * Add_location. dialogData registers a fresh pair of result receivers for each send, and onDestroy
 * releases the last pair.
 */
package com.example.abc.emoya;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.Toolbar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for all nine control buttons; onClick picks the command by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    Toolbar myToolbar;
    /**
     * The nine buttons wired to onClick in onCreate; each one sends one command, some with a
     * number typed into a matching field.
     */
    Button on, pump_off, water_flow, pump_status, water_tank_level, get_waterflow, set_water_flow, day_water, month_water;
    Intent intent;

    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    /**
     * Preference key for the controller's phone number; onCreate sets it to the location name, so
     * each location keeps its own number.
     */
    public String Mobile = "";
    /**
     * Preference key for the controller's password, "1" plus the location name; for example,
     * location "Farm" gives key "1Farm", next to the number key "Farm".
     */
    public String Pass = "";

    EditText edit_month_water, edit_daywater, editText_setwater;

    String edit_mobile;
    Button edit_request_send;

    String sedit_daywater, sedit_month_water, combine;
    /**
     * text2 holds the stored password as read when a dialog opens; the change_system dialog later
     * sends it as the old password.
     */
    String edit_pass, text, text2, seditText_new_pass, seditText_changecode, seditText_changemobile;
    String language;

    final ArrayList<Integer> simCardList = new ArrayList<>();
    /**
     * Holds only the most recently opened menu dialog; every listener dismisses whatever dialog
     * this field holds at click time.
     */
    Dialog dialog;
    final Context context = this;
    /**
     * Set together by dialogData and released in dialogData and onDestroy; both stay null until
     * the first send.
     */
    BroadcastReceiver sentReceiver, deliveredReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        super.setTheme(R.style.AppTheme2);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // Falls back to "en" when Splash has stored no choice; the number dialog uses it to pick
        // LANG0 or LANG1.
        language = sharedpreferences.getString("Language", "en");
        Log.i("MainActivity language", language);
        setContentView(R.layout.activity_main);

        // Both keys depend on the location chosen in Add_location, and every preference lookup
        // below and in the handlers uses them.
        Mobile = Add_location.loc_name;
        Pass = "1" + Add_location.loc_name;

        editText_setwater = findViewById(R.id.editText_setwater);
        edit_daywater = findViewById(R.id.edit_daywater);
        edit_month_water = findViewById(R.id.edit_month_water);


        on = findViewById(R.id.pump_on);
        pump_off = findViewById(R.id.pump_off);
        water_flow = findViewById(R.id.water_flow);
        pump_status = findViewById(R.id.pump_status);
        water_tank_level = findViewById(R.id.water_tank_level);
        get_waterflow = findViewById(R.id.get_waterflow);

        set_water_flow = findViewById(R.id.set_water_flow);

        day_water = findViewById(R.id.day_water);
        month_water = findViewById(R.id.month_water);

        on.setOnClickListener(this);
        pump_off.setOnClickListener(this);
        water_flow.setOnClickListener(this);
        pump_status.setOnClickListener(this);
        water_tank_level.setOnClickListener(this);
        get_waterflow.setOnClickListener(this);
        set_water_flow.setOnClickListener(this);
        day_water.setOnClickListener(this);
        month_water.setOnClickListener(this);

        myToolbar = findViewById(R.id.toolobar);
        myToolbar.setTitle(Add_location.loc_name);
        // Making the toolbar the action bar is what lets onCreateOptionsMenu's items appear on it.
        setActionBar(myToolbar);

        // Reading active subscriptions needs READ_PHONE_STATE, one of the permissions Splash
        // requests.
        SubscriptionManager subscriptionManager = SubscriptionManager.from(MainActivity.this);
        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

        // the list is null when no SIM is active
        if (subscriptionInfoList != null) {
            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                int subsId = subscriptionInfo.getSubscriptionId();   // returns subscriptionId of SIM
                simCardList.add(subsId);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {   // for creating menu in menu file
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Each case opens a dialog or sends a command; the method returns true for every item,
     * including ids no case handles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {


            // Edits the stored number and password, then sends the password to the controller
            // together with a language flag.
            case R.id.system_mobile_number:
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.edit_xml);
                Button edit_done = dialog.findViewById(R.id.edit_mobile_pass_done);
                Button edit_mobile_pass_cancel = dialog.findViewById(R.id.edit_mobile_pass_cancel);

                edit_mobile_pass_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                final EditText mobile = dialog.findViewById(R.id.editText_mobile);
                final EditText password = dialog.findViewById(R.id.editText_password);
                // getString returns null when nothing is stored, and setText(null) leaves the
                // field empty.
                text = sharedpreferences.getString(Mobile, null);
                mobile.setText(text);
                text2 = sharedpreferences.getString(Pass, null);
                password.setText(text2);
                edit_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edit_mobile = mobile.getText().toString();
                        edit_pass = password.getText().toString();

                        // Both fields get an error when either one is empty, and nothing is saved
                        // or sent.
                        if (mobile.getText().toString().length() == 0 || password.getText().toString().length() == 0) {
                            mobile.setError(getString(R.string.EnterMobileNo));
                            password.setError(getString(R.string.EnterPassword));

                        } else {

                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString(Mobile, edit_mobile);
                            editor.putString(Pass, edit_pass);
                            // apply updates the in-memory preferences at once, so dialogData below
                            // already reads the new number.
                            editor.apply();

                            Toast.makeText(context, getString(R.string.system_mobile_number_password_saved), Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            // English sends digit 0 and any other language sends 1; for example,
                            // language "ar" with password "1234" gives "LANG1[1234]".
                            dialogData("LANG" + (language.contentEquals("en") ? "0" : "1") + "[" + edit_pass + "]");
                        }
                    }
                });

                dialog.show();
                break;

            // Sends GNUM with the stored password in brackets; with no password stored, the body
            // is "GNUM[]".
            case R.id.check_user_mobile_number:
                if (!sharedpreferences.contains(Mobile)) {
                    Toast.makeText(this, getString(R.string.Please_add_number), Toast.LENGTH_LONG).show();
                    break;
                } else {
                    dialogData("GNUM" + "[" + sharedpreferences.getString(Pass, "") + "]");
                    break;
                }

            // Sends a code and a new user number in brackets with the stored password; code "2",
            // password "1234" and number "555" give "CNUM2[1234,555]". Nothing is written to
            // preferences here.
            case R.id.change_user:
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.new_user_mobile);
                final EditText editText_changecode = dialog.findViewById(R.id.editText_changecode);
                final EditText editText_changemobile = dialog.findViewById(R.id.editText_changemobile);
                Button edit_new_userdone = dialog.findViewById(R.id.edit_new_userdone);

                Button edit_new_usercancel = dialog.findViewById(R.id.edit_new_usercancel);
                edit_new_usercancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                edit_new_userdone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        seditText_changecode = editText_changecode.getText().toString();
                        seditText_changemobile = editText_changemobile.getText().toString();

                        if (editText_changecode.getText().toString().length() == 0 || editText_changemobile.getText().toString().length() == 0) {
                            editText_changecode.setError(getString(R.string.EnterCode));
                            editText_changemobile.setError(getString(R.string.EnterNumber));

                        } else {

                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.apply();
                            dialogData("CNUM" + seditText_changecode + "[" + sharedpreferences.getString(Pass, "") + "," + seditText_changemobile + "]");
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;


            // Replaces the stored password and sends the controller both the old and the new one.
            case R.id.change_system:
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.new_pass);
                final EditText editText_new_pass = dialog.findViewById(R.id.editText_new_pass);
                Button edit_passdone = dialog.findViewById(R.id.edit_passdone);
                Button edit_passcancel = dialog.findViewById(R.id.edit_passcancel);
                // text2 is read here, before the done handler overwrites the Pass entry, so it
                // still holds the old password; old "1234" and new "5678" send "CPW[1234,5678]".
                text2 = sharedpreferences.getString(Pass, null);
                editText_new_pass.setText(text2);

                edit_passcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                edit_passdone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString(Pass, editText_new_pass.getText().toString());
                        editor.apply();
                        dialogData("CPW" + "[" + text2 + "," + editText_new_pass.getText().toString() + "]");
                        dialog.dismiss();

                    }
                });


                dialog.show();
                break;

            // Renames the current location in the saved list and carries its number and password
            // over to keys under the new name.
            case R.id.location_update:

                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.location_update);
                final EditText editText_new_locations = dialog.findViewById(R.id.editText_new_locations);
                Button edit_location_done = dialog.findViewById(R.id.edit_location_done);
                Button update_location_cancel = dialog.findViewById(R.id.update_location_cancel);
                editText_new_locations.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                editText_new_locations.setText(Add_location.loc_name);

                edit_location_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Overwrites the list entry at the current index with the text typed in
                        // the dialog.
                        Add_location.locations.set(Add_location.loc_index, editText_new_locations.getText().toString());
                        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        Gson gson = new Gson();
                        String json = gson.toJson(Add_location.locations);
                        editor.putString("TAG", json);
                        // Mobile and Pass still name the old keys, so this copies the stored
                        // values to the new name; renaming "Farm" to "Garden" copies "Farm" to
                        // "Garden" and "1Farm" to "1Garden".
                        editor.putString(editText_new_locations.getText().toString(), sharedpreferences.getString(Mobile, ""));
                        editor.putString("1" + editText_new_locations.getText().toString(), sharedpreferences.getString(Pass, ""));
                        editor.apply();


                        // CLEAR_TOP brings an Add_location already in the task back to the top by
                        // finishing the activities above it, this one included.
                        intent = new Intent(MainActivity.this, Add_location.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Toast.makeText(context, getString(R.string.location_updated), Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });

                update_location_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;

            // Asks for confirmation and only then calls delectLoc.
            case R.id.location_delet:
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.location_delete);

                Button location_delete_ok = dialog.findViewById(R.id.location_delete_ok);
                Button location_delete_cancel = dialog.findViewById(R.id.location_delete_cancel);

                location_delete_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delectLoc();
                        dialog.dismiss();
                    }
                });

                location_delete_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
        return true;
    }

    /**
     * Removes the current location from Add_location.locations, saves the collection as JSON
     * under "TAG" and returns to Add_location.
     */
    public void delectLoc() {
        Add_location.locations.remove(Add_location.loc_name);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(Add_location.locations);
        editor.putString("TAG", json);
        editor.apply();

        // As in the rename case, CLEAR_TOP returns to Add_location and finishes this activity.
        intent = new Intent(MainActivity.this, Add_location.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        Toast.makeText(this, getString(R.string.location_deleted), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dialogData always sets both receivers together, so checking one covers the pair; no
        // receiver is registered before the first send.
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
            unregisterReceiver(deliveredReceiver);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The first six buttons send fixed command words with no argument.
            case R.id.pump_on:
                dialogData("ON"); //on pump;
                break;


            case R.id.pump_off:
                dialogData("OFF");
                break;


            case R.id.water_flow:
                dialogData("FLOW");
                break;


            case R.id.pump_status:
                dialogData("PSTAT");
                break;


            case R.id.water_tank_level:
                dialogData("WSTAT");
                break;


            case R.id.get_waterflow:
                dialogData("GTIME");
                break;


            case R.id.set_water_flow:
                String seditText_setwater = editText_setwater.getText().toString();
                // Empty input shows a toast and sends nothing.
                if (seditText_setwater.equals("") || seditText_setwater == "" || seditText_setwater.equals(null)) {
                    Toast.makeText(MainActivity.this, getString(R.string.enter_value), Toast.LENGTH_LONG).show();

                } else {
                    // The typed text, not the parsed number, is what gets sent, so "07" passes the
                    // range check as 7 and sends "STIME07".
                    int edit_water = Integer.parseInt(seditText_setwater);
                    if (edit_water > 99 || edit_water < 0) {
                        Toast.makeText(MainActivity.this, getString(R.string.enter_correct_value), Toast.LENGTH_LONG).show();
                    } else {
                        dialogData("STIME" + editText_setwater.getText().toString()); // user can enter from 0 to 99

                    }
                }
                break;


            case R.id.day_water:
                sedit_daywater = edit_daywater.getText().toString();

                if (edit_daywater.getText().toString().equals("") || edit_daywater.getText().toString() == "" || edit_daywater.getText().toString().equals(null)) {
                    Toast.makeText(MainActivity.this, getString(R.string.enter_value), Toast.LENGTH_LONG).show();

                } else {
                    // This int hides the EditText field of the same name for the rest of the
                    // block.
                    int edit_daywater = Integer.parseInt(sedit_daywater);
                    Log.d(edit_daywater + " ", "not show");
                    // Days 1 to 31 pass; "15" sends "MOYAD15", while "0" or "32" only shows a
                    // toast.
                    if (edit_daywater > 31 || edit_daywater < 1) {
                        Toast.makeText(MainActivity.this, getString(R.string.enter_correct_value), Toast.LENGTH_LONG).show();
                    } else {
                        dialogData("MOYAD" + sedit_daywater);
                    }
                }
                break;
            case R.id.month_water:
                sedit_month_water = edit_month_water.getText().toString();

                if (sedit_month_water.equals("") || sedit_month_water == "" || sedit_month_water.equals(null)) {
                    Toast.makeText(MainActivity.this, getString(R.string.enter_value), Toast.LENGTH_LONG).show();

                } else {
                    int edit_monthwater = Integer.parseInt(sedit_month_water);
                    // Months 1 to 12 pass; "3" sends "MOYAM3", while "13" only shows a toast.
                    if (edit_monthwater > 12 || edit_monthwater < 1) {
                        Toast.makeText(MainActivity.this, getString(R.string.enter_correct_value), Toast.LENGTH_LONG).show();
                    } else {
                        dialogData("MOYAM" + sedit_month_water);
                    }
                }
                break;

        }
    }

    /**
     * Sends s as the body of one SMS to the number stored under Mobile, or only shows a toast when
     * no number is stored for this location. Results come back later through the two broadcasts,
     * not as a return value.
     */
    public void dialogData(String s) {
        if (!sharedpreferences.contains(Mobile)) {
            Toast.makeText(this, getString(R.string.Please_add_number), Toast.LENGTH_LONG).show();

        } else {
            text = sharedpreferences.getString(Mobile, null);
            String SENT = "SMS_SENT", DELIVERED = "SMS_DELIVERED";
            // One broadcast fires when the radio has sent the message and the other when the
            // network reports delivery. The receivers below turn each result code into a toast.
            // Every send uses the same two broadcasts, so the last pair is released first and
            // one report shows one toast.
            if (sentReceiver != null) {
                unregisterReceiver(sentReceiver);
                unregisterReceiver(deliveredReceiver);
            }
            // With the same request code, action and flags each time, getBroadcast hands back the
            // same PendingIntent on every send.
            PendingIntent
                    sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0),
                    deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

            // The assignment inside the call stores the receiver so that the next send or
            // onDestroy can unregister it.
            registerReceiver(sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // Result codes not listed here, such as other SmsManager errors, show nothing.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:


                            // Success shows the custem_toast layout instead of a plain text toast.
                            View toastRoot = getLayoutInflater().inflate(R.layout.custem_toast, null);
                            Toast toast = new Toast(context);
                            toast.setView(toastRoot);
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.show();


                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            Toast.makeText(getBaseContext(), getString(R.string.Generic_failure), Toast.LENGTH_SHORT).show();
                            break;

                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            Toast.makeText(getBaseContext(), getString(R.string.No_service), Toast.LENGTH_SHORT).show();
                            break;

                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            Toast.makeText(getBaseContext(), getString(R.string.NullPDU), Toast.LENGTH_SHORT).show();
                            break;

                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            Toast.makeText(getBaseContext(), getString(R.string.Radio_off), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }, new IntentFilter(SENT));


            registerReceiver(deliveredReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // Only OK and CANCELED produce a toast; any other code is ignored.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            Toast.makeText(getBaseContext(), getString(R.string.SMS_delivered), Toast.LENGTH_SHORT).show();
                            break;
                        case Activity.RESULT_CANCELED:
                            Toast.makeText(getBaseContext(), getString(R.string.SMS_not_delivered), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }, new IntentFilter(DELIVERED));

            // A null service-center address uses the phone's default; the body goes out as one
            // text message with no splitting into parts.
            SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(text, null, s, sentPI, deliveredPI);
        }
    }
}
