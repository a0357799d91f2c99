#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here: puts the AARs' classes on the classpath,
# compiles the resources with Debian's aapt into R.java and the resource APK that Robolectric reads,
# and builds the JNI stand-ins of stubs/native with gcc.
# Usage: build/android.sh <target dir> <java home> <framework-res.apk> <R packages, colon separated>
set -euo pipefail
t=$1 jhome=$2 framework=$3 packages=$4
mkdir -p "$t/classes" "$t/aars" "$t/generated-sources/r" "$t/native"
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf "$t/aars/$n"; mkdir -p "$t/aars/$n"
  unzip -qo "$f" classes.jar 'res/*' -d "$t/aars/$n" 2>/dev/null || true
  if [ -f "$t/aars/$n/classes.jar" ]; then unzip -qo "$t/aars/$n/classes.jar" -d "$t/classes" -x 'META-INF/*'; fi
done
res=()
for d in "$t"/aars/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$packages" -I "$framework" -J "$t/generated-sources/r" -F "$t/resources.ap_"
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" "$c" -o "$t/native/lib$(basename "$c" .c).so" -lm
done
