/*
 * Robolectric helpers. settle and waitFor drive the main looper while the app's own threads
 * finish, next and start launch the activity an intent names, and show and png print a screen's
 * text and draw it. The only state is the toast count that show keeps.
 */
package com.renlalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** What the start runners and tests share: letting background calls answer, printing and drawing screens. */
public final class Screens {

	/**
	 * The toast count seen by the last show. It is static, so it carries across tests in one JVM.
	 */
	private static int toasts;

	private Screens() {
	}

	/** Runs the main looper until no background call of the app is running and the looper has nothing to do. */
	public static void settle() {
		// Counts quiet rounds in a row; three in a row end the wait, and up to 300 rounds of 50 ms
		// cap it near 15 seconds.
		int quiet = 0;
		for (int i = 0; i < 300 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy() ? 0 : quiet + 1;
			sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A thread is running an HTTP call of the app or another of its background jobs. */
	private static boolean busy() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			if (waitsForMessages(stack))
				continue; // a Looper with nothing to do (e.g. the launch screen's toast thread) is idle
			for (StackTraceElement e : stack) {
				String c = e.getClassName();
				// Frames of the stub package, of this class and of classes named with Test or
				// StartProgram are skipped, so the test's own thread does not count as busy just
				// for calling settle.
				if (c.startsWith("com.renlalio.") && !c.startsWith("com.renlalio.stub.")
						&& !c.startsWith("com.renlalio.Screens") && !c.contains("Test")
						&& !c.contains("StartProgram"))
					return true;
			}
		}
		return false;
	}

	private static boolean waitsForMessages(StackTraceElement[] stack) {
		for (StackTraceElement e : stack) {
			// MessageQueue.next on the stack means the thread's looper is waiting for work.
			if (e.getClassName().equals("android.os.MessageQueue") && e.getMethodName().equals("next"))
				return true;
		}
		return false;
	}

	/** Runs the main looper until the condition holds (at most ten seconds). */
	public static boolean waitFor(Callable<Boolean> condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The condition is checked after each idle, so a true on the first round returns
				// before any sleep. An exception from the condition ends the wait as a
				// RuntimeException.
				if (condition.call())
					return true;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			sleep(50);
		}
		return false;
	}

	/** Builds and starts the activity that this one started last (null if none). */
	public static Activity next(Activity from) {
		// Robolectric removes the intent it hands over, so each call sees the next one in line. An
		// intent with no component, such as a dial intent, gives null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null)
			return null;
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			settle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts shown by the view tree, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts are left out and others are trimmed, so buttons and edit fields add
			// their text too.
			if (t != null && t.toString().trim().length() > 0)
				sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Prints the screen's texts (and its latest dialog and toast) and writes target/screens/NAME.png. */
	public static void show(String name, Activity a) {
		System.out.println("=== " + name + " (" + a.getClass().getSimpleName() + ")");
		System.out.print(texts(a.getWindow().getDecorView()));
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			System.out.print("[dialog]\n" + texts(d.getWindow().getDecorView()));
		// Compared with the count from the last show, so a toast already printed is not printed
		// again.
		if (ShadowToast.shownToastCount() > toasts)
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		toasts = ShadowToast.shownToastCount();
		png(name, a.getWindow().getDecorView());
	}

	public static void png(String name, View root) {
		// The tree is laid out at exactly 480 by 800 pixels before drawing, whatever size it had,
		// and any PNG of the same name in target/screens is overwritten.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The first view in the tree that shows exactly this text, or null. */
	public static View withText(View v, String text) {
		// The whole text must match, and visibility is not checked, unlike in texts. The search is
		// depth first, parent before children.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
