#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR to target/aar: unpacks them, puts each
# classes.jar and libs/*.jar into target/classes, compiles app + AAR resources with Debian's aapt (v1) into R.java
# files and target/resources.ap_, and writes the properties file Robolectric reads in binary resources mode.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/assets" "$T/ids/values" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=()
cp -r src/main/assets/. "$T/assets/"
for aar in "$T"/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$T/assets/"; fi
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ]; then   # a library with resources needs its own R
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt v1 rejects two aapt2-era forms in these AARs: <id name=".."/> (lifecycle 2.3.1, savedstate 1.1.0) and
# a format on an android: attr inside declare-styleable (constraintlayout 2.0.1). Rewrite both in the copies.
find "$T/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' {} +
# It also rejects forward references to ids (@id/x before @+id/x, material 1.4 time picker): declare every id.
{ echo '<resources>'; grep -rhoE '@\+?id/[A-Za-z0-9_]+' src/main/res "$T"/aar-x/*/res | sed 's/.*id\///' | sort -u \
  | sed 's/.*/<item type="id" name="&"\/>/'; echo '</resources>'; } > "$T/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -S "$T/ids" -A "$T/assets" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.BacscMath
PROPS
