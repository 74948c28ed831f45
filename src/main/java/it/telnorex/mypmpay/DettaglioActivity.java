/*
 * Drives a form for one payment record that is stored in the local SQLite table TABELLA, in one of
 * two modes. An id of -1 in the launching Intent means a new record; any other id means the stored
 * row is loaded for editing. The save button inserts or updates that row after validating the tax
 * code, date and amount. The send button either posts the record as a JSON array through TestTask
 * and deletes the row on success, or, for the POS payment method, hands the amount to an external
 * payment app. onActivityResult then writes the payment outcome into the row's esito column.
 */
package it.telnorex.mypmpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class DettaglioActivity extends android.app.Activity   implements View.OnClickListener{


		//Attributi private di questa classe
		private static final String[] columns = new String[]{
			"_id",
			"codicefiscale",
			"nome",
			"cognome",
			"indirizzo",
			"citta",
			"numerocontratto",
			"datapagamento",
			"importo",
			"iban",
			"modalitapagamento",
			"tiposervizio",
			"causale"
	};
	//orderBy = ORDER BY id
		private static final String orderBy = "_id";
		/**
		 * Tag passed to every Log call in this activity.
		 */
		private static final String TAG = null;
		/**
		 * Cursor used only while onCreate loads an existing row; it is closed there.
		 */
		private Cursor c;
		private EditText mEditCodicefiscale,mEditNome,mEditCognome,mEditIndirizzo,
		                 mEditCitta,mEditNumerocontratto,mEditDatapagamento, mEditImporto,
		                 mEditIban,mEditCausale;
		private MioDbHelper mMioDbHelper= null;
		/**
		 * Public static reply holder, initialised to "prova"; the send path treats a send as
		 * successful only when it equals "OK" after the task finishes.
		 */
		public static String risp = "prova";
	    private int flagflag = 0;
	    Intent ListaSchede;
	    /**
	     * Error messages returned by the static ControllaCF. They are loaded in onCreate, so
	     * ControllaCF returns null instead of a message if it runs before any instance has been
	     * created.
	     */
	    private static String controllo1,controllo2,controllo3;
	    private Spinner    s_modalitapagamento,s_tiposervizio; 
	    /**
	     * Row _id being edited, or -1 for a new record; onActivityResult replaces -1 with the id
	     * of the row it inserts.
	     */
	    private int i=-1;
	    private String toVerifica;
	    private String verifica,verifica2,verifica3;
	    /**
	     * salva and update are both bound to the same save view, and only one of them is assigned,
	     * depending on i; the other stays null.
	     */
	    Button salva,cancel,update,invia;
	    private String stringaDaInviareSingola;
	    private String temp,temp2;
	    /**
	     * Spinner indexes chosen from stored text in onCreate; 0 is kept when no stored value
	     * matches.
	     */
	    private int spinnerPositionMP = 0,spinnerPositionTS = 0;
		private String stringaModalitaPagamento;
		private String stringaTipoServizio;
		/**
		 * Passed as the function extra by Pagamento.
		 */
		private final int INGENICO_PAYMENT= 500;
		private final int INGENICO_REVERSAL= 500;
		
		
		/**
		 * Static, so entries survive across activity instances for the life of the process; each
		 * name is resolved from resources at most once.
		 */
		private static HashMap<String, String> stringCache = new HashMap<String,String>();

	  
	    
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_dettaglio);
			//MESSAGGI DI ERRORE DEL CONTROLLO CODICE FISCALE
			controllo1 = getString("no1_codicefiscale");
			// Loaded before any validation runs, because ControllaCF is static and can only return
			// these cached texts.
			controllo2 = getString("no2_codicefiscale");
			controllo3 = getString("no3_codicefiscale");
			//INTENT
			Intent intent = getIntent();
		    // The extra key is the package name plus ".myInt"; a missing extra gives -1, which
		    // selects insert mode.
		    i = intent.getIntExtra(getPackageName()+ ".myInt", -1);
		    mMioDbHelper = new MioDbHelper(this);
			
			//SPINNER MODALITA' DI PAGAMENTO
	    s_modalitapagamento = findViewById(R.id.s_modalitapagamento);
			// Both spinners show the entries of string arrays, so the positions chosen in edit
			// mode below depend on the order of those arrays.
			ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
			         R.array.s_modalitapagamento, android.R.layout.simple_spinner_item);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s_modalitapagamento .setAdapter(adapter1);

			//SPINNER TIPO SERVIZIO
			s_tiposervizio = findViewById(R.id.s_tiposervizio);
			ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
			         R.array.s_tiposervizio, android.R.layout.simple_spinner_item);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s_tiposervizio.setAdapter(adapter2);
			
			//MAPPATURA EDITVIEW
			mEditCodicefiscale = findViewById(R.id.et_codicefiscale);
			mEditNome = findViewById(R.id.et_nome);
			mEditCognome = findViewById(R.id.et_cognome);
			mEditIndirizzo = findViewById(R.id.et_indirizzo);
			mEditCitta = findViewById(R.id.et_citta);
			mEditNumerocontratto = findViewById(R.id.et_numeroContratto);
			mEditCausale = findViewById(R.id.et_causale);
			
			mEditDatapagamento = findViewById(R.id.et_dataPagamento);
			mEditImporto = findViewById(R.id.et_importo);	
			
			// Numeric keyboard only, while the text itself is rewritten by the watcher to hold a
			// euro sign and a dot.
			mEditImporto.setRawInputType(EditorInfo.TYPE_CLASS_NUMBER );
			
			//IMPORTO IN FORMATO EURO
			 mEditImporto.addTextChangedListener(new TextWatcher() {

			        @Override
			        public void onTextChanged(CharSequence s, int start, int before, int count) {
			            // The pattern accepts a euro sign, digits (optionally grouped with commas)
			            // and an optional dot with two decimals. Text already in that form is left
			            // alone, and the watcher's own setText call produces that form, so the
			            // rewrite does not trigger itself again.
			            if( !s.toString().matches(
			                    "^\\\u20AC(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$" ) )
			            {
			                // All non-digits are dropped and the digits are read as cents. For
			                // example, typing 7 after "€0.05" gives "€0.057", digits "0057", one
			                // leading zero stripped to "057", result "€0.57". Deleting from "€0.5"
			                // gives "05", padded to "005", result "€0.05".
			                String userInput= ""+s.toString().replaceAll("[^\\d]", "");
			                StringBuilder cashAmountBuilder = new StringBuilder(userInput);

			                // Extra leading zeros are removed, but at least three digits are kept
			                // so that there is one digit before the dot.
			                while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0')
			                {
			                    cashAmountBuilder.deleteCharAt(0);
			                }
			                // Empty or short input is padded, so an empty field becomes "€0.00".
			                while (cashAmountBuilder.length() < 3)
			                {
			                    cashAmountBuilder.insert(0, '0');
			                }
			                // The dot goes before the last two digits, so the final two digits are
			                // always the cents.
			                cashAmountBuilder.insert(cashAmountBuilder.length()-2, '.');
			                cashAmountBuilder.insert(0, '\u20AC');

			                mEditImporto.setText(cashAmountBuilder.toString());
			                // The cursor is moved to the end because setText would otherwise leave
			                // it at the start.
			                Selection.setSelection(mEditImporto.getText(), cashAmountBuilder.toString().length());
			            }
			        }

			       @Override
			        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			         @Override
			         public void afterTextChanged(Editable s) {}
			    });
			 
			 
			 mEditIban = findViewById(R.id.et_iban);
			//Rendo non accessibile l'EditText tanto non ne fa uso l'utente di scrivere li
				 mEditDatapagamento.setKeyListener(null);
				
			//DATEPICKER per la DataOdierna
			mEditDatapagamento.setOnClickListener(new View.OnClickListener() {

				@Override

				public void onClick(View v) {

				// The picker opens on myCalendar's date: the current date the first time, then the
				// last date picked.
				new DatePickerDialog(v.getContext(), date, myCalendar

				.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),

				myCalendar.get(Calendar.DAY_OF_MONTH)).show();

				}

				});
			
			
			// Capture button clicks
	        cancel= findViewById(R.id.btn_cancellaSingolo);
	        cancel.setOnClickListener(this);
	        invia= findViewById(R.id.btn_inviaSingolo);
	        invia.setOnClickListener(this);  
	        
	        //SE NON HO PREMUTO UN ITEM DELLA LISTA SCHEDE IN PRECEDENZA ALLORA MI COMPORTO DA INSERIMENTO
			if (i==-1)
			{
			salva= findViewById(R.id.btn_salvaSingolo);
	        salva.setOnClickListener(this);
			}
			else
			//ALTRIMENTI SONO IN FASE DI AGGIORNAMENTO
			//E MI COMPORTO DA AGGIORNAMENTO
			{
				// Existing record: the same save view is stored as update, so onClick takes the
				// update branch.
				update= findViewById(R.id.btn_salvaSingolo);
		        update.setOnClickListener(this);
		        mMioDbHelper = new MioDbHelper(this);
		  	  
			    SQLiteDatabase dataBase = mMioDbHelper.getWritableDatabase();
			    // i is an int, so it is formatted straight into the SQL text.
			    c = dataBase.rawQuery("SELECT * FROM TABELLA WHERE _id = "+i, null);
			    
			    // Each matching row overwrites the fields, so the last row returned wins.
			    while (c.moveToNext()) {
		  	     
			    	// Indexes follow the column order of TABELLA as returned by SELECT *; index 13
			    	// is read for causale.
			    	mEditCodicefiscale.setText(c.getString(1));
		  	     	mEditNome.setText(c.getString(2));
		  	     	mEditCognome.setText(c.getString(3));
			    	mEditIndirizzo.setText(c.getString(4));
		  	     	mEditCitta.setText(c.getString(5));
		  	     	mEditNumerocontratto.setText(c.getString(6));	
		  	     	mEditDatapagamento.setText(c.getString(7));
		  	     	mEditImporto.setText(c.getString(8));
		  	     	mEditIban.setText(c.getString(9));
		  	     	mEditCausale.setText(c.getString(13));
		  	     //IMPOSTO VALORE PER SPINNER MP
			     	  if (c.getString(10).equals("SDD"))
			     	 		spinnerPositionMP = 0;
			     	  if (c.getString(10).equals("RID"))
			     	 		spinnerPositionMP = 1;
			     	  if (c.getString(10).equals("MAV"))
			     	 	 	spinnerPositionMP = 2;
			     	  if (c.getString(10).equals("Carta di credito"))
			     	 	 	spinnerPositionMP = 3;
				      if (c.getString(10).equals("POS"))
				         {
				     	 	spinnerPositionMP = 4;
				     	 	// For POS records the send button is relabelled, because sending
				     	 	// starts a payment rather than an upload.
				     	 	invia.setText("PAGAMENTO");
				         }	
				      
			     	  //IMPOSTO VALORE PER SPINNER TS
			     	  if (c.getString(11).equals(getString("stringaIdServizio1")))
				     	 		spinnerPositionTS = 0;
				     	  if (c.getString(11).equals(getString("stringaIdServizio2")))
				     	 		spinnerPositionTS = 1;
				     	  if (c.getString(11).equals(getString("stringaIdServizio3")))
				     	 	 	spinnerPositionTS = 2;
				     	  // This reads the spinner's selection as it stands before the
				     	  // setSelection calls below.
				     	  if (s_tiposervizio.getSelectedItem().toString().equals(getString("stringaIdServizio1")))
				 	 	 	{
				 	 	 	stringaTipoServizio ="ENS-001" ;
				 	 	 	
				 	 	 	}
					    s_modalitapagamento.setSelection(spinnerPositionMP);
					    s_tiposervizio.setSelection(spinnerPositionTS);
		  	      }
			    c.close();
			    dataBase.close();
			
			}//fine else quindi fine aggiornamento
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.dettaglio, menu);
			return true;
		}

	

		/**
		 * Each button is handled by reference comparison; several if blocks run in sequence, so a
		 * view matching more than one test would run each block.
		 */
		@Override
		public void onClick(View v) {
			
			//Gestione del bottone "annulla"
			if(v == cancel)
			{
				// Cancel just opens the list screen, because back presses are ignored in this
				// activity.
				ListaSchede = new Intent (DettaglioActivity.this,ListaSchedeActivity.class);
		        startActivity(ListaSchede);
			}
		
			//SEZIONE DEDICATA AL TASTO "SALVA", I DATI VENGONO MEMORIZZATI NEL DB
			//QUINDI LA FUNZIONALITA' DI UN INSERIMENTO
			if(v==salva && i==-1)
			{   
				try {
					verifica = this.mEditCodicefiscale.getText().toString();
				} catch (ArrayIndexOutOfBoundsException e) {
					verifica="pippo";
				}
	        	// ControllaCF returns an empty string both for a valid code and for empty input,
	        	// so the non-empty check below is needed to reject a blank code.
	        	toVerifica=ControllaCF(verifica);
	        	verifica2=mEditDatapagamento.getText().toString();	    
	        	verifica3=mEditImporto.getText().toString();
	        	
				// Checks run in a fixed order (tax code, then date, then amount); the first
				// failure shows a toast and nothing is saved.
				if (toVerifica.equals("") && !verifica.equals(""))
				{
	        		
					if (verifica2.equals(""))
					{
						temp = getString("no_data");
						temp2 = getString("no_inserimento");
						Toast t = Toast.makeText(this, temp+"\n"+temp2, Toast.LENGTH_SHORT);
						t.show();
						t.setGravity(Gravity.CENTER, 0, 0);
					}
					else
					{
						if (verifica3.equals(""))
						{
							temp = getString("no_importo");
							temp2 = getString("no_inserimento");
							Toast t = Toast.makeText(this, temp+"\n"+temp2, Toast.LENGTH_SHORT);
							t.show();
							t.setGravity(Gravity.CENTER, 0, 0);
						}
						else
						{	//DATI SINGOLO
							ContentValues contentValues = new ContentValues();
				            contentValues.put("codicefiscale",mEditCodicefiscale.getText().toString());
				            contentValues.put("nome",mEditNome.getText().toString());
				            contentValues.put("cognome",mEditCognome.getText().toString());
				            contentValues.put("indirizzo", mEditIndirizzo.getText().toString());
				            contentValues.put("citta",mEditCitta.getText().toString());
				            contentValues.put("numerocontratto", mEditNumerocontratto.getText().toString());
				            contentValues.put("causale",mEditCausale.getText().toString());      
							contentValues.put("datapagamento", mEditDatapagamento.getText().toString());
							contentValues.put("importo", mEditImporto.getText().toString());
				            contentValues.put("iban", mEditIban.getText().toString());
				            contentValues.put("modalitapagamento", s_modalitapagamento.getSelectedItem().toString());
				            contentValues.put("tiposervizio", s_tiposervizio.getSelectedItem().toString());
				            // The send status is set only when a row is created; updates leave
				            // esito untouched.
				            contentValues.put("esito","NON\nINVIATO");
				            //MEMORIZZO I DATI SUL DATABASE
				            
				            SQLiteDatabase db = mMioDbHelper.getWritableDatabase();
				            db.insert("TABELLA", null, contentValues);
				            db.close();
				            
				            // Clearing the amount runs the watcher, which leaves "€0.00" rather
				            // than an empty field.
				            mEditCodicefiscale.setText("");
				            mEditCodicefiscale.requestFocus();
				            mEditNome.setText("");
				            mEditCognome.setText("");
				            mEditIndirizzo.setText("");
				            mEditCitta.setText("");
				            mEditNumerocontratto.setText("");
				            mEditCausale.setText("");
				            mEditDatapagamento.setText("");
				            mEditImporto.setText("");
				            mEditIban.setText("");
				            
				            // If no string resource has this name, getString(String) returns the
				            // name itself, so the text still shows.
				            temp = getString("SCHEDA SALVATA CORRETTAMENTE");
							Toast t = Toast.makeText(this,temp, Toast.LENGTH_LONG);
							t.show();
							t.setGravity(Gravity.CENTER, 0, 0);
							//AL TERMINE DELL'INSERIMENTO MI RIPORTO ALLA PAGINA DI PARTENZA
							ListaSchede = new Intent (DettaglioActivity.this,ListaSchedeActivity.class);
					        startActivity(ListaSchede);
							
						}//fine else verifica_importo
					}//fine else verifica_data
				}//fine verifica_costruzione cofi
				else 
				{
					temp = getString("no_codicefiscale");
					temp2 = getString("no_inserimento");
					Toast t = Toast.makeText(this,temp+" \n"+temp2, Toast.LENGTH_SHORT);
					t.show();
					t.setGravity(Gravity.CENTER, 0, 0);
				}
	        	 // The static error messages are reloaded after each save attempt.
	        	 controllo1 = getString("no1_codicefiscale");
		         controllo2 = getString("no2_codicefiscale");
				 controllo3 = getString("no3_codicefiscale");
		        
		        
			}//fine if(v == bt_salva && i==-1)
			
			//SEZIONE DEDICATA AL TASTO "INVIA"
			
			if (v== invia)
			{
				
				// Display labels are turned into codes for the payload. "Carta di credito" becomes
				// "CDC", and the three service labels become ENS-001 to ENS-003; any other label
				// is sent as shown.
				stringaModalitaPagamento = s_modalitapagamento.getSelectedItem().toString();
				stringaTipoServizio = s_tiposervizio.getSelectedItem().toString();
				
				if (s_modalitapagamento.getSelectedItem().toString().equals("Carta di credito"))
	 	 	 	{
	 	 	 	stringaModalitaPagamento ="CDC" ;
	 	 	 
	 	 	 	}
				if (s_tiposervizio.getSelectedItem().toString().equals(getString("stringaIdServizio1")))
	 	 	 	{
	 	 	 	 	stringaTipoServizio ="ENS-001" ;
	 	 	 	}
			      if (s_tiposervizio.getSelectedItem().toString().equals(getString("stringaIdServizio2")))
	 	 	 	{
	 	 	        stringaTipoServizio ="ENS-002" ;
	 	 	 	}
				      if (s_tiposervizio.getSelectedItem().toString().equals(getString("stringaIdServizio3")))
	 	 	 	{
	 	 	        stringaTipoServizio ="ENS-003" ;
	 	 	 	}
				//VERIFICO SE E' STATA SCELTA LA MODALITA' DI PAGAMENTO POS
				if (!stringaModalitaPagamento.equals("POS"))
				{  
	        	//SEZIONE DEDICATA ALL'INVIO
	        	verifica = mEditCodicefiscale.getText().toString();
	    		toVerifica=ControllaCF(verifica);
	        	verifica2=mEditDatapagamento.getText().toString();	    
	        	verifica3=mEditImporto.getText().toString();
	        	
				if (toVerifica.equals("") && !verifica.equals(""))
				{
	        		
					if (verifica2.equals(""))
					{
						temp = getString("no_data");
						temp2 = getString("no_inserimento");
						Toast t = Toast.makeText(this, temp+"\n"+temp2, Toast.LENGTH_SHORT);
						t.show();
						t.setGravity(Gravity.CENTER, 0, 0);
					}
					else
					{
						if (verifica3.equals(""))
						{
							temp = getString("no_importo");
							temp2 = getString("no_inserimento");
							Toast t = Toast.makeText(this, temp+"\n"+temp2, Toast.LENGTH_SHORT);
							t.show();
							t.setGravity(Gravity.CENTER, 0, 0);
						}
						else
						{
							//DATI SINGOLO
							stringaDaInviareSingola="[{\"codiceFiscale\":\""+mEditCodicefiscale.getText().toString()+
									"\",\"nomeAgente\":\""+mEditNome.getText().toString()+
									"\",\"cognomeAgente\":\""+mEditCognome.getText().toString()+
									"\",\"indirizzo\":\""+mEditIndirizzo.getText().toString()+
									"\",\"citta\":\""+mEditCitta.getText().toString()+
									"\",\"numeroContratto\":\""+mEditNumerocontratto.getText().toString()+
									"\",\"dataPagamento\":\""+mEditDatapagamento.getText().toString()+
									"\",\"importo\":\""+mEditImporto.getText().toString().substring(1)+//tolgo il simbolo dell'euro
									"\",\"iban\":\""+mEditIban.getText().toString()+
									"\",\"modalitaPagamento\":\""+stringaModalitaPagamento+
									"\",\"idCompany\":\"COMPANY_ID\"" +
									",\"idServizio\":\""+stringaTipoServizio+"\"" +
									",\"causale\":\""+mEditCausale.getText().toString()+"\"}]";
							System.out.println(stringaDaInviareSingola);
	        		            
			/* A QUESTO PUNTO NELLA VARIABILE stringaDaInviareSingola HO IL MIO JSON "SINGOLO" E PER INVIARLO
	         * NELL'INDIRIZZO DI DESTINAZIONE USO L'ASYNCTASK "TestTask"
	         */
	        		            
	        		        
					 if(!CheckConnection())
					    {
						
			  			Toast t = Toast.makeText(this,"\n"+getString("no_connessione")+"\n", Toast.LENGTH_LONG);
						t.show();
						t.setGravity(Gravity.CENTER, 0, 0);
					    }
					 else
					 	    {
	                /* Verifica dell'evento tramite AlertDialog*/
		            AlertDialog.Builder builder = new AlertDialog.Builder(DettaglioActivity.this);
		            builder.setTitle("CONFERMA INVIO");
		            builder.setMessage("Sei sicuro di voler effetuare l'invio della scheda?"+
		         		    		"\nSe l'invio andr\u00e0 a buon fine la scheda verr\u00e0 cancellata.");
	  			    //Se premo SI, flagflag sar\u00e0 pari a 1
		            builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	flagflag = 1;
		                    	System.out.println(flagflag);
		                    }
		                });
	        		            
                   
                    //Se premo NO non succede nulla
		            
		            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		            	@Override
		            	public void onClick(DialogInterface dialog, int which) {
	        		             }
		                });
                //FACCIO VISUALIZZARE IL DIALOG
		            final AlertDialog dialog = builder.create();
		            // show() must come first, because AlertDialog.getButton returns null until the
		            // dialog has been created.
		            dialog.show();
                
		           
                //Override del pulsante positivo....
		            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
	        		            @Override
	        		            public void onClick(View v) {
	        		                Boolean wantToCloseDialog = false;
	        		               
	        		                if(wantToCloseDialog)
	        		                    dialog.dismiss();
	        		                else{
	        		                	dialog.hide();
		        			
                	//INVIO DELLA SCHEDA TRAMITE L'ASYNCTASK
	                TestTask invio = new TestTask(getApplicationContext(),stringaDaInviareSingola) {
	                //L'ESITO SI LEGGE A INVIO FINITO, SUL THREAD PRINCIPALE, SENZA BLOCCARLO NELL'ATTESA
	                @Override
	                protected void onPostExecute(String risultato) {
	        		            
	        			try {
						
	        			//SE L'INVIO RITORNA "NULL"
							if (get()==null)
							{

								if(risp.equals("OK"))
								{
									temp = getString("INVIO SCHEDA OK");
			        		            			Toast t = Toast.makeText(getApplicationContext(),temp, Toast.LENGTH_SHORT);
							        				t.show();
							        				t.setGravity(Gravity.CENTER, 0, 0);
	        			
	        			                //RIPRISTINO WRITABLE PER ELIMINARE LA SCHEDA
							        				mMioDbHelper = new MioDbHelper(getApplicationContext());
				                	// The row is deleted by _id = i; for a record that was never
				                	// saved, i is -1 and matches no row unless one has that id.
				                	SQLiteDatabase db3 = mMioDbHelper.getWritableDatabase();
				                	// Where clause
				                	String whereClause01 	= "_id = ? ";
				                	// Where argument
				                	String[] whereArgs01	= {""+i};
				                	db3.delete("TABELLA", whereClause01,whereArgs01);
				                	db3.close();
				                            
				            //ALLA FINE DEL PROCESSING MI RIPORTO ALLA PAGINA DI PARTENZA
				                ListaSchede = new Intent(getApplicationContext(), ListaSchedeActivity.class);
				                startActivity(ListaSchede);
				            }
				            else
				            {	
				            	//Se l'invio non ha successo
				            	Toast t = Toast.makeText(getApplicationContext(),"Invio non riuscito ! Problemi sul server !", Toast.LENGTH_SHORT);
						        t.show();
						        t.setGravity(Gravity.CENTER, 0, 0);
	        		            			           
	        			            dialog.dismiss();
	        	        		}
	    					}
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}
	                }};
	        			invio.execute("https://api.payments.example/import/retrieveJSON");
	        		            
	    	           }
	        		            
	        		            }
	        		        });
	        }
		}
		}
		}
		}
				else
				{
					// The POS branch uses the same validation order and payload as the upload
					// branch, but the payload is only printed.
					verifica = mEditCodicefiscale.getText().toString();
					toVerifica=ControllaCF(verifica);
		        	verifica2=mEditDatapagamento.getText().toString();	    
		        	verifica3=mEditImporto.getText().toString();
		        	
					if (toVerifica.equals("") && !verifica.equals(""))
					{
		        		
						if (verifica2.equals(""))
						{
							temp = getString("no_data");
							temp2 = getString("no_inserimento");
							Toast t = Toast.makeText(this, temp+"\n"+temp2, Toast.LENGTH_SHORT);
							t.show();
							t.setGravity(Gravity.CENTER, 0, 0);
						}
						else
						{
							if (verifica3.equals(""))
							{
								temp = getString("no_importo");
								temp2 = getString("no_inserimento");
								Toast t = Toast.makeText(this, temp+"\n"+temp2, Toast.LENGTH_SHORT);
								t.show();
								t.setGravity(Gravity.CENTER, 0, 0);
							}
							else
							{
								//DATI SINGOLO
								stringaDaInviareSingola="[{\"codiceFiscale\":\""+mEditCodicefiscale.getText().toString()+
										"\",\"nomeAgente\":\""+mEditNome.getText().toString()+
										"\",\"cognomeAgente\":\""+mEditCognome.getText().toString()+
										"\",\"indirizzo\":\""+mEditIndirizzo.getText().toString()+
										"\",\"citta\":\""+mEditCitta.getText().toString()+
										"\",\"numeroContratto\":\""+mEditNumerocontratto.getText().toString()+
										"\",\"dataPagamento\":\""+mEditDatapagamento.getText().toString()+
										"\",\"importo\":\""+mEditImporto.getText().toString().substring(1)+//tolgo il simbolo dell'euro
										"\",\"iban\":\""+mEditIban.getText().toString()+
										"\",\"modalitaPagamento\":\""+stringaModalitaPagamento+
										"\",\"idCompany\":\"COMPANY_ID\"" +
										",\"idServizio\":\""+stringaTipoServizio+"\"" +
										",\"causale\":\""+mEditCausale.getText().toString()+"\"}]";
								System.out.println(stringaDaInviareSingola);
				
			if(!CheckConnection())
			    {
				
					Toast t = Toast.makeText(this,"\n"+getString("no_connessione")+"\n", Toast.LENGTH_LONG);
						t.show();
						t.setGravity(Gravity.CENTER, 0, 0);
			    }
			 else
			 {
				 //VEDO SE ECR(INGENICO) E' PRESENTE
				 init();
				
						
			    	//PAGA CON LA POS, SE C'E'
						if (checkApp())
						Pagamento();
						
			    }			
				
						
			}
			}}
			else
			{
			temp = getString("no_codicefiscale");
			temp2 = getString("no_inserimento");
			Toast t = Toast.makeText(this,temp+" \n"+temp2, Toast.LENGTH_SHORT);
			t.show();
			t.setGravity(Gravity.CENTER, 0, 0);
			}
				}
			}
		
			//SEZIONE DEDICATA AL TASTO "AGGIORNA", I DATI VENGONO MEMORIZZATI NEL DB
			//QUINDI LA FUNZIONALITA' DI UN AGGIORNAMENTO
				if(v==update)
				{   
					try {
						verifica = mEditCodicefiscale.getText().toString();
					} catch (IndexOutOfBoundsException e) {
						verifica="pippo";
					}
		        	toVerifica=ControllaCF(verifica);
		        	verifica2=mEditDatapagamento.getText().toString();	    
		        	verifica3=mEditImporto.getText().toString();
		        	
					if (toVerifica.equals("") && !verifica.equals(""))
					{
		        		
						if (verifica2.equals(""))
						{
							temp = getString("no_data");
							temp2 = getString("no_inserimento");
							Toast t = Toast.makeText(this, temp+" \n"+temp2, Toast.LENGTH_SHORT);
							t.show();
							t.setGravity(Gravity.CENTER, 0, 0);
						}
						else
						{
							if (verifica3.equals(""))
							{
								temp = getString("no_importo");
								temp2 = getString("no_inserimento");
								Toast t = Toast.makeText(this, temp+" \n"+temp2, Toast.LENGTH_SHORT);
								t.show();
								t.setGravity(Gravity.CENTER, 0, 0);
							}
							else
							{
								//QUI INSERISCO IL CODICE PER AGGIORNARE
								ContentValues contentValues5 = new ContentValues();
								contentValues5.put("codicefiscale",mEditCodicefiscale.getText().toString());
								contentValues5.put("nome",mEditNome.getText().toString());
								contentValues5.put("cognome",mEditCognome.getText().toString());
								contentValues5.put("indirizzo", mEditIndirizzo.getText().toString());
								contentValues5.put("citta",mEditCitta.getText().toString());
								contentValues5.put("numerocontratto", mEditNumerocontratto.getText().toString());
								contentValues5.put("causale",mEditCausale.getText().toString()); 
								contentValues5.put("datapagamento", mEditDatapagamento.getText().toString());
								contentValues5.put("importo", mEditImporto.getText().toString());
					            contentValues5.put("iban", mEditIban.getText().toString());
					            contentValues5.put("modalitapagamento", s_modalitapagamento.getSelectedItem().toString());
					            contentValues5.put("tiposervizio", s_tiposervizio.getSelectedItem().toString());
					            
					            mMioDbHelper = new MioDbHelper(this);
					            SQLiteDatabase db3 = mMioDbHelper.getWritableDatabase();
					            // Where clause
					            String whereClause00 	= "_id = ? ";
					            // Where argument
					            String[] whereArgs00	= {""+i};
					            // update matches by the bound argument "" + i, so the id is passed
					            // as text.
					            db3.update("TABELLA", contentValues5,whereClause00,whereArgs00);
					            db3.close();
					            mMioDbHelper.close();

								//DATABASE AGGIORNATO, VISUALIZZO IL MESSAGGIO
					            temp = getString("scheda_aggiornata");
								Toast t = Toast.makeText(this, temp, Toast.LENGTH_SHORT);
								t.show();
								t.setGravity(Gravity.CENTER, 0, 0);
								
								ListaSchede = new Intent (DettaglioActivity.this,ListaSchedeActivity.class);
						        startActivity(ListaSchede);
								
							}//fine else verifica_importo
						}//fine else verifica_data
					}//fine verifica_costruzione cofi
					else 
					{
						temp = getString("no_codicefiscale");
						temp2 = getString("no_inserimento");
						Toast t = Toast.makeText(this,temp+" \n"+temp2, Toast.LENGTH_SHORT);
						t.show();
						t.setGravity(Gravity.CENTER, 0, 0);
					}
		        
			        
				}//fine if(update)
		}//fine onClick
		
		 //DATEPICKER per la DATA ODIERNA
		
		 //DataSetListener
		DatePickerDialog.OnDateSetListener date;
		/**
		 * Shared by the picker's start date and updateLabel, so the field and the dialog stay on
		 * the same day.
		 */
		Calendar myCalendar = Calendar.getInstance();
		
		{
			
			// An instance initializer sets this listener before onCreate runs, so the click
			// handler never opens a picker with a null listener.
			date = new DatePickerDialog.OnDateSetListener() {

			@Override

			public void onDateSet(DatePicker view, int year, int monthOfYear,

			int dayOfMonth) {

			// DatePicker months start at 0, as Calendar months do, so monthOfYear can be stored
			// directly.
			myCalendar.set(Calendar.YEAR, year);

			myCalendar.set(Calendar.MONTH, monthOfYear);

			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateLabel();

			}

			};

			}
		 /**
		  * Writes myCalendar as day/month/two-digit year. For example, day 5 with monthOfYear 2
		  * gives "05/03/" followed by the last two digits of the year. Locale.US keeps the digits
		  * ASCII on every device locale.
		  */
		 private void updateLabel() {
			
			String myFormat = "dd/MM/yy";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

			 mEditDatapagamento.setText(sdf.format(myCalendar.getTime()));

			}
		 
		 //Metodo dedicato al controllo del CODICEFISCALE
		 //tabella dei caratteri di controllo
	        static String ControllaCF(String cf)
	        {
	                
	                int i,s,c;
	                String cf2;
	                int[] setdisp = 
	                                {
	                                1,0,5,7,9,13,15,17,19, 
	                                21,2,4,18,20,11,3,6,8,12,14,16,10,22,
	                                25,24,23
	                        };
	                if( cf.length() == 0 ) return "";
	                if( cf.length() != 16 ) return controllo1;
	                cf2 = cf.toUpperCase();
	                for( i = 0; i < 16; i++ )
	                        {
	                        c = cf2.charAt(i);
	                        if( ! ( ( '0' <= c && c <= '9' ) || ( 'A' <= c && c <= 'Z' ) ) )
	                                return controllo2;
	                        }
	                s = 0;
	                for( i = 1; i <= 13; i += 2 )
	                        {
	                        c = cf2.charAt(i);
	                        if( '0' <= c && c <= '9' )
	                                s += c - '0';
	                        else
	                                s += c - 'A';
	                }
	        for( i = 0; i <= 14; i += 2 )
	                {
	                        c = cf2.charAt(i);
	                        if( '0' <= c && c <= '9' )
	                                c += 'A' - '0';
	                        s += setdisp[c - 'A'];
	                }
	        if( s % 26 + 'A' != cf2.charAt(15) ) return controllo3;
	                return "";
	        } 
	        
	        
	        
	        /**
	         * Overloads Activity.getString(int) with a lookup by resource name. getIdentifier
	         * returns 0 for an unknown name, and getString(0) then throws NotFoundException. That
	         * case is caught, and the name itself is cached and returned, so callers always get
	         * text.
	         */
	        public String  getString(String name) {
				String value = stringCache.get(name);
				if(value != null){

					Log.d(TAG,  "getString value from chache[" + value + "]");

				}

				else

				{

				int ResId = getResources().getIdentifier(name, "string", R.class.getPackage().getName());

				try {

				value =  getResources().getString(ResId);

				stringCache.put(name, value);

				}

				catch (Resources.NotFoundException e) {

				Log.e(TAG, "getString [" + e.getMessage()+ "]");

				stringCache.put(name, name);

				value =  name;

				}

				}

				return value;

				}
	        
	        /**
	         * Returns false only when Wi-Fi, mobile data and the active network all report not
	         * connected; any one connected network gives true.
	         */
	        public boolean CheckConnection(){
	        	boolean b=true;
	        	ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        	NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	        	if (wifiNetwork == null || !wifiNetwork.isConnected()) {
	        	NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	        	if (mobileNetwork == null || !mobileNetwork.isConnected()) {
	        	NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

	        	if (activeNetwork == null || !activeNetwork.isConnected()) {
	        	b= false;
	        	}
	        	}
	        	}
	        	return b;}
	        
	        /**
	         * Empty override, so the system back button does nothing and the user leaves through
	         * cancel or after a completed action.
	         */
	        @Override
	        public void onBackPressed() {
	            }
	        
	        //GESTIONE CHIAMATA AL SERVIZIO INGENICO
	      	private Intent intent;
	      	
	      	//GESTIONE DEL PAGAMENTO
	        public void Pagamento() {
	        	
	        
	        			//RILEVO L'IMPORTO DA PASSARE COME VALORE DA PAGARE AL POS
	        	       	String amount = mEditImporto.getText().toString();
	                   	amount = amount.substring(1);//tolgo il simbolo dell'euro
	        	        intent = new Intent(Constants.ACTION_PAYMENT);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.putExtra("com.ingenico.pos.external.pay.amount", amount);
			            intent.putExtra("com.ingenico.pos.external.pay.function", INGENICO_PAYMENT);
			            try{
				            startActivityForResult(intent,Intent.FLAG_ACTIVITY_NEW_TASK);
				            }
				            catch(Exception e){
				            	 Toast.makeText(this, "Ingenico MobilePOS non \u00e8 installata", Toast.LENGTH_LONG).show();
				                        }
	        }

	        //GESTIONE DEL REVERSAL 
	        
	        public void Storno() 
	        {
		        intent = new Intent(Constants.ACTION_REVERSAL);
			    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    try {
			            startActivityForResult(intent,Intent.FLAG_ACTIVITY_NEW_TASK);
			    	} 
			    catch (Exception e) 
			    	{
			    		Toast.makeText(this, "Ingenico MobilePOS non \u00e8 installata", Toast.LENGTH_LONG).show();
			    	}
	       }
	        
		    
				
		 /**
		  * An app counts as installed when at least one activity resolves the shared intent; any
		  * exception from the lookup gives false.
		  */
		 private boolean checkApp() {
				PackageManager pm = this.getPackageManager();
				boolean app_installed = false;
				try {
					List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
					if (apps != null && apps.size() > 0) {
						//The intent can be resolved -> application installed
						app_installed = true;
						}
					} catch (Exception e) {
						app_installed = false;
					}
				return app_installed;
			}

		//VERIFICA CHE L'APP INGENICO MOBILEPOS SIA INSTALLATA
		private void init() {
			intent = new Intent(Constants.ACTION_PAYMENT);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			boolean bool = checkApp();
			   
			if(!bool)
			{
				Toast t = Toast.makeText(this,"Ingenico MobilePOS non \u00e8 installata", Toast.LENGTH_LONG);
				t.show();
				t.setGravity(Gravity.CENTER, 0, 0);
			}

			Log.i(TAG, "IngenicoMobile POS Installed: " + bool);

		}
		
		//RISULTATO DEL PAGAMENTO RESTITUITO DALL'APP INGENICO
		@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				
				if(data != null) {
					// If the app returns no result extra, the code defaults to 1, which counts as
					// a failed transaction below.
					int result = data.getIntExtra("result", 1);
						if (resultCode == Activity.RESULT_OK) {
							Log.d(TAG, "Activity.RESULT_OK");
					  //richiamo i dati di ritorno in base alla transazione
					  String timestamp 				= data.getStringExtra("com.ingenico.pos.external.pay.timestamp");
					  String merchant_id 			= data.getStringExtra("com.ingenico.pos.external.pay.merchant_id");
					  String acquirer_id 			= data.getStringExtra("com.ingenico.pos.external.pay.acquirer_id");
					  String opration_number 		= data.getStringExtra("com.ingenico.pos.external.pay.operation_number");
					  String termid 				= data.getStringExtra("com.ingenico.pos.external.pay.termid");
					  String pan 					= data.getStringExtra("com.ingenico.pos.external.pay.pan");
					  String exp 					= data.getStringExtra("com.ingenico.pos.external.pay.exp");
					  String stan 					= data.getStringExtra("com.ingenico.pos.external.pay.stan");
					  String authoritation_number 	= data.getStringExtra("com.ingenico.pos.external.pay.authoritation_number");
					  String trans_type 			= data.getStringExtra("com.ingenico.pos.external.pay.trans_type");
					  String amount 				= data.getStringExtra("com.ingenico.pos.external.pay.amount");
					  String cvm					= data.getStringExtra("com.ingenico.pos.external.pay.cvm");					  
					  
					  Log.d(TAG, "timestamp: " 			+ timestamp);
					  Log.d(TAG, "merchant_id: " 		+ merchant_id);
					  Log.d(TAG, "acquirer_id: " 		+ acquirer_id);
					  Log.d(TAG, "opration_number: " 	+ opration_number);
					  Log.d(TAG, "termid: " 			+ termid);
					  Log.d(TAG, "stan: " 				+ stan);
					  Log.d(TAG, "authoritation_number: "+ authoritation_number);
					  Log.d(TAG, "trans_type: "			+ trans_type);
					  Log.d(TAG, "amount: " 			+ amount);
					  Log.d(TAG, "cvm: " 				+ cvm);
					  
					  //UNA SCHEDA PAGATA PRIMA DI ESSERE SALVATA VIENE SALVATA ORA, PER REGISTRARNE L'ESITO
					  if (i == -1)
					  {
						  ContentValues contentValues = new ContentValues();
						  contentValues.put("codicefiscale",mEditCodicefiscale.getText().toString());
						  contentValues.put("nome",mEditNome.getText().toString());
						  contentValues.put("cognome",mEditCognome.getText().toString());
						  contentValues.put("indirizzo", mEditIndirizzo.getText().toString());
						  contentValues.put("citta",mEditCitta.getText().toString());
						  contentValues.put("numerocontratto", mEditNumerocontratto.getText().toString());
						  contentValues.put("causale",mEditCausale.getText().toString());
						  contentValues.put("datapagamento", mEditDatapagamento.getText().toString());
						  contentValues.put("importo", mEditImporto.getText().toString());
						  contentValues.put("iban", mEditIban.getText().toString());
						  contentValues.put("modalitapagamento", s_modalitapagamento.getSelectedItem().toString());
						  contentValues.put("tiposervizio", s_tiposervizio.getSelectedItem().toString());
						  SQLiteDatabase db = mMioDbHelper.getWritableDatabase();
						  i = (int) db.insert("TABELLA", null, contentValues);
						  db.close();
					  }
					  
					  // Only result code 190 is treated as a successful payment; every other code
					  // is stored as KO and shown as an error.
					  if (result == 190)
					  
					  {
						  Toast.makeText(this, 
							"PAGAMENTO EFFETTUATO" + "\n" +
							"DATA E ORA: " + timestamp + "\n" +
							"ESERCENTE: " + merchant_id + "\n" +
							"ACQUIRER ID: " + acquirer_id + "\n" +
							"N. OPERAZIONE: " + opration_number + "\n" +
							"TML. " + termid + "\n" +
							"PAN: " + pan + "\n" +
							"EXP: " + exp + "\n" +
							"STAN: " + stan + "\n" +
							"AUT: " + authoritation_number + "\n" +
							"I.C. " + trans_type +"\n" +
							"IMPORTO: " + amount + "EUR", Toast.LENGTH_LONG).show();
						  
						                    	// CreiamoUn ContentValues con key/value pair di tutti i  
					                    	// campi della tabella che vogliamo aggiornare
					                    	ContentValues contentValues10 = new ContentValues();
					                    	// esito holds two lines, the action and its outcome,
					                    	// in the same style as the "NON\nINVIATO" set on
					                    	// insert.
					                    	contentValues10.put("esito", "PAGATO"+"\n"+"OK");
					                    	
					                    	
					                    	mMioDbHelper = new MioDbHelper(this);
					                    	SQLiteDatabase db3 = mMioDbHelper.getWritableDatabase();
					                    	
					                    	// Where clause
					                    	String whereClause00 	= "_id = ? ";
					                    	// Where argument
					                    	String[] whereArgs00	= {""+i};
					                    	db3.update("TABELLA", contentValues10,whereClause00,whereArgs00);
					                    	db3.close();
					                    	mMioDbHelper.close();
					                    	ListaSchede = new Intent(this, ListaSchedeActivity.class);
									        startActivity(ListaSchede);
						  
					  }
					  else
					  {
						//AGGIORNA DATABASE
	                    	ContentValues contentValues10 = new ContentValues();
	                    	contentValues10.put("esito","PAGATO"+"\n"+"KO");
	                    	
	                    	
	                    	mMioDbHelper = new MioDbHelper(this);
	                    	SQLiteDatabase db3 = mMioDbHelper.getWritableDatabase();
	                    	
	                    	
	                    	// Where clause
	                    	String whereClause00 	= "_id = ? ";
	                    	// Where argument
	                    	String[] whereArgs00	= {""+i};
	                    	// The failure status is written before the toast, so the list opened
	                    	// afterwards already shows the KO status.
	                    	db3.update("TABELLA", contentValues10,whereClause00,whereArgs00);
	                    	db3.close();
	                    	mMioDbHelper.close();
	                    	Toast t = Toast.makeText(this,"PROBLEMI CON LA TRANSAZIONE"+"\n"+"CODICE DI ERRORE : "+result, Toast.LENGTH_LONG);
					        t.show();
					        t.setGravity(Gravity.CENTER, 0, 0);
					        ListaSchede = new Intent(this, ListaSchedeActivity.class);
					        startActivity(ListaSchede);
	                    	
					  }
					  }
					   else{
					       // A cancelled activity result leaves the database unchanged.
					       Log.d(TAG, "Activity.RESULT_CANCELED");
					   }

					   // The requestCode and resultCode are logged here for every non-null result,
					   // on both the OK and the cancelled path.
					   Log.d(TAG, "RESULT: " + result +  
					             "requestCode: " + requestCode +
					             "resultCode: " + resultCode);

					  
					}
		}
}
