/*
 * Feeds Record items to a ListView, inflating one row layout per item and showing the record's six
 * text values. getView inflates only when no recycled view is offered and caches the row's child
 * views in a ViewHolder kept as the view's tag. It wires the row's two buttons to the listeners
 * given through setOnButtonClickListener and paints checked rows red.
 */
package it.telnorex.mypmpay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class RecordAdapter extends ArrayAdapter<Record> {
    private int resource;
    private LayoutInflater inflater;
    private android.view.View.OnClickListener mButtonListener = null;
    private android.view.View.OnClickListener mButtonListener2= null;
    DettaglioActivity activity;
    Intent DettaglioScheda;



    public RecordAdapter(Context context, int resourceId, List<Record> objects) {
        super(context, resourceId, objects);
        resource = resourceId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Listeners are attached only when getView inflates a new row, so call this before the list is
     * shown; rows inflated earlier keep the listeners set at that time, null included.
     */
    public void setOnButtonClickListener(android.view.View.OnClickListener buttonListener, android.view.View.OnClickListener buttonListener2){
        mButtonListener = buttonListener;
        mButtonListener2= buttonListener2;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        Record record = getItem(position);

        // A null v means no row is available for reuse; inflating with attachToRoot false lets the
        // ListView add the row itself.
        if (v == null) {
            v = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.idTextView = v.findViewById(R.id.spazioID);
            holder.codiceFiscaleTextView = v.findViewById(R.id.spazioCodiceFiscale);
            holder.dataPagamentoTextView = v.findViewById(R.id.spazioDataPagamento);
            holder.importoTextView = v.findViewById(R.id.spazioImporto);
            holder.modalitaPagamentoTextView = v.findViewById(R.id.spazioModalitaPagamento);
            holder.btn_action = v.findViewById(R.id.btn_Azione);
            holder.btn_action.setOnClickListener(mButtonListener);
            holder.btn_action_firma = v.findViewById(R.id.btn_Azione_Firma);
            holder.btn_action_firma.setOnClickListener(mButtonListener2);
            holder.esitoTextView = v.findViewById(R.id.spazioEsito);
            v.setTag(holder);
        } else {
            // Reused rows always carry a ViewHolder, because every view this adapter inflates gets
            // one before it is returned.
            holder = (ViewHolder)v.getTag();
        }

        // Every text field and the selection colour are rewritten on each call, so recycled rows
        // never show another record's values.
        holder.idTextView.setText(record.getID());
        holder.codiceFiscaleTextView.setText(record.getCodiceFiscale());
        holder.dataPagamentoTextView.setText(record.getDataPagamento());
        holder.importoTextView.setText(record.getImporto());
        holder.modalitaPagamentoTextView.setText(record.getModalitaPagamento());
        holder.esitoTextView.setText(record.getEsito());
        // The cast requires this adapter to back a ListView; with any other parent getView throws
        // ClassCastException.
        v.setBackgroundColor(((ListView) parent).isItemChecked(position) ? Color.RED : Color.WHITE);

        return v;
    }

    /**
     * Keeps the child views found once per inflated row, so reused rows skip findViewById.
     */
    private static class ViewHolder {
        TextView idTextView;
        TextView codiceFiscaleTextView;
        TextView dataPagamentoTextView;
        TextView importoTextView;
        TextView modalitaPagamentoTextView;
        TextView esitoTextView;
        Button btn_action;
        Button btn_action_firma;
    }

}
