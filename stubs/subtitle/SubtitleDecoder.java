// Stand-in for media3's SubtitleDecoder, a subtitle decoder for one format.
package subtitle;

public interface SubtitleDecoder {
}
