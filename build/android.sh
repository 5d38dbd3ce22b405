#!/usr/bin/env bash
# Android side of the Maven build: unpacks the AARs that Maven resolved, makes R with Debian's aapt,
# tells Robolectric where the app is, and makes the backend stand-in's certificate and hosts file.
# Usage: android.sh <target dir> <framework-res.apk> <backend address>
set -euo pipefail
target=$1; framework=$2; backend_host=$3
base=$(cd "$(dirname "$0")/.." && pwd)

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f "$framework" ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  echo "installing ${need[*]}"
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}" >/dev/null
fi

# 1. AARs: classes.jar and libs/*.jar into the class folders, res/ kept for aapt.
unpack() { # list-file class-dir
  local list=$1 classes=$2 a dir
  mkdir -p "$classes"
  while IFS= read -r a || [ -n "$a" ]; do
    [ -n "$a" ] || continue
    dir=$target/aar/$(basename "$a" .aar)
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$a" -d "$dir"
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && unzip -qqo "$j" -d "$classes"
      done
      rm -f "$classes/META-INF/MANIFEST.MF"
      touch "$dir/.done"
    fi
    echo "$dir"
  done < <(tr ":" "\n" < "$list")
}
unpack "$target/aars-main.txt" "$target/classes" > "$target/aar-dirs.txt"
unpack "$target/aars-test.txt" "$target/test-classes" > /dev/null

# 2. R classes for the app and for every library that has resources.
res=(-S "$base/src/main/res"); pkgs=()
while IFS= read -r dir; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < "$target/aar-dirs.txt"
gen=$target/generated-sources/aapt
rm -rf "$gen"; mkdir -p "$gen" "$target/android"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$target/android/resources.ap_"
# Each library's R keeps only the names of its own R.txt (javac is far quicker so).
python3 - "$gen" "$target/aar-dirs.txt" <<'PY'
import os, re, sys
gen, dirs = sys.argv[1], open(sys.argv[2]).read().split()
for d in dirs:
    rtxt = os.path.join(d, 'R.txt')
    if not os.path.exists(rtxt) or not os.path.getsize(rtxt):
        continue
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
    keep = {}
    for line in open(rtxt):
        p = line.split()
        if len(p) >= 3:
            keep.setdefault(p[1], set()).add(p[2])
    path = os.path.join(gen, *pkg.split('.'), 'R.java')
    text = re.sub(r'/\*.*?\*/', '', open(path).read(), flags=re.S)
    out = []
    for part in re.split(r'(public static final class \w+ \{)', text):
        m = re.match(r'public static final class (\w+) \{', part)
        if m:
            cls = m.group(1)
        else:
            part = re.sub(r'(?:\s*@Deprecated)?\s*public static (?:final )?int(?:\[\])? (\w+) = [^;]*;',
                          lambda f: f.group(0) if f.group(1) in keep.get(cls, ()) else '', part)
        out.append(part)
    open(path, 'w').write(''.join(out))
PY

# 3. Where Robolectric finds the app.
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.albeto.app.vinters\n' \
  "$base/src/main/AndroidManifest.xml" "$target/android/resources.ap_" \
  > "$target/test-classes/com/android/tools/test_config.properties"

# 4. The backend stand-in: every fixed host the code names points at this machine, and one certificate names them all.
mkdir -p "$target/backend"
hosts=$(grep -rhoE 'https?://([a-z0-9.-]+\.example|maps\.googleapis\.com)' "$base/src/main/java" | sed -E 's#https?://##' | sort -u | tr '\n' ' ')
echo "$backend_host localhost $hosts" > "$target/backend/hosts"
if [ ! -f "$target/backend/keystore.p12" ] || [ "$(cat "$target/backend/names" 2>/dev/null)" != "$hosts" ]; then
  rm -f "$target/backend/keystore.p12"
  san="dns:localhost,ip:127.0.0.1"; for h in $hosts; do san="$san,dns:$h"; done
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "san=$san" -keystore "$target/backend/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  echo "$hosts" > "$target/backend/names"
fi
