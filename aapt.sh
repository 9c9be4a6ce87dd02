#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with Debian's aapt: aapt.sh <target dir> <generated sources dir>
set -euo pipefail
target=$1 gen=$2
res=() packages=()
mkdir -p "$target/classes/com/android/tools" "$gen"
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  if [[ -d $dir/res ]]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/shibie.ap_" --extra-packages "$extra"
cat > "$target/classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$target/shibie.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=quadetia.shibie
CONF
