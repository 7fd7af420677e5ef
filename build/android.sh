#!/usr/bin/env bash
# Android part of the build, run by Maven at generate-sources: unpacks the AARs that
# maven-dependency-plugin copied to target/aars (their classes go to target/classes), compiles
# the app's resources with theirs through Debian's aapt (R.java for every package, and the
# resource APK Robolectric reads), and unpacks OpenCV's native library for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/native"
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/generated-sources/r" "$T/native"

res=() pkgs=()
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" -d "$T/aar/$n"
  [ -f "$T/aar/$n/classes.jar" ] && unzip -qo "$T/aar/$n/classes.jar" -d "$T/classes"
  if [ -d "$T/aar/$n/res" ] && [ -n "$(ls -A "$T/aar/$n/res")" ]; then
    res+=(-S "$T/aar/$n/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$n/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.apk"

top=$(pwd)
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$top/$T/resources.apk
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.renmemex.facenhancer
PROPS

case "$(uname -m)" in
  x86_64|amd64) arch=x86_64 ;;
  aarch64|arm64) arch=ARMv8 ;;
  *) echo "no OpenCV native library for $(uname -m)"; exit 1 ;;
esac
unzip -qo -j "$T"/opencv/opencv-*.jar "nu/pattern/opencv/linux/$arch/libopencv_java*.so" -d "$T/native"
mv "$T"/native/libopencv_java*.so "$T/native/libopencv_java3.so"
