#!/usr/bin/env bash
# Installs Debian's mariadb-server if it is missing, starts a local server on 127.0.0.1 if none
# answers, and creates each database named as an argument (default: eis) with the user eis,
# password eis, that the settings name.
set -euo pipefail
if ! command -v mariadbd >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin --host=127.0.0.1 --port=3306 ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  setsid mariadbd-safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 < /dev/null &
  for _ in $(seq 60); do
    mariadb-admin --host=127.0.0.1 --port=3306 ping >/dev/null 2>&1 && break
    sleep 1
  done
fi
for db in "${@:-eis}"; do
  mariadb -e "CREATE DATABASE IF NOT EXISTS \`$db\` CHARACTER SET utf8mb4;
    CREATE USER IF NOT EXISTS 'eis'@'%' IDENTIFIED BY 'eis';
    GRANT ALL ON \`$db\`.* TO 'eis'@'%';"
done
