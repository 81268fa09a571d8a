#!/usr/bin/env bash
# Unpacks every AAR of the build, then has Debian's aapt make R.java for the app and each library
# package, and the resource file that Robolectric loads. Args: aar dir, gen dir, target dir, jar tool.
set -euo pipefail
aars=$1; gen=$2; target=$3; jar=$4
base=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$base/src/main/res"); pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && "$jar" --extract --file "$a")
    # aapt 10 knows neither <id name=.../> nor the API 31 attribute android:lStar.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/android:lStar/d' {} +
    fi
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$gen" \
  -F "$target/resources.ap_" --extra-packages "$extra"
