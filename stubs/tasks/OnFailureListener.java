// Stand-in for Play services' OnFailureListener: onFailure receives the exception of a failed task.
package tasks;

public interface OnFailureListener {
	void onFailure(Exception exception);
}
