#!/usr/bin/env bash
# Called by exec-maven-plugin (phase generate-sources), after maven-dependency-plugin copied the AARs to $AAR_DIR/{main,test}/.
# Makes: R.java for the app and for every library package that has resources ($R_DIR),
#        the binary resource apk ($RESOURCE_APK), merged assets ($BUILD_DIR/merged-assets), and
#        com/android/tools/test_config.properties on the test class path, which tells Robolectric where all of it is
#        (Robolectric 4.18.1 reads android_merged_manifest, android_resource_apk and android_custom_package;
#        the assets travel inside the resource apk, put there by aapt -A).
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
: "${APP_PACKAGE:?}" "${AAR_DIR:?}" "${R_DIR:?}" "${RESOURCE_APK:?}" "${FRAMEWORK_RES:?}" "${BASEDIR:?}" "${BUILD_DIR:?}" "${TEST_OUT:?}"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

# copies of the AARs' res folders, patched so that aapt v1 (API 29 framework) can compile them (see below)
FILTERED="$BUILD_DIR/aar-res"
rm -rf "$FILTERED" "$R_DIR" "$BUILD_DIR/merged-assets"
mkdir -p "$FILTERED" "$R_DIR" "$BUILD_DIR/merged-assets"

# unzip each AAR (copied by maven-dependency-plugin to $AAR_DIR/{main,test}/*.aar) into a folder of its own
for f in "$AAR_DIR"/main/*.aar "$AAR_DIR"/test/*.aar; do
  [ -f "$f" ] || continue
  d="${f%.aar}"
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$f" -d "$d"
done

# framework attributes that aapt can link against (API 29)
aapt dump resources "$FRAMEWORK_RES" 2>/dev/null | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$BUILD_DIR/framework-attrs.txt"
missing_attrs=()

res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for aar in "$AAR_DIR"/main/*/ "$AAR_DIR"/test/*/; do
  aar="${aar%/}"; [ -d "$aar" ] || continue
  name=$(basename "$aar")
  if [ -d "$aar/assets" ]; then cp -r "$aar/assets/." "$BUILD_DIR/merged-assets/"; fi
  [ -s "$aar/R.txt" ] || continue           # no resources -> the library's code never touches its R class
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || { echo "no package in $aar/AndroidManifest.xml" >&2; exit 1; }
  pkgs+=("$pkg")
  if [ -d "$aar/res" ]; then
    out="$FILTERED/$name"
    cp -r "$aar/res" "$out"
    # aapt v1 knows framework attributes up to API 29 only: a qualifier folder for API >= 30 (values-v31,
    # color-v31, ...) that names a newer framework attribute is dropped whole (an API-29 device ignores it too)
    for q in $(find "$out" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$'); do
      for a in $(grep -rhoE '(name="android:|android:attr/)[A-Za-z0-9_]+' "$q" | sed -E 's/.*[:/]//' | sort -u); do
        if ! grep -qx "$a" "$BUILD_DIR/framework-attrs.txt"; then
          echo "aapt: $name: dropping $(basename "$q") (uses android:$a, newer than API 29)"; rm -rf "$q"; break
        fi
      done
    done
    # aapt2-only shorthand <id name="x"/> (androidx.activity, lifecycle, savedstate, ...) -> aapt v1's <item type="id">
    find "$out" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' {} +
    # <declare-styleable> entries naming framework attributes newer than API 29 (androidx.core: android:lStar):
    # drop them here; the R field <Styleable>_android_<attr> is added back below as an alias of <Styleable>_<attr>
    for a in $(grep -rhoE '<attr name="android:[A-Za-z0-9_]+"[[:space:]]*/>' "$out" | sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u); do
      if ! grep -qx "$a" "$BUILD_DIR/framework-attrs.txt"; then
        echo "aapt: $name: dropping <attr name=\"android:$a\"/> (not in the API 29 framework)"
        find "$out" -path '*/values*/*.xml' -exec sed -i -E "/<attr name=\"android:$a\"[[:space:]]*\/>/d" {} +
        missing_attrs+=("$a")
      fi
    done
    res_args+=(-S "$out")
  fi
done
if [ -d "$BASEDIR/src/main/assets" ]; then cp -r "$BASEDIR/src/main/assets/." "$BUILD_DIR/merged-assets/"; fi

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PACKAGE" | paste -sd: -)
echo "aapt: ${#pkgs[@]} library packages with resources"
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  -A "$BUILD_DIR/merged-assets" \
  -J "$R_DIR" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$extra" \
  -F "$RESOURCE_APK"

for a in $(printf '%s\n' "${missing_attrs[@]}" | sort -u); do
  find "$R_DIR" -name R.java -exec sed -i -E "s#(public static (final )?int ([A-Za-z0-9_]+)_$a *= *([0-9]+);)#\1 public static final int \3_android_$a=\4;#" {} +
done

mkdir -p "$TEST_OUT/com/android/tools"
cat > "$TEST_OUT/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$RESOURCE_APK
android_custom_package=$APP_PACKAGE
PROPS
echo "aapt: wrote $RESOURCE_APK, R.java for $(find "$R_DIR" -name R.java | wc -l) packages"
# the tree ships the app's own R.java (its ids pinned in res/values/public.xml): aapt's copy would clash
rm -f "$R_DIR/${APP_PACKAGE//.//}/R.java"
