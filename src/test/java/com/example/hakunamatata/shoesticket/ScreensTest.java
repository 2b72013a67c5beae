/*
 * Two checks. First, the ExceptionHandler that PlaceOrderActivity installs as the default handler
 * turns an uncaught exception into an ErrorActivity report and a process exit with status 10.
 * Second, each screen's Up item and cancel item leave it as expected. A security manager refuses
 * the exit, so the test can go on to read the report. select builds any screen with a "shoeid"
 * extra of "1", so screens that read a shoe id can start, and then hands it a menu item directly.
 */
package com.example.hakunamatata.shoesticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.Activity.DetailActivity;
import com.example.hakunamatata.shoesticket.Activity.MainActivity;
import com.example.hakunamatata.shoesticket.Activity.OrderListActivity;
import com.example.hakunamatata.shoesticket.Activity.PlaceOrderActivity;
import com.example.hakunamatata.shoesticket.Activity.ShoesListActivity;
import com.example.hakunamatata.shoesticket.ExceptionHandler.ErrorActivity;
import com.example.hakunamatata.shoesticket.ExceptionHandler.ExceptionHandler;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Job 12, the crash report, and job 13, leaving each screen by Up and by cancel. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestBase {

    @Test
    @SuppressWarnings("removal")
    public void anUncaughtExceptionOpensTheErrorReport() {
        // Building the activity is what installs the handler checked below.
        PlaceOrderActivity activity = Robolectric.buildActivity(PlaceOrderActivity.class).setup().get();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof ExceptionHandler);

        // The handler ends the process; the test refuses that exit to stay alive.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Carrying the status in the message lets the catch block check it.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The handler is called directly, so no thread really dies. It must start the report
            // before reaching its exit.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the handler should exit");
        } catch (SecurityException expected) {
            assertEquals("exit 10", expected.getMessage());
        } finally {
            // The manager is removed again even if the assertions fail, so later tests run without
            // it.
            System.setSecurityManager(null);
        }

        // The handler started the report from the crashing activity, so the report intent is read
        // from that activity's shadow.
        Intent report = shadowOf(activity).getNextStartedActivity();
        ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, report).setup().get();
        String text = ((TextView) error.findViewById(R.id.tv_report)).getText().toString();
        // The report starts with the cause: the activity's name without the app package, then the
        // exception class and its message.
        assertTrue(text, text.startsWith("************ CAUSE OF ERROR ************\n\nActivity.PlaceOrderActivity : java.lang.IllegalStateException : \n\nMessage : boom"));
        assertTrue(text, text.contains("************ DEVICE INFORMATION ***********"));
    }

    private static <T extends Activity> T select(Class<T> screen, int item) {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("shoeid", "1")).setup().get();
        // Calling onOptionsItemSelected with a fake item skips the menu, so only the item id
        // matters.
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        return activity;
    }

    @Test
    public void upAndCancelLeaveEachScreenAsItSays() {
        useServer();
        for (Class<? extends Activity> screen : new Class[]{PlaceOrderActivity.class, ShoesListActivity.class, DetailActivity.class, OrderListActivity.class}) {
            // Up finishes every screen, and the simple name labels any failure.
            assertTrue(screen.getSimpleName(), select(screen, android.R.id.home).isFinishing());
        }
        assertTrue(select(PlaceOrderActivity.class, R.id.item_cancel).isFinishing());
        assertTrue(select(ShoesListActivity.class, R.id.item_cancel).isFinishing());

        // Cancel on the detail screen does not finish it. Instead it starts MainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK, which clears the task's screens.
        DetailActivity detail = select(DetailActivity.class, R.id.item_cancel);
        assertFalse(detail.isFinishing());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
