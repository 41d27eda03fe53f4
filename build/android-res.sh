#!/usr/bin/env bash
# Unpacks the AARs (copied to TARGET/aar by maven-dependency-plugin): their classes go
# on the class path (test-only AARs into test-classes), their res/ to Debian's aapt, which makes R and
# the resources.ap_ that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
rm -rf "$t/aar-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() pkgs=()
for a in "$t"/aar/*.aar; do
  n=$(basename "$a" .aar) d="$t/aar-unpacked/$(basename "$a" .aar)"
  unzip -q -o "$a" -d "$d"
  case "$n" in com.android.support.*|android.arch.*|de.keyboardsurfer.*) out="$t/classes" ;; *) out="$t/test-classes" ;; esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$extra"
