/*
 * Checks the list screen that the launcher opens: one row per scheda in TABELLA, a tap that
 * toggles a row between white and red, Cancella on the red rows after a confirm, and a row's Firma
 * button. Rows are seeded with Utente.salva and read back through the list view's visible children
 * and through the table. The tests therefore rely on the row layout keeping its TextViews at fixed
 * child positions.
 */
package it.telnorex.mypmpay;

import static it.telnorex.mypmpay.Utente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListaSchedeActivityTest
{
    /**
     * Throws a ClassCastException unless the row's background is a ColorDrawable.
     */
    static int colore(RelativeLayout riga)
    {
        return ((ColorDrawable) riga.getBackground()).getColor();
    }

    @Test
    public void theLauncherShowsOneRowPerScheda()
    {
        long primo = salva(CF, "\u20ac12.34", "MAV", "Servizio 1");
        long secondo = salva(CF2, "\u20ac5.00", "POS", "Servizio 2");

        ListaSchedeActivity lista = lista();

        assertEquals(2, righe(lista));
        // Child 1 shows the _id, 2 the codice fiscale, 3 the date, 4 the importo, 5 the modalità
        // and 6 the esito.
        assertEquals("" + primo, testo(riga(lista, 0), 1));
        RelativeLayout riga = riga(lista, 1);
        assertEquals("" + secondo, testo(riga, 1));
        assertEquals(CF2, testo(riga, 2));
        assertEquals("01/02/25", testo(riga, 3));
        assertEquals("\u20ac5.00", testo(riga, 4));
        assertEquals("POS", testo(riga, 5));
        assertEquals("NON\nINVIATO", testo(riga, 6));
    }

    @Test
    public void aTapTurnsAWhiteRowRedAndARedRowWhite()
    {
        salva(CF, "\u20ac12.34", "MAV", "Servizio 1");
        ListaSchedeActivity lista = lista();

        assertEquals(Color.WHITE, colore(riga(lista, 0)));
        scegli(lista, 0);
        assertEquals(Color.RED, colore(riga(lista, 0)));
        scegli(lista, 0);
        assertEquals(Color.WHITE, colore(riga(lista, 0)));
    }

    @Test
    public void cancellaDeletesTheRedRowsAndReloadsTheList()
    {
        long primo = salva(CF, "\u20ac1.00", "MAV", "Servizio 1");
        long secondo = salva(CF2, "\u20ac2.00", "RID", "Servizio 1");
        long terzo = salva(CF, "\u20ac3.00", "SDD", "Servizio 1");
        ListaSchedeActivity lista = lista();
        scegli(lista, 0);
        scegli(lista, 2);

        tocca(lista, R.id.btn_cancella);
        // Only the two red rows go, and the list then starts itself again, which segui follows.
        si();

        assertEquals(Arrays.asList(secondo + ":" + CF2 + "|\u20ac2.00|RID|Servizio 1|NON\nINVIATO"), tabella());
        ListaSchedeActivity ricaricata = segui(lista, ListaSchedeActivity.class);
        assertEquals(1, righe(ricaricata));
        assertEquals("" + secondo, testo(riga(ricaricata, 0), 1));
    }

    @Test
    public void aRedRowScrolledAwayIsStillTheOneDeletedAndItsViewShowsNoOtherRedRow()
    {
        long primo = salva(CF, "\u20ac1.00", "MAV", "Servizio 1");
        // 31 rows, more than the screen shows, so scrolling recycles the views of the first rows.
        for (int n = 0; n < 30; n++)
        {
            salva(CF2, "\u20ac2.00", "RID", "Servizio 1");
        }
        ListaSchedeActivity lista = lista();
        scegli(lista, 0);
        ListView listView = lista.findViewById(R.id.listview);
        // Scrolls half a row at a time, idling the looper so the list lays out again, until row 0
        // and the next four are off screen.
        while (listView.getFirstVisiblePosition() < 5)
        {
            listView.scrollListBy(riga(lista, 0).getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // riga reads visible children, so these are the rows now on screen; none may keep the red
        // of row 0's recycled view.
        for (int n = 0; n < righe(lista); n++)
        {
            assertEquals(Color.WHITE, colore(riga(lista, n)));
        }

        tocca(lista, R.id.btn_cancella);
        si();

        // The red state follows the scheda, not its view: of 31 rows 30 remain, and the first is
        // no longer primo.
        assertEquals(30, tabella().size());
        assertFalse(tabella().get(0).startsWith(primo + ":"));
    }

    @Test
    public void cancellaWithNoRedRowOrAnsweredNoDeletesNothing()
    {
        salva(CF, "\u20ac1.00", "MAV", "Servizio 1");
        ListaSchedeActivity lista = lista();

        // With no red row the SI gives the refusal toast; with a red row, answering NO keeps it.
        tocca(lista, R.id.btn_cancella);
        si();
        assertEquals("Non hai selezionato alcuna scheda da eliminare!\nCancellazione fallita!", ShadowToast.getTextOfLatestToast());

        scegli(lista, 0);
        tocca(lista, R.id.btn_cancella);
        rispondi(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, tabella().size());
    }

    @Test
    public void firmaOnARowOpensTheFirmaScreen()
    {
        salva(CF, "\u20ac12.34", "MAV", "Servizio 1");
        ListaSchedeActivity lista = lista();

        tocca(riga(lista, 0).findViewById(R.id.btn_Azione_Firma));

        FirmaActivity firma = segui(lista, FirmaActivity.class);
        ViewGroup contenuto = firma.findViewById(android.R.id.content);
        // Assumes the Firma layout's root is a LinearLayout whose first child is a TextView
        // reading "Firma".
        LinearLayout schermo = (LinearLayout) contenuto.getChildAt(0);
        assertEquals("Firma", ((TextView) schermo.getChildAt(0)).getText().toString());
    }
}
