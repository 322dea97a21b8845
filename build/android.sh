#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resource table with Debian's aapt.
# Called by Maven (generate-sources) with the build directory.
set -euo pipefail
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
res_dirs=()
packages=()

unpack() { # $1: folder of copied AARs, $2: where their classes go
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  while IFS= read -r aar; do
    dir=$target/aar/${aar#"$1"/}; dir=${dir%.aar}
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
      done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_dirs+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$1" -name '*.aar' | sort)
}

unpack "$target/aars/main" "$target/classes"
res_dirs_main=("${res_dirs[@]}")
extra=$(IFS=:; echo "${packages[*]}")
unpack "$target/aars/test" "$target/test-classes"

gen=$target/generated-sources/r
mkdir -p "$gen"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_dirs_main[@]}" "${assets[@]}" --extra-packages "$extra" \
  -F "$target/resources.ap_"
