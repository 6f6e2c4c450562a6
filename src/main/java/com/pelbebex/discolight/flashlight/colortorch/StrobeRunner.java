package com.pelbebex.discolight.flashlight.colortorch;

import android.hardware.Camera;

/**
 * Strobes the flash through the legacy Camera on phones older than API 23
 */
public class StrobeRunner implements Runnable
{
	private static final StrobeRunner instance = new StrobeRunner();
	public volatile StrobeLightActivityTorchFreesuntarapps context;
	public volatile boolean running;
	public volatile boolean stopRequested;
	public volatile String pendingMessage = "";

	public static StrobeRunner getInstance()
	{
		return instance;
	}

	@Override
	public synchronized void run()
	{
		running = true;
		stopRequested = false;
		Camera cam = null;
		try
		{
			cam = Camera.open();
			Camera.Parameters parameters = cam.getParameters();
			// Each round ends with the flash off, so it is off when the loop stops.
			while (!stopRequested)
			{
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				cam.setParameters(parameters);
				Thread.sleep(50);
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				cam.setParameters(parameters);
				Thread.sleep(50);
			}
		} catch (Exception e)
		{
			pendingMessage = "Error connecting to camera flash.";
			context.hand.post(context.errorRunnable);
		} finally
		{
			if (cam != null)
			{
				cam.release();
			}
			running = false;
		}
	}
}
