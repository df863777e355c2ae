#!/bin/sh
# Unpacks the AAR dependencies Maven resolved (classes into target/classes, test-only ones into
# target/test-classes) and runs Debian's aapt over the app's res and the AARs' res to make R.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r
compile=$(tr ':' ' ' < $T/aars-compile.txt)
all=$(tr ':' ' ' < $T/aars-test.txt)
stamp=$( (cat src/main/AndroidManifest.xml; echo $all; find src/main/res -type f | sort | xargs ls -l) | md5sum | cut -d' ' -f1)
[ -f $T/aars/stamp ] && [ "$(cat $T/aars/stamp)" = "$stamp" ] && [ -d $T/classes/androidx ] && exit 0
resdirs=""
packages=""
for aar in $all; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case " $compile " in *" $aar "*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $out; done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
    resdirs="$resdirs -S $dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    packages="$packages:$pkg"
  fi
done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $resdirs \
  --extra-packages "${packages#:}" -J $T/generated-sources/r -F $T/resources.ap_
echo "$stamp" > $T/aars/stamp
