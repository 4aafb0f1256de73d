// Stand-in for Play services' OnFailureListener: x receives the exception of a failed task.
package E4;

public interface d_2 {
	void x(Exception exception);
}
