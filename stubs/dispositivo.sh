#!/bin/bash
# Stand-in for the debug device (no device is attached here). It makes a pseudo-terminal linked
# as a serial port (default /dev/ttyUSB9), waits for the byte 0xDE, answers with a short line and
# then sends a debug line about every second. An optional delay, in seconds, holds the port back
# so that automatic connection can see it appear.
# Uso: stubs/dispositivo.sh [porta] [atraso_em_segundos]
if [ "$1" = "--responde" ]; then
	export LC_ALL=C
	while IFS= read -r -n1 -d '' c && [ "$c" != $'\xde' ]; do :; done
	printf 'MODO DEBUG\r\n'
	n=1
	while sleep 1; do
		printf 'debug %d\r\n' "$n"
		n=$((n + 1))
	done
fi
sleep "${2:-0}"
exec socat PTY,link="${1:-/dev/ttyUSB9}",raw,echo=0 EXEC:"$0 --responde"
