#!/usr/bin/env bash
# Debian packages the Android build step needs: aapt (v1) and the API-29 framework-res.apk it compiles against.
# (unzip, perl and awk are used too; they are on every Debian 12 machine here, unzip is installed if missing.)
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q --no-install-recommends "${need[@]}"
fi
