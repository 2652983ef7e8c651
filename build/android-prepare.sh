#!/usr/bin/env bash
# Build step run by the pom (maven-antrun-plugin). Maven puts no AAR on a class path, so:
#   main: unpack each AAR copied to target/aar, put its classes into target/classes, and run aapt
#         once over the app's and the AARs' resources, writing the R classes to
#         target/generated-sources/r and the resource table to target/resources.ap_.
#   test: unpack each test AAR copied to target/testaar into target/test-classes.
set -euo pipefail
mode=$1
target=$PWD/target

unpack() { # $1 = folder of .aar files, $2 = where their classes go
  local dir=$1 classes=$2 aar name
  mkdir -p "$classes"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if [ ! -d "$dir/$name" ] || [ "$aar" -nt "$dir/$name" ]; then
      rm -rf "${dir:?}/$name" && mkdir -p "$dir/$name"
      (cd "$dir/$name" && jar xf "$aar")
    fi
    if [ -f "$dir/$name/classes.jar" ]; then
      (cd "$classes" && jar xf "$dir/$name/classes.jar")
    fi
    rm -rf "$classes/META-INF"
  done
}

if [ "$mode" = test ]; then
  unpack "$target/testaar" "$target/test-classes"
  exit 0
fi

framework=$2
unpack "$target/aar" "$target/classes"

args=(package -f -m --auto-add-overlay -J "$target/generated-sources/r"
      -M src/main/AndroidManifest.xml -S src/main/res
      -I "$framework" -F "$target/resources.ap_")
[ -d src/main/assets ] && args+=(-A src/main/assets)
packages=()
for lib in "$target"/aar/*/; do
  [ -d "$lib/res" ] && args+=(-S "$lib/res")
  if [ -s "$lib/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
  fi
done
if [ ${#packages[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
mkdir -p "$target/generated-sources/r"
aapt "${args[@]}"
# The app keeps its own org.norveria.frame.Manifest (the permission constant); aapt's copy would clash.
rm -f "$target/generated-sources/r/org/norveria/frame/Manifest.java"
