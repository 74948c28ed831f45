/*
 * Opens the SQLite database WIP through SQLiteOpenHelper and, the first time it is created, builds
 * its single table TABELLA of payment records keyed by _id. In that table codicefiscale is
 * required and every other column is TEXT. cancellaTABELLA empties the table through a database
 * handle the caller supplies.
 */
package it.telnorex.mypmpay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MioDbHelper extends SQLiteOpenHelper{

    private static final String DB_NOME="WIP";
    /**
     * SQLiteOpenHelper calls onCreate only when the database file does not exist yet; raising this
     * number calls onUpgrade instead.
     */
    private static final int DB_VERSIONE=1;


    public MioDbHelper(Context context){
        super(context, DB_NOME, null, DB_VERSIONE);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each column fragment ends with a comma except the last, which closes the column list and
        // the statement.
        String sql="CREATE TABLE TABELLA";

        sql+="(_id INTEGER PRIMARY KEY,";
        sql+="codicefiscale TEXT NOT NULL,";
        sql+="nome TEXT,";
        sql+="cognome TEXT,";
        sql+="indirizzo TEXT,";
        sql+="citta TEXT,";
        sql+="numerocontratto TEXT,";
        sql+="datapagamento TEXT,";
        sql+="importo TEXT,";
        sql+="iban TEXT,";
        sql+="modalitapagamento TEXT,";
        sql+="tiposervizio TEXT,";
        sql+="esito TEXT,";
        sql+="causale TEXT);";

        db.execSQL(sql);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Removes every row but keeps the table; the handle passed in must be writable.
     */
    public void cancellaTABELLA(SQLiteDatabase db){
        String sql="DELETE FROM TABELLA ";
        db.execSQL(sql);
    }
}
