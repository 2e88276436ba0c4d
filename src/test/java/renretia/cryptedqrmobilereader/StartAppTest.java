/*
 * Launches the app the way the Android launcher does: it asks the package manager for the launch
 * Intent, loads the activity class it names and builds it with Robolectric.
 * BehindLicence.createUntilExit runs the launcher until it asks to exit and returns the exit
 * status. The test then prints every non-empty text on the screen, along with the alert and the
 * status. With no licence file present, the launcher must be MainActivity, the alert message must
 * start with the licence-not-found text, and the status must be 1.
 */
package renretia.cryptedqrmobilereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does, from the manifest's MAIN/LAUNCHER activity, and prints what its
 * screen shows. Without a licence file the launcher shows its licence alert and asks to exit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsLicenceAlertAndExits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass makes the class loading fail at once if the manifest's launcher is not an
        // Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch);
        int exit = BehindLicence.createUntilExit(controller);
        // Idling the main looper runs anything posted after creation, so the alert is shown before
        // it is read.
        ShadowLooper.idleMainLooper();

        ShadowAlertDialog alert = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
        String message = String.valueOf(alert.getMessage());
        System.out.println("Started " + launcher.getName() + ", screen:");
        print(controller.get().getWindow().getDecorView());
        System.out.println("Alert: " + alert.getTitle() + "- " + message);
        System.out.println("Exit requested with status " + exit);

        assertEquals(MainActivity.class, launcher);
        assertTrue(message.startsWith("License Ecode Not Found!"));
        assertEquals(1, exit);
    }

    /**
     * Walks the view tree depth first and prints each TextView, including subclasses such as
     * Button, whose text is not empty.
     */
    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
