#!/usr/bin/env bash
# Copies src/main/java to the build's source directory, less the files that README.md lists
# in its kept-out block (one path a line, relative to src/main/java; '#' lines are reasons).
set -euo pipefail
base=${1:?basedir}
out=${2:?staged source dir}
list=$out.kept-out
rm -rf "$out"; mkdir -p "$out"
sed -n '/^```kept-out$/,/^```$/p' "$base/README.md" | grep -v -e '^```' -e '^#' -e '^[[:space:]]*$' \
  | awk '{print $1}' > "$list" || true
(cd "$base/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' \
  | grep -vxFf "$list" | tar cf - -T -) | tar xf - -C "$out"
echo "stage-sources: $(find "$out" -type f | wc -l) files staged, $(grep -c . "$list" || true) kept out"
