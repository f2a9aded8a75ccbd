/*
 * Maps SignInfo objects to rows of the SIGN_INFO table for greenDAO. The static methods create or
 * drop the table. The overrides bind an entity's fields to statement positions 1 to 5 and read
 * them back from cursor columns offset to offset + 4, both in the order given by Properties. The
 * row id is the key, and an entity inserted with a null id gets the database's new row id written
 * back into it.
 */
package com.rallato.srig.db.sign;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SIGN_INFO.
 */
public class SignInfoDao extends AbstractDao<SignInfo, Long> {

    public static final String TABLENAME = "SIGN_INFO";

    /**
     * Properties of entity SignInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and bindValues and both readEntity methods
         * rely on this order. A new column must take the next free index in all of these places.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SignType = new Property(1, Integer.class, "signType", false, "SIGN_TYPE");
        public final static Property SignTime = new Property(2, Long.class, "signTime", false, "SIGN_TIME");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
    }

    public SignInfoDao(DaoConfig config) {
        super(config);
    }

    public SignInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id lets SQLite choose the key when the insert leaves position 1
        // unbound.
        db.execSQL("CREATE TABLE " + constraint + "'SIGN_INFO' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "'SIGN_TYPE' INTEGER," +
                "'SIGN_TIME' INTEGER," +
                "'ADDRESS' TEXT," +
                "'DESC' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SIGN_INFO'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SignInfo entity) {
        // Clearing first means a field skipped below because it is null is bound as NULL, rather
        // than keeping a value bound earlier on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer signType = entity.getSignType();
        if (signType != null) {
            stmt.bindLong(2, signType);
        }
        Long signTime = entity.getSignTime();
        if (signTime != null) {
            stmt.bindLong(3, signTime);
        }
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the same code works when this entity's columns
        // start partway through a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected SignInfo readEntity(Cursor cursor, int offset) {
        return new SignInfo(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected void readEntity(Cursor cursor, SignInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSignType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSignTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(SignInfo entity, long rowId) {
        // Writes the database-assigned row id into the entity, so later updates and deletes of
        // that object find the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(SignInfo entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows in place through this DAO.
        return true;
    }
}
