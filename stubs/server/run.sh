#!/bin/sh
# Starts the stand-in backend for the app (a replacement for its real service, not that service).
#
#   stubs/server/run.sh [DIR]      DIR defaults to target/stub-server under the repository root
#
# 1. Makes DIR/server.p12 (self-signed, its SAN naming every host of stubs/server/hosts) and
#    DIR/truststore.p12 (that certificate only), both PKCS12 with password changeit, unless both are present.
#    The JVM that runs the app then needs:
#      -Djavax.net.ssl.trustStore=DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
#      -Djavax.net.ssl.trustStoreType=PKCS12 -Djdk.net.hosts.file=stubs/server/hosts
# 2. Compiles the server (JDK + org.json from the local Maven repository) into DIR/classes.
# 3. Replaces this shell with the server (https 443, http 80 on 127.0.0.1), so killing this
#    script's process stops it. Extra JVM options come from STUB_JAVA_OPTS, e.g.
#    STUB_JAVA_OPTS="-Dstub.httpsPort=8443 -Dstub.httpPort=8080".
set -e

DIR=${1:-target/stub-server}
case "$DIR" in
    /*) ;;
    *) [ -n "$1" ] && DIR="$PWD/$DIR" ;;
esac
cd "$(dirname "$0")/../.."
mkdir -p "$DIR"

if [ ! -f "$DIR/server.p12" ] || [ ! -f "$DIR/truststore.p12" ]; then
    SAN=""
    for h in $(cut -d' ' -f2- stubs/server/hosts); do
        SAN="$SAN${SAN:+,}dns:$h"
    done
    rm -f "$DIR/server.p12" "$DIR/truststore.p12" "$DIR/server.cer"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stub \
        -ext "SAN=$SAN" -keystore "$DIR/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore "$DIR/server.p12" -storetype PKCS12 -storepass changeit \
        -file "$DIR/server.cer"
    keytool -importcert -noprompt -alias stub -file "$DIR/server.cer" -keystore "$DIR/truststore.p12" \
        -storetype PKCS12 -storepass changeit
fi

REPO=${MAVEN_REPO:-$HOME/.m2/repository}
VERSION=20250517
JSONJAR="$REPO/org/json/json/$VERSION/json-$VERSION.jar"
if [ ! -f "$JSONJAR" ]; then
    mvn -q dependency:get -Dartifact=org.json:json:$VERSION || true
fi
if [ ! -f "$JSONJAR" ]; then
    JSONJAR=$(ls "$REPO"/org/json/json/*/json-*.jar 2>/dev/null | grep -v -e sources -e javadoc | tail -n 1)
fi
if [ -z "$JSONJAR" ] || [ ! -f "$JSONJAR" ]; then
    echo "stub server: org.json:json is not in $REPO" >&2
    exit 1
fi

rm -rf "$DIR/classes"
javac -nowarn -encoding UTF-8 --release 17 -cp "$JSONJAR" -d "$DIR/classes" stubs/server/java/stubserver/*.java

# shellcheck disable=SC2086
exec java $STUB_JAVA_OPTS -cp "$DIR/classes:$JSONJAR" stubserver.StubServer "$DIR/server.p12" stubs/server/data.json
