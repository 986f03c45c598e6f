#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes onto the class paths, makes R with
# Debian's aapt from the app's resources and the AARs', and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. AARs: each one unpacked once into target/aars/<scope>/<name>/, its classes onto the class path
unpack() { # scope, classes dir
  local scope=$1 out=$2
  mkdir -p "$out"
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    local dir=${aar%.aar}
    if [ ! -e "$out/.aar-${dir##*/}" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
      done
      touch "$out/.aar-${dir##*/}"
    fi
  done
}
unpack main $T/classes
unpack test $T/test-classes

# 2. R from aapt: the app's res first, then each AAR's
res=(-S src/main/res)
packages=()
for dir in $T/aars/main/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
mkdir -p $T/generated-sources/r src/main/assets
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res[@]}" -A src/main/assets -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

# 3. Robolectric's view of the compiled resources
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
