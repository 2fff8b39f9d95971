#!/usr/bin/env bash
# Called by Maven (pom.xml, phase generate-sources): puts each AAR's classes on the class paths
# (test-only AARs on the test one), then lets Debian's aapt make R for the app and every library
# package and pack the resources and assets into the .ap_ that Robolectric reads.
# Usage: build-resources.sh BUILD_DIR FRAMEWORK_RES_APK
set -e
T=$1
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
pkgs=()
for f in $(cd "$T/aars/test" && find . -name '*.aar' | sort); do
  d=$T/aar/$(dirname "$f")
  out=$T/test-classes
  if [ -f "$T/aars/main/$f" ]; then out=$T/classes; fi
  mkdir -p "$d"
  unzip -qo "$T/aars/test/$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ "$out" = "$T/classes" ]; then
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -J "$T/generated-sources/r" -F "$T/app.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
