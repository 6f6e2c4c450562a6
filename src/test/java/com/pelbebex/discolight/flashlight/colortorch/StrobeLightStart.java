/*
 * Launches the activity as an API 35 phone, lets it run for 2 s, prints its text, brightness,
 * animation and sound state, banner view and torch on and off counts, then renders the window to
 * target/screen.png. It inherits host's camera and player setup, and its parent's tests also run
 * here under native graphics.
 */
package com.pelbebex.discolight.flashlight.colortorch;

import android.graphics.*;
import android.view.View;
import android.widget.*;

import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// Starts the app on the phone that host() sets up and prints what it shows
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrobeLightStart extends StrobeLightActivityTest
{
	@Test
	public void start() throws Exception
	{
		launch(35);
		idle(2000);
		System.out.println("TextView01: '" + ((TextView) activity.findViewById(R.id.TextView01)).getText() + "', brightness: " + activity.getWindow().getAttributes().screenBrightness
				+ ", frames running: " + activity.frameAnimation.isRunning() + ", sound playing: " + activity.mediaPlayer.isPlaying()
				+ ", looping: " + activity.mediaPlayer.isLooping() + "\nbanner: " + ((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0)
				+ "\ntorch on " + Collections.frequency(torch, true) + " times, off " + Collections.frequency(torch, false));
		View screen = activity.getWindow().getDecorView();
		// Sized to the laid-out decor view; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
