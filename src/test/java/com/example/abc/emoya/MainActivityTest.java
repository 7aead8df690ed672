/*
 * Robolectric tests that reach MainActivity the way a user does: they seed locations in "MyPrefs",
 * tap one in Add_location and start MainActivity from the recorded intent. Each test presses a
 * button, or runs a menu item and fills its dialog, then checks the SMS that ShadowSmsManager
 * recorded, the latest toast and the preference keys. A location's phone number is stored under
 * its name and its password under "1" plus the name. Commands carry values in brackets, for
 * example "CNUM2[1234,0999]".
 */
package com.example.abc.emoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    /**
     * Kept so a test can destroy the activity and check that its receivers are released.
     */
    private ActivityController<MainActivity> controller;

    /** Saves the locations Farm (with number 0555 and password 1234) and Well, and taps Farm. */
    private MainActivity open(boolean withNumber) {
        prefs.edit().putString("TAG", "[\"Farm\",\"Well\"]").commit();
        if (withNumber) {
            // With Farm selected, MainActivity looks up the number under "Farm" and the password
            // under "1Farm".
            prefs.edit().putString("Farm", "0555").putString("1Farm", "1234").commit();
        }
        // With this cleared, assertNull(sent()) only passes if this test sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // the radio outlives a test
        Add_location locations = Robolectric.setupActivity(Add_location.class);
        // Position 0 is "Farm", so every lookup in MainActivity uses that name.
        locations.gridView.performItemClick(locations.gridView.getChildAt(0), 0, 0);
        Intent next = shadowOf(locations).getNextStartedActivity();
        // setup runs create, start and resume, so the buttons and the toolbar menu are ready.
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        return controller.get();
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Joins the address and the body, for example "0555 ON", or gives null when nothing was sent.
     */
    private static String sent() {
        ShadowSmsManager.TextSmsParams sms = lastSms();
        return sms == null ? null : sms.getDestinationAddress() + " " + sms.getText();
    }

    private static String toast() {
        // Toasts can be posted to the main looper, so idling first makes the latest one visible.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void menu(MainActivity main, int id) {
        // Runs the item's handler as a tap on it would.
        main.myToolbar.getMenu().performIdentifierAction(id, 0);
    }

    private static Dialog dialog() {
        // The dialog opened most recently. field, type and click all act on it, so they only work
        // after the menu call that opens that dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static EditText field(int id) {
        return dialog().findViewById(id);
    }

    private static void type(int id, String text) {
        field(id).setText(text);
    }

    private static void click(int id) {
        dialog().findViewById(id).performClick();
    }

    @Test
    public void pumpButtonsSendTheirCommands() {
        MainActivity main = open(true);
        int[] buttons = {R.id.pump_on, R.id.pump_off, R.id.water_flow, R.id.pump_status, R.id.water_tank_level, R.id.get_waterflow};
        String[] commands = {"ON", "OFF", "FLOW", "PSTAT", "WSTAT", "GTIME"};
        // The two arrays pair by index: pump_on must send "ON", pump_off must send "OFF", and so
        // on.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals("0555 " + commands[i], sent());
        }
    }

    @Test
    public void withoutANumberNothingIsSent() {
        MainActivity main = open(false);
        // With no number saved, both the button and the check-user item show the same toast, and
        // no SMS goes out.
        main.on.performClick();
        assertEquals(main.getString(R.string.Please_add_number), toast());
        menu(main, R.id.check_user_mobile_number);
        assertEquals(main.getString(R.string.Please_add_number), toast());
        assertNull(sent());
    }

    @Test
    public void valueButtonsSendTheTypedValue() {
        MainActivity main = open(true);
        // The value is appended as typed, so "07" keeps its leading zero in "STIME07".
        main.editText_setwater.setText("07");
        main.set_water_flow.performClick();
        assertEquals("0555 STIME07", sent());
        main.edit_daywater.setText("31");
        main.day_water.performClick();
        assertEquals("0555 MOYAD31", sent());
        main.edit_month_water.setText("1");
        main.month_water.performClick();
        assertEquals("0555 MOYAM1", sent());
    }

    @Test
    public void valueButtonsRefuseEmptyAndOutOfRangeValues() {
        MainActivity main = open(true);
        // Each button is tried empty, which gives enter_value, and then with a rejected value
        // (100, 0 and 13), which gives enter_correct_value.
        String empty = main.getString(R.string.enter_value), wrong = main.getString(R.string.enter_correct_value);
        main.set_water_flow.performClick();
        assertEquals(empty, toast());
        main.editText_setwater.setText("100");
        main.set_water_flow.performClick();
        assertEquals(wrong, toast());
        main.day_water.performClick();
        assertEquals(empty, toast());
        main.edit_daywater.setText("0");
        main.day_water.performClick();
        assertEquals(wrong, toast());
        main.month_water.performClick();
        assertEquals(empty, toast());
        main.edit_month_water.setText("13");
        main.month_water.performClick();
        assertEquals(wrong, toast());
        assertNull(sent());
    }

    @Test
    public void systemNumberIsSavedAndGetsTheLanguage() {
        // With "ar" saved, the message sent after saving the number carries "LANG1".
        prefs.edit().putString("Language", "ar").commit();
        MainActivity main = open(false);
        menu(main, R.id.system_mobile_number);
        // Done with both fields empty marks both fields and stores no number.
        click(R.id.edit_mobile_pass_done);
        assertNotNull(field(R.id.editText_mobile).getError());
        assertNotNull(field(R.id.editText_password).getError());
        assertFalse(prefs.contains("Farm"));

        type(R.id.editText_mobile, "0777");
        type(R.id.editText_password, "4321");
        click(R.id.edit_mobile_pass_done);
        // The number is saved under the location name and the password under "1Farm". Then
        // "LANG1[4321]" goes to the new number.
        assertEquals("0777", prefs.getString("Farm", null));
        assertEquals("4321", prefs.getString("1Farm", null));
        assertEquals(main.getString(R.string.system_mobile_number_password_saved), toast());
        assertEquals("0777 LANG1[4321]", sent());

        // Reopening the dialog fills in the saved number.
        menu(main, R.id.system_mobile_number);
        assertEquals("0777", field(R.id.editText_mobile).getText().toString());
    }

    @Test
    public void checkUserSendsThePassword() {
        menu(open(true), R.id.check_user_mobile_number);
        // The saved password goes in brackets to the saved number.
        assertEquals("0555 GNUM[1234]", sent());
    }

    @Test
    public void changeUserSendsCodeAndNumber() {
        MainActivity main = open(true);
        menu(main, R.id.change_user);
        // With only the code typed, the test expects error marks on both fields and no SMS.
        type(R.id.editText_changecode, "2");
        click(R.id.edit_new_userdone);
        assertNotNull(field(R.id.editText_changecode).getError());
        assertNotNull(field(R.id.editText_changemobile).getError());
        assertNull(sent());

        type(R.id.editText_changemobile, "0999");
        click(R.id.edit_new_userdone);
        // Sent to the current number: the code after "CNUM", then the password and the new number
        // in brackets.
        assertEquals("0555 CNUM2[1234,0999]", sent());
    }

    @Test
    public void changePasswordStoresItAndSendsOldAndNew() {
        menu(open(true), R.id.change_system);
        type(R.id.editText_new_pass, "5678");
        click(R.id.edit_passdone);
        // The new password replaces the one under "1Farm", and the SMS carries the old one first,
        // then the new one.
        assertEquals("5678", prefs.getString("1Farm", null));
        assertEquals("0555 CPW[1234,5678]", sent());
    }

    @Test
    public void locationUpdateRenamesAndKeepsTheNumber() {
        MainActivity main = open(true);
        menu(main, R.id.location_update);
        type(R.id.editText_new_locations, "Field");
        click(R.id.edit_location_done);
        // The new name takes the tapped entry's index 0, and the number and password are copied to
        // "Field" and "1Field".
        assertEquals(Arrays.asList("Field", "Well"), Add_location.locations);
        assertEquals("0555", prefs.getString("Field", null));
        assertEquals("1234", prefs.getString("1Field", null));
        assertEquals(main.getString(R.string.location_updated), toast());

        Intent back = shadowOf(main).getNextStartedActivity();
        // CLEAR_TOP returns to the existing location screen. Its rebuilt form reads "TAG" again
        // and shows "Field" first, which proves the rename was stored.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Add_location locations = Robolectric.buildActivity(Add_location.class, back).setup().get();
        assertEquals("Field", Add_locationTest.shown(locations.gridView, 0));
    }

    @Test
    public void locationDeleteRemovesItAfterConfirming() {
        MainActivity main = open(true);
        menu(main, R.id.location_delet);
        // Nothing is removed until the OK button of the confirmation dialog is clicked.
        click(R.id.location_delete_ok);
        assertEquals(Arrays.asList("Well"), Add_location.locations);
        assertEquals("[\"Well\"]", prefs.getString("TAG", null));
        assertEquals(main.getString(R.string.location_deleted), toast());

        Intent back = shadowOf(main).getNextStartedActivity();
        // The rebuilt screen reads the shortened list and shows one cell.
        Add_location locations = Robolectric.buildActivity(Add_location.class, back).setup().get();
        assertEquals(1, locations.gridView.getChildCount());
    }

    @Test
    public void smsReportsShowTheirToasts() throws Exception {
        MainActivity main = open(true);
        main.on.performClick();
        main.pump_off.performClick(); // a second send must not add a second toast per report
        ShadowSmsManager.TextSmsParams sms = lastSms();

        // Fires the sent report as the radio would. With two sends made, a toast count of 1 shows
        // that only one receiver answered.
        sms.getSentIntent().send(main, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // Reads the text from the toast's own view.
        assertEquals(main.getString(R.string.SMS_sent), ((TextView) ShadowToast.getLatestToast().getView()).getText());

        int[] errors = {SmsManager.RESULT_ERROR_GENERIC_FAILURE, SmsManager.RESULT_ERROR_NO_SERVICE,
                SmsManager.RESULT_ERROR_NULL_PDU, SmsManager.RESULT_ERROR_RADIO_OFF};
        int[] texts = {R.string.Generic_failure, R.string.No_service, R.string.NullPDU, R.string.Radio_off};
        // The error codes and messages pair by index, for example RESULT_ERROR_NO_SERVICE shows
        // No_service.
        for (int i = 0; i < errors.length; i++) {
            sms.getSentIntent().send(main, errors[i], null);
            assertEquals(main.getString(texts[i]), toast());
        }

        // The delivery report has two outcomes: RESULT_OK shows SMS_delivered and RESULT_CANCELED
        // shows SMS_not_delivered.
        sms.getDeliveryIntent().send(main, Activity.RESULT_OK, null);
        assertEquals(main.getString(R.string.SMS_delivered), toast());
        sms.getDeliveryIntent().send(main, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.SMS_not_delivered), toast());

        controller.destroy(); // leaving the screen releases its receivers
        // After destroy, no receiver for the "SMS_SENT" action is left registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("SMS_SENT")).isEmpty());
    }
}
