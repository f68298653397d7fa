/*
 * Stand-in for the Baidu location SDK's BDLocationListener, which no registry here serves: only what
 * this app calls. LocationClient hands each fix of the platform's LocationManager to it on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
