#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, runs aapt over the app's and their resources
# (R for the app and every library package) and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
frameworkRes="$1"
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
resDirs=(-S src/main/res)
packages="app:com.app.core:app.platform.core:app.lib.ui"
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo -DD "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo -DD "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        resDirs+=(-S "$dir/res")
        packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$frameworkRes" "${resDirs[@]}" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.syvolor.spin.one
PROPS
