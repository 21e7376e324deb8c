#!/bin/bash
# Runs in Maven's generate-sources phase (exec-maven-plugin):
# 1. unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar (and libs/*.jar)
#    into target/classes, so that they stand on every class path; its res/ into target/aar-res;
# 2. runs Debian's aapt against API 29's framework-res.apk: R for the app and for each library package,
#    and the resource package that Robolectric loads (target/resources.ap_);
# 3. copies the sources listed in scripts/compiled/*.txt (one list a part, read in name order) to
#    target/listed-src, the build's source root.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-res

stamp=$T/aar-res/.stamp
if [ ! -f $stamp ] || [ -n "$(find $T/aars -name '*.aar' -newer $stamp)" ] || [ pom.xml -nt $stamp ]; then
  rm -rf $T/aar-res $T/aar-x; mkdir -p $T/aar-res $T/aar-x
  : > $T/aar-res/packages.txt
  for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar-x/$name
    mkdir -p "$d"; unzip -qq -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d $T/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    echo "$pkg" >> $T/aar-res/packages.txt
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      mv "$d/res" "$T/aar-res/$name"
      # aapt 1 refuses <id name="x"/> in values: write it as <item type="id" .../>
      find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -exec \
        sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
  done
  # dagger-android-support 2.23.2 was made against the old support library: rename to AndroidX
  java -cp "$T/tools/*" scripts/Jetify.java $T/classes/dagger/android/support
  touch $stamp
fi

# R and the resource package
bash scripts/aapt.sh $T/generated-sources/r $T/resources.ap_

# where Robolectric finds the resources
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.skt.prod.cloud
PROPS

# the listed sources
rm -rf $T/listed-src; mkdir -p $T/listed-src
cat scripts/compiled/*.txt | grep -v '^\s*\(#\|$\)' | sed 's|^src/main/java/||' | awk '!seen[$0]++' > $T/listed.txt || true
if [ -s $T/listed.txt ]; then (cd src/main/java && xargs -a ../../../$T/listed.txt cp --parents -t ../../../$T/listed-src); fi
echo "prepare: $(wc -l < $T/listed.txt) listed sources"
