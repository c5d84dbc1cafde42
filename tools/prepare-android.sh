#!/usr/bin/env bash
# Prepares what Maven alone cannot: React Native and react-native-view-shot from npm, the classes.jar
# of every AAR merged into one jar (less the classes that stubs/ replaces), and R.java plus the
# linked resources apk made by Debian's aapt from the app's and the AARs' res/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/npm
for p in react-native@0.59.10 react-native-view-shot@1.12.0; do
  n=${p%@*}
  if [ ! -d $T/npm/$n ]; then
    (cd $T/npm && npm pack --silent "$p" >/dev/null)
    mkdir -p $T/npm/$n && tar xzf $T/npm/$n-${p#*@}.tgz -C $T/npm/$n --strip-components=1
  fi
done

rm -rf $T/aars  # an AAR of an earlier version would be merged too
mvn -B -q -DfetchAars dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=$T/aars

rm -rf $T/aar-unpacked $T/aar-merged && mkdir -p $T/aar-unpacked $T/aar-merged
res_args=() packages=()
for aar in $T/aars/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d $T/aar-merged
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $T/aar-merged/META-INF
# the classes that stubs/ stands in for are left out of the merged jar
(cd stubs && find . -name '*.java') | sed 's|^\./||; s|\.java$||' | while read -r c; do
  rm -f $T/aar-merged/"$c".class $T/aar-merged/"$c"\$*.class
done
mkdir -p $T/aar-repo/local/aar/aar-classes/1
jar cf $T/aar-classes.tmp -C $T/aar-merged . && mv $T/aar-classes.tmp $T/aar-repo/local/aar/aar-classes/1/aar-classes-1.jar
cat > $T/aar-repo/local/aar/aar-classes/1/aar-classes-1.pom <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>local.aar</groupId><artifactId>aar-classes</artifactId><version>1</version></project>
POM

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/res
extra=$(IFS=:; echo "${packages[*]}")
assets=() && [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/res/resources.ap_ --extra-packages "$extra"
