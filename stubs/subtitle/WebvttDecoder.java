// Stand-in for the WebVTT subtitle decoder: it decodes nothing.
package subtitle;

public final class WebvttDecoder implements SubtitleDecoder {
}
