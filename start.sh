#!/usr/bin/env bash
# Starts the portal stand-in and mosquitto on 127.0.0.1, then the app under Robolectric as its
# Android host (stubs/device), which prints what the main screen shows.
set -euo pipefail
cd "$(dirname "$0")"
portal_port=${PORTAL_PORT:-8089}
mqtt_port=${MQTT_PORT:-1883}
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" portal.NewsPortal "$portal_port" &
portal=$!
printf 'listener %s 127.0.0.1\nallow_anonymous true\n' "$mqtt_port" > target/mosquitto.conf
/usr/sbin/mosquitto -c target/mosquitto.conf &
broker=$!
trap 'kill $portal $broker 2> /dev/null' EXIT
sleep 1
mvn -B -q surefire:test -Dtest=DeviceHost -Dsurefire.failIfNoSpecifiedTests=false \
    -Dportal.url="http://127.0.0.1:$portal_port" -Dmqtt.broker="tcp://127.0.0.1:$mqtt_port"
