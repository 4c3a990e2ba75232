/*
 * Shows the live draw of one bingo prize, using the card, bingo and prize passed in the intent
 * extras. It can also play the bingo's HLS channel. A timer polls the server every 15 seconds, and
 * each response replaces the current draw. The newest number is shown on its own, the rest go into
 * a horizontal list, and matches are painted on the player's card. Once the draw stops being
 * pending, polling stops, the card is checked with the server, and the result dialog leads to
 * fetching the next prize. That fetch resets the screen and restarts polling, or closes the screen
 * with RESULT_OK when no prize comes back.
 */
package com.garnenix.clubdelsur.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.Carton;
import com.garnenix.clubdelsur.model.JSON;
import com.garnenix.clubdelsur.model.Numero;
import com.garnenix.clubdelsur.model.Premio;
import com.garnenix.clubdelsur.model.Sorteo;
import com.garnenix.clubdelsur.model.Utilitarios;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class VerSorteo extends AppCompatActivity {
    private PlayerView playerView;
    /**
     * Static, so it outlives a single screen instance. initPlayer only builds a player while this
     * is null, and releasePlayer sets it back to null so a later screen can build its own.
     */
    public static SimpleExoPlayer player;
    private RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every poll and reset rather than notified of changes, because
     * each response replaces sorteo and its list.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RelativeLayout contenedorNumeros, contenedorCarton;
    /**
     * Starts as an empty draw so the first adapter has a list to show; each successful poll
     * replaces it with the parsed response.
     */
    private Sorteo sorteo;
    private Carton carton;
    private Premio premio;
    private Bingo bingo;
    /**
     * Built only when a card was chosen; cell i shows numerosDelJugador entry i, and
     * verificarNumeros and reset rely on that shared index.
     */
    private List<TextView> controles;
    private List<Integer> numerosDelJugador = new ArrayList<>();
    private TextView ultimoNumOrden,ultimoNum,estadoPremio,premioEnJuego;
    private Timer timer;
    private TimerTask tarea;
    private int aciertos=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_sorteo);

        Bundle extras = getIntent().getExtras();
        // extras must be present; bingo and premio are used below without null checks, while a
        // null carton means watching without a card.
        carton = (Carton) extras.getSerializable("carton");
        bingo = (Bingo) extras.getSerializable("bingo");
        premio = (Premio) extras.getSerializable("premio");

        ImageView atras = findViewById(R.id.versorteo_iv_regresar);
        TextView premios = findViewById(R.id.versorteo_tv_premios);
        TextView bingoNombre = findViewById(R.id.versorteo_tv_bingo);
        TextView cartonNum = findViewById(R.id.versorteo_tv_carton);
        premioEnJuego = findViewById(R.id.versorteo_tv_premio);
        estadoPremio = findViewById(R.id.versorteo_tv_estado);
        ultimoNumOrden = findViewById(R.id.versorteo_tv_ultima_posicion);
        ultimoNum = findViewById(R.id.versorteo_tv_ultimo_numero);
        contenedorNumeros = findViewById(R.id.versorteo_rl_numeros);
        contenedorCarton = findViewById(R.id.versorteo_rl_carton);
        playerView = findViewById(R.id.versorteo_vv_video);

        bingoNombre.setText(bingo.getNombre());
        // The prize's order is shown with a degree sign, e.g. order 2 becomes "2° " followed by
        // the prize string.
        premioEnJuego.setText(premio.getOrden()+"° "+this.getString(R.string.premio));
        contenedorNumeros.setVisibility(View.GONE);

        //si se selecciono un carton
        if(carton!=null){
            cartonNum.setText("Cartón " + Utilitarios.formatearNumeroCarton(carton.getId()));
        }else{
            // Without a card the card panel is hidden and controles stays null, so every card step
            // in this class checks carton first.
            contenedorCarton.setVisibility(View.GONE);
        }

        //salir
        atras.setOnClickListener(v->redireccionarActivity());

        //ver premios
        premios.setOnClickListener(v->{
            // The prize dialog only opens when the bingo has at least one prize.
            if(bingo.getPremios().size()>0) {
                showPremios();
            }
        });

        //llenar los controles con los numeros
        inicializarControles();

        //si hay un canal lo inicio
        if(!bingo.getCanal().isEmpty()) {
            // The view is made visible here because verificarCanal later reads this visibility to
            // know whether a channel is playing.
            playerView.setVisibility(View.VISIBLE);
            initPlayer(bingo.getCanal());
        }

        recyclerView = findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // An empty draw until the first poll arrives, so the list starts blank.
        sorteo = new Sorteo();
        adapter = new AdapterItemNumerosSorteados(this, sorteo.getNumeros());
        recyclerView.setAdapter(adapter);
        //consultar el sorteo de manera periodica
        iniciarTimer();
    }

    /**
     * The dialog's toolbar is installed as the activity's support action bar, and its back icon
     * only dismisses the dialog.
     */
    private void showPremios(){
        Dialog myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.activity_ver_premios);

        //barra de acciones
        Toolbar toolbar = myDialog.findViewById(R.id.verpremios_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        //salir
        toolbar.setNavigationOnClickListener(v->myDialog.dismiss());

        TextView bingoNombre = myDialog.findViewById(R.id.verpremios_tv_nombre);
        ListView listaPremios = myDialog.findViewById(R.id.verpremios_lv_premios);

        bingoNombre.setText(bingo.getNombre());

        listaPremios.setAdapter(new AdapterItemPremios(this,bingo.getPremios()));

        myDialog.show();
    }

    /**
     * verificarNumeros and reset read 15 entries, so the card is expected to yield exactly 15
     * numbers, one per cell in layout order.
     */
    private void inicializarControles(){
        //si selecciono un carton
        if(carton!=null) {
            numerosDelJugador = Utilitarios.obtenerNumeros(carton.getNumeros());
            controles =new ArrayList<>();
            controles.add(findViewById(R.id.versorteo_tv_1));
            controles.add(findViewById(R.id.versorteo_tv_2));
            controles.add(findViewById(R.id.versorteo_tv_3));
            controles.add(findViewById(R.id.versorteo_tv_4));
            controles.add(findViewById(R.id.versorteo_tv_5));
            controles.add(findViewById(R.id.versorteo_tv_6));
            controles.add(findViewById(R.id.versorteo_tv_7));
            controles.add(findViewById(R.id.versorteo_tv_8));
            controles.add(findViewById(R.id.versorteo_tv_9));
            controles.add(findViewById(R.id.versorteo_tv_10));
            controles.add(findViewById(R.id.versorteo_tv_11));
            controles.add(findViewById(R.id.versorteo_tv_12));
            controles.add(findViewById(R.id.versorteo_tv_13));
            controles.add(findViewById(R.id.versorteo_tv_14));
            controles.add(findViewById(R.id.versorteo_tv_15));

            for(int i=0; i<numerosDelJugador.size();i++){
                controles.get(i).setText(String.valueOf(numerosDelJugador.get(i)));
            }
        }
    }

    /**
     * A new Timer is created on each call because a cancelled Timer cannot be scheduled again; the
     * first poll runs at once, then every 15000 ms. reset reaches this after detenerTimer has
     * cancelled the previous timer.
     */
    private void iniciarTimer() {
        timer = new Timer();
        iniciarTarea();
        //se ejecuta cada 15 segundos
        timer.schedule(tarea,0, 15000);
    }

    /**
     * A new TimerTask is built each time because a task can be scheduled only once; its run
     * happens on the timer thread, so the work is moved to the UI thread, where obtenerNumeros and
     * its view updates run.
     */
    private void iniciarTarea()
    {
        tarea = new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(()->obtenerNumeros());
            }
        };
    }

    /**
     * Cancels the task, drops cancelled tasks from the queue, then stops the timer thread; nulling
     * timer makes a second call do nothing.
     */
    private void detenerTimer() {
        if (timer != null && tarea != null) {
            tarea.cancel();
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * If a static player already exists, nothing is built and the given url is not used; the
     * existing player keeps its source.
     */
    private void initPlayer(String url){
        if(player == null) {
            // 1. Create a default TrackSelector
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);

            // 2. Create the player
            DefaultTrackSelector.Parameters parameters = trackSelector.buildUponParameters().setMaxVideoSizeSd().build();
            // Video track selection is capped at standard definition.
            trackSelector.setParameters(parameters);
            player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();

            playerView.setPlayer(player);

            Uri uri = Uri.parse(url);
            MediaSource mediaSource = buildMediaSource(uri);

            player.setPlayWhenReady(true);
            // Keeps the CPU and Wi-Fi awake while the stream plays.
            player.setWakeMode(C.WAKE_MODE_NETWORK);
            player.setMediaSource(mediaSource);
            // Starts at window 0, position 0, before prepare loads the source.
            player.seekTo(0,0);
            player.prepare();
        }
    }

    /**
     * Every channel URL is read as an HLS stream.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");
        HlsMediaSource.Factory sourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
        return sourceFactory.createMediaSource(uri);
    }

    /**
     * Called only after obtenerPremio gets a new prize, when the timer is already stopped. It
     * empties the shown draw, blanks the last-number texts, hides the number panel and restores
     * all 15 card cells to their base color before polling again.
     */
    private void reset(){
        sorteo.getNumeros().clear();
        adapter = new AdapterItemNumerosSorteados(this, sorteo.getNumeros());
        recyclerView.setAdapter(adapter);
        ultimoNumOrden.setText("");
        ultimoNum.setText("");
        contenedorNumeros.setVisibility(View.GONE);

        if(carton!=null) {
            for (int i = 0; i < 15; i++) {
                controles.get(i).setBackgroundColor(getResources().getColor(R.color.fondo_numeros));
            }
        }

        //volver a ejecutar el timer
        iniciarTimer();
    }

    @Override
    public void onDestroy() {
        // The timer is stopped after the player is released, so no further polls are scheduled
        // once the screen is gone.
        super.onDestroy();
        // The static player is released with the screen, on every API level.
        releasePlayer();
        detenerTimer();
    }

    @Override
    public void onBackPressed(){
        // redireccionarActivity sets RESULT_OK and finishes first, so the caller gets that result
        // rather than a cancel.
        redireccionarActivity();
        super.onBackPressed();
    }

    /**
     * A second call does nothing because the field is already null.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Each of the 15 card numbers is compared with every drawn number, and matching cells are
     * painted green. For example, if cell 3 holds 27 and the draw contains 27, cell 3 turns green.
     * Cells are never cleared here, only in reset.
     */
    private void verificarNumeros(List<Numero> nums) {
        if (carton!=null) {
            for (int i = 0; i < 15; i++) {
                for (Numero n : nums)
                    if (n.getValor() == numerosDelJugador.get(i)) {
                        controles.get(i).setBackgroundColor(Color.parseColor("#81c784"));
                        aciertos++;
                    }
            }
        }
    }

    /**
     * Every way out of the dialog, whether the toolbar back icon, accept or cancel, moves on to
     * the next prize through obtenerPremio.
     */
    private void showDialogResultado(boolean resul){
        Dialog myDialog = new Dialog(this);

        if(carton!=null) {
            myDialog.setContentView(R.layout.activity_resultado_sorteo);

            //barra de acciones
            Toolbar toolbar = myDialog.findViewById(R.id.resultadosorteo_toolbar);
            toolbar.setNavigationIcon(R.drawable.back);
            setSupportActionBar(toolbar);
            //salir y pasar al siguiente premio
            toolbar.setNavigationOnClickListener(v -> {
                myDialog.dismiss();
                obtenerPremio();
            });

            TextView ganaste = myDialog.findViewById(R.id.resultadosorteo_tv_ganaste);

            if (resul) {
                ganaste.setVisibility(View.VISIBLE);
                TextView mensaje = myDialog.findViewById(R.id.resultadosorteo_tv_msj_gano);
                // "#" becomes the formatted card number and "$" the prize text, e.g. order 3 gives
                // "3° " plus the prize string.
                String str=mensaje.getText().toString().
                        replace("#", Utilitarios.formatearNumeroCarton(carton.getId())).
                        replace("$", premio.getOrden()+"° "+getString(R.string.premio));
                mensaje.setText(str);
                mensaje.setVisibility(View.VISIBLE);
            } else{
                TextView mensaje = myDialog.findViewById(R.id.resultadosorteo_tv_msj_no_gano);
                String str=mensaje.getText().toString().
                        replace("#",Utilitarios.formatearNumeroCarton(carton.getId()));
                mensaje.setText(str);
                mensaje.setVisibility(View.VISIBLE);
            }

            Button aceptar = myDialog.findViewById(R.id.resultadosorteo_bt_aceptar);
            aceptar.setOnClickListener(v -> {
                myDialog.dismiss();
                obtenerPremio();
            });

            //al cancelar tambien se pasa al siguiente premio
            myDialog.setOnCancelListener(v->obtenerPremio());

            myDialog.show();
        }else{
            // With no card, no layout is set and nothing is shown; the flow goes straight to the
            // next prize.
            myDialog.dismiss();
            obtenerPremio();
        }
    }

    /**
     * The player view's visibility stands for whether a channel is playing. If it is visible but
     * the latest draw has no channel, the player is stopped, released and hidden. If it is hidden
     * and the draw has a channel, the player starts with that URL.
     */
    private void verificarCanal(){
        if(playerView.getVisibility() == View.VISIBLE) {
            if (sorteo.getCanal().isEmpty()) {//si cancelaron el canal
                if (player != null) {
                    player.stop();
                }
                releasePlayer();
                playerView.setVisibility(View.GONE);
            }
        }else{
            if (!sorteo.getCanal().isEmpty()) {//si hay un canal pero esta cerrado
                initPlayer(sorteo.getCanal());
                playerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void redireccionarActivity(){
        //me devuelvo a la actividad anterior con RESULT_OK
        Intent intent = new Intent();
        // RESULT_OK is returned with an empty intent however the screen is left.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /*SERVICIOS WEB*/
    private void obtenerNumeros(){

        // The prize and bingo ids are sent as strings inside a JSON body.
        HashMap<String, String> parametros=new HashMap<String, String>();
        parametros.put("idPremio", String.valueOf(premio.getId()));
        parametros.put("idBingo", String.valueOf(bingo.getId()));

        JsonObjectRequest solicitud=new JsonObjectRequest(
                Request.Method.POST,
                "https://www.bingoapp.example/app/web_services/obtener_numeros_sorteados.php",
                new JSONObject(parametros),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // A null parse result skips the whole update, so the screen keeps its
                        // previous state and the timer keeps polling.
                        sorteo = JSON.parseJsonObtenerNumerosSorteados(response);

                        if(sorteo!=null) {
                            //verifico si se cancelo el canal
                            verificarCanal();

                            //si esta habilitado
                            if(sorteo.getEstado().equals("PENDIENTE")){

                                // "PENDIENTE" means the draw is still running. The list is treated
                                // as newest first: index 0 is shown as the last number drawn.
                                estadoPremio.setBackgroundColor(Color.parseColor("#ff669900"));
                                estadoPremio.setText(R.string.versorteo_en_curso);
                                estadoPremio.setTextColor(Color.WHITE);

                                //si hay al menos un numero sorteado en el recycler view
                                if(sorteo.getNumeros().size()>0) {
                                    //muestro la informcacion de los numeros sorteados
                                    if(contenedorNumeros.getVisibility()!=View.VISIBLE){
                                        contenedorNumeros.setVisibility(View.VISIBLE);
                                    }
                                    // For example, an entry with order 12 and value 45 shows "12°"
                                    // and "45".
                                    ultimoNumOrden.setText(sorteo.getNumeros().get(0).getOrden() + "°");
                                    ultimoNum.setText(String.valueOf(sorteo.getNumeros().get(0).getValor()));
                                    // Called before index 0 is removed, so the newest number is
                                    // matched against the card too.
                                    verificarNumeros(sorteo.getNumeros());
                                    //Remueve el ultimo numero sorteado, que ya se muestra aparte
                                    sorteo.getNumeros().remove(0);
                                    adapter = new AdapterItemNumerosSorteados(VerSorteo.this, sorteo.getNumeros());
                                    recyclerView.setAdapter(adapter);
                                }
                            }else{//si finalizo el sorteo
                                // Polling stops as soon as the state is anything other than
                                // "PENDIENTE".
                                detenerTimer();
                                estadoPremio.setBackgroundColor(Color.parseColor("#ffcc0000"));
                                estadoPremio.setText(R.string.versorteo_finalizado);
                                estadoPremio.setTextColor(Color.WHITE);
                                //Verifico si se elegio un carton y su resultado
                                verificarCartonGano();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //mensaje en el log
                        Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                        Toast.makeText(getApplicationContext(),getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Queued on the request queue shared through MyClubSingleton.
        MyClubSingleton.getInstance(this).addToRequestQueue(solicitud);
    }

    /**
     * Asks the server for the bingo's next prize. If one comes back, the labels and state are
     * updated and reset restarts polling. If none comes back, the screen closes.
     */
    private void obtenerPremio(){

        HashMap<String, String> parametros=new HashMap<String, String>();
        parametros.put("idBingo", String.valueOf(bingo.getId()));

        JsonObjectRequest solicitud=new JsonObjectRequest(
                Request.Method.POST,
                "https://www.bingoapp.example/app/web_services/obtener_proximo_premio.php",
                new JSONObject(parametros),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Replacing premio makes the following polls send the new prize id.
                        premio = JSON.parseJsonObtenerProximoPremio(response);

                        if(premio!=null) {
                            //muestro la informcacion del premio
                            premioEnJuego.setText(premio.getOrden() + "° " + getString(R.string.premio));
                            // The state label returns to gray "pending" until the next poll
                            // reports the new draw.
                            estadoPremio.setBackgroundColor(getResources().getColor(R.color.gris));
                            estadoPremio.setText(R.string.versorteo_pendiente);
                            estadoPremio.setTextColor(Color.BLACK);
                            reset();
                        }else{
                            redireccionarActivity();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //mensaje en el log
                        Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                        Toast.makeText(getApplicationContext(),getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                }
        );

        MyClubSingleton.getInstance(this).addToRequestQueue(solicitud);
    }

    /**
     * With a card, the card, bingo and finished draw ids are posted, and the parsed boolean picks
     * the won or lost message. Without a card, showDialogResultado(false) moves straight on to the
     * next prize.
     */
    private void verificarCartonGano(){
        //si la persona selecciono un carton
        if(carton!=null) {
            HashMap<String, String> parametros = new HashMap<String, String>();
            parametros.put("idCarton", String.valueOf(carton.getId()));
            parametros.put("idBingo", String.valueOf(bingo.getId()));
            // sorteo is the finished draw from the last poll.
            parametros.put("idSorteo", String.valueOf(sorteo.getId()));

            JsonObjectRequest solicitud = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://www.bingoapp.example/app/web_services/verificar_si_carton_gano.php",
                    new JSONObject(parametros),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean resul = JSON.parseJsonVerificarCartonGano(response);
                            showDialogResultado(resul);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //mensaje en el log
                            Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                            Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        }
                    }
            );

            MyClubSingleton.getInstance(this).addToRequestQueue(solicitud);
        }else{
            //sin carton no hay resultado que mostrar, se pasa al siguiente premio
            showDialogResultado(false);
        }
    }
}
