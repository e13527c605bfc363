#!/usr/bin/env bash
# Run by Maven (generate-sources):  bash build-res.sh <basedir> <class path file from dependency:build-classpath> [<build dir>]
# Needs: apt-get install -y aapt android-framework-res   (Debian's aapt v1 + API 29 framework-res.apk)
#  1. unpacks every .aar on the class path into target/aars/
#  2. copies each AAR's classes (classes.jar, libs/*.jar) into target/classes, which is on every class path
#  3. if the app keeps a hand-written R.java: a first aapt pass lists the resources that exist, and every
#     R.java entry among them is pinned to its R.java id in target/pins/values/public.xml (+ ids.xml)
#  4. aapt v1 compiles src/main/res + the AARs' res (+ the pins) into target/resources.apk and R.java for each AAR package
#  5. checks the hand-written R.java against aapt's ids, then drops aapt's app R
#  6. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1 CPFILE=$2
T=${3:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "build-res.sh: run 'apt-get install -y aapt android-framework-res' first" >&2; exit 1
fi
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
unpack() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

# classes of a previous dependency set must not linger in target/classes
cmp -s "$CPFILE" "$T/aars.classpath" || rm -rf "$T/classes"
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res=() pkgs=()
while IFS= read -r aar; do
  d=$T/aars/$(basename "$aar" .aar)
  mkdir -p "$d" && unpack "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unpack "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -s "$d/R.txt" ]; then
    # aapt2-only spellings that aapt v1 rejects, rewritten to equivalents it accepts:
    #   <id name="x"/>  ->  <item type="id" name="x"/>           (lifecycle 2.3, savedstate 1.1)
    #   <attr format=".." name="android:x"/>  ->  no format       (constraintlayout 2.x)
    #   ="@id/x" before the layout declares it  ->  ="@+id/x"     (material >= 1.3 time picker layouts)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done < <(tr ':' '\n' < "$CPFILE" | grep '\.aar$')
rm -f "$T/classes/META-INF/MANIFEST.MF"
cp "$CPFILE" "$T/aars.classpath"

GEN_R=$T/generated-sources/r/${APP_PKG//.//}/R.java
HAND_R=$BASE/src/main/java/${APP_PKG//.//}/R.java
# awk prelude for reading an R.java: sets key ("type.name") and val (the id) on each int field, styleables skipped
RFIELD='
  function num(s,  i, n) { if (s !~ /^0x/) return s + 0
    n = 0; s = tolower(substr(s, 3))
    for (i = 1; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1
    return n }
  { key = "" }
  /static final class/ { cls = $0; sub(/.*class +/, "", cls); sub(/[ {].*/, "", cls) }
  cls != "styleable" && match($0, /static int [A-Za-z0-9_]+ *= *[0-9a-fA-Fx]+ *;/) {
    s = substr($0, RSTART + 11, RLENGTH - 12); gsub(/ /, "", s); split(s, kv, "=")
    key = cls "." kv[1]; val = num(kv[2]) }'

cmd=(aapt package -f --auto-add-overlay -M "$MANIFEST" -I "$FW" -S "$BASE/src/main/res" "${res[@]}")
if [ -f "$HAND_R" ]; then
  # pass 1: which resources exist, by real name (R.java writes style Widget.App.Switch as Widget_App_Switch)
  rm -rf "$T/pass1" "$T/pins" && mkdir -p "$T/pass1" "$T/pins/values"   # (aapt allows only folders in a -S dir)
  "${cmd[@]}" -F "$T/pass1/resources.apk" || { echo "build-res.sh: aapt pass 1 failed" >&2; exit 1; }
  aapt dump resources "$T/pass1/resources.apk" | sed -n 's/^ *spec resource 0x[0-9a-f]* [^:]*:\([^:]*\):.*/\1/p' > "$T/pass1/names.txt"
  # pin each R.java entry that exists to its R.java id; aapt v1 pins only ids declared in values, hence ids.xml
  awk -v out="$T/pins/values" "$RFIELD"'
    BEGIN { h = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>"; print h > (out "/public.xml"); print h > (out "/ids.xml") }
    FNR == NR { n = $0; sub(/^[^\/]*\//, "", n); k = n; gsub(/\./, "_", k); real[substr($0, 1, index($0, "/") - 1) "." k] = n; next }
    key in real {
      printf "    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", cls, real[key], val > (out "/public.xml")
      if (cls == "id") printf "    <item type=\"id\" name=\"%s\" />\n", real[key] > (out "/ids.xml")
      if (cls == "attr" && int(val / 65536) % 256 != 1) badattr = key }
    END { print "</resources>" > (out "/public.xml"); print "</resources>" > (out "/ids.xml")
      if (badattr) { printf "build-res.sh: R.%s: aapt v1 needs attr ids 0x7f01xxxx; swap the attr and anim type bytes in R.java once\n", badattr > "/dev/stderr"; exit 1 } }' \
    "$T/pass1/names.txt" "$HAND_R"
  cmd+=(-S "$T/pins")
fi
cmd+=(-m --non-constant-id --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.apk")
if [ -d "$BASE/src/main/assets" ]; then cmd+=(-A "$BASE/src/main/assets"); fi
echo "${cmd[*]}" > "$T/aapt-command.txt"
"${cmd[@]}" || { echo "build-res.sh: aapt failed, command in $T/aapt-command.txt" >&2; exit 1; }

if [ -f "$HAND_R" ]; then
  # every pinned id must have come out as in R.java; entries without a resource are only counted
  awk "$RFIELD"'
    key == "" { next }
    FNR == NR { id[key] = val; used[val] = 1; next }
    { n++ }
    !(key in id) { missing++; if (val in used) shared++; next }
    id[key] != val { printf "build-res.sh: R.%s is 0x%08x in R.java but aapt gave 0x%08x\n", key, val, id[key]; bad = 1 }
    END { if (missing) printf "build-res.sh: %d of %d R.java ids have no resource yet (%d of those ids belong to another resource)\n", missing, n, shared
      exit bad }' "$GEN_R" "$HAND_R"
  rm -f "$GEN_R"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.apk
android_custom_package=$APP_PKG
PROPS
