/*
 * Runs the app's launcher activity under Robolectric and prints the visible text of its screen and
 * of any open dialog. main starts the StandInServer and runs launch through JUnitCore, so that the
 * Robolectric runner sets up the Android environment first. It then prints every failure trace,
 * stops the server and exits with 0 on success or 1 otherwise.
 */
package nl.zaltevo.timestables;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nl.zaltevo.standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches the activity that the manifest names as MAIN/LAUNCHER under
 * Robolectric (the Android host here), with the stand-in server running, and prints what the
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		StandInServer server = StandInServer.start(StandInServer.PORT);
		// launch is run through JUnitCore rather than called directly, because only the
		// RobolectricTestRunner provides the application and framework that it uses.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity from the manifest. Its
		// class name is then loaded by reflection and checked to be an Activity.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(activity, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen " + activity.getSimpleName() + ":");
		print(screen.getWindow().getDecorView());
		// getLatestDialog can return null or a dialog already dismissed, so both conditions are
		// checked before printing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped. A button showing "Play" prints as "  [Button] Play".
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
