/*
 * Shows the rows of the local SQLite table TABELLA as a selectable list and acts on the checked
 * rows. The user can delete them, or send the non-POS ones to a remote service as one JSON array
 * through TestTask. It also opens the detail and signature screens and starts a reversal in an
 * external POS app, whose result comes back through onActivityResult. onCreate reads the table
 * once and builds the list. Every later action reads the selection from the ListView's checked
 * positions and the row ids from the Record items. The handlers share fields such as i,
 * contatoreTemp, stringaTotale, c and mMioDbHelper, and each overwrites them on every run. The POS
 * actions must call init() or Storno() before checkApp(), since all three work on the shared
 * intent field.
 */
package it.telnorex.mypmpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Single screen holding the list of saved payment records. After a delete or a successful send it
 * reloads by starting a new copy of itself and finishing the current one.
 */
@SuppressLint("ResourceAsColor")
public class ListaSchedeActivity extends Activity implements OnClickListener
{
    Button btn_azione;
    Button btn_azione_firma;
    Button storno;
    Intent DettaglioScheda;
    Button aggiungi;
    Button invio_multiplo;
    Intent FirmaActivity;
    Button btn_elimina;
    Intent ListaSchede;
    private static String controllo1;
    private static String controllo2;
    private static String controllo3;
    /**
     * Rows are read in ascending _id order, so list positions follow insertion ids.
     */
    private static final String orderBy = "_id";
    private static final String TAG = null;
    /**
     * The cursor code reads columns by index, so this order is a contract: 0 is _id, 7
     * datapagamento, 8 importo, 10 modalitapagamento, 11 tiposervizio, 12 esito, 13 causale.
     * Reordering it silently shifts every c.getString(n) call in this class.
     */
    private static final String[] columns = { "_id", "codicefiscale", "nome", "cognome", "indirizzo",
            "citta", "numerocontratto", "datapagamento", "importo", "iban", "modalitapagamento",
            "tiposervizio", "esito", "causale" };
    private static final String TAG2 = null;
    private static String codFiscale = "";
    /**
     * After a send, success means this equals "OK". It is public and static, so code outside this
     * class can write it, and the value stays between activity instances.
     */
    public static String risp2 = "prova";
    /**
     * Static cache for getString(String), shared by all instances for the life of the process. It
     * maps a resource name to its text, or to the name itself when no such resource exists.
     */
    private static HashMap<String, String> stringCache = new HashMap<String, String>();
    /**
     * Shared cursor, reused by onCreate and by the multiple-send loop, and closed after each use.
     */
    private Cursor c;
    private View rootView;
    private ListView listView;
    /**
     * Count of checked rows seen by the last loop that walked the list. The send dialog relies on
     * it to know whether stringaTotale holds any object.
     */
    private int contatoreTemp = 0;
    private String temporanea = "";
    /**
     * JSON array text built by the multiple send, one object per checked non-POS row.
     */
    private String stringaTotale = "";
    private MioDbHelper mMioDbHelper = null;
    private String stringa = "";
    private String stringaricerca = "";
    private String[] arrayId;
    private ArrayList<String> vet_id;
    private ArrayList<String> vet_parziale;
    private String toVerifica;
    private String verifica;
    private String verifica2;
    private String verifica3;
    private String temp;
    private String temp2;
    private ArrayList<String> vet = new ArrayList<String>();
    private String stringaDaInviareSingola;
    /**
     * Id of the row handled last. The row button and every selection loop overwrite it before use.
     */
    private int i = 0;
    private String id;
    private String codiceFiscale;
    private String nome;
    private String cognome;
    private String indirizzo;
    private String citta;
    private String numeroContratto;
    private String dataPagamento;
    private String importo;
    private String iban;
    private String esito;
    private String stringaModalitaPagamento;
    private String stringaTipoServizio;
    private String causale;
    private int numeroRecordDbTotale;
    private String modalitaPagamento;
    private String tipoServizio;
    /**
     * Sent as idCompany in every JSON object of a multiple send.
     */
    private String idCompany = "ERGOA";
    private int spinnerPositionMP = 0;
    private int spinnerPositionTS = 0;
    /**
     * POS intent shared by init(), Storno() and checkApp(). checkApp() tests whatever action the
     * last builder stored here.
     */
    Intent intent;
    private String value;
    
