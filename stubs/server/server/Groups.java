package server;

import static server.BackendServer.*;

/** Endpoints of groups, targets and terminal binding (issue 9). */
final class Groups {
    static void init() {
    }
}
