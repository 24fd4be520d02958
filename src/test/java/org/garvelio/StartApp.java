/*
 * Launches LoginActivity through the fixture's start helper, then runs the main looper until it is
 * idle. It prints the view tree's texts and draws the window's decor view into a bitmap, which it
 * writes out as a PNG. The server URL it prints first is read from the instance_url entry in sp.
 */
package org.garvelio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: runs the launcher, LoginActivity, in Robolectric against the CRM
 * server stand-in, prints what the screen shows and saves it as target/login.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppFixture {

	@Test
	public void start() throws Exception {
		System.out.println("CRM server stand-in at " + sp.getString("instance_url", null));
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		// Runs everything queued on the main looper, so work posted during startup has happened
		// before the screen is read and drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = login.getWindow().getDecorView();
		System.out.println("The screen shows:\n" + texts(screen));
		// The bitmap takes the decor view's laid-out size, and a zero width or height would make
		// createBitmap throw. Drawing gives real pixels only because of the class's NATIVE
		// graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/login.png");
	}
}
