// Stand-in for the ad SDK: a view that shows no ad and reaches no network
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, String placementId, AdSize adSize)
	{
		super(context);
	}

	public void loadAd()
	{
	}

	public AdView buildLoadAdConfig()
	{
		return this;
	}

	public void withAdListener(AdListener listener)
	{
	}
}
