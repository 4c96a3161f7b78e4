/*
 * Test stand-in: the serial line between a serial reader and its device stand-in (idcard.SerialLine).
 * Makes a pseudo-terminal in raw mode, prints the path of its slave end (the "serial port" the
 * reader opens), then copies stdin to the line and what the reader writes on the line to stdout,
 * until stdin closes.
 */
#define _GNU_SOURCE
#include <fcntl.h>
#include <poll.h>
#include <stdio.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>

static int copy(int from, int to)
{
	char buf[4096];
	ssize_t n = read(from, buf, sizeof buf);
	for (ssize_t done = 0, w; done < n; done += w)
		if ((w = write(to, buf + done, n - done)) < 0)
			return -1;
	return n > 0 ? 0 : -1;
}

int main(void)
{
	int m = posix_openpt(O_RDWR | O_NOCTTY);
	if (m < 0 || grantpt(m) || unlockpt(m))
		return 1;
	char *name = ptsname(m);
	/* held open so the line stays up between the reader's opens; its settings are the line's */
	int s = open(name, O_RDWR | O_NOCTTY);
	struct termios t;
	if (s < 0 || tcgetattr(s, &t))
		return 1;
	cfmakeraw(&t);
	cfsetspeed(&t, B115200);
	tcsetattr(s, TCSANOW, &t);
	printf("%s\n", name);
	fflush(stdout);
	struct pollfd p[2] = {{0, POLLIN, 0}, {m, POLLIN, 0}};
	for (;;) {
		if (poll(p, 2, -1) < 0)
			return 1;
		if (p[0].revents && copy(0, m))
			return 0;
		if ((p[1].revents & POLLIN) && copy(m, 1))
			return 0;
	}
}
