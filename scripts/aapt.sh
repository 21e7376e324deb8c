#!/bin/bash
# Runs Debian's aapt on src/main/res and the unpacked AARs' res (target/aar-res, made by prepare.sh)
# against API 29's framework-res.apk: writes R for the app and for each library package into the
# folder $1, and the resource package (with src/main/assets) to $2 when it is given.
set -euo pipefail
cd "$(dirname "$0")/.."
resdirs=(-S src/main/res)
for r in target/aar-res/*/; do resdirs+=(-S "${r%/}"); done
extra=$(sort -u target/aar-res/packages.txt | grep -v '^$' | grep -vx 'com.skt.prod.cloud' | paste -sd: -)
apk=()
if [ $# -ge 2 ]; then apk=(-F "$2" -A src/main/assets); fi
mkdir -p "$1"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$1" --extra-packages "$extra" "${apk[@]}"
