/*
 * Drives the scheda form through the helpers in Utente: each test opens the form from the list,
 * fills or edits its fields, taps Salva or Annulla, and then checks the toast, the rows in TABELLA
 * and the list screen that follows. compila chains aggiungi, scrivi, scegliData and the two
 * spinners in that order, so a new form is always reached through the list's Aggiungi button. The
 * expected toasts for refused input are rebuilt from string resources with errore.
 */
package it.telnorex.mypmpay;

import static it.telnorex.mypmpay.Utente.*;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DettaglioActivityTest
{
    /**
     * Opens the list, taps Aggiungi and follows the started screen; segui throws an AssertionError
     * unless that screen is DettaglioActivity.
     */
    static DettaglioActivity aggiungi()
    {
        ListaSchedeActivity lista = lista();
        tocca(lista, R.id.btn_aggiungi);
        return segui(lista, DettaglioActivity.class);
    }

    static void scrivi(DettaglioActivity form, int campo, String testo)
    {
        ((EditText) form.findViewById(campo)).setText(testo);
    }

    static String campo(DettaglioActivity form, int campo)
    {
        return ((EditText) form.findViewById(campo)).getText().toString();
    }

    static Spinner spinner(DettaglioActivity form, int id)
    {
        return form.findViewById(id);
    }

    /** Picks 3 February 2025 in the date picker that the date field opens. */
    static void scegliData(DettaglioActivity form)
    {
        tocca(form, R.id.et_dataPagamento);
        // Tapping the field opens the dialog, so the latest dialog is the picker as long as
        // nothing else opened one after it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 1 is February and the field then shows
        // "03/02/25".
        picker.updateDate(2025, 1, 3);
        tocca(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static DettaglioActivity compila(String codiceFiscale, String importo, int modalita, int servizio)
    {
        DettaglioActivity form = aggiungi();
        scrivi(form, R.id.et_codicefiscale, codiceFiscale);
        scegliData(form);
        scrivi(form, R.id.et_importo, importo);
        // Positions map as the tests assert: modalità 1 RID, 2 MAV, 3 Carta di credito, 4 POS;
        // servizio 0 Servizio 1, 1 Servizio 2.
        spinner(form, R.id.s_modalitapagamento).setSelection(modalita);
        spinner(form, R.id.s_tiposervizio).setSelection(servizio);
        return form;
    }

    /**
     * The toast is the field's message, a separator, then the no_inserimento text; the cases below
     * pass " \n" for the codice fiscale and "\n" for the date and the importo.
     */
    static String errore(DettaglioActivity form, int primaRiga, String separatore)
    {
        return form.getString(primaRiga) + separatore + form.getString(R.string.no_inserimento);
    }

    @Test
    public void aggiungiAndSalvaInsertASchedaAndShowTheList()
    {
        DettaglioActivity form = compila(CF, "1234", 2, 1);
        assertEquals("03/02/25", campo(form, R.id.et_dataPagamento));
        // Typed digits are read as cents: "1234" shows as "€12.34", and later "500" as "€5.00".
        assertEquals("\u20ac12.34", campo(form, R.id.et_importo));
        tocca(form, R.id.btn_salvaSingolo);

        assertEquals("SCHEDA SALVATA CORRETTAMENTE", ShadowToast.getTextOfLatestToast());
        // The first insert into the empty table gets _id 1, and a new scheda's esito is NON
        // INVIATO on two lines.
        assertEquals(Arrays.asList("1:" + CF + "|\u20ac12.34|MAV|Servizio 2|NON\nINVIATO"), tabella());
        ListaSchedeActivity lista = segui(form, ListaSchedeActivity.class);
        assertEquals(CF, testo(riga(lista, 0), 2));

        form = compila(CF2, "500", 3, 0);
        tocca(form, R.id.btn_salvaSingolo);
        assertEquals("2:" + CF2 + "|\u20ac5.00|Carta di credito|Servizio 1|NON\nINVIATO", tabella().get(1));
        assertEquals(2, righe(segui(form, ListaSchedeActivity.class)));
    }

    @Test
    public void salvaRefusesAWrongOrMissingFieldAndSavesNothing()
    {
        // Each case breaks one thing in an otherwise valid form; the tests expect CF with a
        // different last character, and CF one character short, to be refused as well as an empty
        // field.
        Object[][] casi = {
                // codice fiscale, date picked or not, importo typed or not, the toast
                { "", "si", "1234", R.string.no_codicefiscale, " \n" },
                { "RSSMRA80A01H501X", "si", "1234", R.string.no_codicefiscale, " \n" },
                { "RSSMRA80A01H501", "si", "1234", R.string.no_codicefiscale, " \n" },
                { CF, "", "1234", R.string.no_data, "\n" },
                { CF, "si", "", R.string.no_importo, "\n" },
        };
        for (Object[] caso : casi)
        {
            DettaglioActivity form = aggiungi();
            scrivi(form, R.id.et_codicefiscale, (String) caso[0]);
            if (!caso[1].equals(""))
            {
                scegliData(form);
            }
            if (!caso[2].equals(""))
            {
                scrivi(form, R.id.et_importo, (String) caso[2]);
            }
            tocca(form, R.id.btn_salvaSingolo);

            assertEquals(errore(form, (Integer) caso[3], (String) caso[4]), ShadowToast.getTextOfLatestToast());
            // After every case TABELLA is still empty, so a refused Salva inserts nothing.
            assertEquals(Collections.emptyList(), tabella());
        }
    }

    @Test
    public void modificaOpensTheSchedaAndSalvaUpdatesThatRowOnly()
    {
        long altra = salva(CF2, "\u20ac1.00", "SDD", "Servizio 1");
        long id = salva(CF, "\u20ac12.34", "MAV", "Servizio 2");
        // As the list test shows, rows follow insertion order, so row 1 is the second scheda
        // saved, id.
        DettaglioActivity form = modifica(1);

        assertEquals(CF, campo(form, R.id.et_codicefiscale));
        // salva stores the fixed date "01/02/25", which the form shows unchanged.
        assertEquals("01/02/25", campo(form, R.id.et_dataPagamento));
        assertEquals("\u20ac12.34", campo(form, R.id.et_importo));
        assertEquals("MAV", spinner(form, R.id.s_modalitapagamento).getSelectedItem());
        assertEquals("Servizio 2", spinner(form, R.id.s_tiposervizio).getSelectedItem());

        // "99900" becomes "€999.00" and position 1 is RID; the other row must stay exactly as
        // saved.
        scrivi(form, R.id.et_importo, "99900");
        spinner(form, R.id.s_modalitapagamento).setSelection(1);
        tocca(form, R.id.btn_salvaSingolo);

        assertEquals(form.getString(R.string.scheda_aggiornata), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(altra + ":" + CF2 + "|\u20ac1.00|SDD|Servizio 1|NON\nINVIATO",
                id + ":" + CF + "|\u20ac999.00|RID|Servizio 2|NON\nINVIATO"), tabella());
        assertEquals("\u20ac999.00", testo(riga(segui(form, ListaSchedeActivity.class), 1), 4));
    }

    @Test
    public void salvaOnAModifiedSchedaRefusesAWrongCodiceFiscale()
    {
        salva(CF, "\u20ac12.34", "MAV", "Servizio 2");
        DettaglioActivity form = modifica(0);

        scrivi(form, R.id.et_codicefiscale, "RSSMRA80A01H501X");
        tocca(form, R.id.btn_salvaSingolo);

        assertEquals(errore(form, R.string.no_codicefiscale, " \n"), ShadowToast.getTextOfLatestToast());
        // Splitting on ':' or '|' puts the codice fiscale at index 1, which must still be the
        // saved CF.
        assertEquals(CF, tabella().get(0).split("[:|]")[1]);
    }

    @Test
    public void annullaGoesBackToTheList()
    {
        DettaglioActivity form = aggiungi();
        tocca(form, R.id.btn_cancellaSingolo);
        // segui fails unless Annulla started ListaSchedeActivity.
        segui(form, ListaSchedeActivity.class);
    }
}
