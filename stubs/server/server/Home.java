package server;

import static server.BackendServer.*;

/** Endpoints of the home map: sharing a track (issue 8). */
final class Home {
    static void init() {
    }
}
