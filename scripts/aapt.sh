#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class path, res/ and assets/ for aapt), then makes R.java for the app
# and each library, and the resource APK and merged assets that Robolectric loads.
# Usage: aapt.sh <target dir>
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
gen=$target/generated-sources/r
assets=$target/merged-assets
rm -rf "$assets"
mkdir -p "$gen" "$assets" "$target/classes" "$target/test-classes"

for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || true
  case "$dir" in */androidx.test*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$classes" || [ $? = 11 ]; }  # 11: an empty jar
  done
done

res_args=(-S "$base/src/main/res" -S "$base/stubs/res")
packages=(cu.obtetia.qvacall.coveretecsa com.obtetia.qvacall.qvacall_core com.obtetia.libs.build_core)
for dir in "$aars"/*/; do
  case "$dir" in */androidx.test*) continue ;; esac
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$assets/"; fi
done
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$assets/"; fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$gen" -F "$target/resources.ap_"

# Where Robolectric finds the manifest, resources and assets
config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=cu.obtetia.qvacall
PROPS
