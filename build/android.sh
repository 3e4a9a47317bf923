#!/usr/bin/env bash
# Does for the Maven build what the Android Gradle plugin would: puts the classes of the AARs that
# Maven copied to target/aars on the class path (target/classes), packages the app's and the
# libraries' resources with Debian's aapt (the libraries' R classes and the resource apk that
# Robolectric reads), and writes BuildConfig from the environment.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
out=$t/generated-sources/android
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar "$out"
mkdir -p $t/aar $t/classes "$out/com/ni/discovercars" $t/classes/com/android/tools

res_args=()
packages=()
for aar in $t/aars/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not take the <id name="x"/> form of newer values files
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# android:lStar (API 31) is missing from Debian's framework-res: a tiny package named "android"
# declares it at its real id.
lstar=$t/aar/android-lstar
mkdir -p $lstar/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
  > $lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $lstar/res/values/attrs.xml
aapt package -f -x -M $lstar/AndroidManifest.xml -S $lstar/res -F $lstar/lstar.apk

# Robolectric reads the manifest itself; aapt only links the resources it names, and its API 29
# framework-res lacks foregroundServiceType's "microphone" (API 30).
sed 's/ android:foregroundServiceType="[a-zA-Z|]*"//' src/main/AndroidManifest.xml > $t/aar/AndroidManifest.xml
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f --auto-add-overlay -M $t/aar/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $framework -I $lstar/lstar.apk -F $t/resources.ap_ \
  -m -J "$out" --custom-package "${packages[0]}" --extra-packages "$extra" --non-constant-id \
  2> >(grep -v '^ResourceType W' >&2)

cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ni.discovercars
PROPS

quote() { local v=${1//\\/\\\\}; printf '"%s"' "${v//\"/\\\"}"; }
cat > "$out/com/ni/discovercars/BuildConfig.java" <<JAVA
package com.ni.discovercars;

/** Build values, taken from the environment variables of the same names when the app is built. */
public final class BuildConfig {
  public static final String INTERCOM_ANDROID_API_KEY = $(quote "${INTERCOM_ANDROID_API_KEY:-}");
  public static final String INTERCOM_APP_ID = $(quote "${INTERCOM_APP_ID:-}");
}
JAVA
