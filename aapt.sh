#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AAR and apklib dependencies listed in target/deps.txt,
# puts their classes in target/classes, and has Debian's aapt write every R class (target/r) and
# the resource package target/app.ap_ that Robolectric loads.
set -e
cd "$(dirname "$0")"
rm -rf target/libs target/r && mkdir -p target/libs target/r target/classes
res="-S src/main/res" pkgs=
for f in $(tr ':' '\n' < target/deps.txt | grep -E '\.(aar|apklib)$'); do
  d=target/libs/$(basename "$f")
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
# These need android.util.FloatMath, gone from today's Android.
rm -rf target/libs/*.apklib/src/com/handmark/pulltorefresh/library/{extras,PullToRefreshWebView*}
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_
