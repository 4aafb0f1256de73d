// Stand-in for Firebase components' ComponentFactory: t builds a component from its container.
package b5;

public interface b_2 {
	Object t(r_2 container);
}
