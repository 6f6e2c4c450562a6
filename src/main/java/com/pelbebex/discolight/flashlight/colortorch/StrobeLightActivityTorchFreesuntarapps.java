/*
 * Runs a strobe screen: it plays a frame animation at full brightness, loops a sound and flashes
 * the camera light. On Android M and later it uses the camera2 torch through a chain of StrobeTask
 * instances, each turning the torch on and then off and starting the next when it finishes. On
 * older devices it probes the legacy Camera and then runs the shared StrobeRunner singleton on a
 * plain thread. StrobeRunner holds the context, running flag, stop request and pending message
 * that both sides read and write. Lifecycle callbacks end the flashing by cancelling the task or
 * setting stopRequested, and they release the MediaPlayer.
 */
package com.pelbebex.discolight.flashlight.colortorch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Strobe light
 */
public class StrobeLightActivityTorchFreesuntarapps extends Activity
{
	public Camera camera;
	public StrobeRunner torchState;
	/**
	 * Set once in onCreate: 1 selects the camera2 torch path, 2 selects the legacy Camera and
	 * StrobeRunner path.
	 */
	public int cameraMode;
	public Thread strobeThread;
	public MediaPlayer mediaPlayer;
	public StrobeTask strobeTask;
	public CameraManager mCameraManager;
	public String mCameraId;
	public AnimationDrawable frameAnimation;
	public RelativeLayout tableLayout;
	/**
	 * The Handler is built during construction on the main thread, so when errorRunnable is posted
	 * to it, showPendingMessage runs on the UI thread where Toast works.
	 */
	public final Handler hand = new Handler();
	public final Runnable errorRunnable = new ErrorRunnable();

	@Override
	@SuppressLint({"NewApi", "WrongConstant"})
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.strobelight_activity_freesuntarapps);

		LinearLayout ads_container = findViewById(R.id.banner_container);
		loadBannerAd(this, ads_container);

		strobeTask = new StrobeTask();

		// CameraManager.setTorchMode needs API 23, so the SDK level decides which flash path is
		// used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			cameraMode = 1;
		} else
		{
			cameraMode = 2;
		}

		tableLayout = findViewById(R.id.TableLayout1);
		tableLayout.setBackgroundResource(R.drawable.animation_torch_freesuntarapps);
		// The cast holds only because the resource set just above is an AnimationDrawable, which
		// getBackground returns.
		frameAnimation = (AnimationDrawable) tableLayout.getBackground();

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		TextView tv2 = findViewById(R.id.TextView02);
		TextView tvHW = findViewById(R.id.TextViewHW2);

		torchState = StrobeRunner.getInstance();
		// - Store the context
		torchState.context = this;

		if (cameraMode == 2)
		{
			// The probe runs only when the runner is idle. It opens the camera and releases it at
			// once, so it only checks that a camera can be reached.
			if (!torchState.running)
			{
				try
				{
					camera = Camera.open();
					if (camera == null)
					{
						TextView tv1 = findViewById(R.id.TextView01);
						tv1.setText(R.string.nocamera);
						// Returning here skips startFlashMode, so there is no sound, animation or
						// thread, and mediaPlayer stays null.
						return;
					} else
					{
						camera.release();
					}
				} catch (RuntimeException e)
				{
					TextView tv1 = findViewById(R.id.TextView01);
					tv1.setText(R.string.nocamera);
					Toast.makeText(getApplicationContext(), "Error connecting to camera flash.", Toast.LENGTH_LONG).show();
					return;
				}

			}
			startFlashMode();

		} else
		{
			mCameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
			try
			{
				mCameraId = mCameraManager.getCameraIdList()[0];
			} catch (CameraAccessException e)
			{
				e.printStackTrace();
			}
			// The task is started before the sound and animation, and it flashes on a background
			// thread while startStrobe sets up the UI.
			strobeTask.execute();

			startStrobe();
		}


	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		try
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				strobeTask.cancel(true);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void loadBannerAd(final Activity activity, LinearLayout ll)
	{

		String bannerId = activity.getString(R.string.fb_banner2);
		AdView adView = new AdView(activity, bannerId, AdSize.BANNER_HEIGHT_50);
		adView.loadAd();
		// Every callback is empty, so the outcome of loading the ad is ignored.
		adView.buildLoadAdConfig().withAdListener(new AdListener()
		{
			@Override
			public void onError(Ad ad, AdError adError)
			{

			}

			@Override
			public void onAdLoaded(Ad ad)
			{

			}

			@Override
			public void onAdClicked(Ad ad)
			{

			}

			@Override
			public void onLoggingImpression(Ad ad)
			{

			}
		});
		ll.addView(adView);


	}

	@Override
	public void onDestroy()
	{
		// Cancelling stops onPostExecute from running, which ends the chain. strobeTask always
		// holds the newest link, so the live task is the one cancelled.
		strobeTask.cancel(true);
		super.onDestroy();
	}

	public void startStrobe()
	{
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// This forces full brightness for this window only.
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layout);

		mediaPlayer = MediaPlayer.create(this, R.raw.dhikchik_freesuntarapps);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();

		frameAnimation.start();

	}

	@Override
	public void onPause()
	{
		// The null check covers an onCreate that returned early. Clearing the field also makes
		// onBackPressed skip its own release.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
			// - Kill torch
			torchState.stopRequested = true;
		}
		super.onPause();
	}

	@Override
	public void onStop()
	{
		// This is set even when onPause found no player, so the legacy runner is still asked to
		// stop.
		torchState.stopRequested = true;
		strobeTask.cancel(true);
		super.onStop();
	}

	public void startFlashMode()
	{

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layout);

		mediaPlayer = MediaPlayer.create(this, R.raw.dhikchik_freesuntarapps);
		mediaPlayer.setLooping(true);
		mediaPlayer.start();

		frameAnimation.start();

		strobeThread = new Thread(torchState);
		strobeThread.start();

	}

	public void showPendingMessage()
	{
		// The message is cleared before it is shown, so each one appears only once. An empty
		// string means there is nothing to show.
		String msgStuff = torchState.pendingMessage;
		torchState.pendingMessage = "";
		if (!msgStuff.equals(""))
		{
			Toast.makeText(getApplicationContext(), msgStuff, Toast.LENGTH_SHORT).show();
		}
	}

	public class ErrorRunnable implements Runnable
	{
		@Override
		public void run()
		{
			showPendingMessage();
		}
	}

	public class StrobeTask extends AsyncTask<Void, Void, Void>
	{


		@Override
		public Void doInBackground(Void... params)
		{
			try
			{
				// The torch goes on and straight back off with no delay, so the flash rate depends
				// only on how fast tasks are scheduled.
				mCameraManager.setTorchMode(mCameraId, true);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				mCameraManager.setTorchMode(mCameraId, false);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// Chain a new task so the torch keeps toggling
			strobeTask = new StrobeTask();
			strobeTask.execute();

		}
	}
}
