#!/usr/bin/env bash
# Brings up what the service needs on this machine: MariaDB (Debian's mariadb-server, installed
# when missing) with the service's database `dip` and the game's stand-in database `dip_game`,
# both for the user dip/dip of application.properties, and the game-server stand-in
# (stubs/GameServer.java) on port 18090. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v mariadbd >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start
fi

mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS dip;
CREATE DATABASE IF NOT EXISTS dip_game;
CREATE USER IF NOT EXISTS 'dip'@'localhost' IDENTIFIED BY 'dip';
GRANT ALL ON dip.* TO 'dip'@'localhost';
GRANT ALL ON dip_game.* TO 'dip'@'localhost';
SQL
mariadb dip < 002_dip/src/main/resources/schema.sql
mariadb dip_game < stubs/game_schema.sql

if ! (exec 3<>/dev/tcp/127.0.0.1/18090) 2>/dev/null; then
	nohup java stubs/GameServer.java 18090 >/tmp/game-server.log 2>&1 &
	for _ in $(seq 60); do
		(exec 3<>/dev/tcp/127.0.0.1/18090) 2>/dev/null && break
		sleep 1
	done
fi
