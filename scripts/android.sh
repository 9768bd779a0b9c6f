#!/usr/bin/env bash
# Build step for Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{main,test}, then runs Debian's aapt over the app's and the main AARs' resources to
# make R (app and library packages) and the resources APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/res-staged" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/generated-sources/r"
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  [ -e "$aar" ] || continue
  d="$t/aar/x/$(basename "$aar" .aar)"
  mkdir -p "$d/classes"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -e "$j" ]; then unzip -qo "$j" -d "$d/classes"; fi
  done
done
# aapt knows no res/navigation type: the graph is compiled as an xml resource from a staged copy.
cp -r src/main/res "$t/res-staged"
if [ -d "$t/res-staged/navigation" ]; then
  mkdir -p "$t/res-staged/xml"
  mv "$t"/res-staged/navigation/* "$t/res-staged/xml/"
  rmdir "$t/res-staged/navigation"
fi
grep -rl '@navigation/' "$t/res-staged" | xargs -r sed -i 's#@navigation/#@xml/#g' || true
args=() pkgs=()
for aar in "$t"/aar/main/*.aar; do
  d="$t/aar/x/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S "$t/res-staged" "${args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/app.ap_"
# The javadoc makes the R files several times larger.
find "$t/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +
