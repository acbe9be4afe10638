#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs (support library, androidx, Play
# services) onto the class path and runs aapt to make R and the resource package that Robolectric
# loads.
set -euo pipefail
target="$(cd "$1" && pwd)"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-res"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"
    dir="$target/aar-res/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$aar")
    dest="$target/classes"
    case "$name" in androidx.test*) dest="$target/test-classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$dest"
        rm -rf "$dest/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ "$dest" = "$target/classes" ]; then
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        # An androidx AAR whose support-library twin is also here declares the same resources
        # (aapt refuses the attrs twice): its R is still made, from the twin's resources.
        twin=""
        case "$name" in
            androidx.core.core-*) twin=com.android.support.support-compat ;;
            androidx.*) twin="com.android.support.$(echo "$name" | sed 's/^androidx\.[^.]*\.\(.*\)-[0-9][^-]*$/\1/')" ;;
        esac
        if [ -z "$twin" ] || ! ls "$target/aar/$twin"-[0-9]*.aar >/dev/null 2>&1; then
            res_args+=(-S "$dir/res")
        fi
        packages+=("$pkg")
    fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${extra[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
