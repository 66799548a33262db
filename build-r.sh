#!/bin/bash
# Android build step without Gradle: puts the AARs' classes (copied by Maven into target/aar) on the class path,
# and makes R.java and the resource APK with Debian's aapt from src/main/res and the AARs' resources.
set -e
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=() PKGS=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  # aapt (v1) reads neither <id> tags, a format on android: attributes nor ids used before they are declared,
  # and its framework (API 29) lacks android:lStar: a local attribute keeps the R field that core reads
  sed -i 's|"@id/|"@+id/|g' "$d"/res/layout*/*.xml 2>/dev/null || true
  [ -f "$d/res/values/values.xml" ] && sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' -e 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' "$d/res/values/values.xml"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -I $FW \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.androidemptyproject
P
