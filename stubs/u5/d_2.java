// Stand-in for ML Kit's detector registration type, the key of the registrar's container lookup.
package u5;

public abstract class d_2 {
}
