/*
 * Sends schede from both screens to an ImportServer started before each test, then reads back what
 * it stored in a temporary file, one line per scheda. avviaServer points the JVM's HTTPS proxy
 * properties at the server and installs an SSLContext whose only trust source is the server's
 * keystore; fermaServer clears the properties and stops the server. Each send is answered with
 * siInvio, which waits for the result toast because the post runs off the main thread. Tests then
 * check the lines received, the toast, and which rows TABELLA keeps or marks KO INVIO.
 */
package it.telnorex.mypmpay;

import static it.telnorex.mypmpay.Utente.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import importserver.ImportServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Jobs 4 and 12: the app's posts reach the import server stand-in over HTTPS, through the JVM's
 * proxy settings, trusting the stand-in's certificate only.
 */
@RunWith(RobolectricTestRunner.class)
public class InvioTest
{
    @Rule
    public TemporaryFolder cartella = new TemporaryFolder();
    private ImportServer server;
    private Path ricevute;

    @Before
    public void avviaServer() throws Exception
    {
        // TemporaryFolder gives each test a fresh folder, so the file starts absent.
        ricevute = cartella.getRoot().toPath().resolve("ricevute.txt");
        // The path is relative to the working directory and the keystore must exist there before
        // the tests run; it serves as the server's key and as the client's trust store.
        Path chiavi = Paths.get("target", "importserver.p12");
        // Port 0 is passed in, and the port actually used is read back with getPort.
        server = ImportServer.start(0, ricevute, chiavi);
        // With these properties set, an https connection goes to localhost at that port as its
        // proxy instead of straight to the url's host.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", "" + server.getPort());
        TrustManagerFactory fiducia = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust manager is built from this keystore alone, so the socket factory set below
        // accepts only certificates it holds.
        fiducia.init(KeyStore.getInstance(chiavi.toFile(), ImportServer.PASSWORD.toCharArray()));
        SSLContext contesto = SSLContext.getInstance("TLS");
        contesto.init(null, fiducia.getTrustManagers(), null);
        // The default factory applies to HttpsURLConnection objects created afterwards, which
        // includes the ones TestTask opens.
        HttpsURLConnection.setDefaultSSLSocketFactory(contesto.getSocketFactory());
    }

    @After
    public void fermaServer() throws Exception
    {
        // Cleared so that later test classes do not route through a proxy that is no longer
        // running.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.stop();
    }

    /** The schede the stand-in stored, one JSON object each. */
    private List<String> ricevute() throws Exception
    {
        // The file exists only once something was stored, so a server that stored nothing gives an
        // empty list.
        return Files.exists(ricevute) ? Files.readAllLines(ricevute, StandardCharsets.UTF_8) : Collections.<String>emptyList();
    }

    /** A quote in a field goes into the JSON text unescaped, so the server refuses the body. */
    static void causale(long id, String causale)
    {
        // Writes straight to the app's database with bound parameters, so the value skips the
        // form's checks.
        SQLiteDatabase db = new MioDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("UPDATE TABELLA SET causale = ? WHERE _id = ?", new Object[] { causale, id });
        db.close();
    }

    @Test
    public void inviaOnASchedaSendsItAndDeletesIt() throws Exception
    {
        salva(CF, "\u20ac12.34", "Carta di credito", "Servizio 2");
        DettaglioActivity form = modifica(0);

        // The single send starts only after the SI in the confirm dialog, which siInvio answers.
        tocca(form, R.id.btn_inviaSingolo);
        siInvio();

        List<String> arrivate = ricevute();
        assertEquals(1, arrivate.size());
        // Matched by pattern: importo "€12.34" goes out as "12.34", Carta di credito as "CDC" and
        // Servizio 2 as "ENS-002".
        assertTrue(arrivate.get(0), arrivate.get(0).matches(".*\"codiceFiscale\":\"" + CF + "\".*\"importo\":\"12.34\".*"
                + "\"modalitaPagamento\":\"CDC\".*\"idServizio\":\"ENS-002\".*"));
        assertEquals("INVIO SCHEDA OK", ShadowToast.getTextOfLatestToast());
        // A scheda sent with success is deleted, so the table and the reloaded list are both
        // empty.
        assertEquals(Collections.emptyList(), tabella());
        assertEquals(0, righe(segui(form, ListaSchedeActivity.class)));
    }

