// Stand-in for Play services' TaskCompletionSource and its Task: completed once with a result,
// an exception or a cancellation; addOnFailureListener adds an OnFailureListener.
package tasks;

import java.util.ArrayList;
import java.util.List;

public final class TaskCompletionSource {
	private boolean complete;
	private boolean cancelled;
	private Object result;
	private Exception exception;
	private final List<OnFailureListener> failureListeners = new ArrayList<>();

	public synchronized boolean isComplete() {
		return complete;
	}

	public synchronized boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Null when incomplete or failed, where Play services' Task.getResult throws.
	 */
	public synchronized Object getResult() {
		return result;
	}

	public synchronized Exception getException() {
		return exception;
	}

	public synchronized void setResult(Object value) {
		if (complete) throw new IllegalStateException("Task is already complete");
		complete = true;
		result = value;
	}

	public synchronized void setCancelled() {
		if (complete) throw new IllegalStateException("Task is already complete");
		complete = true;
		cancelled = true;
	}

	public void setException(Exception error) {
		List<OnFailureListener> listeners;
		synchronized (this) {
			if (complete) throw new IllegalStateException("Task is already complete");
			complete = true;
			exception = error;
			listeners = new ArrayList<>(failureListeners);
			failureListeners.clear();
		}
		for (OnFailureListener listener : listeners) listener.onFailure(error);
	}

	public TaskCompletionSource addOnFailureListener(OnFailureListener listener) {
		Exception error;
		synchronized (this) {
			if (!complete) {
				failureListeners.add(listener);
				return this;
			}
			error = exception;
		}
		// Runs on the calling thread; Play services runs such listeners on the main thread.
		if (error != null) listener.onFailure(error);
		return this;
	}
}
