// Stand-in for CameraX's Config.OptionPriority: the priority request options are set and removed at.
package camera

/**
 * CameraX has no DEFAULT priority; its values include ALWAYS_OVERRIDE, REQUIRED and OPTIONAL.
 */
enum class OptionPriority { DEFAULT }
