/*
 * Holds the values shown in one list row: ID, codiceFiscale, payment date, amount, payment mode
 * and outcome, all as strings, plus two Button references. Every field is private with a getter
 * and no setter, so values are fixed by the constructor and only read afterwards.
 */
package it.telnorex.mypmpay;

import android.widget.Button;

public class Record {
    private String id;
    private String codiceFiscale;
    private String dataPagamento;
    private String importo;
    private String modalitaPagamento;
    private String esito;
    private Button bottone;
    private Button bottonefirma;

    /**
     * Argument order differs from field order: the first Button comes before esito and the second
     * comes after it.
     */
    public Record(String id, String codiceFiscale, String dataPagamento, String importo, String modalitaPagamento, Button bottone, String esito, Button bottonefirma) {
        this.id = id;
        this.codiceFiscale = codiceFiscale;
        this.dataPagamento = dataPagamento;
        this.importo = importo;
        this.modalitaPagamento = modalitaPagamento;
        this.bottone = bottone;
        this.esito = esito;
        this.bottonefirma = bottonefirma;
    }

    public String getID() {
        return id;
    }

    public String getCodiceFiscale() {
        return codiceFiscale;
    }

    public String getDataPagamento() {
        return dataPagamento;
    }

    public String getImporto() {
        return importo;
    }

    public String getModalitaPagamento() {
        return modalitaPagamento;
    }

    public Button getBottone() { return bottone; }

    public String getEsito() { return esito;}

    public Button getBottoneFirma() { return bottonefirma; }
}
