package com.facebook.react;

import android.app.Application;
import com.facebook.react.shell.MainReactPackage;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked package list that React Native's Gradle build would generate. No library with
 * Android code is autolinked here, so it holds React Native's own main package.
 */
public class PackageList {
  public PackageList(Application application) {}

  /** A new mutable list on each call, so the app can add its own packages. */
  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(new MainReactPackage()));
  }
}
