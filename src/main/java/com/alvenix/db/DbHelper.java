package com.alvenix.db;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The app's local database (messages, InfoMationData); x.getDb keeps one manager per config.
 */
public class DbHelper {
    private static final DbManager.DaoConfig CONFIG = new DbManager.DaoConfig().setDbName("momo.db");

    public static DbManager getInstance() {
        return x.getDb(CONFIG);
    }
}
