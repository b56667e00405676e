# Run by Maven at process-sources: unpacks each AAR onto the class path and has Debian's aapt make R and the
# resource apk (r.apk) that Robolectric reads.
set -e
cd target
S= P=
for a in dependency/*.aar; do
x=${a%.aar}
unzip -qo $a -d $x
unzip -qo $x/classes.jar -d classes
mkdir -p $x/res
S="$S -S $x/res"
P=$P:`grep -Po '(?<=package=")[^"]+' $x/AndroidManifest.xml`
done
mkdir -p r classes/com/android/tools
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages ${P#:} -F r.apk
javac -d classes `find r -type f`
echo "android_resource_apk=target/r.apk
android_merged_manifest=src/main/AndroidManifest.xml" > classes/com/android/tools/test_config.properties
