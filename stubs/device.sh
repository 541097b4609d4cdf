#!/usr/bin/env bash
# Stand-in for the phone: builds the app, starts MainActivity in Robolectric and reads commands on
# standard input (see stubs/device/device/Session.java). Not part of the app.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile dependency:build-classpath \
    -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" device.Device "$@"
