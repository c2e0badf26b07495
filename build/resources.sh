#!/bin/bash
# Links the app's res with the unpacked AARs' res through Debian's aapt: R.java for the app and
# for every library package, and the resource package Robolectric loads. Puts the AARs' classes
# into target/classes, since Maven puts no AAR on a class path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res_args=() packages=()
for file in "$T"/aars/*.aar; do
    aar=${file%.aar}
    [[ $aar/AndroidManifest.xml -nt $file ]] || { rm -rf "$aar"; unzip -qo "$file" -d "$aar"; }
    if [[ -d $aar/res ]]; then
        # Debian's aapt rejects <id name="x"/>; the same id as an item links.
        find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$aar/res")
    fi
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [[ -n $pkg && -s $aar/R.txt ]] && packages+=("$pkg")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -x 'META-INF/*' -d "$T/classes"
    done
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/assets"
extra=$(IFS=:; echo "${packages[*]}")
# Debian's framework-res (API 29) has no "microphone" foreground service type (API 30): aapt links
# a copy without it; Robolectric reads the manifest itself.
sed 's/"microphone|/"/' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" \
    -M "$T/AndroidManifest.xml" -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -A "$T/assets" -F "$T/app.ap_" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
PROPS
