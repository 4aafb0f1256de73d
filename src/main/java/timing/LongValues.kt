package timing

import clock.LongValuesSource

/** Two long readings given by a piece that itself may draw them from another source. */
interface LongValues : LongValuesSource
