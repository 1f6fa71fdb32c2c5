#!/bin/sh
# Android steps of the Maven build (called by maven-antrun-plugin in generate-sources):
#  - unpacks the AARs that maven-dependency-plugin copied to target/aar and puts their classes in
#    target/classes, where the compilers and Surefire see them;
#  - runs Debian's aapt over src/main/res and the AARs' res to make every R.java and the resource
#    APK (target/resources.ap_);
#  - writes Robolectric's test_config.properties that points at that APK.
set -e
target="$1"
framework_res="$2"
base="$(cd "$(dirname "$0")/.." && pwd)"
# R packages the app's code imports besides the manifest's own.
app_packages="com.renmedex.app.base:com.renmedex.app.charging_start:com.renmedex.app.contracts:com.renmedex.app.features.map:com.renmedex.app.filter:com.renmedex.app.force_update:com.renmedex.app.settings:com.renmedex.app.features.login:com.renmedex.edriver.stationdetail"

mkdir -p "$target/aar-unpacked" "$target/classes" "$target/generated-sources/r" "$target/assets"
res_args=""
packages="$app_packages"
for aar in "$target"/aar/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$target/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # Kotlin finds top-level functions (core-ktx, RxBinding's Kotlin) through META-INF/*.kotlin_module.
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar" && find META-INF -type f ! -name "*.kotlin_module" -delete)
    done
  fi
  # Their assets too (ThreeTenABP's time-zone data).
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
  package="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  # The support library (under Auth0) clashes with AndroidX's resources: its classes only.
  case "$package" in android.support.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
  fi
  [ -n "$package" ] && packages="$packages:$package"
done

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $res_args -A "$target/assets" \
  -I "$framework_res" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  --extra-packages "$packages"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.renmedex.app
EOF
