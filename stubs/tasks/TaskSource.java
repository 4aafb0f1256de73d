// Stand-in for Play services' TaskCompletionSource: completed once, with a result or an exception.
package tasks;

public final class TaskSource {
	private boolean complete;
	private Object result;
	private Exception exception;

	public synchronized void setResult(Object value) {
		if (complete) throw new IllegalStateException("Task is already complete");
		complete = true;
		result = value;
	}

	public synchronized void setException(Exception error) {
		if (complete) throw new IllegalStateException("Task is already complete");
		complete = true;
		exception = error;
	}

	public synchronized boolean isComplete() {
		return complete;
	}

	public synchronized Object getResult() {
		return result;
	}

	public synchronized Exception getException() {
		return exception;
	}
}
