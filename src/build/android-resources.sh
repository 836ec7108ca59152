#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Needs: bash, unzip, aapt, android-framework-res.
#  1. explodes every AAR that maven-dependency-plugin copied to target/aar/{main,test}/
#     - classes.jar + libs/*.jar of main AARs  -> target/classes       (compile + test class path)
#     - classes.jar + libs/*.jar of test AARs  -> target/test-classes  (test class path only)
#  2. copies the res/ of every main AAR, rewriting aapt2-only constructs that aapt (v1) rejects
#  3. ONE aapt run over app res + all library res -> R.java for the app AND every library package,
#     plus the binary resource package target/android/resources.ap_ that Robolectric loads.
# The app's own code imports R from several packages: each of APP_PKGS gets a copy of the app's R.
# Env: AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian path), AAPT_NO_REWRITE=1 (probe: skip step-2 rewrites).
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?build dir}; APP_PKGS=${3:-}  # APP_PKGS: more packages, ":"-separated, that import the app's R
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }

WORK=$OUT/android; GEN=$OUT/generated-sources/r
rm -rf "$WORK" "$GEN"; mkdir -p "$WORK/aar" "$WORK/res" "$GEN" "$OUT/classes" "$OUT/test-classes"

explode() { # <aar> <class dir> -> prints exploded dir
  local aar=$1 dest=$2 dir
  dir=$WORK/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
  done
  rm -f "$dest/module-info.class" "$dest/META-INF/MANIFEST.MF"
  echo "$dir"
}

RES_ARGS=(); PKGS=()
for aar in "$OUT"/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  dir=$(explode "$aar" "$OUT/classes")
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$WORK/res/$name"
    # aapt v1 rejects three things aapt2 accepts in AAR values; rewrite them (meaning unchanged):
    #  - <id name="x"/>                 -> <item name="x" type="id"/>          (lifecycle>=2.3, savedstate, activity...)
    #  - <attr format=".." name="android:x"/> -> <attr name="android:x"/>      (constraintlayout: "already defined")
    #  - <attr name="android:lStar"/>   -> local attr "android_lStar" (core>=1.7: lStar is API 31, framework-res is 29;
    #                                     keeps R.styleable.*_android_lStar, read by core's ColorStateListInflaterCompat)
    [ "${AAPT_NO_REWRITE:-0}" = 1 ] || find "$WORK/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES_ARGS+=(-S "$WORK/res/$name")
  fi
  # every library whose R.txt is non-empty gets its own R class (androidx.core.R, androidx.appcompat.R, ...)
  if [ -s "$dir/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$OUT"/aar/test/*.aar; do
  [ -f "$aar" ] && explode "$aar" "$OUT/test-classes" >/dev/null
done

[ -n "$APP_PKGS" ] && PKGS+=(${APP_PKGS//:/ })
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=(); [ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")")

cp "$BASE/src/main/AndroidManifest.xml" "$WORK/AndroidManifest.xml"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$WORK/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$GEN" "${EXTRA[@]}" \
  -F "$WORK/resources.ap_"
