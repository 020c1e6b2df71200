# Compiles the AARs' and the app's resources with aapt2, links them into target/resources.ap_ with R
# classes for the app, each AAR package and the library R packages the code imports, and tells
# Robolectric where they are.
set -e
A=$1; T=target; S=$(cd "$(dirname "$0")/../src" && pwd); rm -rf $T/flat $T/generated-sources/r; mkdir -p $T/flat $T/generated-sources/r $T/test-classes/com/android/tools
L=""; P="com.dalrerel.cloudcoach.im:io.rong.imkit:io.rong.callkit:com.necer:com.umeng"
for d in $A/*/; do n=$(basename $d)
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then aapt2 compile --dir $d/res -o $T/flat/$n.zip; L="$L -R $T/flat/$n.zip"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && P="$P:$p"
done
aapt2 compile --dir $S/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest $S/main/AndroidManifest.xml \
  --java $T/generated-sources/r --extra-packages $P --auto-add-overlay --stable-ids "$(dirname "$0")/stable-ids.txt" -A $S/main/assets $L -R $T/flat/app.zip
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dalrerel.cloudcoach\n' "$PWD/$T/resources.ap_" "$S/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
