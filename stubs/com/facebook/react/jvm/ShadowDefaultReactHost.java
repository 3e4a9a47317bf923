// Stand-in for React Native's runtime on the JVM (Robolectric shadow): the React host that
// getDefaultReactHost builds needs the JavaScript engine, so a plain React host takes its place.
package com.facebook.react.jvm;

import android.content.Context;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.runtime.BindingsInstaller;
import com.facebook.react.runtime.JSRuntimeFactory;
import com.facebook.react.runtime.cxxreactpackage.CxxReactPackage;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DefaultReactHost.class)
public class ShadowDefaultReactHost {

  @Implementation
  public static ReactHost getDefaultReactHost(
      Context context,
      List<? extends ReactPackage> packageList,
      String jsMainModulePath,
      String jsBundleAssetPath,
      String jsBundleFilePath,
      JSRuntimeFactory jsRuntimeFactory,
      boolean useDevSupport,
      List<? extends Function1<? super ReactContext, ? extends CxxReactPackage>> cxxReactPackageProviders,
      Function1<? super Exception, Unit> exceptionHandler,
      BindingsInstaller bindingsInstaller) {
    return new PlainReactHost(context, packageList, jsBundleFilePath);
  }
}
