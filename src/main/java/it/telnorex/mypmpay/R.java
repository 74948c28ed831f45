package it.telnorex.mypmpay;

public final class R {
    public static final class array {
        public static final int s_modalitapagamento=0x7f070000;
        public static final int s_tiposervizio=0x7f070001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int bianco=0x7f040003;
        public static final int cella_selezionata=0x7f040002;
        public static final int green=0x7f040001;
        public static final int red=0x7f040000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg_dettaglio=0x7f020002;
        public static final int bg_pagocrs=0x7f020003;
        public static final int button=0x7f020004;
        public static final int button_pressed=0x7f020005;
        public static final int etichetta=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int icona_scrittua=0x7f020008;
        public static final int pagocrs=0x7f020009;
        public static final int patternpm=0x7f02000a;
        public static final int pdf40=0x7f02000b;
        public static final int pdf50=0x7f02000c;
        public static final int pmpay=0x7f02000d;
        public static final int rettangolo=0x7f02000e;
        public static final int sfondo=0x7f02000f;
        public static final int sfondo_tablet=0x7f020010;
        public static final int sfondo_tablet_dettaglio=0x7f020011;
        public static final int sfondo_tablet_login=0x7f020012;
    }
    public static final class id {
        public static final int action_settings=0x7f0a0049;
        public static final int backFirma=0x7f0a002c;
        public static final int btn_Azione=0x7f0a0048;
        public static final int btn_Azione_Firma=0x7f0a0041;
        public static final int btn_aggiungi=0x7f0a0030;
        public static final int btn_cancella=0x7f0a0031;
        public static final int btn_cancellaSingolo=0x7f0a0000;
        public static final int btn_invia=0x7f0a0032;
        public static final int btn_inviaSingolo=0x7f0a0001;
        public static final int btn_login=0x7f0a003e;
        public static final int btn_salvaSingolo=0x7f0a0002;
        public static final int btn_storno=0x7f0a0033;
        public static final int editText1=0x7f0a003c;
        public static final int editText2=0x7f0a003d;
        public static final int et_causale=0x7f0a0018;
        public static final int et_citta=0x7f0a0012;
        public static final int et_codicefiscale=0x7f0a0006;
        public static final int et_cognome=0x7f0a000c;
        public static final int et_dataPagamento=0x7f0a001b;
        public static final int et_iban=0x7f0a0021;
        public static final int et_importo=0x7f0a001e;
        public static final int et_indirizzo=0x7f0a000f;
        public static final int et_nome=0x7f0a0009;
        public static final int et_numeroContratto=0x7f0a0015;
        public static final int imageView1=0x7f0a0029;
        public static final int labelAzione=0x7f0a003a;
        public static final int labelCodiceFiscale=0x7f0a0035;
        public static final int labelDataPagamento=0x7f0a0036;
        public static final int labelID=0x7f0a0039;
        public static final int labelImporto=0x7f0a0037;
        public static final int labelModalitaPagamento=0x7f0a0038;
        public static final int labelTitolo=0x7f0a0028;
        public static final int label_causale=0x7f0a0017;
        public static final int label_citta=0x7f0a0011;
        public static final int label_codicefiscale=0x7f0a0005;
        public static final int label_cognome=0x7f0a000b;
        public static final int label_datapagamento=0x7f0a001a;
        public static final int label_iban=0x7f0a0020;
        public static final int label_importo=0x7f0a001d;
        public static final int label_indirizzo=0x7f0a000e;
        public static final int label_modalitapagamento=0x7f0a0023;
        public static final int label_nome=0x7f0a0008;
        public static final int label_numerocontratto=0x7f0a0014;
        public static final int label_tiposervizio=0x7f0a0026;
        public static final int linearLayout1=0x7f0a002f;
        public static final int listview=0x7f0a0034;
        public static final int ll_causale=0x7f0a0016;
        public static final int ll_citta=0x7f0a0010;
        public static final int ll_codicefiscale=0x7f0a0004;
        public static final int ll_cognome=0x7f0a000a;
        public static final int ll_datapagamento=0x7f0a0019;
        public static final int ll_formInserimento=0x7f0a0003;
        public static final int ll_iban=0x7f0a001f;
        public static final int ll_importo=0x7f0a001c;
        public static final int ll_indirizzo=0x7f0a000d;
        public static final int ll_modalitaPagamento=0x7f0a0022;
        public static final int ll_nome=0x7f0a0007;
        public static final int ll_numerocontratto=0x7f0a0013;
        public static final int ll_tiposervizio=0x7f0a0025;
        public static final int loadingPanel=0x7f0a002a;
        public static final int pwd=0x7f0a0040;
        public static final int s_modalitapagamento=0x7f0a0024;
        public static final int s_tiposervizio=0x7f0a0027;
        public static final int salvaFirma=0x7f0a002d;
        public static final int spazioCodiceFiscale=0x7f0a0043;
        public static final int spazioDataPagamento=0x7f0a0044;
        public static final int spazioEsito=0x7f0a0047;
        public static final int spazioID=0x7f0a0042;
        public static final int spazioImporto=0x7f0a0045;
        public static final int spazioModalitaPagamento=0x7f0a0046;
        public static final int tableSchede=0x7f0a003b;
        public static final int textView1=0x7f0a002e;
        public static final int user=0x7f0a003f;
        public static final int webview=0x7f0a002b;
    }
    public static final class layout {
        public static final int activity_dettaglio=0x7f030000;
        public static final int activity_firma=0x7f030001;
        public static final int activity_lista_schede=0x7f030002;
        public static final int activity_login=0x7f030003;
        public static final int record=0x7f030004;
    }
    public static final class menu {
        public static final int dettaglio=0x7f090000;
        public static final int lista_schede=0x7f090001;
        public static final int login=0x7f090002;
    }
    public static final class string {
        public static final int CartaDiCredito=0x7f060036;
        public static final int action_settings=0x7f06000c;
        public static final int annulla_premuto=0x7f06002f;
        public static final int app_name=0x7f060000;
        public static final int bottoneinvia=0x7f060011;
        public static final int bottonesalva=0x7f060010;
        public static final int btn_aggiungi=0x7f060006;
        public static final int btn_cancella=0x7f060007;
        public static final int btn_invia=0x7f060008;
        public static final int btn_login=0x7f060005;
        public static final int btn_salva=0x7f06000a;
        public static final int btn_storno=0x7f060037;
        public static final int et_causale=0x7f06001d;
        public static final int et_citta=0x7f060016;
        public static final int et_codicefiscale=0x7f060012;
        public static final int et_cognome=0x7f060014;
        public static final int et_datapagamento=0x7f060018;
        public static final int et_iban=0x7f06001a;
        public static final int et_importo=0x7f060019;
        public static final int et_indirizzo=0x7f060015;
        public static final int et_modalitapagamento=0x7f06001b;
        public static final int et_nome=0x7f060013;
        public static final int et_numerocontratto=0x7f060017;
        public static final int et_tiposervizio=0x7f06001c;
        public static final int etichetta_modifica=0x7f06002d;
        public static final int etichetta_riepilogo=0x7f06002c;
        public static final int etichetta_scelta=0x7f060027;
        public static final int hello_world=0x7f060001;
        public static final int invio_ko=0x7f060032;
        public static final int invio_ok=0x7f060022;
        public static final int listaschede=0x7f060009;
        public static final int modifica_ok=0x7f06002e;
        public static final int no1_codicefiscale=0x7f060024;
        public static final int no2_codicefiscale=0x7f060025;
        public static final int no3_codicefiscale=0x7f060026;
        public static final int no_codicefiscale=0x7f06001e;
        public static final int no_connessione=0x7f060031;
        public static final int no_data=0x7f060020;
        public static final int no_importo=0x7f060021;
        public static final int no_inserimento=0x7f06001f;
        public static final int no_schede_da_inviare=0x7f060030;
        public static final int poweredBy=0x7f06000b;
        public static final int scelta1=0x7f060028;
        public static final int scelta2=0x7f060029;
        public static final int scelta3=0x7f06002a;
        public static final int scelta4=0x7f06002b;
        public static final int scheda_aggiornata=0x7f060023;
        public static final int stringaIdServizio1=0x7f060033;
        public static final int stringaIdServizio2=0x7f060034;
        public static final int stringaIdServizio3=0x7f060035;
        public static final int title_activity_dettaglio=0x7f060003;
        public static final int title_activity_firma=0x7f060004;
        public static final int title_activity_lista_schede=0x7f060002;
        public static final int title_section1=0x7f06000d;
        public static final int title_section2=0x7f06000e;
        public static final int title_section3=0x7f06000f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
