// Stand-in for media3's SectionReader, the reader of one PID that carries PSI sections: it hands
// each whole section to its consumer.
package ts

class SectionBuffer(@JvmField val consumer: SectionConsumer)
