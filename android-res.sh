#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources). Uses only bash, the JDK's `jar` and Debian's aapt.
#   $1  folder holding the AAR dependencies (dependency:copy-dependencies)
#   $2  main classes folder: every AAR's classes.jar is unpacked here, so javac and surefire see it
#   $3  folder for the generated R.java files (app package + each AAR's package)
#   $4  resources apk to write (read by Robolectric)
#   $5  test classes folder: com/android/tools/test_config.properties is written here
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4 testclasses=$5
manifest=$PWD/src/main/AndroidManifest.xml
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

res=() pkgs=()
mkdir -p "$classes" "$gen"
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && jar xf "$aar" classes.jar AndroidManifest.xml res)
  [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done

aapt package -f -m --auto-add-overlay -M "$manifest" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$framework" -J "$gen" -F "$apk"

mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$(pkg_of "$manifest")
PROPS
