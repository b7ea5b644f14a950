#!/usr/bin/env bash
# Builds the stand-in hidapi library (hidapi.c) to build/libhidapi.so, for -Djna.library.path.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p build
gcc -shared -fPIC -O2 -Wall -o build/libhidapi.so hidapi.c -lpthread
