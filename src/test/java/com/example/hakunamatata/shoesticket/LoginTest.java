/*
 * Tests log-in, token registration and log-out through the real MainActivity against the
 * ShowTicketApi server. Each test logs in with a login id from the data file, waits on the main
 * looper for replies, and checks the stored preferences, the visible layout, and the dialog or
 * toast shown. The server's own notification endpoint shows whether it currently holds a token for
 * an employee.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.example.hakunamatata.shoesticket.Activity.MainActivity;
import com.example.hakunamatata.shoesticket.Preferences.DataPreference;
import com.example.hakunamatata.shoesticket.Preferences.SettingsPreference;
import com.example.hakunamatata.shoesticket.firebase.GCMRegistrationIntentService;
import com.example.hakunamatata.shoesticket.firebase.GCMTokenRefreshListnerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: log in, register for push messages, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Returns null unless the latest dialog is a SweetAlertDialog that is still showing, so
     * waitFor can poll this until the expected title appears.
     */
    static String sweetTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof SweetAlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString() : null;
    }

    @Test
    public void logInSavesAddressAndEmployeeAndShowsHome() {
        // In the data file, login id S100 answers with employee id "1" of type SalesPerson.
        MainActivity activity = loggedIn("S100");

        SharedPreferences data = DataPreference.getInstance(activity);
        assertEquals("1", data.getString(DataPreference.KEY_EMPID, null));
        assertEquals("SalesPerson", data.getString(DataPreference.KEY_EMPTYPE, null));
        assertEquals("Asha Rao", data.getString(DataPreference.KEY_EMPNAME, null));
        assertEquals("S100", data.getString(DataPreference.KEY_USERID, null));
        // The address is stored exactly as typed, including the port.
        assertEquals(address(), SettingsPreference.getInstance(activity).getString(SettingsPreference.KEY_IPADDRESS, null));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_login).getVisibility());
        assertEquals("Asha Rao (SalesPerson)", ((TextView) activity.findViewById(R.id.tv_empname)).getText().toString());
    }

    @Test
    public void emptyIdIsRefusedAndUnknownIdOrNoServerShowsError() {
        // "  " trims to empty, so only the toast appears and no request is made.
        MainActivity activity = logIn("  ");
        assertEquals("Please enter your employee id", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_empid)).setText("X999");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Invalid employee id".equals(sweetTitle()));

        // With the server stopped, the request fails and failedRequest shows its dialog.
        server.stop(0);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Error occured !".equals(sweetTitle()));
        // Neither failure stored an employee, so the form is still shown.
        assertEquals("", DataPreference.getInstance(activity).getString(DataPreference.KEY_EMPID, ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_login).getVisibility());
    }

    @Test
    public void registersThisInstallForPushMessagesAfterLogIn() throws Exception {
        MainActivity activity = loggedIn("M200");
        // A fresh log-in is not yet registered, so showScreen started the registration service;
        // getNextStartedService takes that intent off Robolectric's queue.
        Intent registration = shadowOf(activity).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());

        // Runs the service's handler synchronously. Its broadcast reaches the activity's receiver,
        // which is registered because the activity is resumed, and that calls registerToken.
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();
        SharedPreferences data = DataPreference.getInstance(activity);
        // The flag turns true only after the server answered "Success" to the token POST.
        waitFor(() -> data.getBoolean(DataPreference.KEY_ISREGISTERED, false));
        assertFalse(data.getString(DataPreference.KEY_GCMKEY, "").isEmpty());
        // The server holds the token: a new ticket's push would now reach this store man.
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        // The recipient count comes from the server's reply text.
        assertTrue(post("Notification/NewTicketNotification/", "EmployeeID=1&TicketID=1").contains("\"Recipients\":1"));

        // A registered install asks for no token again; a refreshed token is registered anew.
        Robolectric.buildActivity(MainActivity.class).setup();
        // null means the second MainActivity's setup started no registration service, because
        // KEY_ISREGISTERED is now true.
        assertEquals(null, shadowOf(activity).getNextStartedService());
        GCMTokenRefreshListnerService refresh = Robolectric.setupService(GCMTokenRefreshListnerService.class);
        refresh.onTokenRefresh();
        // onTokenRefresh starts the registration service again even though the install is already
        // registered.
        assertEquals(GCMRegistrationIntentService.class.getName(), shadowOf(refresh).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void logOutTellsTheServerClearsDataAndShowsTheForm() throws Exception {
        MainActivity activity = loggedIn("M200");
        // Puts a token on the server directly, so there is one that log-out must remove.
        post("Employee/RegisterFireBaseKey/", "EmployeeID=3&Token=t1");

        activity.findViewById(R.id.btn_logout).performClick();
        waitFor(() -> activity.findViewById(R.id.layout_login).getVisibility() == View.VISIBLE);
        // clear() in logout() left no keys at all.
        assertTrue(DataPreference.getInstance(activity).getAll().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_home).getVisibility());
        post("Shoe/PublishJob", "EmpID=1&ShoeID=1&CustomerName=Lee");
        // Zero recipients shows that log-out also removed the token on the server.
        assertTrue(post("Notification/NewTicketNotification/", "EmployeeID=1&TicketID=1").contains("\"Recipients\":0"));
    }
}
