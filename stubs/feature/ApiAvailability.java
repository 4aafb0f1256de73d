// Stand-in for Play services' GoogleApiAvailabilityLight, whose shared instance the availability
// cache starts from.
package feature;

public class ApiAvailability {
	public static final ApiAvailability DEFAULT = new ApiAvailability();
}
