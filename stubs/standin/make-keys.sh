#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (keystore.p12) and the trust store that the tests and
# the start command hand to the JVM (truststore.p12), for the https hosts named in `hosts`.
set -euo pipefail
cd "$(dirname "$0")"
san=$(awk '$2 != "localhost" {printf "%sDNS:%s", (n++ ? "," : ""), $2}' hosts)
rm -f keystore.p12 truststore.p12 standin.cer
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=standin" \
    -ext "SAN=$san" -keystore keystore.p12 -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore keystore.p12 -storepass standin -file standin.cer
keytool -importcert -noprompt -alias standin -file standin.cer -keystore truststore.p12 -storetype PKCS12 \
    -storepass standin
rm standin.cer
