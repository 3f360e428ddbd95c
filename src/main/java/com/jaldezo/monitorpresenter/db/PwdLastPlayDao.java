/*
 * Maps PwdLastPlay objects to rows of PWD_LAST_PLAY for greenDAO's AbstractDao. Unlike the other
 * tables, the key here is the text column GIDS rather than a generated row id. AbstractDao calls
 * bindValues to write a row, readKey and readEntity to rebuild one from a cursor, and getKey or
 * hasKey to find an entity's key. The Properties ordinals, the column order in createTable, the
 * bind indexes and the cursor offsets must all agree.
 */
package com.jaldezo.monitorpresenter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO access to table PWD_LAST_PLAY (GIDS TEXT PRIMARY KEY NOT NULL, GID TEXT,
 * CHANNEL INTEGER NOT NULL, CHANNEL_NAME TEXT); insertOrReplace with a known gids replaces that
 * row. Written by hand in the shape greenDAO's generator gives; DaoConfig reads the columns from
 * Properties.
 */
public class PwdLastPlayDao extends AbstractDao<PwdLastPlay, String> {

    public static final String TABLENAME = "PWD_LAST_PLAY";

    public static class Properties {
        /**
         * The true flag makes Gids the primary key, which is why the DAO is typed with String
         * keys.
         */
        public final static Property Gids = new Property(0, String.class, "gids", true, "GIDS");
        public final static Property Gid = new Property(1, String.class, "gid", false, "GID");
        public final static Property Channel = new Property(2, int.class, "channel", false, "CHANNEL");
        public final static Property ChannelName = new Property(3, String.class, "channelName", false, "CHANNEL_NAME");
    }

    public PwdLastPlayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // GIDS is both PRIMARY KEY and NOT NULL, so each gids value occupies at most one row and a
        // missing value is rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"PWD_LAST_PLAY\" (" +
                "\"GIDS\" TEXT PRIMARY KEY NOT NULL ," +
                "\"GID\" TEXT," +
                "\"CHANNEL\" INTEGER NOT NULL ," +
                "\"CHANNEL_NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PWD_LAST_PLAY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PwdLastPlay entity) {
        // Without clearing, a null gid or channel name would reuse the binding left from the
        // previous entity on this statement.
        stmt.clearBindings();
        String gids = entity.getGids();
        // A null gids leaves index 1 unbound, so NULL is bound, and the NOT NULL key makes that
        // insert fail.
        if (gids != null) {
            stmt.bindString(1, gids);
        }
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }
        // Always bound, because the primitive int channel cannot be null.
        stmt.bindLong(3, entity.getChannel());
        String channelName = entity.getChannelName();
        if (channelName != null) {
            stmt.bindString(4, channelName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PwdLastPlay entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read as text, matching the String key type.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public PwdLastPlay readEntity(Cursor cursor, int offset) {
        // Reads columns in table order: GIDS at offset, GID at offset + 1, CHANNEL at offset + 2,
        // CHANNEL_NAME at offset + 3.
        return new PwdLastPlay(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, PwdLastPlay entity, int offset) {
        entity.setGids(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChannel(cursor.getInt(offset + 2));
        entity.setChannelName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * The key is the gids text, not the row id.
     */
    @Override
    protected final String updateKeyAfterInsert(PwdLastPlay entity, long rowId) {
        // rowId is SQLite's internal row number and is ignored; the entity already holds its key,
        // so nothing is written back.
        return entity.getGids();
    }

    @Override
    public String getKey(PwdLastPlay entity) {
        return entity != null ? entity.getGids() : null;
    }

    @Override
    public boolean hasKey(PwdLastPlay entity) {
        // An entity without gids has no key, so it cannot be loaded, updated or deleted by key.
        return entity.getGids() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
