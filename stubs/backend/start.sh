#!/usr/bin/env bash
# Starts the stand-ins for the app's backend, storefront and analytics service (outside systems
# that can't be had here), all on 127.0.0.1: a fresh PostgreSQL cluster, server.js (Parse Server
# with the cloud functions, storefront, analytics), then the seed. Installs what is missing first.
# Process ids go to $BACKEND_RUN_DIR/pids; stop.sh stops exactly those.
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export BACKEND_RUN_DIR="${BACKEND_RUN_DIR:-$HERE/run}"
export PG_PORT="${PG_PORT:-54329}" PARSE_PORT="${PARSE_PORT:-1337}" STORE_PORT="${STORE_PORT:-1338}"
export ANALYTICS_PORT="${ANALYTICS_PORT:-1339}"
RUN="$BACKEND_RUN_DIR"
PGDIR="${BACKEND_PG_DIR:-/tmp/stand-in-pg-$PG_PORT}" # outside the clone: the postgres user must reach it

[ -s "$RUN/pids" ] && bash "$HERE/stop.sh"

pgbin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1; }
if [ ! -x "$(pgbin)/initdb" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
PGBIN="$(pgbin)"
[ -d "$HERE/node_modules/parse-server" ] || (cd "$HERE" && npm ci --no-audit --no-fund --loglevel=error)

mkdir -p "$RUN"
rm -rf "$RUN/files" "$RUN/logs" "$RUN/analytics.jsonl" "$RUN/mail.jsonl" "$PGDIR"
mkdir -p "$PGDIR" && chown postgres: "$PGDIR" && chmod 700 "$PGDIR"
as_postgres() { su postgres -s /bin/sh -c "cd / && $1"; }
as_postgres "'$PGBIN/initdb' -D '$PGDIR/data' -U postgres --auth=trust -E UTF8 >'$PGDIR/initdb.log'"
as_postgres "'$PGBIN/pg_ctl' -D '$PGDIR/data' -l '$PGDIR/postgres.log' -w \
  -o \"-c listen_addresses=127.0.0.1 -p $PG_PORT -k '$PGDIR'\" start >/dev/null"
echo "postgres $(head -1 "$PGDIR/data/postmaster.pid")" >"$RUN/pids"
"$PGBIN/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres backend

nohup node "$HERE/server.js" >"$RUN/server.log" 2>&1 &
echo "server $!" >>"$RUN/pids"
for _ in $(seq 120); do
  if node -e "fetch('http://127.0.0.1:$PARSE_PORT/parse/health').then(r=>process.exit(r.ok?0:1),()=>process.exit(1))"; then
    break
  fi
  kill -0 "$(awk '$1=="server"{print $2}' "$RUN/pids")" 2>/dev/null || { cat "$RUN/server.log"; exit 1; }
  sleep 0.5
done
node "$HERE/seed.js"
echo "backend stand-ins up: parse http://127.0.0.1:$PARSE_PORT/parse/  storefront http://127.0.0.1:$STORE_PORT/graphql" \
  " analytics http://127.0.0.1:$ANALYTICS_PORT/  (postgres 127.0.0.1:$PG_PORT, pids in $RUN/pids)"
