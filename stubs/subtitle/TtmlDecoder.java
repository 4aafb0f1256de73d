// Stand-in for the TTML subtitle decoder: it decodes nothing.
package subtitle;

public final class TtmlDecoder implements SubtitleDecoder {
}
