package server;

import static server.BackendServer.*;

/** Endpoints of the message centre (issue 14). */
final class Messages {
    static void init() {
    }
}
