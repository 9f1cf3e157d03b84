#!/bin/sh
# Android resource step of the build (see ../shared/BUILD.md): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes in target/classes, runs aapt
# over the app's and the libraries' resources (R.java into target/r, resources into
# target/resources.ap_) and writes the file through which Robolectric finds them.
set -e
T=$(pwd)/target
mkdir -p $T/aar $T/classes $T/r $T/test-classes/com/android/tools
LIBRES=
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename $aar .aar)
    unzip -qo $aar -d $dir
    for jar in $dir/classes.jar $dir/libs/*.jar; do
        [ -f $jar ] && unzip -qo $jar -d $T/classes
    done
    [ -n "$(ls -A $dir/res 2>/dev/null)" ] && LIBRES="$LIBRES -S $dir/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $LIBRES \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_ \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat:android.support.v7.recyclerview
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.solrivo.direct.videodownloaderfortwitter
PROPS
