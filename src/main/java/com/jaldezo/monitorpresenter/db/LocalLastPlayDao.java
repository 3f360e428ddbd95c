/*
 * Maps LocalLastPlay objects to rows of LOCAL_LAST_PLAY for greenDAO's AbstractDao. AbstractDao
 * calls bindValues to write a row, readKey and readEntity to read one from a cursor, and
 * updateKeyAfterInsert to store the assigned row id. The Properties ordinals, the column order in
 * createTable, the bind indexes 1 to 4 and the cursor offsets offset to offset + 3 must stay in
 * step.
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
 * greenDAO access to table LOCAL_LAST_PLAY (_id INTEGER PRIMARY KEY AUTOINCREMENT, GID TEXT,
 * CHANNEL INTEGER NOT NULL, CHANNEL_NAME TEXT). Written by hand in the shape greenDAO's generator
 * gives; DaoConfig reads the columns from Properties.
 */
public class LocalLastPlayDao extends AbstractDao<LocalLastPlay, Long> {

    public static final String TABLENAME = "LOCAL_LAST_PLAY";

    /**
     * Ordinals 0 to 3 match the bind indexes 1 to 4 and the cursor offsets offset to offset + 3.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Gid = new Property(1, String.class, "gid", false, "GID");
        public final static Property Channel = new Property(2, int.class, "channel", false, "CHANNEL");
        public final static Property ChannelName = new Property(3, String.class, "channelName", false, "CHANNEL_NAME");
    }

    public LocalLastPlayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CHANNEL is NOT NULL because it is stored from a primitive int, which always has a value.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_LAST_PLAY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"GID\" TEXT," +
                "\"CHANNEL\" INTEGER NOT NULL ," +
                "\"CHANNEL_NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_LAST_PLAY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LocalLastPlay entity) {
        // A reused statement keeps its old bindings until cleared, so a null gid or name would
        // otherwise reuse the last row's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving _id unbound inserts NULL, letting SQLite pick the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String gid = entity.getGid();
        if (gid != null) {
            stmt.bindString(2, gid);
        }
        // Bound with no null check; an int field always has a value, so every row gets a channel.
        stmt.bindLong(3, entity.getChannel());
        String channelName = entity.getChannelName();
        if (channelName != null) {
            stmt.bindString(4, channelName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LocalLastPlay entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LocalLastPlay readEntity(Cursor cursor, int offset) {
        // For a cursor whose entity columns start at offset 0, the order is _id at 0, GID at 1,
        // CHANNEL at 2 and CHANNEL_NAME at 3.
        return new LocalLastPlay(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, LocalLastPlay entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setGid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // No isNull check is needed since the column is NOT NULL.
        entity.setChannel(cursor.getInt(offset + 2));
        entity.setChannelName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(LocalLastPlay entity, long rowId) {
        // Stores the row id from the insert in the entity, so a later update or delete finds its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LocalLastPlay entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(LocalLastPlay entity) {
        // A channel built with a null id has no key until it is inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
