#!/bin/bash
# Unpacks the AARs onto the class path; aapt makes R and target/r.ap_.
set -e
cd target
mkdir -p aar gen classes
for f in dependency/*.aar; do unzip -qo "$f" -d "aar/$(basename "$f" .aar)"; done
for f in aar/*/classes.jar; do unzip -qo "$f" -d classes; done
find aar -path '*/res/values*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf -- '-S %s ' aar/*/res) \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F r.ap_ --extra-packages $(echo $packages | tr ' ' :)
javac -d classes $(find gen -name '*.java')
