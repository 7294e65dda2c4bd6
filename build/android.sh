#!/usr/bin/env bash
# Puts the AARs' classes on the class paths, merges their assets and builds the resource
# package (and R) with Debian's aapt. Called by maven-antrun: $1 = target dir, $2 = framework-res.apk.
set -euo pipefail
target=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar" "$target/assets" "$target/generated-sources/r" "$target/generated-sources/vpi"
mkdir -p "$target/aar" "$target/assets" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    case $(basename "$aar") in
        monitor-*|espresso-idling-resource-*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$classes"
    done
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# The view pager indicator is an apklib: sources and res only; CirclePageIndicator is built from them.
vpi="$target/aar/viewpagerindicator"
unzip -q -o "$target"/aars/library-*.apklib -d "$vpi"
mkdir -p "$target/generated-sources/vpi/com/viewpagerindicator"
cp "$vpi"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$target/generated-sources/vpi/com/viewpagerindicator/"
res_args+=(-S "$vpi/res")
packages+=(com.viewpagerindicator)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -A "$target/assets" -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
