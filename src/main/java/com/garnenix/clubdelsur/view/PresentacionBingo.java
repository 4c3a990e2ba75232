/*
 * Shows a loading splash for about two seconds and then decides where the user goes next. A
 * repeating timer runs while the activity is in the foreground, counting ticks on the UI thread.
 * After the third tick it stops itself and checks the locally stored user. A user with a positive
 * id goes to PrincipalBingo. Any other user makes the screen fetch city and department data and
 * then go to Registro. The bingo received in the launching intent is forwarded in both cases.
 */
package com.garnenix.clubdelsur.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.JSON;
import com.garnenix.clubdelsur.model.Usuario;
import com.garnenix.clubdelsur.persistencia.Database;
import com.garnenix.clubdelsur.persistencia.GestorDB;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PresentacionBingo extends AppCompatActivity {

    /**
     * Read from the "bingo" extra in onCreate and passed on unchanged to PrincipalBingo or
     * Registro.
     */
    private Bingo bingo;

// temporizador
    private int count = 0;
    /**
     * Both the timer and its task are rebuilt on every onResume, because a cancelled Timer or
     * TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask tarea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentacion_bingo);
        ProgressBar pbCargando = findViewById(R.id.presentacionbingo_pb_cargando);
        // Tints the indeterminate spinner with the app's white color, replacing the drawable's own
        // color through SRC_IN.
        pbCargando.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_IN);

        // Expects extras to be present with a Serializable under "bingo", as Principal puts it
        // when it starts this screen.
        bingo = (Bingo) getIntent().getExtras().getSerializable("bingo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        iniciarTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause also resets count, so returning to the screen restarts the full wait
        // instead of resuming it.
        detenerTimer();
    }

    private void iniciarTimer(){
        timer = new Timer();
        iniciarTarea();
        // First run is immediate, then one every 1000 ms. count reaches 1, 2 and 3 at 0 s, 1 s and
        // 2 s, so the check fires at about 2 s.
        timer.schedule(tarea,0,1000);
    }

    private void iniciarTarea(){
        tarea = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's background thread, so the counter and the
                // navigation are moved to the main thread.
                runOnUiThread(() -> {
                    count++;
                    // 2 = tiempo de espera
                    if(count > 2) {
                        // Stopped before verifying so that later ticks cannot start a second
                        // navigation.
                        detenerTimer();
                        verificarUsuario();
                    }
                });
            }
        };
    }

    private void detenerTimer(){
        if(timer != null && tarea != null){
            tarea.cancel();
            timer.purge();
            timer.cancel();
            timer = null;
            count = 0;
        }
    }

    private void verificarUsuario(){
        Database db = Database.getDatabase(PresentacionBingo.this);
        Usuario usuario  = GestorDB.obtenerUsuario(db);
        if(usuario != null){
            // A null user shows an error and closes the screen. A positive id goes straight to the
            // bingo screen, and zero or negative ids take the registration path.
            if(usuario.getId() > 0){
                // navegar a bingo
                Intent intent = new Intent(this, PrincipalBingo.class);
                intent.putExtra("usuario",usuario);
                intent.putExtra("bingo",bingo);
                startActivity(intent);
                finish();
            }else{
                // navegar a registro
                obtenerCiudadDepto();
            }
        }else{
            Toast.makeText(getApplicationContext(),"Error. Por favor intente nuevamente.",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void obtenerCiudadDepto(){
        JsonObjectRequest jor = new JsonObjectRequest(
            Request.Method.GET,
            "https://www.clubapp.example/app/web_services/obtener_ciudad_depto.php",
            null,
            new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject json) {
                    // Registro opens only when the parser returns true. The screen finishes after
                    // either outcome, but the error listener below leaves it open.
                    if(JSON.parseJsonObtenerCiudadDepto(json)) {
                        // ir a pantalla registro
                        Intent intent = new Intent(PresentacionBingo.this, Registro.class);
                        intent.putExtra("bingo",bingo);
                        startActivity(intent);
                    }else{
                        Toast.makeText(getApplicationContext(),"Error. Por favor intente nuevamente.",Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("####","Error onErrorResponse(): " + error.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                }
            }
        );

        MyClubSingleton.getInstance(PresentacionBingo.this).addToRequestQueue(jor);
    }



}
