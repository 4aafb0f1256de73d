// Stand-in for a media library interface of two long readings given by a piece that itself may draw
// them from another source.
package timing

import clock.LongValuesSource

interface LongValues : LongValuesSource
