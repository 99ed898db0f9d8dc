/*
 * Stand-in for the device's serial line (used with stubs/dispositivo.sh): loaded with LD_PRELOAD,
 * it lets the speed calls succeed on a pseudo-terminal. A pty refuses 28800 baud, so when the
 * real call fails the speed falls back to 38400, which a pty accepts; other speeds are unchanged.
 * Build: gcc -shared -fPIC -o target/velocidade_pty.so stubs/velocidade_pty.c -ldl
 */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <termios.h>

static int define_velocidade(const char *nome, struct termios *t, speed_t v)
{
	int (*real)(struct termios *, speed_t) = (int (*)(struct termios *, speed_t)) dlsym(RTLD_NEXT, nome);
	if (real(t, v) == 0)
		return 0;
	return real(t, B38400);
}

int cfsetispeed(struct termios *t, speed_t v)
{
	return define_velocidade("cfsetispeed", t, v);
}

int cfsetospeed(struct termios *t, speed_t v)
{
	return define_velocidade("cfsetospeed", t, v);
}