    @Test
    public void inviaOnTheListSendsTheRedRowsAsOneArrayAndDeletesThem() throws Exception
    {
        salva(CF, "\u20ac1.00", "Carta di credito", "Servizio 1");
        long resta = salva(CF, "\u20ac2.00", "MAV", "Servizio 1");
        salva(CF2, "\u20ac3.00", "SDD", "Servizio 3");
        ListaSchedeActivity lista = lista();
        // Rows 0 and 2 turn red; the MAV row between them stays white and must be the only one
        // kept.
        scegli(lista, 0);
        scegli(lista, 2);

        tocca(lista, R.id.btn_invia);
        siInvio();

        List<String> arrivate = ricevute();
        // The array of two schede is stored as two lines, in row order.
        assertEquals(2, arrivate.size());
        assertTrue(arrivate.get(0), arrivate.get(0).matches(".*\"importo\":\"1.00\".*\"modalitaPagamento\":\"CDC\".*\"idServizio\":\"ENS-001\".*"));
        assertTrue(arrivate.get(1), arrivate.get(1).matches(".*\"codiceFiscale\":\"" + CF2 + "\".*\"idServizio\":\"ENS-003\".*"));
        assertEquals("INVIO SCHEDE OK", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(resta + ":" + CF + "|\u20ac2.00|MAV|Servizio 1|NON\nINVIATO"), tabella());
        assertEquals(1, righe(segui(lista, ListaSchedeActivity.class)));
    }

    @Test
    public void aRefusedSendKeepsTheSchede() throws Exception
    {
        long primo = salva(CF, "\u20ac1.00", "MAV", "Servizio 1");
        long secondo = salva(CF2, "\u20ac2.00", "RID", "Servizio 1");
        // Only the first row gets the quoted causale, yet the list send below fails for both,
        // since they go in one body.
        causale(primo, "rata \"marzo\"");

        DettaglioActivity form = modifica(0);
        tocca(form, R.id.btn_inviaSingolo);
        siInvio();
        assertEquals("Invio non riuscito ! Problemi sul server !", ShadowToast.getTextOfLatestToast());
        // A refused single send deletes nothing.
        assertEquals(2, tabella().size());

        ListaSchedeActivity lista = lista();
        scegli(lista, 0);
        scegli(lista, 1);
        tocca(lista, R.id.btn_invia);
        siInvio();

        assertEquals("Invio non riuscito ! Problemi sul server !", ShadowToast.getTextOfLatestToast());
        // The refused list send marks every red row KO INVIO, and the server stored none of them.
        assertEquals(Arrays.asList(primo + ":" + CF + "|\u20ac1.00|MAV|Servizio 1|KO\nINVIO",
                secondo + ":" + CF2 + "|\u20ac2.00|RID|Servizio 1|KO\nINVIO"), tabella());
        assertEquals(Collections.emptyList(), ricevute());
    }

    /** A server that takes the app's connection and answers nothing until it is let go, or five seconds pass. */
    private CountDownLatch serverMuto() throws IOException
    {
        // Listens on a free loopback port with a backlog of 5.
        ServerSocket muto = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        CountDownLatch libera = new CountDownLatch(1);
        new Thread(() -> {
            // Try-with-resources closes the accepted socket and the listener once the wait ends,
            // which makes the app's post fail.
            try (ServerSocket s = muto; Socket connessione = s.accept())
            {
                // await gives up after 5 seconds if countDown never comes, so the thread cannot
                // hang the run.
                libera.await(5, TimeUnit.SECONDS);
            }
            catch (IOException | InterruptedException e)
            {
            }
        }).start();
        // Only the port changes; the host is still localhost, so the next HTTPS connection reaches
        // this socket.
        System.setProperty("https.proxyPort", "" + muto.getLocalPort());
        return libera;
    }

