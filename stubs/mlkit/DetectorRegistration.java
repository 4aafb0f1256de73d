// Stand-in for ML Kit's detector registration type, the key of the registrar's container lookup.
package mlkit;

public abstract class DetectorRegistration {
}
