#!/usr/bin/env bash
# Builds the stand-in native libraries for this machine into target/assets (see stubs/).
set -euo pipefail
target=$1
mkdir -p "$target/assets"
# H: the audio classifier (a class-path resource at /assets/<ABI>/libClassifier, as in the APK) and the
# face recognition library (System.loadLibrary: run with -Djava.library.path=<target>/lib).
case "$(uname -m)" in x86_64) abi=x86_64;; i?86) abi=x86;; aarch64) abi=arm64-v8a;; *) abi=armeabi-v7a;; esac
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
cflags=(-O2 -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux")
# Robolectric reports Build.CPU_ABI armeabi-v7a on any host, so the classifier goes under both names.
mkdir -p "$target/classes/assets/armeabi-v7a" "$target/classes/assets/$abi" "$target/lib"
gcc "${cflags[@]}" -o "$target/classes/assets/$abi/libClassifier" stubs/native/libClassifier.c -lm
cp "$target/classes/assets/$abi/libClassifier" "$target/classes/assets/armeabi-v7a/libClassifier"
gcc "${cflags[@]}" -o "$target/lib/libPvlJniLibs.so" stubs/native/libPvlJniLibs.c -lm
# C: the sensor hub's libraries, which v2.NativeLoader finds as assets libs/<Build.CPU_ABI>/lib<name>
# (it adds .so when it copies them to the files dir and loads them), and the engine's model dir
# GestureModel/ with the DTW gesture thresholds. Robolectric reports Build.CPU_ABI armeabi-v7a on
# any host, so the host's build goes under that name and under the host's own ABI.
gcc "${cflags[@]}" -o "$target/libawarenative.so" stubs/native/awarenative.c
for dir in armeabi-v7a "$abi"; do
  mkdir -p "$target/assets/libs/$dir"
  for lib in libawareserviceclientjni libawarenativehelperjni libdtwgesturejni libawarenative; do
    cp "$target/libawarenative.so" "$target/assets/libs/$dir/$lib"
  done
done
mkdir -p "$target/assets/GestureModel"
printf 'min_force=100\nmax_distance=300\n' > "$target/assets/GestureModel/dtwgs.conf"
