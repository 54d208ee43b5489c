#!/usr/bin/env bash
# README example: builds the framework, the sample module's jar and the caller, then runs the caller with
# example/ring-commands.cfg and a fresh instance registry file in a temporary directory.
set -e
cd "$(dirname "$0")"
mkdir -p target
mvn -B -q -f ../pom.xml compile dependency:build-classpath -Dmdep.outputFile="$PWD/target/classpath.txt"
CP="$(cd .. && pwd)/target/classes:$(cat target/classpath.txt)"

rm -rf target/module target/caller
javac -d target/module -cp "$CP" module/com/_1c/ring/example/module/SampleModule.java
echo "E1C-Ring-Module: com._1c.ring.example.module.SampleModule" > target/manifest.txt
jar --create --file target/sample-module.jar --manifest target/manifest.txt -C target/module .
javac -d target/caller -cp "$CP" caller/com/_1c/ring/example/RingCaller.java

tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT
export E1C_RING_COMMANDS="$PWD/ring-commands.cfg" E1C_SERVER_INSTANCES="$tmp/server-instances.cfg"

ring() {
    echo "\$ ring $*"
    java -cp "target/caller:$CP" com._1c.ring.example.RingCaller "$@"
}
# the two failures below must exit with 1
fails() {
    local code=0
    ring "$@" || code=$?
    [ "$code" -eq 1 ] || { echo "expected exit code 1, got $code"; exit 1; }
}

ring sample instance add --name Db1 --type WORKER --path "$tmp/db1"
ring sample instance add --name Db2 --type MANAGER --path "$tmp/db2"
ring sample instance list
fails nosuch instance list
fails sample instance add --type WORKER --path "$tmp/db3"
