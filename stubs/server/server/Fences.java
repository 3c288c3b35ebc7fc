package server;

import static server.BackendServer.*;

/** Endpoints of fences (issue 12). */
final class Fences {
    static void init() {
    }
}
