#!/usr/bin/env bash
# Runs the example app (example/ExampleActivity) under Robolectric on a target collection file and
# camera frame files, and prints its camera and tracker events:
#   ./example.sh targets.txt frame1.bin frame2.bin
set -euo pipefail
[ $# -ge 1 ] || { echo "usage: $0 COLLECTION [FRAME...]" >&2; exit 2; }
args=()
for file in "$@"; do
    args+=("$(realpath -m "$file")")
done
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.outputFile=target/example.classpath >&2
classpath="target/classes:target/test-classes:target/androidx-test-monitor/classes.jar:$(cat target/example.classpath)"
mkdir -p target/example-classes
javac -nowarn -Xlint:-options -source 8 -target 8 -d target/example-classes -cp "$classpath" example/*.java >&2
java -Drobolectric.usePreinstrumentedJars=false -cp "target/example-classes:$classpath" \
    com.evvivo.example.ExampleLauncher "${args[@]}" 2> >(grep -v '^\[Robolectric\] WARN' >&2)
