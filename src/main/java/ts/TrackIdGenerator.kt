package ts

/** Gives the tracks of one program their ids. */
class TrackIdGenerator
