#!/usr/bin/env bash
# Starts the app in MicroEmulator's window with the stand-ins of stubs/: the map server as the HTTP
# proxy, and the GPS position from location.latitude / location.longitude (LAT, LON; default Cape
# Town). PORT is the map server's port (default 8089).
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8089}
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
java -cp "$CP" mapserver.MapServer "$PORT" &
trap 'kill $!' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -Dlocation.latitude="${LAT:--33.9249}" -Dlocation.longitude="${LON:-18.4241}" \
  -cp "$CP" org.microemu.app.Main --appclassloader system biz.talvelor.Midlet
