/*
 * Pays and reverses through an external POS app that the tests play: installaPos makes the package
 * manager resolve the payment and reversal actions, each test reads the intent the screen started
 * for a result, and esito builds the reply fed back with receiveResult. As the asserts show,
 * result 190 marks a paid scheda, 180 a reversal done, and 191 or 181 give an error toast with
 * that code. Without installaPos the app shows NON_INSTALLATA and launches nothing.
 */
package it.telnorex.mypmpay;

import static it.telnorex.mypmpay.Utente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 5 and 13: Robolectric stands in for the POS app that drives the card terminal. */
@RunWith(RobolectricTestRunner.class)
public class PosTest
{
    static final String NON_INSTALLATA = "Ingenico MobilePOS non \u00e8 installata";

    /** Tells the package manager that the POS app answers the pay and reversal actions. */
    static void installaPos()
    {
        // One resolve entry per action, so both kinds of startActivityForResult find a target.
        for (String azione : new String[] { Constants.ACTION_PAYMENT, Constants.ACTION_REVERSAL })
        {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "pos.terminale";
            info.activityInfo.name = "pos.terminale.Paga";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(azione), info);
        }
    }

    /** What the POS app hands back, with the extras that onActivityResult reads. */
    static Intent esito(int result)
    {
        Intent data = new Intent();
        data.putExtra("result", result);
        // The timestamp, merchant and amount set here come back in the toasts checked below.
        data.putExtra("com.ingenico.pos.external.pay.timestamp", "03/02/25 10:15");
        data.putExtra("com.ingenico.pos.external.pay.merchant_id", "ESERC1");
        data.putExtra("com.ingenico.pos.external.pay.amount", "12.34");
        return data;
    }

    static DettaglioActivity pagamento()
    {
        salva(CF, "\u20ac12.34", "POS", "Servizio 1");
        DettaglioActivity form = modifica(0);
        // On a POS scheda the send button reads PAGAMENTO and starts a payment instead of a post.
        assertEquals("PAGAMENTO", ((Button) form.findViewById(R.id.btn_inviaSingolo)).getText().toString());
        tocca(form, R.id.btn_inviaSingolo);
        return form;
    }

    @Test
    public void pagamentoPaysThroughThePosAppAndMarksTheScheda()
    {
        installaPos();
        DettaglioActivity form = pagamento();

        Intent paga = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Constants.ACTION_PAYMENT, paga.getAction());
        // The amount goes out without the euro sign, "€12.34" becoming "12.34", and the function
        // extra must be 500.
        assertEquals("12.34", paga.getStringExtra("com.ingenico.pos.external.pay.amount"));
        assertEquals(500, paga.getIntExtra("com.ingenico.pos.external.pay.function", 0));
        shadowOf(form).receiveResult(paga, Activity.RESULT_OK, esito(190));

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("PAGAMENTO EFFETTUATO\nDATA E ORA: 03/02/25 10:15\nESERCENTE: ESERC1"));
        // Result 190 sets the esito to PAGATO OK, in the table and on the list row.
        assertEquals("1:" + CF + "|\u20ac12.34|POS|Servizio 1|PAGATO\nOK", tabella().get(0));
        assertEquals("PAGATO\nOK", testo(riga(segui(form, ListaSchedeActivity.class), 0), 6));
    }

    @Test
    public void aSchedaPaidBeforeItIsSavedIsSavedWithTheOutcome()
    {
        installaPos();
        // Position 4 is POS and 0 is Servizio 1; the form is not saved before the tap.
        DettaglioActivity form = DettaglioActivityTest.compila(CF, "1234", 4, 0);
        tocca(form, R.id.btn_inviaSingolo);

        Intent paga = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(paga, Activity.RESULT_OK, esito(190));

        // The outcome saves the new scheda with _id 1 and PAGATO OK.
        assertEquals(Arrays.asList("1:" + CF + "|\u20ac12.34|POS|Servizio 1|PAGATO\nOK"), tabella());
    }

    @Test
    public void stornoReversesThroughThePosApp()
    {
        installaPos();
        ListaSchedeActivity lista = lista();
        tocca(lista, R.id.btn_storno);

        Intent storno = shadowOf(lista).getNextStartedActivityForResult().intent;
        assertEquals(Constants.ACTION_REVERSAL, storno.getAction());
        shadowOf(lista).receiveResult(storno, Activity.RESULT_OK, esito(180));

        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("STORNO EFFETTUATO\nDATA E ORA: 03/02/25 10:15"));
        // The toast ends with the amount from the extras and a euro sign.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("IMPORTO: 12.34\u20ac"));
    }

    /** The actions of what was started for a result since the last look (the screens have none). */
    static List<String> azioni(Activity activity)
    {
        List<String> azioni = new ArrayList<>();
        // Drains the queue of launches for a result, so later calls see only new ones; skipping
        // intents with no action keeps only the POS actions.
        for (ShadowActivity.IntentForResult lanciato; (lanciato = shadowOf(activity).getNextStartedActivityForResult()) != null; )
        {
            if (lanciato.intent.getAction() != null)
            {
                azioni.add(lanciato.intent.getAction());
            }
        }
        return azioni;
    }

    @Test
    public void aMissingPosAppIsToldOnceAndNothingIsLaunchedAndAnotherResultIsAnError()
    {
        DettaglioActivity form = pagamento();
        ListaSchedeActivity lista = lista();
        tocca(lista, R.id.btn_storno);
        // Each of the two taps shows the not-installed toast once.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(NON_INSTALLATA, ShadowToast.getTextOfLatestToast());
        // Nothing with an action was launched from the form.
        assertEquals(Collections.emptyList(), azioni(form));

        installaPos();
        tocca(form, R.id.btn_inviaSingolo);
        Intent paga = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(paga, Activity.RESULT_OK, esito(191));
        assertEquals("PROBLEMI CON LA TRANSAZIONE\nCODICE DI ERRORE : 191", ShadowToast.getTextOfLatestToast());
        // A failing result still marks the scheda, as PAGATO KO.
        assertEquals("1:" + CF + "|\u20ac12.34|POS|Servizio 1|PAGATO\nKO", tabella().get(0));
        // After the result the form starts the list; segui fails if it does not.
        segui(form, ListaSchedeActivity.class);

        tocca(lista, R.id.btn_storno);
        // Drops the earlier toasts, so the counts below come only from handling the reversal
        // result.
        ShadowToast.reset();
        Intent storno = shadowOf(lista).getNextStartedActivityForResult().intent;
        shadowOf(lista).receiveResult(storno, Activity.RESULT_OK, esito(181));
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(NON_INSTALLATA));
        assertEquals("PROBLEMI CON LA TRANSAZIONE\nCODICE DI ERRORE : 181", ShadowToast.getTextOfLatestToast());
    }
}
