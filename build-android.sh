#!/bin/bash
# Build step run by Maven (antrun): puts the androidx AARs' classes on the class paths and
# makes R and the resource apk (app.ap_) with Debian's aapt, then tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
T=$1
W=$T/aar
rm -rf "$W" "$T/generated-sources/r"
mkdir -p "$W" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
pkgs=()
for kind in main test; do
    out=$T/classes
    [ $kind = test ] && out=$T/test-classes
    for aar in "$T"/aars/$kind/*.aar; do
        [ -e "$aar" ] || continue
        d=$W/$(basename "$aar" .aar)
        [ $kind = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
        done
        if [ $kind = main ] && [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
            # Debian's aapt is older than these AARs: no <id/> tag, no android:lStar.
            find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr name="android:lStar"/d' {} +
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
IFS=:
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/app.ap_" -A src/main/assets -S src/main/res "${res[@]}" \
    --extra-packages "${pkgs[*]}"
unset IFS
# ContextCompat.getColorStateList reads this field; it points at the app-level lStar.
sed -i -E "s/(public static final int ColorStateListItem_lStar ?= ?([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/" \
    "$T/generated-sources/r/androidx/core/R.java"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/app.ap_
android_custom_package=com.ligeiro.app
PROPS
