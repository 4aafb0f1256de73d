package ts

/** The reader of one PID that carries PSI sections: it hands each whole section to its consumer. */
class SectionBuffer(@JvmField val consumer: SectionConsumer)
