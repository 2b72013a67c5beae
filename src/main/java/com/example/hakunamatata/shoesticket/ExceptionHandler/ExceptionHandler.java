/*
 * Handles an uncaught exception by building a text report and opening ErrorActivity to show it,
 * then ending the process. The report holds the failing activity's class name, the exception's
 * class and message, and device and firmware fields read from Build. It is passed in the "error"
 * extra. Each handler is tied to one Activity, which both names the failing screen and launches
 * the report screen.
 */
package com.example.hakunamatata.shoesticket.ExceptionHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {


    private final Activity myContext;

    private final String LINE_SEPARATOR = "\n";

    private String className = "";

    public ExceptionHandler(Activity context) {
        myContext = context;
    }

    @Override

    public void uncaughtException(Thread thread, Throwable exception) {

        final StringWriter stackTrace = new StringWriter();

        exception.printStackTrace(new PrintWriter(stackTrace));

        // getLocalClassName gives the activity's class name relative to the application package.
        className = this.myContext.getLocalClassName();

        // Produces text of the form "<activity> : <exception class> : ", then two newlines, then
        // "Message : <message>".
        String causeOfError = className + " : " + exception.getClass().getName() + " : " + LINE_SEPARATOR + LINE_SEPARATOR + "Message : " + exception.getMessage();

        String brand = Build.BRAND;

        String device = Build.DEVICE;

        String model = Build.MODEL;

        String id = Build.ID;

        String product = Build.PRODUCT;

        String version_sdk = Build.VERSION.SDK;

        String version_release = Build.VERSION.RELEASE;

        String version_incremental = Build.VERSION.INCREMENTAL;

        Intent intent = new Intent(myContext, ErrorActivity.class);

        intent.putExtra("error", "************ CAUSE OF ERROR ************\n\n" + causeOfError + "\n\n" + "************ DEVICE INFORMATION ***********\n\n" + "Brand: " + brand + "\n" + "Device: " + device + "\n" + "Model: " + model + "\n" + "Id: " + id + "\n" + "Product: " + product + "\n\n" + "************ FIRMWARE ************\n\n" + "SDK: " + version_sdk + "\n" + "Release: " + version_release + "\n" + "Incremental: " + version_incremental + "\n");

        // The report screen is requested first. The default uncaught handler is never invoked
        // here, so the process is then ended explicitly.
        myContext.startActivity(intent);

        android.os.Process.killProcess(android.os.Process.myPid());

        System.exit(10);
    }
}
