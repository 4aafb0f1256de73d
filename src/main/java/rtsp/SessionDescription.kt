package rtsp

import collect.FixedList

/** A parsed SDP session: its session-level attributes and its media descriptions. */
class SessionDescription(@JvmField val attributes: Map<String, String>, @JvmField val mediaDescriptions: FixedList)
