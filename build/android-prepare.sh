#!/usr/bin/env bash
# Run by Maven at generate-sources. Unpacks the Android libraries that maven-dependency-plugin copied
# to target/libs onto the class paths (main ones into target/classes, test ones into
# target/test-classes), then links the app's and the libraries' resources with aapt into the resource
# apk that Robolectric reads, and compiles the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/gen" "$target/android"
mkdir -p "$target/aar" "$target/gen" "$target/android" "$target/classes" "$target/test-classes"
res_args=()
packages=()
for scope in main test; do
    out="$target/classes"
    [ "$scope" = test ] && out="$target/test-classes"
    for lib in "$target/libs/$scope"/*; do
        case "$lib" in
            *.jar) unzip -qo "$lib" -d "$out" ;;
            *.aar)
                dir="$target/aar/$(basename "$lib" .aar)"
                unzip -qo "$lib" -d "$dir"
                for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
                done
                if [ "$scope" = main ] && [ -n "$(find "$dir/res" -type f 2>/dev/null)" ]; then
                    # aapt1 rejects <id name="x"/> and the API-29 framework has no android:lStar.
                    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
                        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                        -e '/<attr name="android:lStar"\/>/d' {} +
                    res_args+=(-S "$dir/res")
                    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
                fi ;;
        esac
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/android/resources.ap_" -J "$target/gen" --extra-packages "$extra"
# The app's own R stays the committed one, with its pinned ids.
rm "$target/gen/org/teldenix/browser/R.java"
# androidx.core reads this index; the app attribute lStar stands in for the dropped android:lStar.
sed -i 's/^\(\s*\)public static final int ColorStateListItem_lStar\s*=\s*\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' \
    "$target/gen/androidx/core/R.java"
javac -nowarn -d "$target/classes" $(find "$target/gen" -name R.java)
