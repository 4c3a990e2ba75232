/*
 * Shows one bingo card and rotates the bingo's sponsor images below it. onCreate reads the card
 * and the bingo from the intent extras, writes the card number and the bingo name, fills the 15
 * number cells from the card's number string and then sets up the sponsor area. When the bingo has
 * sponsors, a timer with a four-second period calls mostrarSponsors on the main thread. Each call
 * loads the next batch of sponsor images into up to six image views. With six or fewer sponsors
 * one pass is enough and the timer stops. cantidad, index and indexV carry the rotation state
 * between ticks.
 */
package com.garnenix.clubdelsur.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.Carton;
import com.garnenix.clubdelsur.model.Utilitarios;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VerCarton extends AppCompatActivity {

    /**
     * Base address for sponsor images, which are named bingoId_n.png with n counting from 1.
     */
    private static final String URL = "http://clubapp.example/club_app/images/";

    private RelativeLayout contenedor_sponsor;
    private List<ImageView> imagenes;

    private Carton carton;
    private Bingo bingo;
    private List<TextView> numeros;

    private Timer timer;
    private TimerTask tarea;

    /**
     * Number of image views in use: the smaller of the sponsor count and the six available views.
     */
    private int cantidad;
    /**
     * index walks over the bingo's sponsors and indexV over the image views; both start at -1 so
     * that the first pre-increment yields 0.
     */
    private int index;
    private int indexV;

    public VerCarton() {
        indexV = -1;
        index = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_carton);

        Toolbar toolbar = findViewById(R.id.vercarton_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView numero_carton = findViewById(R.id.vercarton_tv_numero);
        TextView nombre_bingo = findViewById(R.id.vercarton_tv_nombre);
        contenedor_sponsor = findViewById(R.id.vercarton_contenedor_sponsor);

        Bundle extras = getIntent().getExtras();
        carton = (Carton) extras.getSerializable("carton");
        bingo = (Bingo) extras.getSerializable("bingo");

        numero_carton.setText(Utilitarios.formatearNumeroCarton(carton.getId()));
        nombre_bingo.setText(bingo.getNombre());

        inicializarControles();
        inicializarSponsors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detenerTimer();
    }

    private void inicializarControles() {
        // obtenerNumeros turns the card's number string into a list. Entry i goes into cell i, and
        // cells past the list's size keep their layout text.
        List<Integer> lista = Utilitarios.obtenerNumeros(carton.getNumeros());
        numeros = new ArrayList<>();

        numeros.add(findViewById(R.id.vercarton_tv_1));
        numeros.add(findViewById(R.id.vercarton_tv_2));
        numeros.add(findViewById(R.id.vercarton_tv_3));
        numeros.add(findViewById(R.id.vercarton_tv_4));
        numeros.add(findViewById(R.id.vercarton_tv_5));
        numeros.add(findViewById(R.id.vercarton_tv_6));
        numeros.add(findViewById(R.id.vercarton_tv_7));
        numeros.add(findViewById(R.id.vercarton_tv_8));
        numeros.add(findViewById(R.id.vercarton_tv_9));
        numeros.add(findViewById(R.id.vercarton_tv_10));
        numeros.add(findViewById(R.id.vercarton_tv_11));
        numeros.add(findViewById(R.id.vercarton_tv_12));
        numeros.add(findViewById(R.id.vercarton_tv_13));
        numeros.add(findViewById(R.id.vercarton_tv_14));
        numeros.add(findViewById(R.id.vercarton_tv_15));

        for (int i = 0; i < lista.size(); ++i) {
            numeros.get(i).setText(String.valueOf(lista.get(i)));
        }
    }

    private void inicializarSponsors() {
        if (bingo.getSponsors() > 0) {
            imagenes = new ArrayList<>();
            imagenes.add(findViewById(R.id.vercarton_iv_1));
            imagenes.add(findViewById(R.id.vercarton_iv_2));
            imagenes.add(findViewById(R.id.vercarton_iv_3));
            imagenes.add(findViewById(R.id.vercarton_iv_4));
            imagenes.add(findViewById(R.id.vercarton_iv_5));
            imagenes.add(findViewById(R.id.vercarton_iv_6));

            cantidad = imagenes.size();
            // Example: 3 sponsors use 3 views, while 9 sponsors use all 6.
            if (bingo.getSponsors() <= imagenes.size()) {
                cantidad = bingo.getSponsors();
            }

            iniciarTimer();
        } else {
            contenedor_sponsor.setVisibility(View.GONE);
        }
    }

    private void mostrarSponsors() {
        for (int i = 0; i < cantidad; ++i) {
            // Pre-increment, then modulo. With 8 sponsors and 6 views, the first call loads images
            // 1 to 6 into views 0 to 5 and the second loads 7, 8, 1, 2, 3 and 4, so each view
            // shows a new sponsor on every tick.
            index = ++index % bingo.getSponsors();
            indexV = ++indexV % cantidad;
            String uri = URL + bingo.getId() + "_" + (index+1) + ".png";
            Picasso.get().load(uri).into(imagenes.get(indexV));
        }
        // When every sponsor fits at once, the first pass already shows them all and further ticks
        // would only reload the same images.
        if (bingo.getSponsors() <= imagenes.size()) {
            detenerTimer();
        }
    }

    /**
     * A fresh task is built on each call because a cancelled TimerTask cannot be rescheduled; the
     * first run happens at once and then every 4 seconds.
     */
    private void iniciarTimer() {
        timer = new Timer();
        iniciarTarea();
        timer.schedule(tarea, 0, 4000);
    }

    private void iniciarTarea() {
        tarea = new TimerTask() {
            @Override
            public void run() {
                // Picasso must load into ImageViews from the main thread, and this also keeps the
                // rotation counters changed on that one thread.
                runOnUiThread(() -> mostrarSponsors());
            }
        };
    }

    private void detenerTimer() {
        if (timer != null && tarea != null) {
            tarea.cancel();
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

}
