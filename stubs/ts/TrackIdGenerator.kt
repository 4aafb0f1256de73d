// Stand-in for media3's TsPayloadReader.TrackIdGenerator: gives the tracks of one program their
// ids.
package ts

class TrackIdGenerator
