#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin:build-classpath wrote target/android/{main,test}.classpath.
#  1. explode every AAR on the class path; put its classes.jar (+ libs/*.jar) into
#     target/classes (main scope) or target/test-classes (test scope), where javac, kotlinc
#     and surefire already look;
#  2. build target/android/resources.ap_ with Debian's aapt from src/main/res + the AARs' res,
#     keeping the ids of the committed R.java files (public.xml generated from them);
#  3. generate R.java for every AAR package (not for packages whose R.java is committed);
#  4. write com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

base=${1:?basedir}
target=${2:?build dir}
app_pkg=${3:?app package}
aapt=${AAPT:-aapt}
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
out=$target/android
src=$base/src/main/java
gen=$target/generated-sources/r
mkdir -p "$out/aar" "$target/classes" "$target/test-classes" "$gen"

command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }

# attributes of the android namespace newer than API 29 (Debian's framework-res): aapt v1
# cannot link them, so they are cut from library resources (they only matter on API 31+)
newer_android_attrs='lStar'

explode() { # $1 = aar, prints the exploded dir
  local aar=$1 name d
  name=$(basename "$aar" .aar)
  d=$out/aar/$name
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      grep -rlE "android:($newer_android_attrs)\b" "$d/res" 2>/dev/null | while read -r f; do
        # drop <item name="android:lStar">..</item>, <attr name="android:lStar"/> and android:lStar="..."
        sed -i -E \
          -e "s#<item name=\"android:($newer_android_attrs)\"[^>]*>[^<]*</item>##g" \
          -e "s#<attr name=\"android:($newer_android_attrs)\"[^>]*/>##g" \
          -e "s# android:($newer_android_attrs)=\"[^\"]*\"##g" "$f"
      done
    fi
    if [ -d "$d/res" ]; then
      # aapt2-only syntax that aapt v1 rejects: <id name="x"/> is <item type="id" name="x"/>
      grep -rl '<id ' "$d/res" 2>/dev/null | while read -r f; do
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*(/>|></id>)#<item name="\1" type="id"/>#g' "$f"
      done
    fi
    touch "$d/.done"
  fi
  echo "$d"
}

copy_classes() { # $1 = exploded dir, $2 = destination class dir
  local d=$1 dest=$2 name j km
  name=$(basename "$d")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$dest" -x 'META-INF/*.kotlin_module' >/dev/null 2>&1 || [ $? -eq 11 ]
    # kotlin_module files tell kotlinc where top-level functions live; AARs may share the
    # file name, so each is stored under the AAR's own name
    for km in $(unzip -Z1 "$j" 2>/dev/null | grep '^META-INF/.*\.kotlin_module$' || true); do
      mkdir -p "$dest/META-INF"
      unzip -p "$j" "$km" > "$dest/META-INF/${name}-$(basename "$km")"
    done
  done
  rm -rf "$dest/module-info.class" "$dest/META-INF/versions" "$dest/META-INF/MANIFEST.MF"
}

main_aars=$(aars "$out/main.classpath")
test_aars=$(comm -23 <(aars "$out/test.classpath" | sort) <(echo "$main_aars" | sort))

res_args=()
packages=()
for aar in $main_aars; do
  d=$(explode "$aar")
  copy_classes "$d" "$target/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
for aar in $test_aars; do
  d=$(explode "$aar")
  copy_classes "$d" "$target/test-classes"
done

if [ ! -f "$base/src/main/AndroidManifest.xml" ]; then
  echo "android-res: no src/main/AndroidManifest.xml: AAR classes unpacked, resources skipped" >&2
  exit 0
fi

# App resources + public.xml that pins the ids of every committed R.java
app_res=$out/app-res
rm -rf "$app_res"; mkdir -p "$app_res/values"
[ -d "$base/src/main/res" ] && cp -r "$base/src/main/res/." "$app_res/"
committed=$(cd "$src" && find . -name R.java | sed 's#^\./##')
# the app's own resources that src/main/res defines ("type name" a line): only these are pinned
defined=$out/defined-res.txt
{
  for f in "$app_res"/values*/*.xml; do
    [ -f "$f" ] || continue
    grep -oE '<(string|bool|color|dimen|integer|plurals|style|string-array)[[:space:]][^>]*name="[^"]+"' "$f" \
      | sed -E 's#^<([a-z-]+)[[:space:]].*name="([^"]+)"#\1 \2#; s#^string-array #array #; s#^(style [^ ]*)#\1#' || true
  done
  for d in "$app_res"/*/; do
    t=$(basename "$d"); t=${t%%-*}
    [ "$t" = values ] && continue
    for f in "$d"*; do [ -f "$f" ] && echo "$t $(basename "$f" | sed 's/\..*//')"; done
  done
} | sort -u > "$defined"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for r in $committed; do
    pkg=$(dirname "$r" | tr / .)
    # only the app's ids are pinned: aapt v1 numbers attr as the first type, so the library R
    # files' attr ids (0x7f04...) cannot be kept; their classes read their own committed R
    [ "$pkg" = "$app_pkg" ] || continue
    awk '
      /static final class [a-z]+/ { match($0, /class [a-z]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
      /static (final )?int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+);/ {
        if (type == "styleable") next
        line = $0; sub(/.*static (final )?int /, "", line); split(line, kv, /[ =;]+/)
        name = kv[1]; v = kv[2]
        if (v ~ /^0x/) hex = tolower(v); else hex = sprintf("0x%08x", v)
        if (type == "style") gsub(/_/, ".", name)   # R field Theme_Emali2 is style Theme.Emali2
        printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, hex
      }' "$src/$r" | awk 'NR == FNR { want[$1 " " $2] = 1; next }
        { match($0, /type="[^"]*"/); t = substr($0, RSTART + 6, RLENGTH - 7)
          match($0, /name="[^"]*"/); n = substr($0, RSTART + 6, RLENGTH - 7)
          if ((t " " n) in want) print }' "$defined" -
  done
  echo '</resources>'
} | awk '!seen[$0]++' > "$app_res/values/public.xml"

rm -rf "$gen"; mkdir -p "$gen"
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$app_pkg" | sort -u | paste -sd: -)
set -x
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$app_res" "${res_args[@]}" \
  -F "$out/resources.ap_" \
  -J "$gen" ${extra:+--extra-packages "$extra"}
{ set +x; } 2>/dev/null

# R classes that are committed are compiled from src/main/java, not from here
for r in $committed; do rm -f "$gen/$r"; done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
EOF
echo "android-res: $(echo "$main_aars" | wc -w) main AARs, $(echo "$test_aars" | wc -w) test AARs, ${#packages[@]} R packages"
