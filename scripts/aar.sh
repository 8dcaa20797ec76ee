#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{main,test}, compiles the resources with Debian's aapt and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target

# classes.jar and libs/*.jar of each AAR go into target/classes (main) or target/test-classes (test)
for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for aar in $T/aar/$scope/*.aar; do
        d=${aar%.aar}
        [ -d "$d" ] && continue
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ ! -f "$jar" ] || unzip -qo "$jar" -d "$out"
        done
    done
done

# R for com.qb.ad.sdk and each library package, and the resource package; only when an input changed
APK=$T/resources.ap_
if [ ! -f "$APK" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml $T/aar/main -newer "$APK" | head -1)" ]; then
    args=() pkgs=()
    for d in $T/aar/main/*/; do
        [ -d "$d/res" ] && args+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
    rm -rf $T/generated-sources/r
    mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
        -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
        --custom-package com.qb.ad.sdk --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
        -J $T/generated-sources/r -F "$APK"
fi

# read by Robolectric from the test class path
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$APK
android_custom_package=com.qb.ad.sdk
EOF
