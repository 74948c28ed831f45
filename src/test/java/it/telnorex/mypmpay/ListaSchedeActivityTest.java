package it.telnorex.mypmpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListaSchedeActivityTest
{
    static long salva(String codiceFiscale, String importo, String modalita, String esito)
    {
        ContentValues valori = new ContentValues();
        valori.put("codicefiscale", codiceFiscale);
        valori.put("datapagamento", "01/02/25");
        valori.put("importo", importo);
        valori.put("modalitapagamento", modalita);
        valori.put("tiposervizio", "Servizio 2");
        valori.put("esito", esito);
        SQLiteDatabase db = new MioDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long id = db.insert("TABELLA", null, valori);
        db.close();
        return id;
    }

    static String testo(RelativeLayout riga, int figlio)
    {
        return ((TextView) riga.getChildAt(figlio)).getText().toString();
    }

    @Test
    public void theLauncherShowsOneRowPerScheda()
    {
        long primo = salva("RSSMRA80A01H501U", "\u20ac12.34", "MAV", "NON\nINVIATO");
        long secondo = salva("VRDLGU75B02F205X", "\u20ac5.00", "POS", "PAGATO\nOK");

        ListaSchedeActivity lista = Robolectric.buildActivity(ListaSchedeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView listView = lista.findViewById(R.id.listview);
        assertEquals(2, listView.getChildCount());
        RelativeLayout riga = (RelativeLayout) listView.getChildAt(1);
        assertEquals("" + secondo, testo(riga, 1));
        assertEquals("VRDLGU75B02F205X", testo(riga, 2));
        assertEquals("\u20ac5.00", testo(riga, 4));
        assertEquals("POS", testo(riga, 5));
        assertEquals("PAGATO\nOK", testo(riga, 6));
        assertEquals("" + primo, testo((RelativeLayout) listView.getChildAt(0), 1));
    }
}
