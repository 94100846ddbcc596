#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the AAR libraries that
# maven-dependency-plugin copied to target/aar/{main,test}, puts their classes on the class path
# (target/aar-classes and target/classes, target/test-classes), and runs Debian's aapt over the app's resources and the
# libraries' to make R (app and library packages) and the resource package Robolectric loads.
set -euo pipefail
basedir=$1; target=$2; framework=$3
cd "$basedir"
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/aar-classes" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # $1: aar, $2: classes folder
  local name dir
  name=$(basename "$1" .aar); dir=$unpacked/$name
  if [ ! -f "$2/.unpacked-$name" ]; then
    unzip -qo "$1" -d "$dir"
    # aapt v1 reads neither the <id name=""/> short form nor android:lStar (API 31).
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g'
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#android:lStar=#app:android_lStar=#g'
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x META-INF/MANIFEST.MF -d "$2"
    done
    touch "$2/.unpacked-$name"; fresh=1
  fi
  return 0
}
# Main classes go to their own folder, which Kotlin reads (see pom.xml), and to target/classes,
# which javac and the tests read.
fresh=0
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/aar-classes"; done
if [ "$fresh" = 1 ] || [ ! -d "$target/classes/androidx" ]; then cp -r "$target/aar-classes"/. "$target/classes"/; fi
for aar in "$target"/aar/test/*.aar; do
  [ -f "$target/aar/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# Library resources, and the packages whose R classes they need. The dm7 barcode scanner keeps
# the R classes committed under src/main/java, so no R is made for its packages.
res_args=(); packages=()
for aar in "$target"/aar/main/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  [ -d "$dir/res" ] || continue
  res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in me.dm7.*|"") ;; *) packages+=("$pkg") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
