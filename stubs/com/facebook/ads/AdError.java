// Stand-in for the ad SDK
package com.facebook.ads;

public interface AdError
{
}
