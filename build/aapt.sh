#!/usr/bin/env bash
# Unpacks the AARs, then runs Debian's aapt over the app's res/assets plus the res of every unpacked AAR.
# Usage: aapt.sh <project basedir> <build directory> [extra R packages of the app, colon-separated]
# Writes <build>/generated-sources/r/**/R.java (app package + every AAR package)
# and <build>/app.ap_ (resources.arsc + compiled XML + assets) for Robolectric.
set -euo pipefail
base=$1
out=$2
app_extra=${3:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# AARs whose res are NOT merged (their package still gets an R class). androidx.core 1.0.0 and
# androidx.coordinatorlayout 1.0.0 (pulled in by play-services/firebase 17) redefine, name for name,
# the enum attrs of their com.android.support 28 twins, and aapt 1 stops with
# 'Attribute "..." already defined with incompatible format'. Set AAR_SKIP_RES_PREFIX= (empty) to merge all.
skip_res_prefix=${AAR_SKIP_RES_PREFIX:-androidx.}
gen=$out/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"

# Unpack each AAR copied by maven-dependency-plugin into its own directory
# (target/aar-files/{main,test}/G.A-V.aar -> target/aar/{main,test}/G.A-V/).
# unzip is much faster than `jar xf` (one JVM start per AAR); jar is the fallback.
for kind in main test; do
  rm -rf "$out/aar/$kind"
  mkdir -p "$out/aar/$kind"
  for f in "$out/aar-files/$kind"/*.aar; do
    [ -f "$f" ] || continue
    d=$out/aar/$kind/$(basename "$f" .aar)
    mkdir -p "$d"
    if command -v unzip >/dev/null; then
      unzip -q -o "$f" -d "$d"
    else
      (cd "$d" && jar xf "$f")
    fi
  done
done

args=(package -f -m --auto-add-overlay
      -M "$base/src/main/AndroidManifest.xml"
      -I "$framework"
      -J "$gen"
      -F "$out/app.ap_"
      -S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")

pkgs=()
if [ -n "$app_extra" ]; then IFS=: read -r -a pkgs <<< "$app_extra"; fi
# One directory per AAR (glob order is sorted).
for d in "$out"/aar/main/*/; do
  d=${d%/}
  m=$d/AndroidManifest.xml
  [ -f "$m" ] || continue
  p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p')
  # An R class only for AARs whose code can use one: R.txt non-empty (or, without R.txt, a res dir).
  if [ -n "$p" ] && { [ -s "$d/R.txt" ] || { [ ! -f "$d/R.txt" ] && [ -d "$d/res" ]; }; }; then
    pkgs+=("$p")
  fi
  name=$(basename "$d")
  if [ -n "$skip_res_prefix" ]; then
    case "$name" in "$skip_res_prefix"*) continue ;; esac
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
  fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then
    args+=(-A "$d/assets")
  fi
done
if [ ${#pkgs[@]} -gt 0 ]; then
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  args+=(--extra-packages "$extra")
fi
echo "aapt ${args[*]}" > "$out/aapt-command.txt"
aapt "${args[@]}"
# aapt also writes Manifest.java for the declared permissions; the app keeps its own in src/main/java.
find "$gen" -name Manifest.java | while read -r f; do
  [ -f "$base/src/main/java/${f#"$gen"/}" ] && rm -f "$f"
done
true
