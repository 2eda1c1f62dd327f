#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path and has no aapt, so
# this unpacks the AARs that dependency:copy-dependencies left in target/aar, merges their classes
# into target/aar-classes, links the resources with Debian's aapt (R classes), writes the resource
# config that Robolectric reads, and builds the stand-in native library secsdk with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-unpacked" "$T/aar-classes" "$T/generated-sources/r" "$T/generated-test-sources/r" "$T/r" "$T/native"
mkdir -p "$T/aar-unpacked" "$T/aar-classes" "$T/generated-sources/r" "$T/generated-test-sources/r" "$T/r" "$T/native"

res_args=() packages=(com.fennotra.mynotification)
for aar in "$T"/aar/*.aar; do
  dir="$T/aar-unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/aar-classes"
  done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# The merged manifest, as the game's build makes it: ${applicationId} becomes the package.
sed 's/\${applicationId}/t.device.api/g' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$T/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -J "$T/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

# The library's own R classes go with its sources; the AARs' stay on the test side.
for own in t/device/api com/fennotra/mynotification; do
  mkdir -p "$T/generated-sources/r/$own" && mv "$T/r/$own/R.java" "$T/generated-sources/r/$own/"
done
cp -r "$T/r/." "$T/generated-test-sources/r/"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_custom_package=t.device.api
CONF

gcc -shared -fPIC -o "$T/native/libsecsdk.so" stubs/native/secsdk.c
