package server;

import static server.BackendServer.*;

/** Endpoints of tracks and sharing with another user (issue 11). */
final class Tracks {
    static void init() {
    }
}
