/*
 * Builds MainActivity as the launcher would, then walks its window's view tree and prints one
 * indented line per visible text view.
 */
package com.example.hakunamatata.shoesticket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.hakunamatata.shoesticket.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part of starting the app: Robolectric creates MainActivity as the launcher would, and
 * this prints what its screen shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Buttons and edit fields are text views too. When the text is empty the hint is shown
            // in brackets, and a missing hint prints as "[null]".
            System.out.println(indent + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Each level of nesting adds two spaces of indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
