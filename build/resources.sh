#!/usr/bin/env bash
# Links the app's resources with those of the AARs into one resource file (Debian's aapt), writes the R classes
# (com.soltador.common.R and one per AAR package; the given R.java files stay) and Robolectric's test config.
# Called by Maven in generate-sources with the build directory; the AARs are in <target>/aars.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
	d=$T/aar/$(basename "$a" .aar)
	if [ ! -d "$d" ]; then
		unzip -q -o "$a" -d "$d"
		[ ! -f "$d/classes.jar" ] || unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
		[ ! -d "$d/res" ] || find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
	fi
	[ ! -d "$d/res" ] || res+=(-S "$d/res")
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$T"/test-aars/*.aar; do # AARs that only the tests use (androidx.test): their classes go to the tests
	if [ ! -d "$T/aar/$(basename "$a" .aar)" ]; then
		unzip -q -o -p "$a" classes.jar > "$T/test.jar"
		unzip -q -o "$T/test.jar" -d "$T/test-classes" -x 'META-INF/*'
		rm "$T/test.jar"
	fi
done
assets=()
[ ! -d "$B/src/main/assets" ] || assets=(-A "$B/src/main/assets")
aapt package -f -m -J "$T/generated-sources/r" --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
	-S "$B/src/main/res" "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
	--custom-package com.soltador.common --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.soltador.values
PROPS
