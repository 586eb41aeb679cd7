// Stand-in for Expo's NativeModulesProxy (Expo's Android code is not served): a React Native
// native module registered under the name that AndroidUtils.findNativeModulesProxy looks up.
package expo.modules.adapters.react

import com.facebook.react.bridge.BaseJavaModule

open class NativeModulesProxy : BaseJavaModule() {
    override fun getName(): String = "NativeUnimoduleProxy"
}
