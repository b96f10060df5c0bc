package com.pribetia.levelreading;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the server stand-in, then boots the app as Android would
 * (LevelReadingApp, then MainActivity), lets it settle, prints the screen's texts and writes
 * target/start-screen.png. Not part of the test run: mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		try {
			// visible() attaches the window so the views can be laid out and drawn.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
			// The settle time can be set with -Dsettle; the default is 3000 ms.
			TestSupport.settle(Long.getLong("settle", 3000));
			View root = activity.getWindow().getDecorView();
			System.out.println("Screen texts: " + TestSupport.texts(root));
			// If no layout ran, width is 0 and createBitmap would reject it, so the view is laid
			// out at a fixed 320x470.
			if (root.getWidth() == 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 320, 470);
			}
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			TestSupport.stopServer();
		}
	}
}
