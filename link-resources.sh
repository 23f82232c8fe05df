#!/bin/bash
# Called by the build in target/: unpacks each AAR (Maven puts none on a class path), puts its
# classes beside the app's, and links all resources with Debian's aapt into R sources and
# resources.ap_, which Robolectric loads.
set -e
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes test-classes generated-sources/r
res=''
pkgs=''
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  if [ -d "$d/res" ]; then
    # Debian's aapt 1 rejects <id name="..."/>.
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res="$res -S $d/res"
  fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
for a in aar-test/*.aar; do
  if [ ! -f "aar/$(basename "$a")" ]; then
    unzip -p "$a" classes.jar > aar-x/test.jar
    unzip -qo aar-x/test.jar -d test-classes
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $res \
  --extra-packages "${pkgs#:}" -J generated-sources/r -F resources.ap_
