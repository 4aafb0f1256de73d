// Stand-in for media3's SessionDescription, a parsed SDP session: its session-level attributes and
// its media descriptions.
package rtsp

import collect.FixedList

class SessionDescription(@JvmField val attributes: Map<String, String>, @JvmField val mediaDescriptions: FixedList)
