// Stand-in for Expo's legacy file-system EncodingType (Expo's Android code is not served).
package expo.modules.filesystem.legacy

enum class EncodingType {
    UTF8,
    BASE64
}
