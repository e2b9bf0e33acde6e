#!/usr/bin/env bash
# Android steps of the Maven build (called by maven-antrun-plugin from pom.xml):
#   unpack       explode every AAR copied to target/aar/{main,test}, put its classes on the classpath,
#                rewrite the resources Debian's aapt v1 cannot read, list the library manifests
#   aapt <fw>    build target/resources.ap_ and the R classes of the app and of every library package
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aar/exploded

case "$1" in
unpack)
    # unchanged libraries since the last unpack: nothing to do
    if [ -f $T/aar/.stamp ] && [ $T/aar/.stamp -nt pom.xml ] && [ -z "$(find $T/aar/main $T/aar/test -newer $T/aar/.stamp)" ]; then
        exit 0
    fi
    rm -rf "$X"; mkdir -p "$X" $T/classes $T/test-classes $T/merged-manifest
    : > $T/aar/manifests.txt
    for scope in main test; do
        dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
        for aar in $T/aar/$scope/*.aar; do
            [ -e "$aar" ] || continue
            # the test folder also receives the runtime AARs: unpack those once, onto the main classpath
            [ $scope = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
            d=$X/$(basename "$aar" .aar)
            unzip -qo "$aar" -d "$d"
            for jar in "$d"/classes.jar "$d"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qqo "$jar" -d $dest -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
            done
            if [ -d "$d/res" ]; then
                # aapt v1: <id name=".."/> -> <item type="id">, no format= on android: attrs (either attribute order), @+id for forward references
                find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                    -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
                    -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' \
                    -e 's#<attr name="android:lStar"[^/]*/>#<attr name="android_lStar" format="float"/>#g' {} +
                find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
            fi
            [ -f "$d/AndroidManifest.xml" ] && [ $scope = main ] && printf "%s:" "$PWD/$d/AndroidManifest.xml" >> $T/aar/manifests.txt
        done
    done
    sed -i 's/:$//' $T/aar/manifests.txt
    touch $T/aar/.stamp
    ;;
aapt)
    # unchanged resources and manifest since the last run: nothing to do
    if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res $T/merged-manifest -newer $T/resources.ap_)" ]; then
        exit 0
    fi
    args=(); pkgs=()
    for d in "$X"/*/; do
        [ -d "$d/res" ] && args+=(-S "$d/res")
        if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
    rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
    extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
    aapt package -f -m --auto-add-overlay --no-version-vectors \
        -M $T/merged-manifest/AndroidManifest.xml -S src/main/res "${args[@]}" \
        -I "$2" $([ -d src/main/assets ] && echo -A src/main/assets) -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} \
        -F $T/resources.ap_
    ;;
esac
