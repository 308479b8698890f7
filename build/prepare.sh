#!/usr/bin/env bash
# Copies src/main/java and stubs/ less the files that build/excluded.txt names into target/sources,
# which both compilers read. Then unpacks the AARs that Maven copied to target/aars: their classes go into target/classes,
# their res/ to aapt, which writes R for the app and every AAR package and the resource APK
# that Robolectric reads (test_config.properties).
set -euo pipefail
T=$1
B=$(cd "$T/.." && pwd)
U=$T/aar-unpacked
rm -rf "$T/sources" && mkdir -p "$T/sources"
cp -r "$B/src/main/java/." "$B/stubs/." "$T/sources/"
grep -v '^#' "$B/build/excluded.txt" | while read -r f; do
  [ -n "$f" ] && rm -rf "$T/sources/${f#*/java/}" "$T/sources/${f#stubs/}"
done
rm -rf "$U" "$T/generated-sources/r"
mkdir -p "$U" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
pkgs=com.dt.idobox:com.dt.h5toolbox:com.daldavel.library:com.ralrotro.beautify.center:com.pelverix.body
for aar in "$T"/aars/*.aar; do
  d=$U/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x "META-INF/*" -d "$T/classes" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x "META-INF/*" -d "$T/classes" 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    # Debian's aapt rejects <id name="x"/> in values
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs=$pkgs:$p
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res_args[@]}" \
  -A "$B/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/valvovo/flashlight/Manifest.java"  # src/main/java has it
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_custom_package=com.valvovo.flashlight
P
