#!/usr/bin/env bash
# Run by the Maven build (generate-sources). Unpacks the AARs that copy-dependencies left in target/aars:
# their classes go to target/aar-classes (javac's, kotlinc's and surefire's extra class path), their resources
# are linked with src/main/res by Debian's aapt into R classes and target/resources.ap_, which Robolectric
# reads through com/android/tools/test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "android-res: $framework missing (apt-get install aapt android-framework-res)" >&2; exit 1; }

rm -rf "$target/aar" "$target/aar-res" "$target/aar-classes" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/aar-res" "$target/aar-classes" "$target/generated-sources/r"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes"
    done
    # The old android.support resources clash with appcompat's: leave them out of the link.
    case "$name" in com.android.support*|appcompat-v7*|support-*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    res=$target/aar-res/$name
    cp -r "$dir/res" "$res"
    # aapt v1 reads neither <id name=".."/> nor a format on a re-declared android: attr, and wants @+id in files.
    find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
    find "$res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -I "$framework" -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=cn.lorlavel.wzlibrary
EOF
