// Stand-in for two library holders that WaveCycle names alike: Glide's singleton connectivity
// receiver (instance, listeners, updateRegistration), which registers a CONNECTIVITY_ACTION receiver
// on the context while any listener is present and tells the listeners of connectivity changes, and
// Play services' holder of a location ListenerHolder (holder, getListenerHolder).
package monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import holder.ListenerHolder;

import java.util.ArrayList;
import java.util.HashSet;

public final class ReceiverHolder {
	public static volatile ReceiverHolder instance;

	public final Context context;
	public final HashSet<ConnectivityListener> listeners = new HashSet<>();
	public Object holder;
	private boolean registered;
	private boolean connected;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<ConnectivityListener> toNotify;
			synchronized (ReceiverHolder.this) {
				boolean wasConnected = connected;
				connected = isConnected();
				if (wasConnected == connected) return;
				toNotify = new ArrayList<>(listeners);
			}
			for (ConnectivityListener listener : toNotify) listener.onConnectivityChanged(connected);
		}
	};

	public ReceiverHolder(Context context) {
		this.context = context;
	}

	// Registers the receiver when the first listener arrives and unregisters it when none is left.
	public synchronized void updateRegistration() {
		if (!listeners.isEmpty() && !registered) {
			connected = isConnected();
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		} else if (listeners.isEmpty() && registered) {
			context.unregisterReceiver(receiver);
			registered = false;
		}
	}

	public synchronized boolean isRegistered() {
		return registered;
	}

	public synchronized ListenerHolder getListenerHolder() {
		return (ListenerHolder) holder;
	}

	private boolean isConnected() {
		ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
