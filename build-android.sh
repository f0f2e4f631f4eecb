#!/usr/bin/env bash
# build-android.sh BASEDIR BUILDDIR APP_PKG [APP_EXTRA_PKGS a:b] [FRAMEWORK_APK]   (run by antrun)
set -euo pipefail
BASE=$1 B=$2 APP_PKG=$3 EXTRA_PKGS=${4:-} FW=${5:-/usr/share/android-framework-res/framework-res.apk}
OUT=$B/android GEN=$B/generated-sources/r HERE=$(cd "$(dirname "$0")" && pwd)
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "apt-get install aapt android-framework-res" >&2; exit 1; }
lst() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # (echo: the last entry has no newline)
mkdir -p "$OUT/aars" "$B/classes" "$B/test-classes"
lst "$OUT/aars-main.txt" > "$OUT/main.lst"
lst "$OUT/aars-all.txt" | { grep -vxF -f "$OUT/main.lst" || true; } > "$OUT/test.lst"
fix_res() {  # make aapt2-era resources readable by aapt v1 (edits in place)
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +  # forward refs
}
unpack() {  # $1=.aar -> prints the unpacked dir
  local d; d="$OUT/aars/$(basename "$1" .aar)"
  if [ ! -f "$d/.stamp" ] || [ "$1" -nt "$d/.stamp" ]; then
    rm -rf "$d"; unzip -q -o "$1" -d "$d"; fix_res "$d/res"; touch "$d/.stamp"; fi
  echo "$d"
}
classes_into() {  # $1=unpacked aar, $2=classes dir; unzip exits 11 if an -x pattern matched nothing
  local j; for j in "$1/classes.jar" "$1"/libs/*.jar; do [ -f "$j" ] || continue
    unzip -qq -o "$j" -x 'META-INF/MANIFEST.MF' 'module-info.class' -d "$2" 2>/dev/null || [ $? -eq 11 ]; done
}
rm -rf "$OUT/app-res"; cp -r "$BASE/src/main/res" "$OUT/app-res"; fix_res "$OUT/app-res"
RES=(-S "$OUT/app-res"); declare -A RTXT=() KMOD=()
while read -r aar; do
  d=$(unpack "$aar")
  for m in $(unzip -Z1 "$d/classes.jar" 'META-INF/*.kotlin_module' 2>/dev/null); do   # kotlinc needs these
    [ -n "${KMOD[$m]:-}" ] && echo "WARNING: $m in $aar and ${KMOD[$m]}" >&2; KMOD[$m]=$aar; done
  classes_into "$d" "$B/classes"
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=(-S "$d/res")   # app first = highest priority
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  { [ -z "$p" ] || [ "$p" = "$APP_PKG" ]; } && continue
  if [ -s "$d/R.txt" ]; then RTXT[$p]+=" $d/R.txt"
  elif [ ! -f "$d/R.txt" ] && [ -d "$d/res" ]; then EXTRA_PKGS+="${EXTRA_PKGS:+:}$p"; fi   # no R.txt: full R
done < "$OUT/main.lst"
while read -r aar; do classes_into "$(unpack "$aar")" "$B/test-classes"; done < "$OUT/test.lst"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" ${EXTRA_PKGS:+--extra-packages "$EXTRA_PKGS"} \
  --output-text-symbols "$OUT" -F "$OUT/resources.ap_"
for p in "${!RTXT[@]}"; do   # library R: only the symbols of its own R.txt, ids from the merged R.txt
  mkdir -p "$GEN/${p//.//}"
  awk -v pkg="$p" -f "$HERE/gen-lib-r.awk" "$OUT/R.txt" ${RTXT[$p]} > "$GEN/${p//.//}/R.java"; done
mkdir -p "$B/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$BASE/src/main/AndroidManifest.xml" "$OUT/resources.ap_" "$APP_PKG" \
  > "$B/test-classes/com/android/tools/test_config.properties"
echo "android: $(wc -l < "$OUT/main.lst") AARs, $(wc -l < "$OUT/test.lst") test AARs, ${#RTXT[@]} library R classes"
