#!/usr/bin/env bash
# Starts the app under Robolectric, its host here, against the backend stand-in, and prints each
# screen it reaches (see AppLauncher). CALVAZO_RUN_MILLIS sets how long it runs (default 15000).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -DargLine="-Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local=$HOME/.m2/repository -Dcalvazo.run.millis=${CALVAZO_RUN_MILLIS:-15000}" \
    -Dsurefire.useFile=false -DtrimStackTrace=false
