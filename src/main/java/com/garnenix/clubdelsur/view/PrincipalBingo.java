/*
 * Shows one bingo game to a logged-in user and keeps the screen in step with the server while it
 * is open. onCreate reads the user and bingo from the intent extras. It looks for the user's card
 * first in the local database and then through the existe_carton service, and checks whether a
 * card from another bingo still awaits a winner check. A five-second Timer then drives the screen
 * on the main thread: it rotates sponsor images, latches the end of the purchase period and the
 * start of the draw, and on every fifth tick asks the server whether the bingo is still pending.
 * The draw button fetches the next prize and opens the drawing screen, with the timer stopped
 * until that screen returns RESULT_OK. When the bingo ends, a card not yet marked verified is
 * checked against the server, marked locally, and its result is shown in a dialog whose closing
 * may finish the activity.
 */
package com.garnenix.clubdelsur.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.Carton;
import com.garnenix.clubdelsur.model.Ganador;
import com.garnenix.clubdelsur.model.JSON;
import com.garnenix.clubdelsur.model.Premio;
import com.garnenix.clubdelsur.model.Usuario;
import com.garnenix.clubdelsur.model.Utilitarios;
import com.garnenix.clubdelsur.persistencia.Database;
import com.garnenix.clubdelsur.persistencia.GestorDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PrincipalBingo extends AppCompatActivity {
    /**
     * Base address for sponsor images. mostrarSponsors appends the bingo id, an underscore, a
     * 1-based sponsor number and .png, so bingo 12 with sponsor index 0 loads 12_1.png.
     */
    private static final String URL = "https://app-server.example/club_del_sur_app/images/";
    /**
     * The six sponsor ImageView slots, filled in inicializarSponsors and written in turn by
     * mostrarSponsors.
     */
    private List<ImageView> imagenes;
    /**
     * indexV is the last slot written and index the last sponsor shown. Both start at -1 so the
     * first increment in mostrarSponsors lands on 0.
     */
    private int indexV = -1;
    private int index = -1;
    /**
     * Number of slots used on each rotation: the sponsor count capped at the six slots, set once
     * in inicializarSponsors.
     */
    private int cantidad;

    private Bingo bingo;
    private Usuario usuario;
    private Button participar, sorteo;
    private TextView sortea, plazo, num_carton, finalizado, nombre, titulo_sortea;
    private ProgressBar cargando, cargandoSorteo;
    private RelativeLayout contenedor_no_participando, contenedor_participando, contenedor_expiro, contenedor_sponsor;
    private LinearLayout contenedor_premio_sorteo;

    private Timer timer;
    private TimerTask tarea;

    /**
     * These three flags latch. Once the timer task or a response sets them to true, nothing in the
     * class sets them back, so each one-way screen change runs a single time.
     */
    private boolean empezoSorteo = false;
    private boolean finalizoPlazo = false;
    private boolean finalizoBingo = false;
    /**
     * True means closing the winner dialog finishes the activity. controlarGanador clears it while
     * a card from another bingo is being reported, and cerrarDialog restores it.
     */
    private boolean exit = true;

    /**
     * Tick counter of the timer task. iniciarTimer resets it to 0, and the server poll runs when
     * it is a multiple of 5.
     */
    private int count = 1;
    private int bingoId;
    private String nombreBingo, nombreOtroBingo;
    /**
     * The user's card for this bingo, or null while none is known. Its null state decides which
     * container is shown and whether the draw button can be enabled.
     */
    private Carton carton = null;
    /**
     * Last winner list parsed by verificarGanadorServer. An empty list means the card won nothing.
     */
    private List<Ganador> ganadores = new ArrayList<>();

    /**
     * One launcher serves card creation and the other serves the drawing screen. Both are
     * registered in onCreate, as AndroidX requires before the activity is started.
     */
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private ActivityResultLauncher<Intent> activityResultLauncherSorteo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal_bingo);

        // The caller must supply both extras. bingoId and nombreBingo are cached for the winner
        // check and the dialog title.
        Bundle bundle = getIntent().getExtras();
        usuario = (Usuario) bundle.getSerializable("usuario");
        bingo = (Bingo) bundle.getSerializable("bingo");
        bingoId = bingo.getId();
        nombreBingo = bingo.getNombre();

        ImageView ivRegresar = findViewById(R.id.principalbingo_iv_regresar);
        nombre = findViewById(R.id.principalbingo_tv_nombre);
        titulo_sortea = findViewById(R.id.principalbingo_tv_sortea);
        sortea = findViewById(R.id.principalbingo_tv_juega);
        Button btnPremios = findViewById(R.id.principalbingo_bt_premios);
        sorteo = findViewById(R.id.principalbingo_bt_ver_sorteo);
        // Stays disabled until the timer sees that the draw has started.
        sorteo.setEnabled(false);
        plazo = findViewById(R.id.principalbingo_tv_plazo);
        participar = findViewById(R.id.principalbingo_bt_participar);
        contenedor_no_participando = findViewById(R.id.principalbingo_contenedor_no_participando);
        contenedor_participando = findViewById(R.id.principalbingo_contenedor_participando);
        contenedor_expiro = findViewById(R.id.principalbingo_contenedor_expiro);
        contenedor_premio_sorteo = findViewById(R.id.principalbingo_ll_premios_sorteo);
        contenedor_sponsor = findViewById(R.id.principalbingo_contenedor_sponsor);
        finalizado = findViewById(R.id.principalbingo_tv_finalizado);
        Button btnVerCarton = findViewById(R.id.principalbingo_bt_ver_carton);
        num_carton = findViewById(R.id.principalbingo_tv_carton);
        cargando = findViewById(R.id.principalbingo_pb_cargando);
        cargandoSorteo = findViewById(R.id.principalbingo_pb_cargando_sorteo);
        // Tints both spinners white through a color filter on their indeterminate drawable.
        cargando.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_IN);
        cargandoSorteo.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_IN);

        nombre.setText(bingo.getNombre());
        sortea.setText(Utilitarios.obtenerFechaSorteo(bingo.getFecha(), PrincipalBingo.this));

        // Must run before iniciarTimer, because the first tick has zero delay and calls
        // mostrarSponsors, which reads imagenes and cantidad.
        inicializarSponsors();
        verificarSiExisteCarton();
        // Only a pending card belonging to a different bingo is reported here. A card of this
        // bingo is left to verificarGanador, which runs when this bingo ends.
        controlarGanador();

        ivRegresar.setOnClickListener(v -> finish());

        btnPremios.setOnClickListener(v -> {
            // Opens the prize dialog only when the bingo has at least one prize.
            if (bingo.getPremios().size() > 0) {
                showPremios();
            }
        });

        participar.setOnClickListener(v -> {
            // Disabling the button and showing the spinner before launching keeps a second tap
            // from opening the card screen twice. The callback gives the button back only when
            // CrearCarton reports resul false.
            participar.setEnabled(false);
            cargando.setVisibility(View.VISIBLE);
            Intent intent = new Intent(PrincipalBingo.this, CrearCarton.class);
            intent.putExtra("usuario", usuario);
            intent.putExtra("bingo", bingo);
            activityResultLauncher.launch(intent);
        });

        btnVerCarton.setOnClickListener(v -> {
            Intent intent = new Intent(PrincipalBingo.this, VerCarton.class);
            // Hands the card held in the field to the viewer, along with the bingo.
            intent.putExtra("carton", carton);
            intent.putExtra("bingo", bingo);
            startActivity(intent);
        });

        sorteo.setOnClickListener(v -> {
            try {
                // Stays disabled while the prize request is in flight. obtenerPremio's callbacks
                // re-enable it, except when no prize remains.
                sorteo.setEnabled(false);
                cargandoSorteo.setVisibility(View.VISIBLE);
                obtenerPremio();
            } catch (Exception ex) {
                Log.d("#####", "ERROR: " + ex.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });

        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled or data-less result changes nothing.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    Bundle bundle = result.getData().getExtras();
                    // CrearCarton reports success through the boolean extra resul, and a missing
                    // extra reads as false.
                    boolean resultado = bundle.getBoolean("resul");
                    // On success the card is read back from the local database rather than from
                    // the result extras. The screen then switches to the participating container.
                    if (resultado) {
                        // Se creo el carton, ya puedo mostrarlo
                        carton = GestorDB.obtenerCarton(Database.getDatabase(PrincipalBingo.this), bingo.getId());
                        num_carton.setText(getString(R.string.principalbingo_carton) + " " + Utilitarios.formatearNumeroCarton(carton.getId()));
                        contenedor_no_participando.setVisibility(View.GONE);
                        contenedor_expiro.setVisibility(View.GONE);
                        contenedor_participando.setVisibility(View.VISIBLE);
                    } else {
                        // Creation failed, so the user gets the button back and the spinner is
                        // hidden.
                        participar.setEnabled(true);
                        cargando.setVisibility(View.GONE);
                    }
                }
            }
        } );

        activityResultLauncherSorteo = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The timer was stopped when the prize request succeeded. It restarts
                            // only when VerSorteo returns RESULT_OK.
                            iniciarTimer();
                        }
                    }
                } );

        // Polling starts only after both launchers are registered.
        iniciarTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so the task no longer posts UI work for a destroyed activity.
        detenerTimer();
    }

    private void showPremios() {
        // Builds the prize list dialog. Its toolbar becomes the activity's support action bar, and
        // its back icon dismisses the dialog.
        Dialog dialog = new Dialog(PrincipalBingo.this);
        dialog.setContentView(R.layout.activity_ver_premios);
        Toolbar toolbar = dialog.findViewById(R.id.verpremios_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> dialog.dismiss());
        TextView nombre = dialog.findViewById(R.id.verpremios_tv_nombre);
        nombre.setText(bingo.getNombre());
        ListView listView = dialog.findViewById(R.id.verpremios_lv_premios);
        listView.setAdapter(new AdapterItemPremios(PrincipalBingo.this, bingo.getPremios()));
        dialog.show();
    }

    private void inicializarSponsors() {
        // The sponsor strip is made visible only when the bingo declares at least one sponsor.
        // Otherwise it keeps the visibility set in the layout.
        if (bingo.getSponsors() > 0) {
            contenedor_sponsor.setVisibility(View.VISIBLE);
        }
        imagenes = new ArrayList<>();
        imagenes.add(findViewById(R.id.principalbingo_iv_1));
        imagenes.add(findViewById(R.id.principalbingo_iv_2));
        imagenes.add(findViewById(R.id.principalbingo_iv_3));
        imagenes.add(findViewById(R.id.principalbingo_iv_4));
        imagenes.add(findViewById(R.id.principalbingo_iv_5));
        imagenes.add(findViewById(R.id.principalbingo_iv_6));

        // cantidad is the sponsor count capped at the slot count: 3 sponsors use slots 0 to 2,
        // while 9 sponsors use all 6.
        cantidad = imagenes.size();
        if (bingo.getSponsors() <= imagenes.size()) {
            cantidad = bingo.getSponsors();
        }
    }

    private void mostrarSponsors() {
        // The guard also keeps the modulo below from dividing by zero when there are no sponsors.
        if (bingo.getSponsors() > 0) {
            // Each call fills cantidad slots with the next sponsors in circular order. With 8
            // sponsors and 6 slots, the first call loads sponsors 1 to 6 into slots 0 to 5, and
            // the next loads 7, 8, 1, 2, 3, 4. With 3 sponsors, cantidad is 3 and every call
            // reloads the same three images.
            for (int i = 0; i < cantidad; i++) {
                index = (index + 1) % bingo.getSponsors();
                indexV = (indexV + 1) % cantidad;
                String img = URL + bingo.getId() + "_" + (index + 1) + ".png";
                Picasso.get().load(img).into(imagenes.get(indexV));
            }
        }
    }

    private void verificarSiExisteCarton() {
        // Looks for the card in the local database first, and asks the server only when none is
        // stored.
        Database db = Database.getDatabase(PrincipalBingo.this);
        carton = GestorDB.obtenerCarton(db, bingo.getId());
        if (carton != null) {
            // Si existe el cartón cambio a la interfaz de Ver Cartón
            num_carton.setText(getString(R.string.principalbingo_carton) + " " + Utilitarios.formatearNumeroCarton(carton.getId()));
            contenedor_participando.setVisibility(View.VISIBLE);
            contenedor_no_participando.setVisibility(View.GONE);
            contenedor_expiro.setVisibility(View.GONE);
        } else {
            buscarCarton();
        }
    }

    private void verificarGanador() {
        if (carton != null) {
            // A card already marked verified in the local database is not sent to the winner
            // service again.
            boolean fueVerificado = GestorDB.cartonFueVerificado(carton.getId(), bingoId, Database.getDatabase(PrincipalBingo.this));

            if (!fueVerificado) {
                verificarGanadorServer(carton.getId(), carton.getIdBingo());
            }
        }
    }

    private void showDialogVerificarGanadores(int idCarton, List<Ganador> ganadores) {
        // Builds the result dialog. The back icon, the accept button and cancelling all end in
        // cerrarDialog, which may finish the activity.
        Dialog dialog = new Dialog(PrincipalBingo.this);
        dialog.setContentView(R.layout.activity_ganador_verificar);
        Toolbar toolbar = dialog.findViewById(R.id.ganadorverificar_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            dialog.dismiss();
            cerrarDialog();
        });
        TextView tvBingo = dialog.findViewById(R.id.ganadorverificar_tv_bingo);
        TextView tvMsjNoGano = dialog.findViewById(R.id.ganadorverificar_tv_msj_no_gano);
        Button btAceptar = dialog.findViewById(R.id.ganadorverificar_bt_aceptar);
        RelativeLayout contenedorSiGano = dialog.findViewById(R.id.ganadorverificar_contenedor_si_gano);
        TextView tvMsj2 = dialog.findViewById(R.id.ganadorverificar_tv_msj2);
        ListView lvPremios = dialog.findViewById(R.id.ganadorverificar_lv_premios);
        TextView tvMsj3 = dialog.findViewById(R.id.ganadorverificar_tv_msj3);

        if (!exit) {
            // Si se ingreso a mostrar el dialog porque existe un bingo pasado, el nombre que se elige sino el actual
            tvBingo.setText(nombreOtroBingo);
        } else {
            tvBingo.setText(nombreBingo);
        }

        // With no winner entries, the not-won text is shown with its # placeholder replaced by the
        // formatted card number. Otherwise the won container lists each prize through
        // AdapterItemPremiosGanador.
        if (ganadores.size() == 0) {
            tvMsjNoGano.setVisibility(View.VISIBLE);
            String numeroCarton = Utilitarios.formatearNumeroCarton(idCarton);
            String texto = tvMsjNoGano.getText().toString().replace("#", numeroCarton);
            tvMsjNoGano.setText(texto);
        } else {
            contenedorSiGano.setVisibility(View.VISIBLE);
            String numeroCarton = Utilitarios.formatearNumeroCarton(idCarton);
            String texto = tvMsj2.getText().toString().replace("#", numeroCarton);
            tvMsj2.setText(texto);

            lvPremios.setAdapter(new AdapterItemPremiosGanador(PrincipalBingo.this, ganadores));

            tvMsj3.setText(getString(R.string.ganadorverificar_msj2_si_gano));
        }

        btAceptar.setOnClickListener(v -> {
            dialog.dismiss();
            cerrarDialog();
        });

        // Cancelling with back or an outside tap takes the same path as the buttons, so exit is
        // restored on that path too.
        dialog.setOnCancelListener(dialog1 -> cerrarDialog());

        dialog.show();
    }

    private void cerrarDialog() {
        // For the current bingo, closing the result dialog leaves the screen. For another bingo's
        // card the screen stays, and exit returns to true so a later dialog for this bingo does
        // close it.
        if(exit) {
            finish();
        }

        exit = true;
    }

    private void controlarGanador() {
        Database db = Database.getDatabase(PrincipalBingo.this);
        // Asks the local database for a card not yet verified. A card from a different bingo is
        // sent for checking, with exit cleared and the other bingo's name kept for the dialog
        // title.
        Carton carton = GestorDB.cartonNoVerificado(db);
        if (carton != null) {
            if (carton.getIdBingo() != bingo.getId()) {
                exit = false;
                nombreOtroBingo = carton.getNombreBingo();
                verificarGanadorServer(carton.getId(), carton.getIdBingo());
            }
        }
    }

    private void iniciarTimer() {
        // Each start needs a fresh Timer, since a cancelled Timer cannot schedule again, and a
        // fresh task, since a TimerTask can be scheduled only once. count restarts so the first
        // poll comes on the fifth tick.
        count = 0;
        timer = new Timer();
        iniciarTarea();
        // The first tick runs at once, then one follows every 5000 ms. Because count reaches 5 on
        // the fifth tick, the first pending-bingo poll fires about 20 s after start and then every
        // 25 s.
        timer.schedule(tarea, 0, 5000);
    }

    private void iniciarTarea() {
        tarea = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so every view change is posted to the
                // main thread.
                runOnUiThread(() -> {
                    mostrarSponsors();
                    count++;
                    // Verificamos si finalizo el plazo para comprar cartones
                    if (!finalizoPlazo) { // Si ya finalizo, no hago nada porque la interfaz no cambia
                        // Once the purchase deadline has passed, a user without a card sees the
                        // expired container. The flag is set either way so the check stops.
                        if (Utilitarios.finalizoPlazo(bingo.getFechaCierre())) {
                            if (carton == null) {
                                // El usuario no se inscribio y ya finalizo el plazo
                                contenedor_expiro.setVisibility(View.VISIBLE);
                                contenedor_no_participando.setVisibility(View.GONE);
                                contenedor_participando.setVisibility(View.GONE);
                            }
                            finalizoPlazo = true;
                        }
                    }

                    // Verificamos si empezo el sorteo
                    if (!empezoSorteo) {
                        // When the draw time arrives, the countdown texts are hidden. The draw
                        // button is enabled for a card holder, or when the bingo's canal is
                        // non-empty.
                        if (Utilitarios.empezoSorteo(bingo.getFecha())) {
                            titulo_sortea.setVisibility(View.GONE);
                            sortea.setVisibility(View.GONE);
                            // Si estoy participando o se muestra la TV, habilito el boton
                            if (carton != null || !bingo.getCanal().isEmpty()) {
                                sorteo.setEnabled(true);
                            }
                            empezoSorteo = true;
                        }
                    }
                    // Entro si el bingo no ha terminado, se verifica cada 5 seg pero hago la consulta cada 25 seg
                    if (!finalizoBingo) {
                        if (count % 5 == 0) {
                            verificarBingoPendiente();
                        }
                    }
                });
            }
        };
    }

    /**
     * Cancels the task and the timer and drops the timer reference, so calling it again does
     * nothing.
     */
    private void detenerTimer() {
        // purge drops the cancelled task from the queue before the timer itself is cancelled.
        if (timer != null && tarea != null) {
            tarea.cancel();
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Polls the pending-bingo service with a GET and no body. The request goes to the shared
     * Volley queue from MyClubSingleton, and Volley delivers its callbacks on the main thread.
     */
    private void verificarBingoPendiente() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
            Request.Method.GET,
            "https://www.app-server.example/club_del_sur_app/web_services/obtener_bingo_pendiente.php",
            null,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A null parse is treated as a failed query and shows an error. A parsed bingo
                    // with id 0 ends this screen's game, and any other id leaves the screen as it
                    // is.
                    Bingo b = JSON.parseJsonBingoPendiente(response);
                    if (b != null) {
                        // La consulta fue exitosa, puede ser que existan bingos pendientes
                        if (b.getId() == 0) {
                            // No hay bingos pendientes, oculto el sorteo y muestro finalizado
                            finalizoBingo = true;
                            // Stopping the timer here ends polling, sponsor rotation and the
                            // deadline checks at once.
                            detenerTimer();
                            contenedor_premio_sorteo.setVisibility(View.GONE);
                            finalizado.setVisibility(View.VISIBLE);
                            verificarGanador(); // Verifico si soy ganador de este bingo
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                }
            }
        );

        MyClubSingleton.getInstance(PrincipalBingo.this).addToRequestQueue(jsonObjectRequest);
    }

    private void obtenerPremio() {
        // Sends the bingo id as a string inside a JSON body, for example {"idBingo":"12"}.
        Map<String, String> params = new HashMap<>();
        params.put("idBingo", String.valueOf(bingo.getId()));

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://www.app-server.example/club_del_sur_app/web_services/obtener_proximo_premio.php",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The timer stops on any successful reply, before parsing. If a prize
                        // comes back, the timer resumes only through the drawing screen's result.
                        detenerTimer();
                        Premio premio = JSON.parseJsonObtenerProximoPremio(response);
                        // A null prize means nothing is left to draw, and the screen moves to the
                        // same finished state that the pending poll uses.
                        if (premio != null) {
                            Intent intent = new Intent(PrincipalBingo.this, VerSorteo.class);
                            intent.putExtra("carton", carton);
                            intent.putExtra("bingo", bingo);
                            intent.putExtra("premio", premio);
                            activityResultLauncherSorteo.launch(intent);
                            // Re-enabled for the next draw once the drawing screen has been
                            // launched.
                            sorteo.setEnabled(true);
                        } else {
                            // Ya no hay mas premios disponibles a sortear
                            finalizoBingo = true;
                            contenedor_premio_sorteo.setVisibility(View.GONE);
                            finalizado.setVisibility(View.VISIBLE);
                            verificarGanador(); // Verifico si soy ganador de este bingo
                        }
                        cargandoSorteo.setVisibility(View.INVISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        // On failure the button and spinner are reset so the user can try again.
                        sorteo.setEnabled(true);
                        cargandoSorteo.setVisibility(View.INVISIBLE);
                    }
                }
        );

        MyClubSingleton.getInstance(PrincipalBingo.this).addToRequestQueue(jsonObjectRequest);
    }

    private void verificarGanadorServer(int idCarton, int idBingo) {
        // Both ids go in as strings in a JSON body.
        Map<String, String> params = new HashMap<>();
        params.put("idCarton", String.valueOf(idCarton));
        params.put("idBingo", String.valueOf(idBingo));

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://www.app-server.example/club_del_sur_app/web_services/verificar_ganador.php",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stores the parsed list in the field, then marks the card verified
                        // locally. The dialog is shown only when that update succeeds.
                        ganadores = JSON.parseJsonVerificarGanador(response);
                        Database db = Database.getDatabase(PrincipalBingo.this);
                        boolean actualizacion = GestorDB.actualizarVerificado(db, idCarton, idBingo);
                        if (actualizacion) {
                            showDialogVerificarGanadores(idCarton, ganadores);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        MyClubSingleton.getInstance(PrincipalBingo.this).addToRequestQueue(jsonObjectRequest);
    }

    private void buscarCarton() {
        // Asks the server whether this user already holds a card for this bingo.
        Map<String, String> params = new HashMap<>();
        params.put("idPersona", String.valueOf(usuario.getId()));
        params.put("idBingo", String.valueOf(bingo.getId()));

        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://www.app-server.example/club_del_sur_app/web_services/existe_carton.php",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // There are three outcomes. A null parse is an error and closes the
                        // screen. A card id of -1 means no card. Any other id is a card, which is
                        // copied into the local database so later visits find it without a
                        // request.
                        carton = JSON.parseJsonExisteCarton(response);
                        if (carton != null) {
                            if (carton.getId() != -1) {
                                // Creamos un carton con los valores obtenidos y lo guardamos
                                Database db = Database.getDatabase(PrincipalBingo.this);
                                boolean nuevoCarton = GestorDB.nuevoCarton(db, carton.getId(), bingo.getId(), carton.getNumeros(), carton.getFecha(), bingo.getNombre());
                                if (nuevoCarton) {
                                    // Se cargo el cartón en la base de datos
                                    contenedor_no_participando.setVisibility(View.GONE);
                                    contenedor_expiro.setVisibility(View.GONE);
                                    num_carton.setText(getString(R.string.principalbingo_carton) + " " + Utilitarios.formatearNumeroCarton(carton.getId()));
                                    contenedor_participando.setVisibility(View.VISIBLE);
                                } else {
                                    // Algo salio mal
                                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // El carton no existe
                                carton = null;
                                // With no card, the deadline decides between the expired container
                                // and the join container. If the timer has already set
                                // finalizoPlazo, nothing changes here.
                                if (!finalizoPlazo) {
                                    if (Utilitarios.finalizoPlazo(bingo.getFechaCierre())) {
                                        contenedor_expiro.setVisibility(View.VISIBLE);
                                        contenedor_no_participando.setVisibility(View.GONE);
                                        contenedor_participando.setVisibility(View.GONE);
                                        finalizoPlazo = true;
                                    } else {
                                        // El usuario no tiene cartón para este bingo
                                        contenedor_no_participando.setVisibility(View.VISIBLE);
                                        contenedor_participando.setVisibility(View.GONE);
                                        contenedor_expiro.setVisibility(View.GONE);
                                        // Fills the # placeholder in the deadline text with the
                                        // formatted closing date.
                                        String texto = plazo.getText().toString().replace("#", Utilitarios.obtenerFechaSorteo(bingo.getFechaCierre(), PrincipalBingo.this));
                                        plazo.setText(texto);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        MyClubSingleton.getInstance(PrincipalBingo.this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Adapter for the won-prizes list in the result dialog. Each row shows the place and prize of
     * one Ganador entry.
     */
    class AdapterItemPremiosGanador extends BaseAdapter {
        private Context context;
        private List<Ganador> premios;

        public AdapterItemPremiosGanador(Context context, List<Ganador> items) {
            this.context = context;
            this.premios = items;
        }

        @Override
        public int getCount() {
            return premios.size();
        }

        @Override
        public Ganador getItem(int position) {
            return premios.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered. Otherwise the old row's views
            // are overwritten.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.activity_ganador_verificar_item, parent, false);
            }

            TextView tvOrden = convertView.findViewById(R.id.ganadorverificaritem_tv_orden);
            // Place number followed by a degree sign, so 2 becomes 2°.
            tvOrden.setText(getItem(position).getOrden() + "°");

            TextView tvPremio = convertView.findViewById(R.id.ganadorverificaritem_tv_premio);
            // Valido en caso de ser dinero se coloca el $
            if (getItem(position).isEsDinero()) {
                tvPremio.setText("$ " + getItem(position).getNombrePremio());
            } else {
                tvPremio.setText(getItem(position).getNombrePremio());
            }

            // More than one winner on the prize appends a shared mark. A cash prize named 5000
            // with getGanadores 3 reads $ 5000 - COMP.
            if (getItem(position).getGanadores() > 1) {
                tvPremio.setText(tvPremio.getText().toString() + " - COMP.");
            }

            return convertView;
        }
    }
}
