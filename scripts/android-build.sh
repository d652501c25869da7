#!/bin/sh
# Android build steps that Maven has no plugin for, called by pom.xml through antrun.
#   android-build.sh main  : unpack the AARs and the PullToRefresh apklib, run aapt (R and resources.ap_)
#   android-build.sh test  : unpack the test-only AARs into target/test-classes
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack_aars() { # $1 folder of copied AARs, $2 classes dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d" "$2"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # exit code 11: the jar holds nothing but META-INF
      [ -e "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
  done
  return 0
}

if [ "$1" = test ]; then
  unpack_aars "$T/test-aars" "$T/test-classes"
  exit 0
fi

unpack_aars "$T/aars" "$T/classes"

# The PullToRefresh apklib: its sources are compiled with the app, its res go through aapt.
rm -rf "$T/apklib"; mkdir -p "$T/apklib"
for a in "$T"/apklibs/*.apklib; do unzip -qo "$a" -d "$T/apklib/$(basename "$a" .apklib)"; done

RES="-S src/main/res"
PKGS="com.artifex.mupdf:com.zt.ztsocialmodule"
for d in "$T"/aar/* "$T"/apklib/*; do
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The sources already hold com.velvato.Manifest.
rm -f "$T/generated-sources/r/com/velvato/Manifest.java"
