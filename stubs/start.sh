#!/usr/bin/env bash
# Starts every stand-in of stubs/ on 127.0.0.1 (see README.md), installing the npm packages and
# building the native-lib stand-in first where needed. Prints the settings as shell exports on
# stdout, and writes them to run/env.sh:   eval "$(stubs/start.sh)"
# Logs: run/logs/<name>.log. Stop with stubs/stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
STUBS=$(pwd)
RUN=$STUBS/run
mkdir -p "$RUN/logs" "$RUN/pids"

if [ ! -d node_modules ] || [ package-lock.json -nt node_modules ]; then
  npm ci --no-audit --no-fund >&2
  touch node_modules
fi
native-lib/build.sh >&2

# AWSIotMqttManager takes only an endpoint of the form <prefix>.iot.<region>.<domain> and connects
# to it by name, so that name is pointed at this machine.
IOT_HOST=stubs.iot.ap-southeast-1.local
if ! grep -q " $IOT_HOST\$" /etc/hosts; then
  if [ -w /etc/hosts ]; then echo "127.0.0.1 $IOT_HOST" >> /etc/hosts
  else echo "add '127.0.0.1 $IOT_HOST' to /etc/hosts for the IoT stand-in (needs root)" >&2; fi
fi

# The one value both the app's native-lib stand-in and the device stand-ins read.
[ -s "$RUN/native" ] || openssl rand -hex 32 > "$RUN/native"
export IOT_NATIVE=${IOT_NATIVE:-$(cat "$RUN/native")}

start() { # name, port to wait for, command...
  local name=$1 port=$2; shift 2
  if [ -f "$RUN/pids/$name.pid" ] && kill -0 "$(cat "$RUN/pids/$name.pid")" 2>/dev/null; then return; fi
  nohup "$@" > "$RUN/logs/$name.log" 2>&1 &
  echo $! > "$RUN/pids/$name.pid"
  for _ in $(seq 1 100); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && return
    kill -0 "$(cat "$RUN/pids/$name.pid")" 2>/dev/null || { echo "$name failed to start, see $RUN/logs/$name.log" >&2; exit 1; }
    sleep 0.2
  done
  echo "$name did not open port $port, see $RUN/logs/$name.log" >&2; exit 1
}

start dynamodb 4567 node dynamodb.js
start cognito 4570 node cognito.js
start s3 4569 node s3.js
start iot 4571 node iot.mjs
start misc 4573 node misc.js
n=0
while read -r line; do
  case "$line" in ''|'#'*) continue;; esac
  n=$((n + 1))
  start "device$n" 50505 node device.js $line
done < devices.conf
# the dynamodb stand-in makes its tables after its port opens
for _ in $(seq 1 50); do grep -q "ready on" "$RUN/logs/dynamodb.log" && break; sleep 0.2; done

cat > "$RUN/env.sh" <<ENV
export IOT_NATIVE=$IOT_NATIVE
export IOT_DYNAMODB=http://127.0.0.1:4567
export IOT_COGNITO=http://127.0.0.1:4570
export IOT_S3=http://127.0.0.1:4569
export IOT_IOT=$IOT_HOST
export IOT_IOTCONTROL=http://127.0.0.1:4571
export IOT_IOTDATA=http://127.0.0.1:4571
export IOT_MIGRATION=http://127.0.0.1:4573
export IOT_SMTP=127.0.0.1
export IOT_SMTP_PORT=2525
export IOT_SMS=http://127.0.0.1:4573/SendSMS/sendmsg.php?
export IOT_TIME=http://127.0.0.1:4573/api/json/utc/now
export IOT_INTERNET=127.0.0.1
export IOT_INTERNET_PORT=4576
export IOT_LANSUBNET=127.0.0.
export IOT_HOTSPOT=127.0.0.1
export IOT_MODULE_PORT=50505
export JAVA_TOOL_OPTIONS="-Djava.library.path=$STUBS/native-lib:/usr/java/packages/lib:/usr/lib64:/lib64:/lib:/usr/lib -Djavax.net.ssl.trustStore=$RUN/iot/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit"
ENV
cat "$RUN/env.sh"
echo "stand-ins up; records in $RUN/records, logs in $RUN/logs" >&2
