#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources) after it has copied the AARs to
# target/aar/{main,test}. It unpacks them, links the app's and the libraries' resources with
# Debian's aapt (v1) into target/resources.apk, compiles the libraries' R classes into
# target/classes, puts each AAR's classes.jar on the class path and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar-unpacked" "$target/r-gen"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/r-gen"

res_args=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        dir=$target/aar-unpacked/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        [ "$scope" = main ] && [ -d "$dir/res" ] || continue
        # aapt v1 reads neither API 30+ qualifiers nor some aapt2 spellings: rewrite those.
        find "$dir/res" -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' \
            -e 's#"@id/#"@+id/#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
            -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
        res_args+=(-S "$dir/res")
        package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        # androidx.fragment's R class is committed in src/main/java.
        [ -s "$dir/R.txt" ] && [ "$package" != androidx.fragment ] && packages+=("$package")
    done
done

aapt package -f -m --non-constant-id --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$framework" \
    -J "$target/r-gen" -F "$target/resources.apk" --extra-packages "$(IFS=:; echo "${packages[*]}")"

# The app's R class is committed in src/main/java and pinned by res/values/public.xml.
rm "$target/r-gen/com/lorvetix/myapplication/R.java"
find "$target/r-gen" -name R.java -print0 | xargs -0 javac -nowarn -encoding UTF-8 -d "$target/classes"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lorvetix.myapplication
EOF
