// Stand-in for React Native's native runtime on the JVM (Robolectric shadow): the native libraries
// cannot load here, so SoLoader loads none, and React Native's feature flags are held on the JVM
// side instead of in the native flags store.
package com.facebook.react.jvm;

import android.content.Context;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.SoLoader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {

  @Implementation
  protected static void init(Context context, ExternalSoMapping externalSoMapping) {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
  }

  @Implementation
  protected static boolean loadLibrary(String shortName) {
    return true;
  }
}
