/*
 * Runs the strobe activity under Robolectric as a phone at API 35 or 22 and checks screen
 * brightness, frame animation, looping sound, banner and flash while it runs, goes back and is
 * left. host registers camera "0" with the CameraManager and records each torch change in torch.
 * FlashCamera takes the legacy Camera's place, logging every flash mode set and failing to open
 * while broken. idle alternates real sleeps with draining the main looper, so background strobe
 * threads advance while posted main-thread work, such as the error toast, runs.
 */
package com.pelbebex.discolight.flashlight.colortorch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.*;
import android.widget.*;

import com.facebook.ads.AdView;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StrobeLightActivityTest.FlashCamera.class)
public class StrobeLightActivityTest
{
	/**
	 * Each torch state the camera service reports, in order; tests count true and false entries
	 * rather than matching an exact sequence.
	 */
	public final List<Boolean> torch = new CopyOnWriteArrayList<>();
	public ActivityController<StrobeLightActivityTorchFreesuntarapps> controller;
	public StrobeLightActivityTorchFreesuntarapps activity;

	// An older phone's camera: records each flash mode set, and fails to open while broken
	@Implements(Camera.class)
	public static class FlashCamera extends ShadowCamera
	{
		/**
		 * Static, so host resets it before each test and a failing open does not carry into later
		 * tests.
		 */
		public static boolean broken;
		/**
		 * Holds only the last camera that opened successfully; host does not clear it.
		 */
		public static Camera last;
		public static final List<String> modes = new CopyOnWriteArrayList<>();

		@Implementation
		protected static Camera open()
		{
			if (broken)
			{
				throw new RuntimeException();
			}
			return last = ShadowCamera.open();
		}

		@Override
		@Implementation
		protected void setParameters(Camera.Parameters params)
		{
			// Logged before delegating, so modes keeps every mode set in order across all cameras
			// opened until the next clear.
			modes.add(params.getFlashMode());
			super.setParameters(params);
		}
	}

	// The phone's part: a camera whose torch reports to torch, and a player for the sound
	@Before
	public void host()
	{
		// Gives every media source an empty MediaInfo, so the player can prepare and play without
		// real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
		shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		manager.registerTorchCallback(new CameraManager.TorchCallback()
		{
			@Override
			public void onTorchModeChanged(String cameraId, boolean enabled)
			{
				torch.add(enabled);
			}
		}, null);
		FlashCamera.broken = false;
		FlashCamera.modes.clear();
	}

	public void launch(int sdk)
	{
		// Set before buildActivity, because setup runs the activity's whole start-up at that
		// level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		controller = Robolectric.buildActivity(StrobeLightActivityTorchFreesuntarapps.class).setup();
		activity = controller.get();
	}

	public void idle(long millis) throws Exception
	{
		// Counts real time because the strobe thread sleeps for real; idle(500) gives about fifty
		// passes of 10 ms each.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; )
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public void strobeOlderPhoneUntilLeft() throws Exception
	{
		launch(22);
		idle(500);
		controller.pause().stop();
		// Waits up to 2 s and returns quietly if the thread is still alive; later asserts catch
		// that.
		activity.strobeThread.join(2000);
	}

	@Test
	public void launchStrobesScreenSoundAndTorch() throws Exception
	{
		launch(35);
		idle(500);
		assertEquals(1F, activity.getWindow().getAttributes().screenBrightness, 0F);
		assertTrue(activity.frameAnimation.isRunning());
		assertTrue(activity.mediaPlayer.isPlaying() && activity.mediaPlayer.isLooping());
		assertTrue(((LinearLayout) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
		// Three on and three off within 500 ms shows the torch keeps alternating rather than
		// switching once.
		assertTrue(Collections.frequency(torch, true) >= 3 && Collections.frequency(torch, false) >= 3);
	}

	@Test
	public void backStopsSoundAndStrobe()
	{
		launch(35);
		activity.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
		assertTrue(activity.strobeTask.isCancelled() && activity.isFinishing());
	}

	@Test
	public void leavingReleasesSoundAndStopsRunner()
	{
		launch(35);
		ShadowMediaPlayer player = shadowOf(activity.mediaPlayer);
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(activity.torchState.stopRequested && activity.mediaPlayer == null);
	}

	@Test
	public void olderPhoneStrobesFlashUntilLeft() throws Exception
	{
		strobeOlderPhoneUntilLeft();
		// Clearing between the two runs makes the check apply to the second run, so the shared
		// runner must strobe again after a stop.
		FlashCamera.modes.clear();
		strobeOlderPhoneUntilLeft();
		assertFalse(activity.strobeThread.isAlive() || activity.torchState.running);
		assertTrue(shadowOf(FlashCamera.last).isReleased());
		// A run starts with torch then off, so the first four entries after a fresh start are
		// fixed.
		assertEquals(Arrays.asList("torch", "off", "torch", "off"), FlashCamera.modes.subList(0, 4));
	}

	@Test
	public void olderPhoneWithoutCameraShowsNoCamera()
	{
		FlashCamera.broken = true;
		launch(22);
		assertEquals(activity.getString(R.string.nocamera), ((TextView) activity.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("Error connecting to camera flash.", ShadowToast.getTextOfLatestToast());
		// With open failing, neither the strobe thread nor the player is set up.
		assertTrue(activity.strobeThread == null && activity.mediaPlayer == null);
	}

	@Test
	public void runnerFailureIsToastedOnce() throws Exception
	{
		strobeOlderPhoneUntilLeft();
		FlashCamera.broken = true;
		// Restarts the runner after a clean stop; its open now fails and it posts errorRunnable to
		// the main thread.
		activity.startFlashMode();
		activity.strobeThread.join(2000);
		// Runs the posted errorRunnable so its toast is shown.
		idle(10);
		assertEquals("Error connecting to camera flash.", ShadowToast.getTextOfLatestToast());
		activity.errorRunnable.run();
		// Running errorRunnable a second time must not add another toast.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size());
	}
}
