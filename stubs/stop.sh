#!/usr/bin/env bash
# Stops the stand-ins that stubs/start.sh started (by the process ids it wrote in run/pids).
cd "$(dirname "$0")/run/pids" 2>/dev/null || exit 0
for f in *.pid; do
  [ -f "$f" ] || continue
  kill "$(cat "$f")" 2>/dev/null || true
  rm -f "$f"
done
