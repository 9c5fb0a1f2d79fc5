#!/bin/bash
# Puts each unpacked AAR's classes on the class path (target/classes) and compiles the app's and the
# libraries' resources with aapt into R classes and the resource apk that Robolectric reads.
set -e
T=target; GEN=$T/generated-sources/r
mkdir -p $T/classes $T/aar $GEN
RES=(-S src/main/res); PKGS=android.support.v7.appcompat:android.support.v7.recyclerview
for f in $T/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  if [ ! -e "$T/classes/.aar-$n" ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
    touch "$T/classes/.aar-$n"
  fi
  case $n in appcompat-v7-*|recyclerview-v7-*|support-*|animated-vector-drawable-*|customview-28*|intercom-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" != androidx.cardview ] && PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay -J $GEN -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" -F $T/app.ap_
mkdir -p $T/classes/com/android/tools
echo "android_resource_apk=$PWD/$T/app.ap_" > $T/classes/com/android/tools/test_config.properties
