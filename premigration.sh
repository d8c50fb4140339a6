#!/usr/bin/env bash
# Starts the Premigration Advisor from the jar that `mvn -q package` builds; arguments and exit code pass through.
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
exec java ${JAVA_OPTS} -cp "${here}/target/premigration.jar:${here}/target/lib/*" com.oracle.premigration.PremigrationApp "$@"
