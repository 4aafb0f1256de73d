// Stand-in for Glide's ConnectivityListener: told when the device gains or loses connectivity.
package monitor;

public interface ConnectivityListener {
	void onConnectivityChanged(boolean isConnected);
}