    @Test
    public void bothSendsWaitForTheServerWithoutHoldingTheScreen() throws Exception
    {
        salva(CF, "\u20ac1.00", "MAV", "Servizio 1");
        DettaglioActivity form = modifica(0);
        tocca(form, R.id.btn_inviaSingolo);
        // Installed after the tap but before SI, since the connection opens only once the send is
        // confirmed.
        CountDownLatch libera = serverMuto();
        si();
        // si idles the main looper and returns while the post still waits; no toast yet shows the
        // wait is off the main thread.
        assertEquals(0, ShadowToast.shownToastCount());
        libera.countDown();
        // Releasing the socket makes the post fail, and attendiToast waits for the toast that
        // reports it.
        attendiToast(0);
        assertEquals("Invio non riuscito ! Problemi sul server !", ShadowToast.getTextOfLatestToast());

        ListaSchedeActivity lista = lista();
        scegli(lista, 0);
        tocca(lista, R.id.btn_invia);
        libera = serverMuto();
        si();
        // Still only the one toast from the single send.
        assertEquals(1, ShadowToast.shownToastCount());
        libera.countDown();
        attendiToast(1);
        assertEquals("Invio non riuscito ! Problemi sul server !", ShadowToast.getTextOfLatestToast());
        // The failed list send marks its one red row KO INVIO.
        assertEquals(Arrays.asList("1:" + CF + "|\u20ac1.00|MAV|Servizio 1|KO\nINVIO"), tabella());
    }

    @Test
    public void aRedPosRowOrNoRedRowSendsNothing() throws Exception
    {
        salva(CF, "\u20ac1.00", "MAV", "Servizio 1");
        salva(CF2, "\u20ac2.00", "POS", "Servizio 1");
        ListaSchedeActivity lista = lista();

        // With no red row the send is refused after the SI, and nothing is posted.
        tocca(lista, R.id.btn_invia);
        siInvio();
        assertEquals("Nessuna scheda selezionata!\nInvio non riuscito", ShadowToast.getTextOfLatestToast());

        scegli(lista, 0);
        scegli(lista, 1);
        // Forgets the dialog from above, so the null check below shows that no new confirm dialog
        // opened.
        ShadowAlertDialog.reset();
        tocca(lista, R.id.btn_invia);
        // A red POS row stops the list send at the tap, before any confirm dialog.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("POS ! non puoi fare l'invio multiplo"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Collections.emptyList(), ricevute());
        assertEquals(2, tabella().size());
    }

    @Test
    public void aLaterPressOfInviaStillSendsOneValidArray() throws Exception
    {
        salva(CF, "\u20ac1.00", "MAV", "Servizio 1");
        salva(CF2, "\u20ac2.00", "POS", "Servizio 1");
        ListaSchedeActivity lista = lista();
        scegli(lista, 0);
        scegli(lista, 1);
        tocca(lista, R.id.btn_invia);
        // Unselecting the POS row leaves only the MAV row red; that confirm is answered NO, and a
        // third press is answered SI.
        scegli(lista, 1);
        tocca(lista, R.id.btn_invia);
        rispondi(DialogInterface.BUTTON_NEGATIVE);

        tocca(lista, R.id.btn_invia);
        siInvio();

        assertEquals("INVIO SCHEDE OK", ShadowToast.getTextOfLatestToast());
        // One stored line and an OK toast show that neither the refused nor the declined press put
        // extra schede into the body.
        assertEquals(1, ricevute().size());
        assertEquals(1, tabella().size());
    }

    @Test
    public void withNoConnectionNothingIsSent() throws Exception
    {
        salva(CF, "\u20ac1.00", "MAV", "Servizio 1");
        ConnectivityManager rete = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and no WiFi or mobile info is what the app's check reads as no
        // connection.
        shadowOf(rete).setActiveNetworkInfo(null);
        shadowOf(rete).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(rete).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The expected toast is the no_connessione text between two newlines.
        String atteso = "\n" + RuntimeEnvironment.getApplication().getString(R.string.no_connessione) + "\n";

        DettaglioActivity form = modifica(0);
        // The single send shows that toast at the tap, with no confirm dialog.
        tocca(form, R.id.btn_inviaSingolo);
        assertEquals(atteso, ShadowToast.getTextOfLatestToast());

        ListaSchedeActivity lista = lista();
        scegli(lista, 0);
        tocca(lista, R.id.btn_invia);
        // The list send asks first, then shows the same toast after SI.
        siInvio();
        assertEquals(atteso, ShadowToast.getTextOfLatestToast());

        assertEquals(Collections.emptyList(), ricevute());
        assertEquals(1, tabella().size());
    }
}
