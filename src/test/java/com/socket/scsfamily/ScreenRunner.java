/*
 * Runs one JUnit test from a plain main method and reports the outcome through the process exit
 * code. The nested test can start the hub and store a set-up hub, then asks launch() for the first
 * screen's intent and builds that activity under Robolectric. It then walks the window's view
 * tree, printing each visible view that has a resource id or text, indented by depth.
 */
package com.socket.scsfamily;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

/**
 * The start command (README): runs the stand-in hub and launches the app under Robolectric as a
 * user opens it, then prints the screen it landed on with its visible views and texts.
 * -Dscreen.setup=false: nothing stored and no hub.
 */
public class ScreenRunner {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 when every test passed and 1 otherwise; failure traces are printed
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Run extends AppTestBase {

        @Test
        public void start() throws Exception {
            Intent intent;
            // Boolean.parseBoolean is true only for "true", ignoring case, so any other value
            // (false, a typo) skips both the hub and the stored hub.
            if (Boolean.parseBoolean(System.getProperty("screen.setup", "true"))) {
                startHub(hubSettings());
                storeSetUpHub();
            }
            intent = launch();
            // asSubclass throws ClassCastException if the class the intent names is not an
            // Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            waitFor("the screen", 3000, () -> true);
            System.out.println("Screen: " + screen.getSimpleName());
            print(activity.getWindow().getDecorView(), "");
        }

        private static void print(View view, String indent) {
            // Returning here skips the whole subtree, so the children of a hidden group are not
            // printed even when they are visible themselves.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            // Views with no id (View.NO_ID is -1) or no resources get no "#name" part.
            String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            // Views with neither id nor text are not printed but are still descended into. For
            // example, an unnamed FrameLayout holding a TextView "Hi" prints only the line for the
            // TextView, two spaces deeper.
            if (!id.isEmpty() || !text.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + id + text);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }

        private static String idName(View view) {
            try {
                return " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }
    }
}
