#!/bin/sh
# Builds the native-lib stand-in (native-lib.c) into libnative-lib.so beside it.
set -e
cd "$(dirname "$0")"
JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
[ libnative-lib.so -nt native-lib.c ] && exit 0
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o libnative-lib.so native-lib.c
