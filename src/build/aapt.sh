#!/usr/bin/env bash
# Run by Maven (maven-antrun-plugin, phase generate-sources); not meant to be run by hand.
#  1. explodes each AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#     into target/aar/<artifactId>/ and unpacks its classes.jar (and libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (AARs only the tests use);
#  2. writes target/AndroidManifest.xml: src/main/AndroidManifest.xml plus package= and
#     <uses-sdk> when it lacks them (Gradle adds those from build.gradle; aapt needs them);
#  3. runs aapt (v1, Debian's package aapt) over src/main/res and the AARs' res/ folders,
#     writing R.java for the app and for each library whose R.txt is not empty into
#     target/generated-sources/r, and the compiled resources into target/resources.ap_,
#     which Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
# Usage: aapt.sh <basedir> <target dir> <framework-res.apk> <package> <minSdk> <targetSdk>
set -euo pipefail
basedir=$1 target=$2 framework=$3 package=$4 min_sdk=$5 target_sdk=$6
files=$target/aar-files exploded=$target/aar
gen=$target/generated-sources/r apk=$target/resources.ap_ stamp=$target/aapt.stamp
manifest=$target/AndroidManifest.xml

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # zip, destination folder, [unzip options such as -x PATTERN]
  mkdir -p "$2"
  if command -v unzip >/dev/null; then
    unzip -qq -o "$1" "${@:3}" -d "$2"
  else
    (cd "$2" && jar xf "$1")   # fallback: the JDK's jar (takes no exclusions; harmless)
  fi
}

# 1. AARs: explode each new or changed one, unpack its classes, fix what aapt v1 can't read
for aar in "$files"/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$exploded/$name
  [ -f "$dir/.done" ] && [ ! "$aar" -nt "$dir/.done" ] && continue
  if [ -f "$files/main/$name.aar" ]; then classes=$target/classes; else classes=$target/test-classes; fi
  rm -rf "$dir"
  extract "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then extract "$jar" "$classes" -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ]; then
    # aapt2 syntax that aapt v1 rejects: <id name=".."/>, and a format on a redeclared android: attr;
    # android:lStar (API 31, androidx.core 1.7+) is unknown to the API 29 framework: left out (see 3.)
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's|<attr name="android:lStar"[[:space:]]*/>||g' \
      -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
      -e 's|<attr name="\(android:[^"]*\)" format="[^"]*"|<attr name="\1"|g' {} +
  fi
  touch "$dir/.done"
done

# 2-3. only when something changed (else R.java stays as it is, and javac's up-to-date check holds)
if [ -f "$stamp" ] && [ -f "$apk" ] && [ -z "$(find "$basedir/src/main/res" \
     "$basedir/src/main/assets" "$basedir/src/main/AndroidManifest.xml" "$exploded" -newer "$stamp" -print -quit)" ]; then
  exit 0
fi

cp "$basedir/src/main/AndroidManifest.xml" "$manifest"
tr '\n' ' ' < "$manifest" | grep -q '<manifest[^>]*[[:space:]]package=' ||
  sed -i -E "0,/<manifest([[:space:]]|\$)/s//<manifest package=\"$package\"\\1/" "$manifest"
grep -q '<uses-sdk[[:space:]/]' "$manifest" ||
  sed -i -E "0,/<application([[:space:]>]|\$)/s//<uses-sdk android:minSdkVersion=\"$min_sdk\" android:targetSdkVersion=\"$target_sdk\"\\/>\\n  <application\\1/" "$manifest"

res_args=(-S "$basedir/src/main/res")   # first: the app's resources win over the libraries'
packages=()
for dir in "$exploded"/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then   # the library's code reads its own R class
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" -I "$framework" -A "$basedir/src/main/assets" \
  -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$apk"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar: the same value as its own lStar attr
core_r=$gen/androidx/core/R.java
if [ -f "$core_r" ] && ! grep -q 'ColorStateListItem_android_lStar' "$core_r"; then
  sed -i -E 's/^([[:space:]]*)public static (final )?int ColorStateListItem_lStar *= *([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/' "$core_r"
fi
touch "$stamp"
echo "aapt: R.java for the app and ${#packages[@]} libraries; resources in $apk"
