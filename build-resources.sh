#!/usr/bin/env bash
# Called by the pom at generate-sources: unpacks the AARs that copy-dependencies put in $2,
# puts their classes into the output folder $1, and runs aapt once to make R (for the app and
# every library package) into $3 and the resource APK $4 that Robolectric reads.
set -euo pipefail
out=$1 aars=$2 gen=$3 apk=$4
res=(-S src/main/res)
pkgs=()
for f in "$aars"/*.aar; do
  d=${f%.aar}
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  if [ -f "$d/classes.jar" ]; then (cd "$out" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p "$gen"
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -m -J "$gen" -F "$apk"
