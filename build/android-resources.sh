#!/usr/bin/env bash
# Unpacks the AARs Maven copied, puts their classes on the class path and makes R with Debian's aapt.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
unpack() { # aar dir, classes dir
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$out/aar/$(basename "$f" .aar)"
    [ -d "$d" ] && [ "$2" = "$out/test-aar-classes" ] && continue
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && (cd "$d" && unzip -qo "$f")
      # Debian's aapt v1 does not take <id name="x"/>
      [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"[^/]*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    fi
    [ -f "$d/classes.jar" ] && (cd "$2" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
  done
}
unpack "$out/aars" "$out/classes"
mkdir -p "$out/test-aar-classes"; unpack "$out/test-aars" "$out/test-aar-classes"
res=() pkgs=(com.common.gooclient com.jaldezo.monitorpresenter)
for f in "$out"/aars/*.aar; do
  d="$out/aar/$(basename "$f" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$extra"
# stand-in native library that AddSonicConfigeActivity loads (stubs/native)
mkdir -p "$out/native"
if [ -d "$base/stubs/native" ]; then
  for c in "$base"/stubs/native/*.c; do
    [ -e "$c" ] || continue
    gcc -shared -fPIC -o "$out/native/lib$(basename "$c" .c).so" "$c"
  done
fi
