#!/usr/bin/env bash
# Unpack the AARs that maven-dependency-plugin copied, then compile all Android
# resources (app + every library) with Debian's aapt into one resource table.
#
# usage: android-res.sh <project.basedir> <project.build.directory> <app package> [own:packages]
#
# Inputs  (from maven-dependency-plugin copy-dependencies, prependGroupId=true):
#   <build>/aar-files/main/*.aar   compile/runtime-scope AARs
#   <build>/aar-files/test/*.aar   all AARs incl. test scope (test-only ones = test - main)
# Outputs:
#   <build>/aar-files/jetified/*.aar                 third-party AARs rewritten android.support -> androidx
#   <build>/aar/<groupId.artifactId-version>/        unpacked main AARs (classes.jar, res/, ...)
#   <build>/aar-test/<groupId.artifactId-version>/   unpacked test-only AARs
#   <build>/generated-sources/r/**/R.java            R for the app package and every library package
#   <build>/resources.ap_                            compiled resources + binary manifest (for Robolectric)
#   <build>/merged-assets/                           app + library assets
#   <build>/aapt-packages.txt, aapt-res-dirs.txt     what was fed to aapt (for debugging)
set -euo pipefail

BASE=$1
OUT=$2
APP_PACKAGE=$3
OWN_PACKAGES=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # <aar> <dest-root>
  local name; name=$(basename "$1" .aar)
  mkdir -p "$2/$name"
  unzip -q -o "$1" -d "$2/$name"
}

rm -rf "$OUT/aar" "$OUT/aar-test" "$OUT/generated-sources/r" "$OUT/merged-assets"
mkdir -p "$OUT/aar" "$OUT/aar-test" "$OUT/generated-sources/r" "$OUT/merged-assets"

shopt -s nullglob
# Third-party AARs may still use the pre-androidx support library (android.support.*):
# rewrite them to androidx with Jetifier (needs JETIFIER_CLASSPATH = jetifier-processor + deps).
jet_args=()
rm -rf "$OUT/aar-files/jetified"; mkdir -p "$OUT/aar-files/jetified"
for f in "$OUT"/aar-files/main/*.aar; do
  case $(basename "$f") in
    androidx.*) unpack "$f" "$OUT/aar" ;;
    *) jet_args+=("$f" "$OUT/aar-files/jetified/$(basename "$f")") ;;
  esac
done
if [ ${#jet_args[@]} -gt 0 ]; then
  [ -n "${JETIFIER_CLASSPATH:-}" ] || { echo "android-res.sh: JETIFIER_CLASSPATH not set" >&2; exit 1; }
  "${JAVA:-java}" -cp "$JETIFIER_CLASSPATH" "$BASE/scripts/Jetify.java" "${jet_args[@]}"
  for f in "$OUT"/aar-files/jetified/*.aar; do unpack "$f" "$OUT/aar"; done
fi
for f in "$OUT"/aar-files/test/*.aar; do
  [ -e "$OUT/aar-files/main/$(basename "$f")" ] || unpack "$f" "$OUT/aar-test"
done

# aapt2-only syntax that Debian's aapt (v1) rejects ("Found tag id where item is expected"):
#   <id name="x"/>  ->  <item type="id" name="x"/>
for f in "$OUT"/aar/*/res/values*/*.xml; do
  if grep -q '<id ' "$f"; then
    sed -i -e 's#<id \(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g' \
           -e 's#<id \(name="[^"]*"\)[[:space:]]*>[[:space:]]*</id>#<item type="id" \1/>#g' "$f"
  fi
done

# Resource priority for aapt: the first -S wins (app first, then libraries).
ordered=("$OUT"/aar/*/)

res_args=(-S "$BASE/src/main/res")
packages=()
: > "$OUT/aapt-res-dirs.txt"
for d in "${ordered[@]}"; do
  d=${d%/}
  # library package = manifest package attribute
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    res_args+=(-S "$d/res")
    echo "$d/res" >> "$OUT/aapt-res-dirs.txt"
  fi
  # non-empty R.txt = the library was compiled against its own <pkg>.R (not shipped in the AAR):
  # generate it (aapt gives every extra package the full, identical id table)
  if [ -s "$d/R.txt" ] && [ "$pkg" != "$APP_PACKAGE" ]; then packages+=("$pkg"); fi
  if [ -d "$d/assets" ]; then cp -R "$d/assets/." "$OUT/merged-assets/"; fi
done
if [ -d "$BASE/src/main/assets" ]; then cp -R "$BASE/src/main/assets/." "$OUT/merged-assets/"; fi

[ -n "$OWN_PACKAGES" ] && packages+=(${OWN_PACKAGES//:/ })
printf '%s\n' "${packages[@]}" | sort -u | sed '/^$/d' > "$OUT/aapt-packages.txt"
extra_args=()
[ -s "$OUT/aapt-packages.txt" ] && extra_args=(--extra-packages "$(paste -sd: - < "$OUT/aapt-packages.txt")")

asset_args=()
[ -n "$(ls -A "$OUT/merged-assets")" ] && asset_args=(-A "$OUT/merged-assets")

echo "android-res.sh: aapt: $(( ${#res_args[@]} / 2 )) res dirs, $(wc -l < "$OUT/aapt-packages.txt") extra R packages"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$OUT/generated-sources/r" \
  "${extra_args[@]}" \
  -F "$OUT/resources.ap_"
