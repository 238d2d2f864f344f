#!/usr/bin/env bash
# Unpack every AAR copied to target/aar: classes.jar (+ libs/*.jar) into target/classes,
# res/ into one aapt run that writes R.java (app + every library package) and target/app.apk.
set -euo pipefail
T=target; X=$T/aar-x; rm -rf $X; mkdir -p $X $T/classes $T/generated-sources/r
res=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=$X/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  # aapt v1 lacks <id name=..> and rejects a format on android: attrs inside declare-styleable
  find "$d" -path '*/res/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  case "$aar" in */com.android.support.*) continue;; esac   # classes only (ARouter's support-v4 calls)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
pkgs+=(com.melsanor.commonlib)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/app.apk
rm -rf $T/aar   # so a changed dependency set leaves no stale AAR behind
