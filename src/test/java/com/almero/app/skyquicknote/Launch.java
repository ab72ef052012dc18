/*
 * Builds an intent from system properties, tries it first as an activity start and then as a
 * broadcast, then follows the chain of activities it sets off. It stops when the chain runs out or
 * leaves the app. Each hop builds the named activity with Robolectric and reads its next started
 * intent from the activity's shadow, or else from the application's shadow. Only the last activity
 * that is still open is drawn to a PNG.
 */
package com.almero.app.skyquicknote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does: builds the intent given on the command line, delivers it to
 * the manifest component that answers it, follows each activity started on to the editor and
 * writes a screenshot of it to target/. Run with
 * mvn -q test -Dtest=Launch -Daction=... [-Ddata=URI] [-Dtype=MIME] [-Dextras=key=value,key=int:N]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xxhdpi", shadows = Phone.RealPictures.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// The -Dmodel property overrides the default; this path builds activities directly rather
		// than through Phone.start, so a model that does not start with "IM-A" stays as given.
		ShadowBuild.setModel(System.getProperty("model", "IM-A910"));
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(System.getProperty("action"));
		String data = System.getProperty("data"), type = System.getProperty("type");
		if (data != null || type != null) {
			// setDataAndType sets both fields in one call, so the data and the type can't wipe
			// each other. With only -Dtype given, the data stays null.
			intent.setDataAndType(data == null ? null : Uri.parse(data), type);
		}
		String extras = System.getProperty("extras", "");
		for (String pair : extras.split(",")) {
			if (pair.isEmpty()) continue;
			// The limit of 2 keeps any later '=' in the value, so a=b=c stores "b=c" under a. Each
			// non-empty entry needs an '='.
			String[] kv = pair.split("=", 2);
			if (kv[1].startsWith("int:")) intent.putExtra(kv[0], Integer.parseInt(kv[1].substring(4)));
			else intent.putExtra(kv[0], kv[1]);
		}

		Intent next = Phone.resolve(intent);
		if (next == null) {
			List<ResolveInfo> receivers = Phone.broadcast(intent);
			if (receivers.isEmpty()) {
				System.out.println("no component answers " + intent);
				return;
			}
			for (ResolveInfo receiver : receivers) {
				System.out.println("broadcast to " + receiver.activityInfo.name + ": " + intent);
			}
			next = shadowOf(app).getNextStartedActivity();
		}
		Activity last = null;
		while (next != null) {
			System.out.println("started: " + next.getComponent().getClassName() + " with " + next + " " + next.getExtras());
			// The intent's component must name an Activity subclass of this app; setup takes it
			// through create, start and resume.
			last = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Lets work posted during startup run, so activities started from handlers are
			// recorded before the next lookup.
			ShadowLooper.idleMainLooper();
			next = shadowOf(last).getNextStartedActivity();
			// Activities started through the application context land in the application's queue,
			// not the activity's.
			if (next == null) next = shadowOf(app).getNextStartedActivity();
			// An intent with no component, or with another package's component, has no class here
			// to build; the loop stops and last keeps the previous activity.
			if (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName()))) {
				System.out.println("started outside the app: " + next);
				break;
			}
		}
		// An activity that finished itself, as the editor does on input it rejects, leaves nothing
		// to draw.
		if (last == null || last.isFinishing()) {
			System.out.println("no editor stays open" + (last == null ? "" : ": " + last.getClass().getName() + " finished"));
			return;
		}
		Bitmap shot = Phone.screen(last);
		// FileOutputStream does not create folders, so target/ must already exist under the
		// working directory.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/launch.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
	}
}
