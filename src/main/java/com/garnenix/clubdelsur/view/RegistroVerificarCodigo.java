/*
 * Confirms a phone number with the SMS code the user types and then registers that user with the
 * server. onCreate reads the form data and the verification id sent by the previous screen, then
 * starts a one-minute countdown that closes the screen when it reaches zero. Tapping verify builds
 * a Firebase phone credential and signs in. On success the countdown stops and registrarUsuario
 * posts the data through Volley, saves the returned user locally and hands it back to the caller
 * as the activity result. The countdown and the form controls are shared by all these steps, and
 * the countdown ticks are moved onto the main thread so they can touch the views.
 */
package com.garnenix.clubdelsur.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.santalu.maskara.widget.MaskEditText;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Ciudad;
import com.garnenix.clubdelsur.model.Departamento;
import com.garnenix.clubdelsur.model.JSON;
import com.garnenix.clubdelsur.model.Usuario;
import com.garnenix.clubdelsur.persistencia.Database;
import com.garnenix.clubdelsur.persistencia.GestorDB;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistroVerificarCodigo extends AppCompatActivity {

    /**
     * Both come from the intent extras: their ids go into the server request and their names into
     * the locally saved Usuario.
     */
    private Departamento departamento;
    private Ciudad ciudad;

    private String nombre;
    private String telefono;
    private String direccion;
    private String dni;
    private Usuario usuario;

    private FirebaseAuth mAuth;
    /**
     * Verification id passed by the previous screen under the "credentials" extra; it must be
     * paired with the SMS code to build the credential.
     */
    private String idVerificacion;

    private MaskEditText codigo;
    private Button verificar;
    private TextView contador;
    private TextView error;
    private ProgressBar cargando;

    private Timer timer;
    private TimerTask tarea;
    /**
     * Seconds left. Each timer tick subtracts one, and the value is not reset when the timer is
     * restarted after a server error.
     */
    private int segundos = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro_verificar_codigo);

        // The previous screen must put ciudad and departamento into the extras as Serializable
        // values, because both are cast and used without a null check.
        Bundle extras = getIntent().getExtras();
        ciudad = (Ciudad) extras.getSerializable("ciudad");
        departamento = (Departamento) extras.getSerializable("departamento");

        mAuth = FirebaseAuth.getInstance();

        nombre = getIntent().getStringExtra("nombre");
        telefono = getIntent().getStringExtra("telefono");
        dni = getIntent().getStringExtra("dni");
        direccion = getIntent().getStringExtra("direccion");
        idVerificacion = getIntent().getStringExtra("credentials");

        contador = findViewById(R.id.registroverificacioncodigo_tv_segundos);
        codigo = findViewById(R.id.registroverificacioncodigo_me_codigo);
        verificar = findViewById(R.id.registroverificacioncodigo_bt_verificar);
        error = findViewById(R.id.registroverificacioncodigo_tv_error);
        cargando = findViewById(R.id.registroverificacioncodigo_pb_cargando);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        cargando.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_IN);

        // Matches the starting value of segundos; the first tick runs at once and shows 59.
        contador.setText("00:00:60");

        iniciarTimer();

        codigo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count > 0 means characters were added, so a deletion leaves a shown error in
                // place; the error clears as soon as the user types again.
                if (count > 0 && !s.toString().trim().isEmpty()) {
                    error.setVisibility(View.INVISIBLE);
                    error.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        verificar.setOnClickListener(v -> {
            // getUnMasked returns the text without the mask's characters, so only what the user
            // actually typed is checked and sent.
            String cod = codigo.getUnMasked().trim();
            if (!cod.isEmpty()) {
                // The button stays disabled while sign-in runs so a second tap cannot submit
                // again. It is re-enabled when sign-in or the registration fails.
                verificar.setEnabled(false);
                cargando.setVisibility(View.VISIBLE);
                // getCredential pairs the previous screen's verification id with the typed code.
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(idVerificacion, cod);
                signInWithPhoneAuthCredential(credential);
            } else {
                error.setText(getString(R.string.registroverificarcodigo_codigo_error));
                error.setVisibility(View.VISIBLE);
                codigo.requestFocus();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        detenerTimer();
    }

    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        // The listener is bound to this activity, so it runs on the main thread and may update the
        // views directly.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        detenerTimer();
                        // The countdown stops first so that the timer cannot close the screen
                        // while the server request is pending.
                        registrarUsuario(nombre, telefono, dni, direccion, ciudad.getId(), departamento.getId());
                    } else {
                        // An invalid code shows its error; any other failure a toast. Both
                        // restore the form so that the code can be sent again.
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            error.setText(getString(R.string.registroverificarcodigo_verificacion_error));
                            error.setVisibility(View.VISIBLE);
                            codigo.requestFocus();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }
                        verificar.setEnabled(true);
                        cargando.setVisibility(View.INVISIBLE);
                    }
                });
    }

    /**
     * A new task is built on each call because a cancelled TimerTask cannot be scheduled again;
     * delay 0 and period 1000 give one tick per second, starting at once.
     */
    private void iniciarTimer() {
        timer = new Timer();
        iniciarTarea();
        timer.schedule(tarea, 0, 1000);
    }

    private void iniciarTarea() {
        tarea = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs its tasks on its own thread, so the decrement and the view
                // updates go through the main thread, which also keeps segundos changed by a
                // single thread.
                runOnUiThread(() -> {
                    --segundos;
                    // Pads one-digit values: 7 gives "00:00:07", while 10 gives "00:00:10".
                    if (segundos < 10) {
                        contador.setText("00:00:0" + segundos);
                    } else {
                        contador.setText("00:00:" + segundos);
                    }
                    // Because the first tick runs at time zero, segundos reaches 0 on the 60th
                    // tick, about 59 seconds after the start. The screen then closes without
                    // setting a result, so the caller sees it as cancelled.
                    if (segundos == 0) {
                        detenerTimer();
                        Toast.makeText(RegistroVerificarCodigo.this,
                                getString(R.string.registroverificarcodigo_tiempo_error),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        };
    }

    private void detenerTimer() {
        // Cancels the task and the timer, and drops the timer. Because timer becomes null, a second
        // call does nothing.
        if (timer != null && tarea != null) {
            tarea.cancel();
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sends the registration as a JSON body through the shared Volley queue. The two ids are sent
     * as strings.
     */
    private void registrarUsuario(String nombre, String telefono, String dni, String direccion, int id_ciudad, int id_departamento) {
        HashMap<String, String> parametros = new HashMap<>();
        parametros.put("nombre", nombre);
        parametros.put("telefono", telefono);
        parametros.put("dni", dni);
        parametros.put("direccion", direccion);
        parametros.put("id_departamento", String.valueOf(id_departamento));
        parametros.put("id_ciudad", String.valueOf(id_ciudad));

        String url = "https://www.clubapp.example/club_app/web_services/registrar_persona.php";
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                url,
                new JSONObject(parametros),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // -1 marks a failed registration. The screen closes with no result set,
                        // and the timer was already stopped when sign-in succeeded.
                        int id = JSON.parseJsonRegistrarUsuario(response);
                        if (id == -1) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Registro exitoso
                            usuario = new Usuario(id, nombre, telefono, dni, direccion, ciudad.getNombre(), departamento.getNombre());
                            Intent intent = new Intent();
                            // The user counts as registered only if the local save succeeds;
                            // otherwise the caller gets RESULT_CANCELED with an intent that
                            // carries no user.
                            if (GestorDB.actualizarDatosUsuario(Database.getDatabase(RegistroVerificarCodigo.this), usuario)) {
                                intent.putExtra("usuario", usuario);
                                setResult(Activity.RESULT_OK, intent);
                            } else {
                                setResult(Activity.RESULT_CANCELED, intent);
                            }
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a network error the form is restored and the countdown goes on, so
                        // the code can be sent again before the time runs out.
                        Log.e("####", "Error onErrorResponse(): " + error.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                        verificar.setEnabled(true);
                        cargando.setVisibility(View.INVISIBLE);
                        // segundos keeps its value, so the new timer resumes from where sign-in
                        // stopped it, and its immediate first tick removes one more second.
                        iniciarTimer();
                    }
                });
        // Volley delivers onResponse and onErrorResponse on the main thread, which is why both
        // update views directly.
        MyClubSingleton.getInstance(this).addToRequestQueue(jsonReq);
    }
}
