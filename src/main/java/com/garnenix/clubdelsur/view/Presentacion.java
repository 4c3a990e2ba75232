/*
 * Splash screen that shows the installed version, waits about two seconds, then fetches the remote
 * configuration. It then opens the main screen, or offers an update when the server's version
 * differs from the installed one. The wait runs only while the screen is in the foreground:
 * onPause stops the timer and resets the counter, and onResume starts again from zero. A failed or
 * unparsable reply shows a server error and closes the screen.
 */
package com.garnenix.clubdelsur.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Configuracion;
import com.garnenix.clubdelsur.model.JSON;

import java.util.Timer;
import java.util.TimerTask;

public class Presentacion extends AppCompatActivity {
    private static final String TAG = "#####";

    private RequestQueue requestQueue;
    private Timer timer;
    private TimerTask tarea;
    /**
     * Counts timer ticks and is touched only on the UI thread.
     */
    private int count = 0;
    private String numVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentacion);

        TextView version = findViewById(R.id.presentacion_tv_version);
        obtenerVersion();
        version.setText("v"+numVersion);
    }

    private void obtenerVersion() {
        try {
            // The version name read here is later compared as a string with the server's version.
            numVersion = getApplicationContext().getPackageManager()
                    .getPackageInfo("com.garnenix.clubdelsur", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Error obtenerVersion() " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        iniciarTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        detenerTimer();
    }

    private void iniciarTimer(){
        timer = new Timer();
        iniciarTarea();
        timer.schedule(tarea, 0, 1000);
    }

    private void iniciarTarea(){
        tarea = new TimerTask() {
            @Override
            public void run() {
                Presentacion.this.runOnUiThread(() -> {
                    count++;
                    // Ticks come at 0, 1000 and 2000 ms, so the third tick (count 3) triggers the
                    // request.
                    if(count > 2) {
                        // The timer is stopped first so the configuration request is sent only
                        // once.
                        detenerTimer();
                        buscarConfiguracion();
                    }
                });
            }
        };
    }

    private void detenerTimer(){
        if(timer != null && tarea != null) {
            tarea.cancel();
            timer.purge();
            timer.cancel();
            timer = null;
            // Resetting count makes every resume restart the full wait.
            count = 0;
        }
    }

    private void mostrarPantallaPrincipal() {
        Intent i = new Intent(this, Principal.class);
        // Clears the task so back from the main screen does not return here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    private void showDialogVersion() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.activity_nueva_version);

        Button actualizar = dialog.findViewById(R.id.nuevaversion_bt_actualizar);
        actualizar.setOnClickListener(v -> {
            try {
                // Tries the store app URI first. If no app handles it, the store web address from
                // the configuration is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.garnenix.clubdelsur")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(Configuracion.getPlaystore())));
            }
        });

        Button cancelar = dialog.findViewById(R.id.nuevaversion_bt_cancelar);
        cancelar.setOnClickListener(v -> mostrarPantallaPrincipal());

        // Cancelling or dismissing the dialog continues to the main screen. The update button
        // leaves the dialog and this activity open.
        dialog.setOnCancelListener(dialog1 -> mostrarPantallaPrincipal());

        dialog.show();
    }

    private void buscarConfiguracion() {
        String url = "https://www.app-server.example/app/web_services/obtener_configuracion.php";
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
            response -> {
                // parseJsonConfiguracion fills Configuracion and reports success. The match is
                // exact, so "1.2" against "1.2.0" shows the update dialog.
                if(JSON.parseJsonConfiguracion(response)) {
                    if(Configuracion.getVersion().equals(numVersion)) {
                        mostrarPantallaPrincipal();
                    } else {
                        showDialogVersion();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }, error -> {
                Log.e(TAG, "Error onErrorResponse(): " + error.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                finish();
            });

        // Agrega la solicitud a la cola.
        MyClubSingleton.getInstance(this).addToRequestQueue(objectRequest);
    }
}
