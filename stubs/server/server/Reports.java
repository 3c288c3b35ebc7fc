package server;

import static server.BackendServer.*;

/** Endpoints of statistics reports (issue 13). */
final class Reports {
    static void init() {
    }
}
