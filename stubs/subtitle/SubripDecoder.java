// Stand-in for the SubRip subtitle decoder: it decodes nothing.
package subtitle;

public final class SubripDecoder implements SubtitleDecoder {
}
