#!/usr/bin/env bash
# The Android step of the Maven build (phase generate-sources): unpacks the AAR libraries, makes
# their resources acceptable to Debian's aapt 1, compiles the app's and the libraries' resources
# into target/app.ap_ (read by Robolectric), writes and compiles R, and lays out target/classes.
# It also lays out target/sources: the main sources of both parts and stubs/, less the listed
# files that do not compile yet, and target/kapt-sources for the annotation processors.
# Usage: android-res.sh BASEDIR APP_PACKAGE OTHER_R_PACKAGES(colon separated) [EXCLUDED_SOURCES]
set -euo pipefail
base=$1; app=$2; own=$3; excluded=${4:-}
t=$base/target
src=$base/001_android/src/main
fwapk=/usr/share/android-framework-res/framework-res.apk
cd "$t"

for kind in main test; do
  mkdir -p aars/$kind
  for f in aar-files/$kind/*.aar; do
    [ -e "$f" ] || continue
    d=aars/$kind/$(basename "$f" .aar)
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
      touch "$d"
    fi
  done
done

[ -s fw-res.txt ] || aapt dump resources "$fwapk" | sed -nE 's/.* android:([a-z]+\/[A-Za-z0-9_.]+):.*/\1/p' | sort -u > fw-res.txt
resdirs=$(ls -d aars/main/*/res aars/test/*/res 2>/dev/null || true)
python3 "$base/scripts/fix-aar-res.py" fw-res.txt $resdirs

for kind in main test; do
  if [ ! -d aar-classes/$kind ] || [ -n "$(find aar-files/$kind -newer aar-classes/$kind -name '*.aar' | head -1)" ]; then
    rm -rf aar-classes/$kind; mkdir -p aar-classes/$kind
    for j in aars/$kind/*/classes.jar aars/$kind/*/libs/*.jar; do
      [ -e "$j" ] && { unzip -qo "$j" -d aar-classes/$kind || [ $? = 11 ]; }
    done
    touch aar-classes/$kind
  fi
done

stamp=app.ap_
if [ ! -e $stamp ] || [ -n "$(find "$src/res" "$src/AndroidManifest.xml" aar-files "$base/scripts" -newer $stamp | head -1)" ]; then
  extra=$( (for m in aars/*/*/AndroidManifest.xml; do
      [ -s "$(dirname "$m")/R.txt" ] && sed -nE 's/.*package="([^"]+)".*/\1/p' "$m" | head -1
    done; echo "$own" | tr ':' '\n') | grep -vx "$app" | sort -u | paste -sd:)
  sargs=(-S "$src/res")
  for r in $resdirs; do [ -n "$(ls -A "$r" | cat)" ] && sargs+=(-S "$r"); done
  rm -rf generated-sources/r r-classes
  mkdir -p generated-sources/r r-classes
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$src/AndroidManifest.xml" "${sargs[@]}" \
    -I "$fwapk" -J generated-sources/r -F app.ap_.tmp --extra-packages "$extra"
  javac -proc:none -implicit:none -nowarn -d r-classes $(find generated-sources/r -name R.java)
  mv app.ap_.tmp app.ap_
fi

rm -rf sources
mkdir -p sources
for d in 001_android/src/main/java 002_activities/src/main/java stubs/java; do
  [ -d "$base/$d" ] && cp -al "$base/$d/." sources/
done
for f in $excluded; do rm -f "sources/$f"; done
# kapt sees the sources without the committed Dagger output, which it would write again; the
# copies it writes are dropped after it (pom: use-committed-dagger-output), so javac takes ours.
rm -rf kapt-sources
cp -al sources kapt-sources
find kapt-sources \( -name '*_*Factory.java' ! -name '*_AssistedFactory.java' -o -name '*_MembersInjector.java' -o -name '*_Impl.java' \) -delete

rm -rf classes test-classes
mkdir -p classes test-classes
cp -al aar-classes/main/. classes/
cp -al r-classes/. classes/
cp -al aar-classes/test/. test-classes/
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$src/AndroidManifest.xml
android_resource_apk=$t/app.ap_
android_custom_package=$app
EOF
