#!/usr/bin/env bash
# Build step run by Maven at generate-sources (pom.xml, exec-maven-plugin):
# 1. unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes.jar and
#    libs/*.jar go into target/classes (on the compile and test class paths), its res/ to aapt;
# 2. runs aapt on the app's manifest and res/ with every AAR's res/, writing R.java for the app's
#    package and for each package whose R the code imports (the R.java files of the first commit
#    are left alone: res/values/public.xml gives their names the same ids), and the resource apk
#    that Robolectric reads (target/resources.ap_).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
work=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$work" "$gen"
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }

res_args=(-S "$base/src/main/res")
packages=(
  com.ccmloginregister
  com.soltabex.share
  com.lanrovan.android.loginregistersdk
  com.lanrovan.lib.imagepicker
  com.android.lanrovan.webview
  com.android.wacai.webview
  com.lanrovan.android.middleware.ex.gallery
)
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$extra"

# 3. one hosts file for each test JVM (surefire's forkCount), pointing the names at its address
for n in 1 2; do
  mkdir -p "$target/stubs"
  sed "s/\${stub.address}/${2:-127.0.1}.$n/" "$base/stubs/hosts" > "$target/stubs/hosts$n"
done

# 4. the stand-in servers' TLS key for every host name in stubs/hosts; the test JVM trusts it
#    (surefire's -Djavax.net.ssl.trustStore) and stubserver.StubServer serves it on port 443.
names=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf ",dns:%s", $i }' "$base/stubs/hosts")
keystore=$target/stubs/stub.p12
if [ ! -f "$keystore" ] || [ "$base/stubs/hosts" -nt "$keystore" ]; then
  mkdir -p "$target/stubs"; rm -f "$keystore"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "SAN=${names#,}" -keystore "$keystore" -storetype PKCS12 \
    -storepass changeit -keypass changeit -noprompt 2>/dev/null
fi
