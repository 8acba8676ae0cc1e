#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each AAR's classes on the class path (test-only AARs on
# the test class path), maps ratingdialog's support-library names to AndroidX, and makes R and the
# resource apk with Debian's aapt for Robolectric.
set -euo pipefail
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=(com.veltavo com.htc)
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$x"
    mkdir -p "$x/jars"
    for jar in "$x/classes.jar" "$x"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$x/jars" -x 'META-INF/*'; done
    case "$aar" in *ratingdialog*) java -cp "$t/asm/*" build/Remap.java "$x/jars" ;; esac
    cp -r "$x/jars/." "$out/"
    if [ $scope = main ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      find "$x/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
      res+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.valbemex.view\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
