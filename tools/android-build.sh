#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks the AARs
# it resolved (target/aars-*.txt), puts their classes beside the app's (test-only AARs beside
# the tests'), builds the app's and the libraries' resources with Debian's aapt into
# target/resources.ap_ and their R classes, and tells Robolectric where these are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
rm -rf target/aars target/generated-sources/aapt
mkdir -p target/aars target/classes target/test-classes/com/android/tools target/generated-sources/aapt

res=(-S src/main/res)
pkgs=()
# $1 = the AAR, $2 = where its classes go
unpack() {
    local d="target/aars/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$d"
    case "$1" in
        # relocated to androidx by maven-antrun-plugin (pom.xml)
        */expandablerecyclerview-*) cp "$d/classes.jar" target/aars/expandable-classes.jar; return ;;
    esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
}
runtime=$(tr ':' '\n' < target/aars-runtime.txt)
for f in $runtime; do unpack "$f" target/classes; done
for f in $(tr ':' '\n' < target/aars-test.txt); do
    if ! grep -qxF "$f" <<< "$runtime"; then unpack "$f" target/test-classes; fi
done
rm -f target/classes/META-INF/MANIFEST.MF target/test-classes/META-INF/MANIFEST.MF
find target/classes target/test-classes -name module-info.class -delete

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/aapt -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=com.belmevel.belmevel
PROPS
