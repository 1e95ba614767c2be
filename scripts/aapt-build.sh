#!/usr/bin/env bash
# Makes R.java (app and every library package) and target/resources.ap_ with Debian's aapt,
# puts each AAR's classes on the class path and writes Robolectric's test_config.properties.
# Runs from Maven's generate-sources phase, after the AARs are copied into target/aar-files.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=$root/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unjar() { (cd "$2" && unzip -qqo "$1"); }

# AARs only the tests use (Robolectric's androidx.test monitor): their classes only.
for a in "$T"/aar-test-files/*.aar; do
  [ -f "$a" ] || continue
  unzip -p "$a" classes.jar > "$T/test-aar.jar"
  unjar "$T/test-aar.jar" "$T/test-classes"
done

res_args=()
pkgs=()
for a in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt1 text fixes: bare <id> items, redefined android: attrs with a format, forward @id references.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
        -e 's#(<attr)[[:space:]]+format="[^"]*"([^>]*name="android:)#\1\2#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unjar "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The first commit holds the app's Manifest class; aapt's copy would be a second one.
rm -f "$T/generated-sources/r/com/vellador/lxh/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.vellador.lxh
PROPS
