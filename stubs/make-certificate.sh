#!/usr/bin/env bash
# Makes, once, the stub server's key and certificate for the site's host names (see stubs/hosts).
# The same PKCS12 file is the run's trust store. Usage: stubs/make-certificate.sh <dir>
set -euo pipefail
dir=$1
[ -f "$dir/stub.p12" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.example" \
    -ext SAN=dns:api.example,dns:blog.example,dns:site.example,dns:portal.example,dns:news.example \
    -storetype PKCS12 -keystore "$dir/stub.p12" -storepass changeit -keypass changeit 2>/dev/null
