#!/usr/bin/env bash
# Unpacks the support library AARs (their classes are part of the app, as in an APK) and packages
# the manifest, res/ and assets/ with aapt for Robolectric. Usage: build/aars.sh FRAMEWORK_RES_APK BUILD_DIR
set -euo pipefail
T=$2
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$T/aar/$n" ] && [ "$T/aar/$n" -nt "$f" ] && continue
  rm -rf "$T/aar/$n"; unzip -q -o "$f" -d "$T/aar/$n"
  # androidx.test's monitor is Robolectric's, not the app's
  case "$n" in androidx.test*) out=$T/test-classes;; *) out=$T/classes;; esac
  [ -f "$T/aar/$n/classes.jar" ] && unzip -q -o "$T/aar/$n/classes.jar" -d "$out" -x 'META-INF/*'
done
python3 build/public.py src/main/res $T/res-public
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S $T/res-public -S src/main/res -S $T/aar/com.android.support.recyclerview-v7/res \
  -A src/main/assets -I "$1" -F $T/pig.ap_ \
  -m -J $T/generated-sources/aapt --custom-package android.support.v7.recyclerview
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/pig.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=net.caltano.pig
P
