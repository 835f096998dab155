#!/bin/bash
# Unpacks the AAR dependencies that Maven copied to target/aars (their classes reach the
# compilers and the tests) and makes R with Debian's aapt from src/main/res and the AARs' res.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1 = aar folder, $2 = classes folder
  for aar in $T/aars/$1/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    mkdir -p "$2"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
}
unpack main $T/classes
for aar in $T/aars/test/*.aar; do
  if [ ! -e "$T/aars/main/$(basename "$aar")" ]; then mkdir -p $T/aars/testonly; cp -u "$aar" $T/aars/testonly/; fi
done
unpack testonly $T/test-classes

res=(); pkgs=()
for aar in $T/aars/main/*.aar; do
  d=$T/aars/x/$(basename "$aar" .aar)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
  # AndroidX resources clash with the support library's: leave them out, keep their R
  case "$pkg" in androidx.*) ;; *) [ -d "$d/res" ] && res+=(-S "$d/res") ;; esac
done
mkdir -p $T/generated-sources/aapt $T/aapt
# the common module and the JSON viewer have R classes of their own
pkgs+=(com.zalretro.common io.app.json.viewer)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" ${extra:+--extra-packages "$extra"} \
  -J $T/generated-sources/aapt -F $T/aapt/app.ap_
# the debug build's package: the same, made debuggable as aapt's debug mode makes it (read by splyt.host.DebugBuildRunner)
aapt package -f --debug-mode --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" -F $T/aapt/app-debug.ap_
