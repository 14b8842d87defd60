#!/usr/bin/env bash
# Android resource/AAR step of the Maven build. Run by exec-maven-plugin in generate-sources, right after
# maven-dependency-plugin:copy-dependencies put every AAR in target/aar/<scope>/<groupId>.<artifactId>-<version>.aar.
#  1. unzip each AAR to target/aar-x/<scope>/<name>/; its classes.jar (+ libs/*.jar) -> target/classes
#     (compile scope) or target/test-classes (test scope), which puts them on javac/kotlinc/surefire classpaths
#  2. aapt (v1, Debian) compiles src/main/res + every AAR res/ (as overlays) against the API-29 framework-res.apk:
#       target/generated-sources/aapt/**/R.java   app R (public static final int, all resources) and, via
#                                                 tools/lib-r.awk, one small R per AAR package (its R.txt symbols)
#       target/resources.ap_                      binary manifest + resources.arsc + res + assets
#  3. target/test-classes/com/android/tools/test_config.properties tells Robolectric where the .ap_ is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"

unpack() {  # $1 = .aar, $2 = classes output dir; prints the unpacked dir
  local d="$T/aar-x/$(basename "$(dirname "$1")")/$(basename "$1" .aar)"
  if [ ! -f "$d/.done" ]; then   # a new version gets a new dir; run `mvn clean` after removing/downgrading one
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$2"
      # Obfuscated SDK classes (Umeng, WeChat) are version 51 (Java 7) without valid stack map frames: HotSpot
      # throws "VerifyError: Expecting a stackmap frame". Relabelled version 50, they get the old verifier as fallback.
      (cd "$2" && unzip -Z1 "$j" | grep '\.class$' | xargs -r -d '\n' perl -0777 -pi -e \
        'substr($_,7,1) = chr(50) if substr($_,0,4) eq "\xCA\xFE\xBA\xBE" && ord(substr($_,7,1)) == 51')
    done
    rm -rf "$2/module-info.class" "$2/META-INF/versions"   # a stray module descriptor would confuse javac
    # AARs are built for aapt2; rewrite the aapt2-only forms that aapt v1 rejects:
    #   values: <id name="x"/> -> <item type="id" name="x"/>             ("Found tag id where item is expected")
    #   values: <attr format=".." name="android:x"/> in a styleable -> no format ("Attribute "android:x" has already been defined")
    #   layouts etc.: "@id/x" -> "@+id/x" (forward references)         ("No resource found that matches the given name")
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -pi -e 's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g; s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
    fi
    touch "$d/.done"
  fi
  echo "$d"
}

shopt -s nullglob
for a in "$T"/aar/test/*.aar; do unpack "$a" "$T/test-classes" >/dev/null; done
res=() assets=(); declare -A rtxt=()
for a in "$T"/aar/compile/*.aar; do
  d=$(unpack "$a" "$T/classes")
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && assets+=("$d/assets")
  # an AAR with resource symbols (non-empty R.txt) reads <its package>.R at runtime: that class is generated below
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    rtxt[$p]="${rtxt[$p]:-} $d/R.txt"
  fi
done

# 2. aapt, only when an input changed since the last .ap_ (keeps R.java untouched: no needless recompiles)
AP=$T/resources.ap_
if [ ! -f "$AP" ] || [ ! -f "$T/R.txt" ] || [ ! -d "$T/generated-sources/aapt" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$T/aar" -newer "$AP" -print -quit 2>/dev/null)" ]; then
  rm -rf "$T/merged-assets" "$T/generated-sources/aapt"
  mkdir -p "$T/merged-assets" "$T/generated-sources/aapt"
  for a in "${assets[@]}"; do cp -r "$a"/. "$T/merged-assets/"; done       # library assets first,
  [ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"   # then the app's on top
  aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" \
    -A "$T/merged-assets" \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/aapt" \
    --output-text-symbols "$T" \
    -F "$AP.tmp"
  # (aapt's own --extra-packages would copy the whole 54k-line R into every package: 100 MB of Java for 34 AARs)
  for p in "${!rtxt[@]}"; do
    mkdir -p "$T/generated-sources/aapt/${p//.//}"
    awk -v pkg="$p" -f tools/lib-r.awk "$T/R.txt" ${rtxt[$p]} > "$T/generated-sources/aapt/${p//.//}/R.java"
  done
  mv "$AP.tmp" "$AP"
fi

# 3. Robolectric 4.18.1 reads android_merged_manifest, android_resource_apk, android_custom_package
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$AP
android_custom_package=$APP_PKG
PROPS
