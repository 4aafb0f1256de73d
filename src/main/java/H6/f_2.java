package H6;

/** Where the reply to a binary channel message goes. */
public interface f_2 {
}
