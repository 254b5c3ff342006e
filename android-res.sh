#!/bin/bash
# 1) unpacks the AAR files that maven-dependency-plugin copied to target/aar-files/{main,test}
#    into target/aars/<name>/ and target/test-aars/<name>/  (classes.jar, res/, AndroidManifest.xml ...)
# 2) runs Debian's aapt (v1) over src/main/res plus every main AAR's res/, producing
#    target/aapt/gen/**/R.java and target/aapt/resources.ap_
# Usage: android-res.sh <project basedir>
set -euo pipefail
cd "${1:-$(dirname "$0")}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OUT=target/aapt

unpack() {  # $1 = dir of .aar files, $2 = destination root
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    local d="$2/$(basename "$f" .aar)"
    mkdir -p "$d"
    if command -v unzip >/dev/null; then unzip -q -o "$f" -d "$d"; else (cd "$d" && jar xf "$OLDPWD/$f"); fi
  done
}
unpack target/aar-files/main target/aars
unpack target/aar-files/test target/test-aars

rm -rf "$OUT"; mkdir -p "$OUT/gen"
RES=(-S src/main/res)
PKGS=()
# androidx.* AARs (pulled in by firebase 20.x) re-declare the support libraries' resources under the
# same names; aapt v1 rejects the duplicate enum attrs ("Attribute "fontStyle" already defined with
# incompatible format"), so their res/ is left out when support-compat is present. Their packages
# still get an R class (--extra-packages), whose fields resolve against the support copies.
SKIP_ANDROIDX_RES=0
ls -d target/aars/com.android.support.support-compat-* >/dev/null 2>&1 && SKIP_ANDROIDX_RES=1
for d in target/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ $SKIP_ANDROIDX_RES = 1 ] && [[ $(basename "$d") == androidx.* ]]; then continue; fi
    RES+=(-S "$d/res")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

set -x
aapt package -f -m \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" \
  -A src/main/assets \
  "${RES[@]}" \
  --auto-add-overlay \
  --extra-packages "$EXTRA" \
  -J "$OUT/gen" \
  -F "$OUT/resources.ap_"
