#!/usr/bin/env bash
# Starts the program on http://127.0.0.1:8080/eis, with its MariaDB database.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/mariadb.sh eis
mvn -B -q spring-boot:run
