package it.telnorex.mypmpay;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen that a row's Firma button opens; it is started with no extras and returns nothing.
 */
public class FirmaActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ListaSchedeActivityTest expects this layout's content root to be a LinearLayout whose
        // first child reads "Firma".
        setContentView(R.layout.activity_firma);
    }
}
