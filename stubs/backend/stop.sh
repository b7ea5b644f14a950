#!/usr/bin/env bash
# Stops the backend stand-ins (see start.sh) by the process ids start.sh wrote, and only those.
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PIDS="${BACKEND_RUN_DIR:-$HERE/run}/pids"
[ -s "$PIDS" ] || exit 0
stop() { # name pid signal
  kill -0 "$2" 2>/dev/null || return 0
  kill "-$3" "$2"
  for _ in $(seq 40); do kill -0 "$2" 2>/dev/null || return 0; sleep 0.25; done
  echo "$1 ($2) still running, killing it" >&2
  kill -KILL "$2" 2>/dev/null || true
}
pid() { awk -v n="$1" '$1==n{print $2}' "$PIDS"; }
[ -n "$(pid server)" ] && stop server "$(pid server)" TERM
[ -n "$(pid postgres)" ] && stop postgres "$(pid postgres)" INT # INT: PostgreSQL's fast shutdown
rm -f "$PIDS"
