#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the class folders, res beside) and runs Debian's aapt
# to make R for the app and for each AAR's package. Called by Maven in generate-sources.
set -euo pipefail
target=${1:-target}
aars=$target/aars
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$aars/unpacked"
res_args=() packages=()
for aar in "$aars"/*.aar "$aars"/test/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  case "$aar" in "$aars"/test/*) [ -e "$aars/$name.aar" ] && continue ;; esac
  out=$aars/unpacked/$name
  rm -rf "$out" && mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
  dest=$target/classes
  case "$aar" in "$aars"/test/*) dest=$target/test-classes ;; esac
  [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  if [ -d "$out/res" ] && [ "$dest" = "$target/classes" ]; then
    res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]:-}")
# aapt takes one assets dir: src/main/assets plus the ffmpeg program the app unpacks and runs for its video
# messages (assets/ffmpeg/ffmpeg_pie), which is Debian's ffmpeg program, placed here by the build, never committed.
assets=$target/assets
rm -rf "$assets" && mkdir -p "$assets" && cp -R src/main/assets/. "$assets/"
if command -v ffmpeg >/dev/null; then
  mkdir -p "$assets/ffmpeg" && cp "$(command -v ffmpeg)" "$assets/ffmpeg/ffmpeg_pie" && chmod +x "$assets/ffmpeg/ffmpeg_pie"
fi
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res -A "$assets" \
  "${res_args[@]}" -I "$framework" ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.galvidex.ppa
PROPS