    private final int INGENICO_PAYMENT = 500;
    private final int INGENICO_REVERSAL = 550;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_schede);
        storno = findViewById(R.id.btn_storno);
        storno.setOnClickListener(this);
        aggiungi = findViewById(R.id.btn_aggiungi);
        aggiungi.setOnClickListener(this);
        invio_multiplo = findViewById(R.id.btn_invia);
        invio_multiplo.setOnClickListener(this);
        btn_elimina = findViewById(R.id.btn_cancella);
        btn_elimina.setOnClickListener(this);
        mMioDbHelper = new MioDbHelper(this);
        // The helper and database opened here are closed at the end of onCreate, so every later
        // handler opens its own helper.
        SQLiteDatabase db = mMioDbHelper.getReadableDatabase();
        db.rawQuery("SELECT * FROM TABELLA", null).close();
        // First pass only counts the rows, so that the Record array below can be sized.
        c = db.query("TABELLA", columns,
                null,
                null,
                null,
                null,
                orderBy);
        vet_parziale = new ArrayList<String>();
        int numeroRecordDb = 0;
        while (c.moveToNext())
        {
            numeroRecordDb++;
        }
        c.close();
        // The counting cursor is already closed, so a second identical query is needed to read the
        // data.
        c = db.query("TABELLA", columns,
                null,
                null,
                null,
                null,
                orderBy);
        vet_parziale = new ArrayList<String>();
        ArrayList<Record> recordList = new ArrayList<Record>();
        int contatore = 0;
        // Sized from the first pass. The two queries run back to back on the same open database,
        // so both see the same number of rows.
        Record record[] = new Record[numeroRecordDb];
        while (c.moveToNext())
        {
            // Full one-line text of each row, with every column but causale.
            stringa = "id: " + c.getString(0) + " codicefiscale: " + c.getString(1) + " nome: " + c.getString(2) + " cognome: " + c.getString(3) + " indirizzo: "
                    + c.getString(4) + " citta: " + c.getString(5) + " numerocontratto: " + c.getString(6) + " datapagamento: " + c.getString(7) + " importo: "
                    + c.getString(8) + " iban: " + c.getString(9) + " modalitapagamento: " + c.getString(10) + " tiposervizio: " + c.getString(11) + " esito: "
                    + c.getString(12);
            vet.add(stringa);
            // Short multi-line text of the row: id, tax code, date, amount and payment mode.
            stringa = "ID :" + c.getString(0) + "\nCodice Fiscale :" + c.getString(1) + "\nData Pagamento :" + c.getString(7) + "\nImporto :" + c.getString(8) + "\nMod di pagamento :"
                    + c.getString(10);
            vet_parziale.add(stringa);
            // One Record per row, holding id, tax code, payment date, amount, payment mode and
            // esito, plus the two button fields.
            record[contatore] = new Record(c.getString(0), c.getString(1), c.getString(7), c.getString(8), c.getString(10), btn_azione, c.getString(12), btn_azione_firma);
            recordList.add(record[contatore]);
            contatore++;
        }
        c.close();
        db.close();
        mMioDbHelper.close();
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < recordList.size(); i++)
        {
            Record p = recordList.get(i);
            HashMap<String, Object> recordMappa = new HashMap<String, Object>();
            recordMappa.put("id", p.getID());
            recordMappa.put("codiceFiscale", p.getCodiceFiscale());
            recordMappa.put("dataPagamento", p.getDataPagamento());
            recordMappa.put("importo", p.getImporto());
            recordMappa.put("modalitaPagamento", p.getModalitaPagamento());
            recordMappa.put("bottone", p.getBottone());
            recordMappa.put("esito", p.getEsito());
            recordMappa.put("bottonefirma", p.getBottoneFirma());
            data.add(recordMappa);
        }
        String[] from =
        { "id", "codiceFiscale", "dataPagamento", "importo", "modalitaPagamento", "bottone", "bottonefirma" };
        int[] views =
        { R.id.spazioID, R.id.spazioCodiceFiscale, R.id.spazioDataPagamento, R.id.spazioImporto, R.id.spazioModalitaPagamento, R.id.btn_Azione, R.id.btn_Azione_Firma };
        // Backed by recordList. The handlers cast getItemAtPosition results to Record, so this
        // adapter must hand back the same Record objects.
        RecordAdapter adapterMy = new RecordAdapter(getApplicationContext(), R.layout.record, recordList);

        
        listView = findViewById(R.id.listview);
        // The first listener serves each row's action button and the second its signature button.
        adapterMy.setOnButtonClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Assumes the button sits directly in the row's RelativeLayout and that child 1 is
                // the TextView with the numeric id. A different record layout breaks the cast or
                // makes parseInt throw.
                RelativeLayout rel = (RelativeLayout) v.getParent();
                TextView casellaId = (TextView) rel.getChildAt(1);
                i = Integer.parseInt((String) (casellaId.getText()));
                DettaglioScheda = new Intent(getApplicationContext(), DettaglioActivity.class);
                // DettaglioActivity must read the id under this same package-prefixed key. The add
                // button below passes no id at all.
                DettaglioScheda.putExtra(getPackageName() + ".myInt", i);
                startActivity(DettaglioScheda);
            }
        }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FirmaActivity = new Intent(getApplicationContext(), FirmaActivity.class);
                startActivity(FirmaActivity);
            }
        });
        listView.setAdapter(adapterMy);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A tap toggles the row selection, which the list keeps by position: red marks a selected
        // row, white an unselected one
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
            {
                // Throws ClassCastException unless the row background is a plain color. A color
                // other than white or red is left as it is.
                ColorDrawable coloreRigaSelezionata = (ColorDrawable) v.getBackground();
                if (coloreRigaSelezionata.getColor() == Color.WHITE)
                {
                    v.setBackgroundColor(Color.RED);
                }
                else
                {
                    coloreRigaSelezionata = (ColorDrawable) v.getBackground();
                    if (coloreRigaSelezionata.getColor() == Color.RED)
                    {
                        v.setBackgroundColor(Color.WHITE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds the lista_schede menu entries. Returning true lets the menu be shown.
        getMenuInflater().inflate(R.menu.lista_schede, menu);
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Counts POS rows met by the multiple send. Any non-zero value stops the confirmation
        // dialog from being built.
        int flag = 0;

        // init() builds a pay intent only to check that the POS app is present; only when it is,
        // Storno() replaces it with the reversal intent it launches.
        if (v == storno)
        {
            init();
            if (checkApp())
            {
                Storno();
            }
        }

        if (v == btn_elimina)
        {
            // Nothing is deleted until the user confirms with SI.
            AlertDialog.Builder builder = new AlertDialog.Builder(ListaSchedeActivity.this);
            builder.setTitle("CONFERMA CANCELLAZIONE");
            builder.setMessage("Sei sicuro di voler cancellare le schede selezionate?" + "\nDopo la cancellazione non saranno pi\u00f9 recuperabili!");
            builder.setPositiveButton("SI", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    // The list keeps the selection of every row, on screen or scrolled away.
                    int numeroFigli = listView.getCount();
                    contatoreTemp = 0;
                    for (int x = 0; x < numeroFigli; ++x)
                    {
                        // Every row's id is parsed, checked or not, so a non-numeric id makes
                        // parseInt throw even for rows that will not be deleted.
                        Record scheda = (Record) listView.getItemAtPosition(x);
                        i = Integer.parseInt(scheda.getID());
                        if (listView.isItemChecked(x))
                        {
                            contatoreTemp++;
                            // A fresh helper and writable database for each checked row, closed
                            // right after its single delete.
                            mMioDbHelper = new MioDbHelper(getApplicationContext());
                            SQLiteDatabase db3 = mMioDbHelper.getWritableDatabase();
                            String whereClause01 = "_id = ? ";
                            String[] whereArgs01 =
                            { "" + i };
                            // The id is bound as a query argument, so exactly the row with that
                            // _id goes, and an id already gone deletes nothing.
                            db3.delete("TABELLA", whereClause01, whereArgs01);
                            db3.close();
                        }
                    }
                    // With no row checked nothing was deleted, so the list is not reloaded and
                    // only an error toast appears.
                    if (contatoreTemp == 0)
                    {
                        Toast t = Toast.makeText(getApplicationContext(), "Non hai selezionato alcuna scheda da eliminare!\nCancellazione fallita!", Toast.LENGTH_SHORT);
                        t.show();
                        t.setGravity(Gravity.CENTER, 0, 0);
                    }
                    else
                    {
                        Toast t = Toast.makeText(getApplicationContext(), "Cancellazione avvenuta con successo !", Toast.LENGTH_SHORT);
                        t.show();
                        t.setGravity(Gravity.CENTER, 0, 0);
                        // Restarts this same activity to reload the list from the database, and
                        // ends this one, so that instances do not pile up on the stack.
                        ListaSchede = new Intent(getApplicationContext(), ListaSchedeActivity.class);
                        startActivity(ListaSchede);
                        finish();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        if (v == aggiungi)
        {
            // Opens the detail screen with no id extra, unlike the row button.
            DettaglioScheda = new Intent(this, DettaglioActivity.class);
            startActivity(DettaglioScheda);
        }

        if (v == invio_multiplo)
        {
            // Reset before the loop, so the count covers only this press. The array opens with "["
            // and the objects are appended after it.
            contatoreTemp = 0;
            int numeroFigli = listView.getCount();
            stringaTotale = "[";
            for (int x = 0; x < numeroFigli; ++x)
            {

                Record scheda = (Record) listView.getItemAtPosition(x);
                i = Integer.parseInt(scheda.getID());
                if (listView.isItemChecked(x))
                {
                    contatoreTemp++;
                    // An exact match on "POS" in the row's payment mode. The first such row sets
                    // flag and ends the loop by pushing x to the end. Rows before it are already
                    // appended, but flag stops the dialog.
                    if (scheda.getModalitaPagamento().equals("POS"))
                    {
                        flag++;
                        x = numeroFigli;
                        Toast t = Toast.makeText(getApplicationContext(), "Tra le schede selezionate vi \u00e8 come modalit\u00e0 di pagamento POS ! non puoi fare l'invio multiplo !",
                                Toast.LENGTH_SHORT);
                        t.show();
                        t.setGravity(Gravity.CENTER, 0, 0);
                    }
                    else
                    {
                        // A new helper and writable database for each checked row, used here only
                        // to read that row back.
                        mMioDbHelper = new MioDbHelper(this);
                        SQLiteDatabase db5 = mMioDbHelper.getWritableDatabase();
                        String[] args =
                        { "" + i };
                        // i comes from Integer.parseInt, so only a number is concatenated into the
                        // SQL. At most one row matches the _id.
                        c = db5.rawQuery("SELECT * FROM TABELLA WHERE _id = " + i, null);
                        while (c.moveToNext())
                        {
                            codiceFiscale = c.getString(1);
                            nome = c.getString(2);
                            cognome = c.getString(3);
                            indirizzo = c.getString(4);
                            citta = c.getString(5);
                            numeroContratto = c.getString(6);
                            dataPagamento = c.getString(7);
                            importo = c.getString(8);
                            iban = c.getString(9);
                            causale = c.getString(13);
                            esito = c.getString(12);
                            modalitaPagamento = c.getString(10);
                            // getString here is this class's name lookup. If the stored mode
                            // equals the text of resource "CartaDiCredito" it is sent as "CDC";
                            // any other mode is sent unchanged.
                            if (modalitaPagamento.equals(getString("CartaDiCredito")))
                            {
                                modalitaPagamento = "CDC";
                            }
                            tipoServizio = c.getString(11);
                            // Each of the three service labels, when it matches, is replaced by
                            // its ENS code. A label matching none is sent as stored.
                            if (tipoServizio.equals(getString("stringaIdServizio1")))
                            {
                                tipoServizio = "ENS-001";
                            }
                            if (tipoServizio.equals(getString("stringaIdServizio2")))
                            {
                                tipoServizio = "ENS-002";
                            }
                            if (tipoServizio.equals(getString("stringaIdServizio3")))
                            {
                                tipoServizio = "ENS-003";
                            }
                            // The object is built by string concatenation in a fixed key order.
                            // importo.substring(1) drops the first character of the stored amount
                            // and throws if the amount is empty.
                            temporanea = "{\"codiceFiscale\":\"" + codiceFiscale + "\",\"nomeAgente\":\"" + nome + "\",\"cognomeAgente\":\"" + cognome + "\",\"indirizzo\":\""
                                    + indirizzo + "\",\"citta\":\"" + citta + "\",\"numeroContratto\":\"" + numeroContratto + "\",\"dataPagamento\":\"" + dataPagamento
                                    + "\",\"importo\":\"" + importo.substring(1) + "\",\"iban\":\"" + iban + "\",\"modalitaPagamento\":\"" + modalitaPagamento
                                    + "\",\"idCompany\":\"" + idCompany + "\"," + "\"idServizio\":\"" + tipoServizio + "\",\"causale\":\"" + causale + "\"}";
                            // Each object is followed by a comma. The last comma is cut before the
                            // array is closed.
                            stringaTotale += temporanea + ",";
                        }
                        c.close();
                        db5.close();
                    }
                }
            }
            // The dialog is built only when no checked row was POS.
            if (flag == 0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListaSchedeActivity.this);
                builder.setTitle("CONFERMA INVIO");
                builder.setMessage("Sei sicuro di voler inviare le schede selezionate?" + "\nSe l'invio va a buon fine le schede verranno cancellate definitivamente e non saranno pi\u00f9 recuperabili!");
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The connection is checked only when the user confirms. Without a network
                        // a toast appears and nothing is sent.
                        if (CheckConnection() == false)
                        {
                            Toast t = Toast.makeText(getApplicationContext(), "\n" + getString("no_connessione") + "\n", Toast.LENGTH_LONG);
                            t.show();
                            t.setGravity(Gravity.CENTER, 0, 0);
                        }
                        else
                        {
                            // Guards against sending the bare "[" left when nothing was checked.
                            if (contatoreTemp > 0)
                            {
                                // Drops the trailing comma and closes the array. For two rows,
                                // "[{a},{b}," becomes "[{a},{b}]".
                                stringaTotale = stringaTotale.substring(0, stringaTotale.length() - 1);
                                stringaTotale += "]";
                                System.out.println(stringaTotale);
                                // The anonymous subclass overrides onPostExecute to handle the
                                // answer. The JSON goes into the task through its constructor.
                                TestTask invio2 = new TestTask(getApplicationContext(), stringaTotale)
                                {
                                // The answer is read once the send is over, on the main thread,
                                // which does not wait for it
                                @Override
                                protected void onPostExecute(String risultato)
                                {
                                try
                                {
                                    // Success is judged only by risp2, which the task sets, and
                                    // the result itself has to be null to get here at all.
                                    if (get() == null)
                                    {

                                        // With "OK" the sent rows are deleted. Any other answer
                                        // keeps them and marks them as failed.
                                        if (risp2.equals("OK"))
                                        {
                                            temp = getString("INVIO SCHEDE OK");
                                            Toast t = Toast.makeText(getApplicationContext(), temp, Toast.LENGTH_SHORT);
                                            t.show();
                                            t.setGravity(Gravity.CENTER, 0, 0);
                                            // The selection is the list's checked positions, so rows
                                            // scrolled out of view are seen by these loops too.
                                            int numeroFigli = listView.getCount();
                                            contatoreTemp = 0;
                                            // Walks the same checked positions that were sent and
                                            // deletes each by _id. This holds only while the list
                                            // is unchanged since the send started.
                                            for (int x = 0; x < numeroFigli; ++x)
                                            {
                                                Record scheda = (Record) listView.getItemAtPosition(x);
                                                i = Integer.parseInt(scheda.getID());
                                                if (listView.isItemChecked(x))
                                                {
                                                    contatoreTemp++;
                                                    mMioDbHelper = new MioDbHelper(getApplicationContext());
                                                    SQLiteDatabase db3 = mMioDbHelper.getWritableDatabase();
                                                    String whereClause01 = "_id = ? ";
                                                    String[] whereArgs01 =
                                                    { "" + i };
                                                    db3.delete("TABELLA", whereClause01, whereArgs01);
                                                    db3.close();
                                                }
                                            }
                                            dialog.dismiss();
                                            // Reloads the list without the deleted rows and ends
                                            // this instance.
                                            ListaSchede = new Intent(getApplicationContext(), ListaSchedeActivity.class);
                                            startActivity(ListaSchede);
                                            finish();
                                        }
                                        else
                                        {
                                            // On failure the rows stay in the table and the list
                                            // stays on screen unchanged.
                                            Toast t = Toast.makeText(getApplicationContext(), "Invio non riuscito ! Problemi sul server !", Toast.LENGTH_SHORT);
                                            t.show();
                                            t.setGravity(Gravity.CENTER, 0, 0);
                                            contatoreTemp = 0;
                                            int numeroFigli = listView.getCount();
                                            for (int x = 0; x < numeroFigli; ++x)
                                            {
                                                Record scheda = (Record) listView.getItemAtPosition(x);
                                                i = Integer.parseInt(scheda.getID());
                                                if (listView.isItemChecked(x))
                                                {
                                                    ContentValues contentValues5 = new ContentValues();
                                                    // The stored esito holds a line break, so it spans
                                                    // two lines wherever it is shown.
                                                    contentValues5.put("esito", "KO\nINVIO");
                                                    contatoreTemp++;
                                                    mMioDbHelper = new MioDbHelper(getApplicationContext());
                                                    SQLiteDatabase db3 = mMioDbHelper.getWritableDatabase();
                                                    String whereClause01 = "_id = ? ";
                                                    String[] whereArgs01 =
                                                    { "" + i };
                                                    // Only the esito column of each checked row is
                                                    // changed.
                                                    db3.update("TABELLA", contentValues5,
                                                            whereClause01,
                                                            whereArgs01);
                                                    db3.close();
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    }
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (ExecutionException e)
                                {
                                    e.printStackTrace();
                                }
                                }
                                };
                                // Starts the send with the service URL as the task's single
                                // parameter.
                                invio2.execute("https://service.example/api/import/retrieveJSON");

                            }
                            else
                            {
                                Toast t = Toast.makeText(getApplicationContext(), "Nessuna scheda selezionata!\nInvio non riuscito", Toast.LENGTH_LONG);
                                t.show();
                                t.setGravity(Gravity.CENTER, 0, 0);
                            }
                        }
                        // Closes the dialog right away, on every path. The answer is handled later
                        // in onPostExecute.
                        dialog.dismiss();
                    }
                });
                // NO only closes the dialog. stringaTotale stays built in the field until the next
                // press resets it.
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                stringaTotale = stringaTotale.substring(0, stringaTotale.length() - 1);
                stringaTotale += "]";
            }
        }
    }

    public void myHandler(View v)
    {
        // Shows a fixed message and does nothing else.
        Toast.makeText(this, "sono entrato nel metodo dell'onclik del bottone", Toast.LENGTH_LONG).show();
    }

    /**
     * Looks up a string resource by name instead of by id. A hit in stringCache is returned at
     * once. Otherwise the name is resolved in the R class's package. If no resource matches,
     * getIdentifier returns 0 and getString(0) throws NotFoundException, so the name itself is
     * cached and returned. For example, getString("INVIO SCHEDE OK") returns "INVIO SCHEDE OK",
     * since a name with spaces is never a resource name. Misses are cached too, so they are never
     * looked up again.
     */
    public String getString(String name)
    {
        String value = stringCache.get(name);
        if (value != null)
        {
            Log.d(TAG, "getString value from chache[" + value + "]");
        }
        else
        {
            int id = getResources().getIdentifier(name, "string", R.class.getPackage().getName());
            try
            {
                value = getResources().getString(id);
                stringCache.put(name, value);
            }
            catch (Resources.NotFoundException e)
            {
                Log.e(TAG, "getString [" + e.getMessage() + "]");
                stringCache.put(name, name);
                value = name;
            }
        }
        return value;
    }

    public boolean CheckConnection()
    {
        // Stays true if any one of the three probes finds a connected network.
        boolean check = true;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // Wi-Fi first, then mobile, then whatever network is active. Each later probe runs only
        // when the earlier ones report no connection.
        NetworkInfo wifiCheck = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!(wifiCheck != null && wifiCheck.isConnected()))
        {
            NetworkInfo mobileCheck = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (!(mobileCheck != null && mobileCheck.isConnected()))
            {
                NetworkInfo generalCheck = cm.getActiveNetworkInfo();
                if (!(generalCheck != null && generalCheck.isConnected()))
                {
                    check = false;
                }
            }
        }
        return check;
    }

    @Override
    public void onBackPressed()
    {
    }
    
    /**
     * Replaces the shared intent with the reversal action and starts it for a result. The request
     * code is the int value of FLAG_ACTIVITY_NEW_TASK, and onActivityResult only logs it. Any
     * exception while starting, such as no app handling the action, shows a not-installed toast
     * instead.
     */
    public void Storno(){
	intent = new Intent( Constants.ACTION_REVERSAL );
	intent.addFlags( Intent.FLAG_ACTIVITY_FORWARD_RESULT );
	intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	try
	{
		startActivityForResult( intent, Intent.FLAG_ACTIVITY_NEW_TASK );
	}
	catch ( Exception e )
	{
		Toast t = Toast.makeText(this, "Ingenico MobilePOS non \u00e8 installata", Toast.LENGTH_LONG);
		t.show();
		t.setGravity(Gravity.CENTER, 0, 0);
	}
    }
    
    /**
     * Asks the PackageManager whether any activity can handle the current shared intent, so it
     * answers for whichever action was stored last. An empty or null list, or any exception,
     * counts as not installed.
     */
    private boolean checkApp()
	{
		PackageManager pm = getPackageManager();
		boolean app_installed = false;

		try
		{
			// Needs intent set beforehand by init() or Storno(). Otherwise the query runs on a
			// stale or null intent.
			List<ResolveInfo> list = pm.queryIntentActivities( intent, 0 );
			if ( list != null && list.size() > 0 )
			{
				app_installed = true;
			}
		}
		catch ( Exception e )
		{
			app_installed = false;
		}

		return app_installed;
	}

    /**
     * Sets the shared intent to the payment action and checks that the POS app is installed. When
     * it is missing this shows a toast. In the storno path the check then runs a second time in
     * onClick.
     */
    private void init()
	{
		intent = new Intent( Constants.ACTION_PAYMENT );
		intent.addFlags( Intent.FLAG_ACTIVITY_FORWARD_RESULT );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		

		boolean bool = checkApp();
		if ( !bool )
		{
			
			Toast t = Toast.makeText( this, "Ingenico MobilePOS non \u00e8 installata", Toast.LENGTH_LONG );
			t.show();
			t.setGravity(Gravity.CENTER, 0, 0);
		}
		Log.i( TAG, "IngenicoMobile POS Installed: " + bool );
	}
    	
    /**
     * Handles the POS app's answer, but only when it returns data. Without data nothing happens,
     * not even logging. The "result" extra defaults to 1 when absent, which falls into the error
     * branch.
     */
    @Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		if ( data != null)
		{
			int result = data.getIntExtra( "result", 1 );
			// Only RESULT_OK reads and shows the transaction details. Any other result code is
			// just logged.
			if ( resultCode == Activity.RESULT_OK )
			{
				Log.d( TAG, "Activity.RESULT_OK" );
				// All details arrive as string extras under the POS app's key names. A missing key
				// gives null, which prints as "null" in the toast.
				String timestamp = data.getStringExtra( "com.ingenico.pos.external.pay.timestamp" );
				String merchant_id = data.getStringExtra( "com.ingenico.pos.external.pay.merchant_id" );
				String acquirer_id = data.getStringExtra( "com.ingenico.pos.external.pay.acquirer_id" );
				String opration_number = data.getStringExtra( "com.ingenico.pos.external.pay.operation_number" );
				String termid = data.getStringExtra( "com.ingenico.pos.external.pay.termid" );
				String pan = data.getStringExtra( "com.ingenico.pos.external.pay.pan" );
				String exp = data.getStringExtra( "com.ingenico.pos.external.pay.exp" );
				String stan = data.getStringExtra( "com.ingenico.pos.external.pay.stan" );
				String authoritation_number = data.getStringExtra( "com.ingenico.pos.external.pay.authoritation_number" );
				String trans_type = data.getStringExtra( "com.ingenico.pos.external.pay.trans_type" );
				String amount = data.getStringExtra( "com.ingenico.pos.external.pay.amount" );
				String cvm = data.getStringExtra( "com.ingenico.pos.external.pay.cvm" );

				Log.d( TAG, "timestamp: " + timestamp );
				Log.d( TAG, "merchant_id: " + merchant_id );
				Log.d( TAG, "acquirer_id: " + acquirer_id );
				Log.d( TAG, "opration_number: " + opration_number );
				Log.d( TAG, "termid: " + termid );
				Log.d( TAG, "stan: " + stan );
				Log.d( TAG, "authoritation_number: " + authoritation_number );
				Log.d( TAG, "trans_type: " + trans_type );
				Log.d( TAG, "amount: " + amount );
				Log.d( TAG, "cvm: " + cvm );
				// 190 shows the payment-done summary and 180 the reversal-done summary. Both list
				// the same fields.
				if (result == 190){
					Toast.makeText(this, "PAGAMENTO EFFETTUATO" + "\n"
	                        + "DATA E ORA: " + timestamp + "\n"
	                        + "ESERCENTE: " + merchant_id + "\n"
	                        + "ACQUIRER ID: " + acquirer_id + "\n"
	                        + "N. OPERAZIONE: " + opration_number + "\n"
	                        + "TML. " + termid + "\n"
	                        + "PAN: " + pan + "\n"
	                        + "EXP: " + exp + "\n"
	                        + "STAN: " + stan + "\n"
	                        + "AUT: " + authoritation_number + "\n"
	                        + "I.C. " + trans_type + "\n"
	                        + "IMPORTO: " + amount + "\u20ac", Toast.LENGTH_LONG).show();
				}
				
				else if (result == 180){
					Toast.makeText(this, "STORNO EFFETTUATO" + "\n"
	                        + "DATA E ORA: " + timestamp + "\n"
	                        + "ESERCENTE: " + merchant_id + "\n"
	                        + "ACQUIRER ID: " + acquirer_id + "\n"
	                        + "N. OPERAZIONE: " + opration_number + "\n"
	                        + "TML. " + termid + "\n"
	                        + "PAN: " + pan + "\n"
	                        + "EXP: " + exp + "\n"
	                        + "STAN: " + stan + "\n"
	                        + "AUT: " + authoritation_number + "\n"
	                        + "I.C. " + trans_type + "\n"
	                        + "IMPORTO: " + amount + "\u20ac", Toast.LENGTH_LONG).show();
				}
				else {
					// Any other result code shows two toasts: the not-installed message and then
					// the error code.
					Toast t = Toast.makeText(this, "Ingenico MobilePOS non \u00e8 installata", Toast.LENGTH_LONG);
					t.show();
					t.setGravity(Gravity.CENTER, 0, 0);
					
					Toast.makeText(this, "PROBLEMI CON LA TRANSAZIONE" + "\n"
	                        + "CODICE DI ERRORE : " + result, Toast.LENGTH_LONG).show();
					
				}
				
			}
			else {
				Log.d( TAG, "Activity.RESULT_CANCELED" );
			}
			// The summary line is logged whenever data was returned, whatever the result code.
			Log.d( TAG, "RESULT: " + result + "requestCode: " + requestCode + "resultCode: " + resultCode );
		}
	}
}
