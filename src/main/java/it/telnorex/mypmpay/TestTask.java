package it.telnorex.mypmpay;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a JSON text to the import server at the url given to execute(). When it is done, the
 * server's answer ("OK" on success, an empty text when the post fails) is in both
 * DettaglioActivity.risp and ListaSchedeActivity.risp2; the task's own result is always null.
 */
public class TestTask extends AsyncTask<String, Void, String>
{
    private static final String TAG = "TestTask";
    private String json;

    public TestTask(Context context, String json)
    {
        this.json = json;
    }

    @Override
    protected String doInBackground(String... urls)
    {
        String risposta = "";
        try
        {
            // HttpURLConnection picks up the JVM's https.proxyHost and https.proxyPort and the
            // default SSL socket factory, which InvioTest sets so the post reaches ImportServer.
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // getInputStream throws IOException on an HTTP error status, so a refused body lands
            // in the catch and risposta stays "".
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder letta = new StringBuilder();
            String riga;
            while ((riga = in.readLine()) != null)
            {
                letta.append(riga);
            }
            in.close();
            conn.disconnect();
            // Lines are joined with no separator and trimmed, so an answer of "OK\n" still reads
            // as "OK".
            risposta = letta.toString().trim();
        }
        catch (IOException | RuntimeException e)
        {
            Log.e(TAG, "invio non riuscito [" + e + "]");
        }
        // Both fields are set whether the post worked or not, so after a failure they hold "" and
        // not an earlier answer.
        DettaglioActivity.risp = risposta;
        ListaSchedeActivity.risp2 = risposta;
        return null;
    }
}
