package server;

import static server.BackendServer.*;

/** Endpoints of terminal commands (issue 10). */
final class Commands {
    static void init() {
    }
}
