# Unpacks each AAR's classes into target/classes, then runs aapt for every R class and the resource apk.
c=target/classes; rm -rf target/aar target/gen; mkdir -p target/gen target/aar $c
s=; p=
for a; do d=target/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $c; done
  [ -d $d/res ] && s="$s -S $d/res" && find $d/res -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  p="$p:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $s -A src/main/assets -0 tflite \
  --extra-packages ${p#:} -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/res.apk &&
javac -nowarn -d $c $(find target/gen -name R.java)
