#!/usr/bin/env bash
# Called by Maven (generate-sources): puts each AAR's classes on the class paths and makes R and
# the resources apk with aapt. $1 = target folder, $2 = framework-res.apk.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)
exploded=$target/aars/exploded
rm -rf "$exploded"
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# unpack one AAR; its classes go to $2
unpack() {
    local aar=$1 into=$2 dir
    dir=$exploded/$(basename "$(dirname "$(dirname "$aar")")")-$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -q -o "$jar" -x 'META-INF/*' -d "$into"
    done
    echo "$dir"
}

res_args=(-S "$base/src/main/res")
packages=()
while IFS= read -r aar; do
    dir=$(unpack "$aar" "$target/classes")
    [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done < <(find "$target/aars/main" -name '*.aar' | sort)

# AARs that only the tests use (Robolectric's androidx.test ones)
while IFS= read -r aar; do
    rel=${aar#"$target/aars/test/"}
    [[ -f $target/aars/main/$rel ]] || unpack "$aar" "$target/test-classes" > /dev/null
done < <(find "$target/aars/test" -name '*.aar' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
    --extra-packages "$extra" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
