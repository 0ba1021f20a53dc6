#!/usr/bin/env bash
# Resources without the Android Gradle plugin: Debian's aapt2 + framework-res.apk (API 29) link the
# libraries' and the app's resources, write R.java for the app package and for EXTRA_PKGS (and every
# AAR package), the resource apk, and the test_config.properties that Robolectric reads.
# usage: gen-res.sh AAR_DIR MANIFEST RES_DIR ASSETS_DIR GEN_SRC_DIR OUT_DIR TEST_CLASSES_DIR [EXTRA_PKGS a:b:c]
set -euo pipefail
aar=$1 manifest=$2 res=$3 assets=$4 gen=$5 out=$6 testcls=$7 extra_app=${8:-}
here=$(cd "$(dirname "$0")" && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt2 >/dev/null || [ ! -f "$FW" ]; then
  echo "gen-res.sh: run: apt-get install -y aapt android-framework-res" >&2; exit 1
fi
mkdir -p "$out/lib-flat" "$testcls/com/android/tools"

# 1. libraries (AAR res), compiled once per set of AARs
pkgs=(); [ -n "$extra_app" ] && IFS=: read -r -a pkgs <<< "$extra_app"
for d in "$aar"/*/; do
  [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
if [ ! -f "$out/lib-flat/.done" ] || [ "$aar" -nt "$out/lib-flat/.done" ]; then
  rm -rf "$out/lib-san" "$out/lib-flat"; mkdir -p "$out/lib-flat"
  python3 "$here/sanitize-res.py" "$aar" "$out/lib-san"
  for d in "$out"/lib-san/*/; do
    aapt2 compile --dir "$d/res" -o "$out/lib-flat/$(basename "$d").flata"
  done
  touch "$out/lib-flat/.done"
fi

# 2. app res + link (overlays: later -R wins, so the app comes last)
aapt2 compile --dir "$res" -o "$out/app.flata"
R=(); for f in "$out"/lib-flat/*.flata "$out/app.flata"; do R+=(-R "$f"); done
A=(); [ -d "$assets" ] && A=(-A "$assets")
for d in "$aar"/*/assets; do [ -d "$d" ] && A+=(-A "$d"); done
rm -rf "$gen"; mkdir -p "$gen"
aapt2 link -o "$out/resources.ap_" -I "$FW" --manifest "$manifest" --auto-add-overlay \
  --java "$gen" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  "${A[@]}" "${R[@]}"

# 3. what Robolectric's DefaultManifestFactory reads
cat > "$testcls/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(readlink -f "$manifest")
android_resource_apk=$(readlink -f "$out/resources.ap_")
android_merged_assets=$(readlink -f "$assets")
android_custom_package=$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)
PROPS
