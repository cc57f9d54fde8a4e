#!/usr/bin/env bash
# Puts the AARs that maven-dependency-plugin copied into target/aars onto the class paths, and has
# Debian's aapt build the resource apk that Robolectric loads and the R classes of every library.
# Usage: android-resources.sh <build directory>
set -euo pipefail
target=$1
project=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes"
rm -rf "$target/aar" "$target/generated-r"
packages=()
resources=()
for scope in main test; do
    classes="$target/classes"
    [ "$scope" = test ] && classes="$target/test-classes"
    for aar in "$target/aars/$scope"/*.aar; do
        dir="$target/aar/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        [ "$scope" = test ] && continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then
            # Forms this aapt refuses: aapt2's <id name=…/>, and attributes API 29's framework lacks.
            find "$dir/res" -name '*.xml' -exec sed -i \
                -e 's/<id name=/<item type="id" name=/g' \
                -e 's/ android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"/d' {} +
            resources+=(-S "$dir/res")
        fi
    done
done

# API 29's framework lacks dataExtractionRules (API 31): aapt gets the manifest without it, while
# Robolectric reads the whole manifest.
mkdir -p "$target/generated-r" "$target/aapt"
sed 's/ android:dataExtractionRules="[^"]*"//' "$project/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
    -M "$target/aapt/AndroidManifest.xml" \
    -S "$project/src/main/res" "${resources[@]}" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-r" \
    -F "$target/resources.ap_"
# The app's own R.java is kept in the sources; aapt gives its ids the same values (res/values/public.xml).
rm "$target/generated-r/de/valradex/wunddoku/R.java"
javac -nowarn -d "$target/classes" $(find "$target/generated-r" -name R.java)

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=de.valradex.wunddoku
PROPS
