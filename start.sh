#!/usr/bin/env bash
# Starts the stand-in Hytale server with the three plugin jars in run/mods/ (run after the build).
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p run/mods
cp 001_quicksleep/target/QuickSleep.jar 002_event/target/Multitools.jar 003_plugin/target/Blocchio.jar run/mods/
cd run
exec java -jar ../stubs/hytale-server/target/hytale-server-1.0.0-standalone.jar
