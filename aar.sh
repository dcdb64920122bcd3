# unpack the AARs that Maven copied to target/aar, link all res with aapt, compile every R
set -e;cd target
for a in aar/*.aar;do d=${a%.aar};unzip -qo $a -d $d
[ ! -f $d/classes.jar ]||unzip -qo $d/classes.jar -d classes
[ ! -d $d/res ]||S="$S -S $d/res"
P=$P:`sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml`;done
mkdir -p gen;aapt p -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets\
 -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages ${P#:} -F app.ap_
javac -d classes `find gen -name R.java`
