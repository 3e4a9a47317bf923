// Stand-in for React Native's native maps on the JVM (Robolectric shadow): the maps that modules
// build for the JavaScript side are Java-only maps.
package com.facebook.react.jvm;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Arguments.class)
public class ShadowArguments {

  @Implementation
  protected static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
