cd target
S= P=
for a in dependency/*.aar; do
 d=${a%.aar}
 unzip -qo $a -d $d
 unzip -qo $d/classes.jar -d classes
 [ -d $d/res ] && S="$S -S $d/res"
 P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id name=/<item type="id" name=/g;s/<attr format="[^"]*" name="android:/<attr name="android:/g;s/"@id\//"@+id\//g' dependency/*/res/*/*.xml
aapt p -f -m --auto-add-overlay --extra-packages ${P#:} -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk -J classes -F r.apk
javac -d classes $(find classes -name R.java)
