#!/usr/bin/env bash
# Copies src/main/java and stubs/ less the files that build/excluded.txt names into target/sources,
# which both compilers read. Then unpacks the AARs that Maven copied to target/aars: their classes go into target/classes,
# their res/ to aapt, which writes R for the app and every AAR package and the resource APK
# that Robolectric reads (test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
unpacked=$target/aar-unpacked
rm -rf "$target/sources" && mkdir -p "$target/sources"
cp -r "$base/src/main/java/." "$base/stubs/." "$target/sources/"
grep -v '^#' "$base/build/excluded.txt" | while read -r path; do
  [ -n "$path" ] && rm -rf "$target/sources/${path#*/java/}" "$target/sources/${path#stubs/}"
done
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
pkgs=com.dt.idobox:com.dt.h5toolbox:com.daldavel.library:com.ralrotro.beautify.center:com.pelverix.body
for aar in "$target"/aars/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x "META-INF/*" -d "$target/classes" 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -x "META-INF/*" -d "$target/classes" 2>/dev/null || true; done
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name="x"/> in values
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs=$pkgs:$pkg
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F "$target/resources.ap_"
rm -f "$target/generated-sources/r/com/valvovo/flashlight/Manifest.java"  # src/main/java has it
cat > "$target/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.valvovo.flashlight
P
