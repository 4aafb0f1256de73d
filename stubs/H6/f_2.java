// Stand-in for Flutter's BinaryMessenger.BinaryReply: where the reply to a binary channel message
// goes.
package H6;

public interface f_2 {
}
