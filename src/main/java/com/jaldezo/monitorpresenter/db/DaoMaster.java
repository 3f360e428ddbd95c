/*
 * Builds the app's greenDAO schema from the three DAO classes and hands out sessions. The
 * constructor registers each DAO class so its DaoConfig lands in daoConfigMap, and newSession
 * passes that map to DaoSession, which looks each config up again. A table added to the schema
 * therefore needs a line in createAllTables, dropAllTables and the constructor.
 */
package com.jaldezo.monitorpresenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldezo.monitor.util.ULog;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry to the app's greenDAO database (schema version 1): tables DBDIVICE_INFO_BEAN,
 * PWD_LAST_PLAY and LOCAL_LAST_PLAY. Written by hand in the shape greenDAO's generator gives.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to the open helper; raising it makes an existing database file go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * No foreign keys link the tables, so the order of creation does not matter.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        DBDiviceInfoBeanDao.createTable(db, ifNotExists);
        PwdLastPlayDao.createTable(db, ifNotExists);
        LocalLastPlayDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        DBDiviceInfoBeanDao.dropTable(db, ifExists);
        PwdLastPlayDao.dropTable(db, ifExists);
        LocalLastPlayDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // A DAO class not registered here has no entry in daoConfigMap, and DaoSession's lookup of
        // it would return null.
        registerDaoClass(DBDiviceInfoBeanDao.class);
        registerDaoClass(PwdLastPlayDao.class);
        registerDaoClass(LocalLastPlayDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same key twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database file is new.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // The file is new here, so the tables are created without IF NOT EXISTS.
            createAllTables(db, false);
        }
    }

    /**
     * On a schema upgrade all tables are dropped and created again, so cached rows are lost.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            ULog.i("DaoMaster", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // IF EXISTS keeps the upgrade from throwing when a table is absent in the old file.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
