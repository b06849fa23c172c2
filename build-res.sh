#!/usr/bin/env bash
# Run by pom.xml: installs Capacitor from npm, puts the AARs' classes on the class path and links
# the app's, Capacitor's and the AARs' resources with Debian's aapt for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
npm ci --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
res=()
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
done
# aapt2 writes ids as <id name=".."/>, which aapt v1 rejects.
grep -rlZ '<id name=' target/aar/*/res | xargs -0r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res -S $cap/res "${res[@]}" -A $cap/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J target/generated-sources/r \
  --custom-package com.getcapacitor.android --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.coordinatorlayout:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=ir.melvovio.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
