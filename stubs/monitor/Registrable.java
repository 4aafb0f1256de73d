// Stand-in for Glide's connectivity monitor registration: register() starts watching.
package monitor;

public interface Registrable {
	void register();
}
