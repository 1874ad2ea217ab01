#!/usr/bin/env bash
# The start: builds the app, starts the local replacement server from stubs/ with its shipped data
# file, launches MainActivity under Robolectric (the app's host here) pointed at that server, prints
# the first screen and saves a screenshot, then stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-18080}
java stubs/server/busstub/BusStubServer.java "$port" stubs/server/busan-data.txt &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do (echo >"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dbusanbus.host="127.0.0.1:$port"
