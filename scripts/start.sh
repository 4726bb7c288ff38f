#!/usr/bin/env bash
# Starts the program on http://127.0.0.1:8080/eis with its MariaDB database and the Pre-Arrival
# stand-in (stubs/PreArrivalStub.java on 127.0.0.1:8090, where url.pre.request points).
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh eis
java stubs/PreArrivalStub.java &
trap 'kill $!' EXIT
mvn -B -q spring-boot:run
