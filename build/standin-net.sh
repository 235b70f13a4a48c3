#!/usr/bin/env bash
# Points the app's host names at this machine for the stand-in web backend (stubs/standin/Backend.kt):
# a hosts file (-Djdk.net.hosts.file), the backend's self-signed key and a trust store holding its
# certificate (-Djavax.net.ssl.trustStore). Run by exec-maven-plugin; $1 = build dir (target), $2 = the
# loopback address to use (127.0.0.1 unless -Dstandin.ip says otherwise, so two builds can run at once).
set -euo pipefail
out=$1/standin; ip=${2:-127.0.0.1}; mkdir -p "$out"
hosts="clinic.example consultorio.example consultas.example"
printf '127.0.0.1 localhost\n%s %s\n::1 localhost\n' "$ip" "$hosts" > "$out/hosts"
[ -f "$out/trust.p12" ] && exit 0
rm -f "$out/backend.p12" "$out/backend.cer"
keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=clinic.example" -ext "SAN=dns:clinic.example,dns:consultorio.example,dns:consultas.example" \
  -keystore "$out/backend.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias backend -keystore "$out/backend.p12" -storepass changeit -file "$out/backend.cer"
keytool -importcert -noprompt -alias backend -file "$out/backend.cer" \
  -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit
