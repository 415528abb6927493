/*
 * Keeps bus records in a local SQLite table so they can be held on the device until sent, each row
 * holding a school id, a people count, a sent flag and a creation timestamp. inserirOnibus adds
 * rows, getTodosOnibusNaoEnviados and getTodosOnibus read them into OnibusTO objects, and
 * atualizaOnibus writes the sent flag back by the local row id. That row id reaches an OnibusTO
 * only when it is read back from the table, so updates need an object obtained from one of the
 * readers. Raising the schema version wipes the table through onUpgrade.
 */
package br.evdalin.ccuec.upa.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.evdalin.ccuec.upa.domain.OnibusTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "upa";

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on next open, which drops every
     * stored row.
     */
    private static final int DATABASE_VERSION = 1;

    // tabela onibus
    private static final String TABLE_ONIBUS = "onibus";

    /**
     * Declared INTEGER PRIMARY KEY, so it aliases the SQLite rowid and gets a value assigned when
     * an insert leaves it out.
     */
    private static final String KEY_ID = "id";

    private static final String KEY_ID_ESCOLA = "id_escola";

    private static final String KEY_QTDE_PESSOAS = "qtde_pessoas";

    /**
     * Whatever getEnviado returns is stored here; readers treat 1 as sent and the pending query
     * selects 0.
     */
    private static final String KEY_FLAG_ENVIADO = "enviado";

    private static final String KEY_DATA_CRIACAO = "data_criacao";

    // Create tables
    private static final String CREATE_TABLE_ONIBUS = "CREATE TABLE " + TABLE_ONIBUS +
            "(" + KEY_ID + " INTEGER PRIMARY KEY," +
            KEY_FLAG_ENVIADO + " INTEGER," +
            KEY_QTDE_PESSOAS + " INTEGER," +
            KEY_ID_ESCOLA + " INTEGER," +
            KEY_DATA_CRIACAO + " DATETIME)";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_ONIBUS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing is migrated: pending rows are lost and the table is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ONIBUS);
        onCreate(db);
    }

    public void inserirOnibus(OnibusTO onibus) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The object's getId goes to the school column; the primary key is not set, so SQLite
        // assigns it.
        values.put(KEY_ID_ESCOLA, onibus.getId());
        values.put(KEY_FLAG_ENVIADO, onibus.getEnviado());
        values.put(KEY_QTDE_PESSOAS, onibus.getQuantidadePessoas());
        values.put(KEY_DATA_CRIACAO, getDateTime());

        // The row id returned by insert is discarded, so the passed object's idSqlite stays unset.
        db.insert(TABLE_ONIBUS, null, values);
    }

    public List<OnibusTO> getTodosOnibusNaoEnviados() {
        List<OnibusTO> onibusList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_ONIBUS +
                " WHERE " + KEY_FLAG_ENVIADO + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        // The argument is bound as text, but SQLite applies the column's INTEGER affinity to the
        // comparison, so "0" matches rows storing 0.
        Cursor c = db.rawQuery(selectQuery, new String[] {"0"});

        // moveToFirst returns false on an empty result, leaving the list empty.
        if (c.moveToFirst()) {
            do {
                OnibusTO onibus = new OnibusTO();
                onibus.setIdSqlite(Integer.parseInt(c.getString(c.getColumnIndex(KEY_ID))));

                // A NULL column skips its setter, so the OnibusTO keeps its default value for that
                // field.
                if (c.getString(c.getColumnIndex(KEY_ID_ESCOLA)) != null) {
                    onibus.setId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_ID_ESCOLA))));
                }

                if (c.getString(c.getColumnIndex(KEY_FLAG_ENVIADO)) != null) {
                    // A stored 1 becomes true and any other number false, such as 0 giving false.
                    onibus.setEnviado(Integer.parseInt(c.getString(c.getColumnIndex(KEY_FLAG_ENVIADO))) == 1);
                }

                if (c.getString(c.getColumnIndex(KEY_QTDE_PESSOAS)) != null) {
                    onibus.setQuantidadePessoas(Integer.parseInt(c.getString(c.getColumnIndex(KEY_QTDE_PESSOAS))));
                }

                if (c.getString(c.getColumnIndex(KEY_DATA_CRIACAO)) != null) {
                    onibus.setDataCriacao(c.getString(c.getColumnIndex(KEY_DATA_CRIACAO)));
                }

                onibusList.add(onibus);
            } while (c.moveToNext());
        }
        // Only the cursor is closed; the database stays open for later calls through the helper.
        c.close();

        return onibusList;
    }

    /**
     * Same row-to-object mapping as the pending query, without the sent-flag filter.
     */
    public List<OnibusTO> getTodosOnibus() {
        Log.i("UPA", "DatabaseHandler getTodosOnibus");
        List<OnibusTO> onibusList = new ArrayList<>();

        String selectQuery = "SELECT * FROM " + TABLE_ONIBUS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                OnibusTO onibus = new OnibusTO();
                onibus.setIdSqlite(Integer.parseInt(c.getString(c.getColumnIndex(KEY_ID))));

                if (c.getString(c.getColumnIndex(KEY_ID_ESCOLA)) != null) {
                    onibus.setId(Integer.parseInt(c.getString(c.getColumnIndex(KEY_ID_ESCOLA))));
                }

                if (c.getString(c.getColumnIndex(KEY_FLAG_ENVIADO)) != null) {
                    onibus.setEnviado(Integer.parseInt(c.getString(c.getColumnIndex(KEY_FLAG_ENVIADO))) == 1);
                }

                if (c.getString(c.getColumnIndex(KEY_QTDE_PESSOAS)) != null) {
                    onibus.setQuantidadePessoas(Integer.parseInt(c.getString(c.getColumnIndex(KEY_QTDE_PESSOAS))));
                }

                if (c.getString(c.getColumnIndex(KEY_DATA_CRIACAO)) != null) {
                    onibus.setDataCriacao(c.getString(c.getColumnIndex(KEY_DATA_CRIACAO)));
                }

                onibusList.add(onibus);
            } while (c.moveToNext());
        }
        c.close();

        return onibusList;
    }

    public int atualizaOnibus(OnibusTO onibusTO) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the sent flag is written; the other columns keep their stored values.
        values.put(KEY_FLAG_ENVIADO, onibusTO.getEnviado());

        // updating row
        return db.update(TABLE_ONIBUS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(onibusTO.getIdSqlite()) });
    }

    public void deletarTodosOnibus() {
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause deletes every row, and the table itself remains.
        db.delete(TABLE_ONIBUS, null, null);
    }

    public int getTotalOnibus() {
        String countQuery = "SELECT  * FROM " + TABLE_ONIBUS;
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts by fetching all rows and asking the cursor for its size, instead of a COUNT
        // query.
        Cursor cursor = db.rawQuery(countQuery, null);
        int total = cursor.getCount();
        cursor.close();

        return total;
    }

    public void closeDB() {
        // getReadableDatabase may open the database just to close it; later helper calls open it
        // again.
        SQLiteDatabase db = this.getReadableDatabase();

        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    private String getDateTime() {
        // Formats in the device's default time zone and locale with zero-padded, 24-hour fields,
        // so stored values sort as text in time order.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        return dateFormat.format(date);
    }
}
