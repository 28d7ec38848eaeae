#!/usr/bin/env bash
# Links src/main/res and src/main/AndroidManifest.xml with Debian's aapt2 into
# target/resources.ap_, the resource APK that Robolectric loads. Every resource is pinned to the
# id that R.java gives it, and the build fails when the linked table holds any resource or id
# that R.java lacks.
set -euo pipefail
cd "$(dirname "$0")/.."
pkg=com.ralderel.android.PCTracker
rjava=src/main/java/com/ralderel/android/PCTracker/R.java
out=target/aapt
rm -rf "$out"
mkdir -p "$out"

# "public static final int about=0x7f080104;" in class id -> "<pkg>:id/about = 0x7f080104"
awk -v pkg="$pkg" '
  /static final class/ { type = $5 }
  /static final int/   { split($5, kv, /[=;]/); print pkg ":" type "/" kv[1] " = " kv[2] }
' "$rjava" > "$out/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$out/compiled.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml \
  --stable-ids "$out/stable-ids.txt" -o target/resources.ap_ "$out/compiled.zip"

# "resource 0x7f050002 color/red" in the linked table -> "<pkg>:color/red = 0x7f050002"
aapt2 dump resources target/resources.ap_ \
  | awk -v pkg="$pkg" '$1 == "resource" { print pkg ":" $3 " = " $2 }' > "$out/ids.txt"

if grep -vxFf "$out/stable-ids.txt" "$out/ids.txt" > "$out/mismatch.txt"; then
  echo "build-resources: these resources have no id of theirs in R.java:" >&2
  cat "$out/mismatch.txt" >&2
  exit 1
fi
echo "build-resources: $(wc -l < "$out/ids.txt") resources linked, each with its R.java id"
