#!/usr/bin/env bash
# AAR classes into target/classes; R, target/resources.ap_ and view bindings into target/gen;
# target/kt-src lists the sources of src/main/java for kotlinc, less the two files left out of the build.
set -euo pipefail
t=target s=target/gen res=() pk=()
rm -rf $t/ex $s && mkdir -p $t/ex $s $t/classes
find "$PWD/src/main/java" \( -name '*.kt' -o -name '*.java' \) ! -name CircleRewardFinishJob.kt ! -name RewardedVideoSimpleJob.kt >$t/kt-src
for a in $t/aar/*.aar; do
  d=$t/ex/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
sed -i -E 's/<id name=/<item type="id" name=/g; /<attr [^>]*name="android:/s/ format="[^"]*"//; s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' $t/ex/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --custom-package com.lorsalin.video --extra-packages "$(IFS=:; echo "${pk[*]}")" -J $s -F $t/resources.ap_
java tools/BindingGen.java src/main/res/layout $s com.lorsalin.video
