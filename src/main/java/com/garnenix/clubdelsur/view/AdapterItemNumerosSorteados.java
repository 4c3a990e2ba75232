/*
 * Feeds a RecyclerView with drawn numbers, one row per Numero, showing its draw position with a
 * degree sign and then its value. The list is held by reference, so rows show whatever the
 * caller's list holds when they are bound, and getItemCount reads its current size.
 */
package com.garnenix.clubdelsur.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Numero;

import java.util.List;

class AdapterItemNumerosSorteados extends RecyclerView.Adapter<AdapterItemNumerosSorteados.ViewHolder> {
    private List<Numero> numeros;
    private Context context;

    AdapterItemNumerosSorteados(Context context, List<Numero> numeros) {
        this.context = context;
        this.numeros = numeros;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Passing the parent with attachToRoot false gives the row its layout params while leaving
        // RecyclerView to add it.
        View v = inflater.inflate(R.layout.activity_ver_sorteo_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Order 3 is shown as "3°".
        viewHolder.orden.setText(numeros.get(i).getOrden() + "°");
        // String.valueOf is needed here, because setText with a bare int would look up a string
        // resource with that id.
        viewHolder.numero.setText(String.valueOf(numeros.get(i).getValor()));
    }

    @Override
    public int getItemCount() {
        return numeros.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView orden;
        TextView numero;

        ViewHolder(View itemView) {
            super(itemView);
            orden = itemView.findViewById(R.id.versorteoitem_tv_orden);
            numero = itemView.findViewById(R.id.versorteoitem_tv_numero);
        }
    }
}
