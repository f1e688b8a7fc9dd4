# Unpacks every AAR into target/classes, merges their assets, and makes R for the app and each AAR with aapt.
set -e
T=target; rm -rf $T/aarx $T/assets; mkdir -p $T/assets $T/aarx $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
RES=""; PK=""
for f in $T/aar/*.aar; do n=$(basename $f .aar); mkdir -p $T/aarx/$n; (cd $T/aarx/$n && unzip -qo ../../aar/$n.aar)
  [ -f $T/aarx/$n/classes.jar ] && (cd $T/classes && unzip -qo ../aarx/$n/classes.jar)
  [ -d $T/aarx/$n/assets ] && cp -r $T/aarx/$n/assets/. $T/assets/
  if [ -d $T/aarx/$n/res ]; then RES="$RES -S $T/aarx/$n/res"; PK="$PK:$(grep -o 'package="[^"]*"' $T/aarx/$n/AndroidManifest.xml | cut -d'"' -f2)"; fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES --auto-add-overlay \
  --extra-packages ${PK#:} -I /usr/share/android-framework-res/framework-res.apk -A $T/assets -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galtarex
android_merged_assets=$PWD/$T/assets
P
