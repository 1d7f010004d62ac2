#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources) from the project's root: unpacks
# the classes of every AAR that copy-dependencies put in target/aar into target/classes, then runs
# Debian's aapt over the app's resources and the support library's to make R
# (target/generated-sources/r) and the resource apk that Robolectric reads (test_config.properties).
set -euo pipefail
target=$PWD/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    case "$aar" in
        */com.android.support.appcompat-v7-*|*/com.android.support.support-compat-*|*/com.android.support.coordinatorlayout-*)
            res+=(-S "$dir/res");;
    esac
done
aapt package -f -m --auto-add-overlay \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.apk"
echo "android_resource_apk=$target/resources.apk" \
    > "$target/test-classes/com/android/tools/test_config.properties"
