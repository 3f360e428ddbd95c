/*
 * Maps DBDiviceInfoBean objects to and from table rows for greenDAO's AbstractDao, which drives
 * every call. On insert or update it asks bindValues for the column values; on a query it builds
 * objects with readKey and readEntity; after an insert it passes the new row id to
 * updateKeyAfterInsert. The Properties ordinals, the CREATE statement, the bind indexes and the
 * cursor offsets must all use the same column order.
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
 * greenDAO access to table DBDIVICE_INFO_BEAN (_id INTEGER PRIMARY KEY AUTOINCREMENT, JSON TEXT).
 * Written by hand in the shape greenDAO's generator gives; DaoConfig reads the columns from
 * Properties.
 */
public class DBDiviceInfoBeanDao extends AbstractDao<DBDiviceInfoBean, Long> {

    public static final String TABLENAME = "DBDIVICE_INFO_BEAN";

    /**
     * Ordinals 0 and 1 are the cursor positions readEntity reads at offset and offset + 1; the
     * true flag marks Id as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
    }

    public DBDiviceInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, the statement throws if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBDIVICE_INFO_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"JSON\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBDIVICE_INFO_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBDiviceInfoBean entity) {
        // Bound values persist on a reused statement until cleared, so without this a null field
        // would carry over the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // An unbound _id is inserted as NULL, and SQLite then assigns the next row id to the
        // INTEGER PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBDiviceInfoBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public DBDiviceInfoBean readEntity(Cursor cursor, int offset) {
        // offset is the first cursor column of this entity, so id is read at offset and json at
        // offset + 1.
        return new DBDiviceInfoBean(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public void readEntity(Cursor cursor, DBDiviceInfoBean entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(DBDiviceInfoBean entity, long rowId) {
        // Writes the new row id back into the bean so a later update or delete of the same object
        // targets its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DBDiviceInfoBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DBDiviceInfoBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
