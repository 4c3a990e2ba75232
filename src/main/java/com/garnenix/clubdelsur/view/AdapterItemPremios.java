/*
 * Binds a list of prizes to list rows. getCount and getItem read straight from the list passed in,
 * so the rows always reflect that list's current contents. getView fills each row with the prize's
 * place and name.
 */
package com.garnenix.clubdelsur.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Premio;

import java.util.List;

public class AdapterItemPremios extends BaseAdapter {
    private Context context;
    private List<Premio> premios;

    public AdapterItemPremios(Context context, List<Premio> premios) {
        this.context = context;
        this.premios = premios;
    }

    @Override
    public int getCount() {
        return premios.size();
    }

    @Override
    public Premio getItem(int position) {
        return premios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are only unique within the list as it stands.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list view supplies one. A fresh row is inflated
        // unattached because the list view adds it itself.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.activity_ver_premios_item, parent, false);
        }

        TextView orden = convertView.findViewById(R.id.verpremiositem_tv_orden);
        // Appends a degree-style ordinal sign, e.g. place 1 shows as "1°".
        orden.setText(getItem(position).getOrden() + "°");

        TextView premio = convertView.findViewById(R.id.verpremiositem_tv_premio);
        // Cash prizes get "$ " before the name, e.g. a name of 5000 shows "$ 5000". Other prizes
        // show the name unchanged.
        if(getItem(position).isEsDinero()) {
            premio.setText("$ " + getItem(position).getNombre());
        } else {
            premio.setText(getItem(position).getNombre());
        }

        return convertView;
    }
}
