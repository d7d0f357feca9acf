#!/usr/bin/env bash
# Unpacks the AARs that Maven lists (classes into the class path, res for aapt), then runs Debian's aapt
# over the app's and every library's resources to write R.java and the resource APK that Robolectric reads.
set -euo pipefail
target=$1
app=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
stamp="$target/aar/.done"
if [ ! -f "$stamp" ] || [ "$app/pom.xml" -nt "$stamp" ]; then
  unpack() { # list-file, classes-dir
    tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
      [ -n "$aar" ] || continue
      dir="$target/aar/$(dirname "$aar" | sed 's|.*/repository/||; s|/|.|g')"
      if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
          if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
      fi
      grep -qxF "$dir" "$target/aar/order.txt" || echo "$dir" >> "$target/aar/order.txt"
    done
  }
  touch "$target/aar/order.txt"
  unpack "$target/aars-compile.txt" "$target/classes"
  unpack "$target/aars-test.txt" "$target/test-classes"
  touch "$stamp"
fi
res=(-S "$app/src/main/res")
packages=()
while read -r dir; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done < "$target/aar/order.txt"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$app/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" "${res[@]}" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.taltator.mapmygen.vts
PROPS
