/*
 * Shows the radio's program images in a scrolling list. There is one image per program number,
 * from 1 up to the configured count; each is fetched by number from a fixed server folder, and
 * Picasso draws it into a recycled row.
 */
package com.garnenix.clubdelsur.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Configuracion;

import java.util.ArrayList;
import java.util.List;

public class ProgramacionRadio extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programacion_radio);

        findViewById(R.id.programacionradio_iv_regresar).setOnClickListener(v->finish());
        ListView programas = findViewById(R.id.programacionradio_lv_programas);
        List<String> lista = new ArrayList<>();
        // Numbering starts at 1: a count of 3 yields images 1.jpg, 2.jpg and 3.jpg, and a count of
        // 0 or less leaves the list empty, so nothing is shown.
        for(int i=1; i<=Configuracion.getRadioProgramas(); i++){
            lista.add("http://www.appmaker.example/club_del_sur_app/programas/"+i+".jpg");
        }
        programas.setAdapter(new AdapterItemProgramas(getApplicationContext(), lista));
    }

    class AdapterItemProgramas extends BaseAdapter {

        private Context context;
        private List<String> programas;

        /**
         * Holds the given list itself rather than a copy; rows are inflated with the application
         * context passed in.
         */
        public AdapterItemProgramas(Context context, List<String> programas) {
            this.context = context;
            this.programas = programas;
        }

        @Override
        public int getCount() {
            return programas.size();
        }

        @Override
        public String getItem(int position) {
            return programas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A row is inflated only when no recycled view is offered. The image load runs on
            // every call, so a recycled row always gets the picture for its current position.
            if(view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.activity_programacion_radio_item, parent, false);
            }
            ImageView foto = view.findViewById(R.id.programacionradioitem_iv_foto);
            Picasso.get().load(getItem(position)).into(foto);
            return view;
        }
    }
}
