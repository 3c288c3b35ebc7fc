package server;

import static server.BackendServer.*;

/** Endpoints of account and settings of the More tab (issue 15). */
final class Account {
    static void init() {
    }
}
