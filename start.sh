#!/usr/bin/env bash
# The start: runs the panel stand-in (stubs/Panel.java) on this machine, launches the app under Robolectric
# pointed at it, then stops the stand-in. PANEL=<store URL> points the app at another panel instead.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
if [ -z "${PANEL:-}" ]; then
    java stubs/Panel.java "$port" stubs/catalogo.tsv &
    trap 'kill $!' EXIT
    until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
fi
mvn -B -q test -Dtest=StartApp -Dloja.url="${PANEL:-http://127.0.0.1:$port/loja.php}"
