#!/usr/bin/env bash
# Maven puts no AAR on a class path and has no Android resource step. Run by the pom in
# generate-sources: unpacks the AARs that dependency:copy-dependencies put in target/aars,
# puts their classes in target/classes, links the app's res/ and theirs with Debian's aapt 1
# into R.java and a resource APK, and writes the test config that Robolectric reads.
set -euo pipefail
base=$1
t=$base/target
app=br.evdalin.ccuec.upa
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
for f in "$t"/aars/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    [ -d "$d/res" ] || continue
    # aapt 1 reads no API 30+ folders, no <id name=…/>, no format= on an android: attr, no <dimen>N%</dimen>
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
    res+=(-S "$d/res")
done
# an @+id used before the file that declares it is seen: declare every one up front
mkdir -p "$t/aar/ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$base/src/main/res" "$t"/aar/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$t/aar/ids/values/ids.xml"
res+=(-S "$t/aar/ids")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$fw" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
# each library that reads its own R gets one whose classes extend the app's (androidx.recyclerview's is in src/)
rjava=$t/generated-sources/r/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$rjava"
types=$(grep -oE 'public static class [a-z]+' "$rjava" | awk '{print $4}')
for d in "$t"/aar/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    [ "$pkg" = androidx.recyclerview ] && continue
    out=$t/generated-sources/r/${pkg//.//}
    mkdir -p "$out"
    { echo "package $pkg;"; echo "public final class R {"
      for ty in $types; do echo "    public static class $ty extends $app.R.$ty {}"; done
      echo "}"; } > "$out/R.java"
done
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
    "$t/resources.ap_" "$base/src/main/AndroidManifest.xml" "$app" > "$t/test-classes/com/android/tools/test_config.properties"
