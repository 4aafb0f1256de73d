// Stand-in for Glide's ConnectivityListener: told when the device gains or loses connectivity.
package com.bumptech.glide;

public interface k_2 {
	void onConnectivityChanged(boolean isConnected);
}
