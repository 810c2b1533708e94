#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/aar-classes, their
# resources are linked with the app's by Debian's aapt into R for the app and for each library
# package, and into target/res.apk, the resource apk that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-classes $t/aar-unpacked
mkdir -p $t/aar-classes $t/aar-unpacked $t/generated-sources/r
res=() packages=()
for aar in $t/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qo "$jar" -d $t/aar-classes
    done
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    [ ! -s "$d/R.txt" ] || packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/res.apk
