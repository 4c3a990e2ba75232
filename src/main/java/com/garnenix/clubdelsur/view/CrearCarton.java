/*
 * Lets the user fill in a 15-number card for a bingo, submit it to the server and return the
 * outcome to the caller as the activity result. Each field is checked when it loses focus and
 * stored in the parallel list valores, where -1 marks an empty or rejected slot. Submission needs
 * every slot filled and the bingo's closing date not yet passed. The server's reply gives a card
 * id, which is also saved to the local database before the activity finishes with that id.
 * Meanwhile sponsor images rotate through up to three image views on a four-second timer.
 */
package com.garnenix.clubdelsur.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.JSON;
import com.garnenix.clubdelsur.model.Usuario;
import com.garnenix.clubdelsur.model.Utilitarios;
import com.garnenix.clubdelsur.persistencia.Database;
import com.garnenix.clubdelsur.persistencia.GestorDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CrearCarton extends AppCompatActivity {
    /**
     * Base address for sponsor images; mostrarSponsors appends "<bingo id>_<sponsor number>.png".
     */
    private static final String URL = "http://app-server.example/app/images/";

    private Usuario usuario;
    private Bingo bingo;
    private TextView num_carton;
    /**
     * Entry i of numeros matches slot i of valores, and each field's tag holds i+1.
     */
    private List<EditText> numeros;
    private List<Integer> valores;
    /**
     * indexV cycles over image views and index over sponsor numbers. Both start at -1 so the first
     * increment yields 0.
     */
    private int indexV = -1;
    private int index = -1;
    /**
     * Number of image views filled per rotation round: the smaller of the sponsor count and 3.
     */
    private int cantidad;
    private List<ImageView> imagenes;

    private Timer timer;
    private TimerTask tarea;
    private ProgressBar cargando;
    private RelativeLayout contenedor_sponsor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_carton);

        Toolbar toolbar = findViewById(R.id.crearcarton_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        // Toolbar back exits reporting no card created.
        toolbar.setNavigationOnClickListener(view -> salir(false, 0));

        num_carton = findViewById(R.id.crearcarton_tv_numero);
        TextView nombre = findViewById(R.id.crearcarton_tv_nombre);
        TextView info = findViewById(R.id.crearcarton_tv_info);
        Button enviar = findViewById(R.id.crearcarton_bt_enviar);
        cargando = findViewById(R.id.crearcarton_pb_cargando);
        contenedor_sponsor = findViewById(R.id.crearcarton_contenedor_sponsor);

        // Controls are set up before the bingo is read from the extras. This works because the
        // focus listeners only use bingo when a field loses focus, and by then bingo is set.
        inicializarControles();

        cargando.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blanco),
                PorterDuff.Mode.SRC_IN);

        Bundle datos = getIntent().getExtras();
        // The starting intent must carry both "usuario" and "bingo" as serialized extras.
        usuario = (Usuario) datos.getSerializable("usuario");
        bingo = (Bingo) datos.getSerializable("bingo");

        inicializarSponsors();

        // Fills the "$" and "#" placeholders with the allowed range. The lower bound gets a
        // leading zero, e.g. desde 1, hasta 90 gives "01" and "90".
        info.setText(getString(R.string.crear_carton_info)
                .replace("$", "0" + bingo.getDesde())
                .replace("#", String.valueOf(bingo.getHasta())));
        nombre.setText(bingo.getNombre());

        enviar.setOnClickListener(view -> {
            // If the closing date has passed, a message is shown and the activity exits without
            // sending anything.
            if(!Utilitarios.finalizoPlazo(bingo.getFechaCierre())) {
                // Clearing focus fires the focused field's listener, so its value reaches valores
                // before the empty check runs.
                clearFocus();
                if(!existenCamposVacios()) {
                    // Disabled to prevent double submits. Only the request's error handler
                    // re-enables it.
                    enviar.setEnabled(false);
                    cargando.setVisibility(View.VISIBLE);
                    String nums = "";
                    // Joins the values with dashes, then cuts the trailing one, e.g. 5, 12, 33
                    // becomes "5-12-33". valores always holds 15 entries, so the string is never
                    // empty here.
                    for(int i=0; i<valores.size(); i++) {
                        nums += valores.get(i) + "-";
                    }
                    nums = nums.substring(0, nums.length()-1);

                    Calendar calendar = Calendar.getInstance();
                    // Device local time in this format is both sent to the server and stored
                    // locally.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String fecha = sdf.format(calendar.getTime());

                    nuevoCarton(nums, fecha);
                } else {
                    Toast.makeText(CrearCarton.this, getString(R.string.crear_carton_error_vacios), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(CrearCarton.this, getString(R.string.principalbingo_expiro_1), Toast.LENGTH_LONG).show();
                salir(false, 0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sponsor rotation so the timer stops posting work for a destroyed activity.
        detenerTimer();
    }

    @Override
    public void onBackPressed() {
        salir(false, 0);
        super.onBackPressed();
    }

    private void inicializarControles() {
        valores = new ArrayList<>();
        // Seeds 15 slots with -1, the empty marker that existenCamposVacios looks for.
        for(int i=0; i<15; i++) {
            valores.add(-1);
        }

        numeros = new ArrayList<>();
        numeros.add(findViewById(R.id.crearcarton_et_1));
        numeros.add(findViewById(R.id.crearcarton_et_2));
        numeros.add(findViewById(R.id.crearcarton_et_3));
        numeros.add(findViewById(R.id.crearcarton_et_4));
        numeros.add(findViewById(R.id.crearcarton_et_5));
        numeros.add(findViewById(R.id.crearcarton_et_6));
        numeros.add(findViewById(R.id.crearcarton_et_7));
        numeros.add(findViewById(R.id.crearcarton_et_8));
        numeros.add(findViewById(R.id.crearcarton_et_9));
        numeros.add(findViewById(R.id.crearcarton_et_10));
        numeros.add(findViewById(R.id.crearcarton_et_11));
        numeros.add(findViewById(R.id.crearcarton_et_12));
        numeros.add(findViewById(R.id.crearcarton_et_13));
        numeros.add(findViewById(R.id.crearcarton_et_14));
        numeros.add(findViewById(R.id.crearcarton_et_15));
        for(EditText e : numeros) {
            e.setOnFocusChangeListener((v, hasFocus) -> {
                if(!hasFocus) {
                    EditText et1 = (EditText) v;
                    String valor = et1.getText().toString();
                    // Field tags are 1-based, so tag "3" maps to slot 2.
                    int indice = Integer.parseInt(et1.getTag().toString()) - 1;
                    if(!valor.isEmpty()) {
                        int numero = Integer.parseInt(valor);
                        // verificarValor returns true on rejection, so the value is stored only
                        // when it returns false. A rejected or empty field resets its slot to -1.
                        if(!verificarValor(numero, indice)) {
                            valores.set(indice, numero);
                        } else {
                            valores.set(indice, -1);
                        }
                    } else {
                        valores.set(indice, -1);
                    }
                }
            });
        }
    }

    /**
     * Returns true when the value is rejected: either outside [desde, hasta] inclusive, or already
     * held by another slot. On rejection it shows a message, clears all focus and blanks the
     * field. Example: desde 1, hasta 90 rejects 95. Entering 12 at slot 6 while slot 4 holds 12
     * names field 5.
     */
    private boolean verificarValor(int valor, int indice) {
        if(valor >= bingo.getDesde() && valor <= bingo.getHasta()) {
            for (int i = 0; i < valores.size(); i++) {
                // The indice != i check lets a field keep its own earlier value when it is
                // re-focused and left unchanged.
                if (valores.get(i) == valor && indice != i) {
                    Toast.makeText(CrearCarton.this, getString(R.string.crear_carton_error_repetido)
                            .replace("$", String.valueOf(i + 1)), Toast.LENGTH_LONG).show();
                    clearFocus();
                    numeros.get(indice).setText("");
                    return true;
                }
            }
            return false;
        } else {
            Toast.makeText(CrearCarton.this, getString(R.string.crear_carton_error_rango)
                    .replace("$", "0" + bingo.getDesde())
                    .replace("#", String.valueOf(bingo.getHasta())), Toast.LENGTH_LONG).show();
            clearFocus();
            numeros.get(indice).setText("");
            return true;
        }
    }

    private void clearFocus() {
        for(EditText e : numeros) {
            e.clearFocus();
        }
    }

    private boolean existenCamposVacios() {
        for(int i=0; i<valores.size(); i++) {
            if(valores.get(i) == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result is always RESULT_OK. Callers tell success apart by the "resul" extra, and "id" is
     * 0 on failure.
     */
    private void salir(boolean resul, int id) {
        Intent i = new Intent();
        i.putExtra("resul", resul);
        i.putExtra("id", id);
        setResult(RESULT_OK, i);
        finish();
    }

    private void inicializarSponsors() {
        // With no sponsors, the banner container is hidden and no timer runs.
        if(bingo.getSponsors() > 0) {
            imagenes = new ArrayList<>();
            imagenes.add(findViewById(R.id.crearcarton_iv_1));
            imagenes.add(findViewById(R.id.crearcarton_iv_2));
            imagenes.add(findViewById(R.id.crearcarton_iv_3));
            cantidad = imagenes.size();
            if (bingo.getSponsors() <= imagenes.size()) {
                // Example: 2 sponsors gives cantidad 2, while 5 sponsors leaves it at 3.
                cantidad = bingo.getSponsors();
            }
            iniciarTimer();
        } else {
            contenedor_sponsor.setVisibility(View.GONE);
        }
    }

    private void mostrarSponsors() {
        // Each round loads cantidad images and advances the sponsor number cyclically across
        // rounds. With 5 sponsors and 3 views, the rounds show 1,2,3 then 4,5,1 then 2,3,4.
        for(int i=0; i<cantidad; i++) {
            index = (index+1)%bingo.getSponsors();
            indexV = (indexV+1)%cantidad;
            String url = URL+bingo.getId()+"_"+(index+1)+".png";
            Picasso.get()
                    .load(url)
                    .into(imagenes.get(indexV));
        }
        // When all sponsors fit at once, the first round shows them all and rotation stops.
        if(bingo.getSponsors() <= imagenes.size()) {
            detenerTimer();
        }
    }

    private void iniciarTimer(){
        timer = new Timer();
        iniciarTarea();
        // Delay 0 shows sponsors immediately, then every 4000 ms.
        timer.schedule(tarea, 0, 4000);
    }

    private void iniciarTarea() {
        tarea = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so image loading is posted to the UI
                // thread.
                CrearCarton.this.runOnUiThread(new Runnable() {
                    public void run() {
                        mostrarSponsors();
                    }
                });
            }
        };
    }

    private void detenerTimer(){
        // The null guard lets this run again from onDestroy after mostrarSponsors stopped the
        // timer, or when no timer was started.
        if(timer != null && tarea != null) {
            tarea.cancel();
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    private void nuevoCarton(String nums, String fecha) {
        String url = "https://www.app-server.example/app/web_services/nuevo_carton.php";
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("idPersona", String.valueOf(usuario.getId()));
        jsonParams.put("idBingo", String.valueOf(bingo.getId()));
        jsonParams.put("numeros", nums);
        jsonParams.put("estado", "1");
        jsonParams.put("fecha", fecha);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParams),
            response -> {
                // A return of -1 means the server did not report a new card.
                int id = JSON.parseJsonNuevoCarton(response);
                if(id != -1) {
                    // The card is stored locally only after the server returns its id. A local
                    // save failure is reported to the user as a failed card.
                    boolean resul = GestorDB.nuevoCarton(Database.getDatabase(CrearCarton.this),
                            id, bingo.getId(), nums, fecha, bingo.getNombre());
                    if(resul) {
                        num_carton.setText(Utilitarios.formatearNumeroCarton(id));
                        Toast.makeText(CrearCarton.this, getString(R.string.crear_carton_nuevo), Toast.LENGTH_LONG).show();
                        salir(true, id);
                    } else {
                        Toast.makeText(CrearCarton.this, getString(R.string.crear_carton_error_nuevo), Toast.LENGTH_LONG).show();
                        salir(false, 0);
                    }
                } else {
                    Toast.makeText(CrearCarton.this, getString(R.string.crear_carton_error_nuevo), Toast.LENGTH_LONG).show();
                    salir(false, 0);
                }
            }, error -> {
                Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                // The error path re-enables the button and hides the spinner, so the user can
                // retry while the activity stays open.
                findViewById(R.id.crearcarton_bt_enviar).setEnabled(true);
                cargando.setVisibility(View.GONE);
            });

        // Agrega la solicitud a la cola.
        MyClubSingleton.getInstance(this).addToRequestQueue(objectRequest);
    }
}
