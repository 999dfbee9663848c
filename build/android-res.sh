#!/usr/bin/env bash
# Puts the AARs' classes on the class path, builds the resources with aapt (R classes for the
# app's four packages and for each library, and the apk with assets that Robolectric loads),
# and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
gen=$t/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$gen" $t/r && mkdir -p "$gen" $t/r $t/classes $t/test-classes/com/android/tools

for aar in $t/aar/*.aar $t/aar-test/*.aar; do
  [ -f "$aar" ] && rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
for jar in $t/aar/*/classes.jar $t/aar/*/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes; done
for jar in $t/aar-test/*/classes.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/test-classes; done

# aapt v1 does not read some aapt2 syntax of the libraries' resources
libres=()
for d in $t/aar/*/res; do
  [ -d "$d" ] || continue
  rm -rf "$d"/*-v3[0-9]* "$d"/*-v3[0-9]
  find "$d" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/; s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$d" -path '*/layout*' -name '*.xml' -exec sed -i -E 's/"@id\//"@+id\//g' {} +
  libres+=(-S "$d")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $framework -J "$gen" -F $t/resources.ap_ \
  --output-text-symbols $t/r \
  --extra-packages com.mellarix.photo.photo_edit:com.mellarix.android.sticker:com.mellarix.photo.andromoji \
  -S src/main/res "${libres[@]}" -A src/main/assets

# each library reads its own R: its own symbols, with the ids aapt gave them
for d in $t/aar/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$gen/${pkg//.//}"
  awk 'NR == FNR { want[$2 " " $3]; next } ($2 " " $3) in want' "$d/R.txt" $t/r/R.txt | sort -s -k2,2 |
  awk -v pkg="$pkg" 'BEGIN { print "package " pkg ";\npublic final class R {" }
    $2 != type { if (type != "") print "}"; type = $2; print "public static final class " type " {" }
    $1 == "int[]" { v = $0; sub(/^[^{]*/, "", v); print "public static final int[] " $3 " = " v ";"; next }
    { print "public static final int " $3 " = " $4 ";" }
    END { if (type != "") print "}"; print "}" }' > "$gen/${pkg//.//}/R.java"
done

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.mellarix.photo.edit
PROPS
