#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml): the sources that the build compiles.
# Mirrors src/main/java and stubs/ (the stand-ins for outside code, see README) into target/app-src
# with hard links, leaving out each file named in src/build/excluded-sources.txt (paths under src/main/java; '#' starts a comment).
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}
SRC=$BASE/src/main/java; DEST=$OUT/app-src
rm -rf "$DEST"; mkdir -p "$DEST"
for d in "$SRC" "$BASE/stubs"; do
  [ -d "$d" ] && { cp -al "$d/." "$DEST/" 2>/dev/null || cp -a "$d/." "$DEST/"; }
done
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/src/build/excluded-sources.txt" | while read -r f; do
  if [ -n "$f" ]; then rm -f "$DEST/$f"; fi
done
