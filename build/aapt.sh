#!/bin/bash
# Run by maven-antrun-plugin (generate-sources). Unzips the AARs that maven-dependency-plugin copied to
# target/aars/{main,test} into target/aar/{main,test}/<name>/, then compiles the app's resources with the
# main AARs' res: R sources into target/generated-sources/r, resources into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar/main" "$t/aar/test" "$t/generated-sources/r"
res=() pkgs=()
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
  scope=$(basename "$(dirname "$aar")") name=$(basename "$aar" .aar)
  # the test copy holds the main AARs too
  [ "$scope" = test ] && [ -e "$t/aars/main/$name.aar" ] && continue
  dir="$t/aar/$scope/$name"
  unzip -qo "$aar" -d "$dir"
  [ "$scope" = main ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --min-sdk-version 16 --target-sdk-version 28 \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
