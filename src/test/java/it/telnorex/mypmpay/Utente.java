/*
 * Helpers shared by the screen tests: salva and tabella write and read TABELLA directly through
 * MioDbHelper; apri, lista, segui and modifica open screens as the app starts them; and tocca,
 * scegli, rispondi and siInvio act on them. Each action that can post work to the main looper is
 * followed by idling it, so the state the tests assert has settled. Sends run off the main thread
 * and are awaited by polling for a toast.
 */
package it.telnorex.mypmpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What a user does on the app's screens under Robolectric, and what the database holds. */
class Utente
{
    /**
     * Two codice fiscale values that the tests expect the form to accept.
     */
    static final String CF = "RSSMRA80A01H501U";
    static final String CF2 = "VRDLGU75B02F205A";

    /**
     * Inserts a row as if the form had saved it, with the date fixed to "01/02/25" and esito NON
     * INVIATO; it returns the new _id, which starts at 1 in an empty table.
     */
    static long salva(String codiceFiscale, String importo, String modalita, String servizio)
    {
        ContentValues valori = new ContentValues();
        valori.put("codicefiscale", codiceFiscale);
        valori.put("datapagamento", "01/02/25");
        valori.put("importo", importo);
        valori.put("modalitapagamento", modalita);
        valori.put("tiposervizio", servizio);
        valori.put("esito", "NON\nINVIATO");
        SQLiteDatabase db = new MioDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long id = db.insert("TABELLA", null, valori);
        db.close();
        return id;
    }

    /** The rows of TABELLA by _id, each as "codicefiscale|importo|modalitapagamento|tiposervizio|esito". */
    static List<String> tabella()
    {
        SQLiteDatabase db = new MioDbHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT _id, codicefiscale, importo, modalitapagamento, tiposervizio, esito FROM TABELLA ORDER BY _id", null);
        List<String> righe = new ArrayList<>();
        while (c.moveToNext())
        {
            // For example "1:" + CF + "|€12.34|MAV|Servizio 1|NON\nINVIATO": the _id and a colon
            // come before the fields.
            righe.add(c.getString(0) + ":" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5));
        }
        c.close();
        db.close();
        return righe;
    }

    static <T extends Activity> T apri(Class<T> classe, Intent intent)
    {
        // setup runs create, start and resume and makes the window visible; idling then runs the
        // work the screen posted, such as laying out the list.
        T activity = Robolectric.buildActivity(classe, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ListaSchedeActivity lista()
    {
        // A null intent gives the launcher screen.
        return apri(ListaSchedeActivity.class, null);
    }

    /** The screen that activity started last, opened; it must be of the class given. */
    static <T extends Activity> T segui(Activity activity, Class<T> attesa)
    {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(attesa.getName()))
        {
            throw new AssertionError("expected " + attesa.getSimpleName() + " to start, got " + intent);
        }
        // The screen opens with that intent, so its extras reach it.
        return apri(attesa, intent);
    }

    /** Modifica on row n of the launcher: the form on that scheda. */
    static DettaglioActivity modifica(int n)
    {
        ListaSchedeActivity lista = lista();
        // btn_Azione inside the row is the Modifica button.
        tocca(riga(lista, n).findViewById(R.id.btn_Azione));
        return segui(lista, DettaglioActivity.class);
    }

    static void tocca(View view)
    {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tocca(Activity activity, int id)
    {
        tocca(activity.findViewById(id));
    }

    static RelativeLayout riga(ListaSchedeActivity lista, int n)
    {
        // getChildAt counts visible rows only, so n is a position on screen, not in the adapter.
        return (RelativeLayout) ((ListView) lista.findViewById(R.id.listview)).getChildAt(n);
    }

    static int righe(ListaSchedeActivity lista)
    {
        return ((ListView) lista.findViewById(R.id.listview)).getChildCount();
    }

    static String testo(RelativeLayout riga, int figlio)
    {
        return ((TextView) riga.getChildAt(figlio)).getText().toString();
    }

    static void scegli(ListaSchedeActivity lista, int n)
    {
        // Unlike riga, n here is an adapter position.
        shadowOf((ListView) lista.findViewById(R.id.listview)).performItemClick(n);
    }

    /** Answers the confirm dialog on screen. */
    static void rispondi(int bottone)
    {
        // Uses the dialog shown last; if none opened, getButton is called on null and throws a
        // NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(bottone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void si()
    {
        rispondi(DialogInterface.BUTTON_POSITIVE);
    }

    /** Answers SI to a send, then waits for the toast that tells how it went. */
    static void siInvio() throws InterruptedException
    {
        // Counted before SI, so a toast from an earlier step is not taken as this send's result.
        int mostrati = ShadowToast.shownToastCount();
        si();
        attendiToast(mostrati);
    }

    /** Runs the main looper, ten seconds at most, until more than mostrati toasts were shown. */
    static void attendiToast(int mostrati) throws InterruptedException
    {
        // At most 1000 rounds of 10 ms; if no toast comes it returns without failing, and the
        // caller's assertions then fail.
        for (int n = 0; n < 1000 && ShadowToast.shownToastCount() == mostrati; n++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
