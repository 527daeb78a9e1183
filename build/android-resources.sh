#!/bin/bash
# Maven's generate-sources step for the Android parts: unpacks the support AARs' classes onto the
# class path, runs aapt to make R and the resources APK, and points Robolectric at them.
set -e
base=$1; target=$2; framework=$3
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out="$target/classes"
    case "$name" in monitor|espresso-idling-resource) out="$target/test-classes";; esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
  fi
done
assets="$base/src/main/assets"
mkdir -p "$assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$target/aar/appcompat-v7/res" -A "$assets" -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages android.support.v7.appcompat \
  -F "$target/resources.ap_"
find "$target/generated-sources/r" -name Manifest.java -delete
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=com.galdatia.pro
PROPS
