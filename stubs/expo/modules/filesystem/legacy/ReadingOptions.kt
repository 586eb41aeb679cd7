// Stand-in for Expo's legacy file-system ReadingOptions (Expo's Android code is not served).
package expo.modules.filesystem.legacy

class ReadingOptions(
    val position: Int? = null,
    val length: Int? = null
)
