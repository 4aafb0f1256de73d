// Stand-in for media3's SubtitleDecoder, a subtitle decoder for one format.
package a2;

public interface l_2 {
}
