#!/usr/bin/env bash
# Builds the stand-in native libraries for this machine into target/assets (see stubs/).
set -euo pipefail
target=$1
mkdir -p "$target/assets"
