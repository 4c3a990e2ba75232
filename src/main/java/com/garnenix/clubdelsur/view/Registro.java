/*
 * Collects a person's registration details and checks by phone number whether the server already
 * knows them. A known person is logged straight in; a new number is first verified by SMS. On
 * submit the number goes to a lookup service. An id of -1 starts phone verification, whose
 * code-sent callback later opens RegistroVerificarCodigo through an activity-result launcher; any
 * other id is saved locally. Both routes end in mostrarPantallaPrincipalBingo, which forwards the
 * user and the bingo received at start.
 */
package com.garnenix.clubdelsur.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.Ciudad;
import com.garnenix.clubdelsur.model.Configuracion;
import com.garnenix.clubdelsur.model.Departamento;
import com.garnenix.clubdelsur.model.JSON;
import com.garnenix.clubdelsur.model.Usuario;
import com.garnenix.clubdelsur.persistencia.Database;
import com.garnenix.clubdelsur.persistencia.GestorDB;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Registro extends AppCompatActivity {
    /**
     * Built in onCreate, before any click can call registrarUsuario, and handed to each
     * verification request.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private ActivityResultLauncher<Intent> activityResultLauncher;
    private TextInputEditText nombre, dni, telefono, direccion;
    private AutoCompleteTextView departamento, ciudad;
    private CheckBox terminos;
    private TextView error;
    private Button registrarse;
    private ProgressBar cargando;
    private FirebaseAuth mAuth;
    /**
     * Filled either from the lookup response or from the code screen's result, then forwarded to
     * PrincipalBingo.
     */
    private Usuario usuario = null;
    /**
     * Read from the starting intent and only passed on, unchanged, to PrincipalBingo.
     */
    private Bingo bingo = null;
    /**
     * Set only by picking an item from the combo; typed text alone leaves these null, and validar
     * then rejects the form.
     */
    private Departamento deptoSeleccionado = null;
    private Ciudad ciudadSeleccionada = null;
    /**
     * Replaced each time a department is picked and null before that, so the city combo has no
     * items until a department is chosen.
     */
    private ArrayAdapter adapterCiudades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);

        // The starting intent must carry extras; if it has none, getExtras returns null and this
        // line throws.
        bingo = (Bingo) getIntent().getExtras().getSerializable("bingo");
        ImageView regresar = findViewById(R.id.registro_iv_regresar);
        nombre = findViewById(R.id.registro_et_nombre);
        dni = findViewById(R.id.registro_et_dni);
        telefono = findViewById(R.id.registro_et_celular);
        direccion = findViewById(R.id.registro_et_direccion);
        departamento = findViewById(R.id.registro_cb_departamentos);
        ciudad = findViewById(R.id.registro_cb_ciudades);
        terminos = findViewById(R.id.registro_cb_terminos);
        error = findViewById(R.id.registro_tv_error);
        registrarse = findViewById(R.id.registro_bt_registrar);
        cargando = findViewById(R.id.registro_pb_cargando);
        TextView tvVerTerminos = findViewById(R.id.registro_tv_ver_terminos);

        // Lifts all StrictMode thread checks, so disk or network work on the main thread is
        // neither logged nor penalized.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ArrayAdapter adapterDepto = new ArrayAdapter(this, R.layout.activity_registro_item_combo,  Configuracion.getDepartamentos());
        departamento.setAdapter(adapterDepto);
        // Picking a department resets the chosen city and loads that department's cities.
        departamento.setOnItemClickListener(((parent, view, position, id) -> {
            deptoSeleccionado = (Departamento) adapterDepto.getItem(position);
            cargarComboCiudades();
        }));
        ciudad.setOnItemClickListener(((parent, view, position, id) ->{
            ciudadSeleccionada = (Ciudad) adapterCiudades.getItem(position);
        }));
        mAuth = FirebaseAuth.getInstance();
        cargando.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_IN );
        nombre.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        direccion.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        regresar.setOnClickListener((v)->{
            finish();
        });
        // Each field watcher hides the error message once text is added and the field is not
        // blank; deletions, where count is 0, leave the message shown.
        nombre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence texto, int start, int before, int count) {
                if(count > 0 && !texto.toString().trim().isEmpty()){
                    error.setVisibility(View.GONE);
                    error.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        dni.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence texto, int start, int before, int count) {
                if(count > 0 && !texto.toString().trim().isEmpty()) {
                    error.setVisibility(View.GONE);
                    error.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        telefono.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence texto, int start, int before, int count) {
                if(count > 0 && !texto.toString().trim().isEmpty()) {
                    error.setVisibility(View.GONE);
                    error.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        direccion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence texto, int start, int before, int count) {
                if(count > 0 && !texto.toString().trim().isEmpty()) {
                    error.setVisibility(View.GONE);
                    error.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
        // Only checking the box clears the error; unchecking leaves it for validar to report on
        // the next submit.
        terminos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean estado) {
                if(estado){
                    error.setVisibility(View.GONE);
                    error.setText("");
                }
            }
        });
        tvVerTerminos.setOnClickListener((v)->{
            try {
                final Intent miIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/"));
                startActivity(miIntent);
            }
            catch (Exception e){
                Toast.makeText(getApplicationContext(), getString(R.string.registro_ver_terminos_error), Toast.LENGTH_SHORT).show();
            }
        });
        // The button stays disabled and the spinner visible through the lookup and verification
        // round trip, and the failure branches turn them back. Example: typing 1122334455 sends
        // +541122334455.
        registrarse.setOnClickListener((v)->{
            if(validar()){
                registrarse.setEnabled(false);
                cargando.setVisibility(View.VISIBLE);
                registrarUsuario("+54"+telefono.getText().toString().trim());
            }
        });
        // Instant verification does nothing here; the flow goes on only through onCodeSent, or
        // stops with a toast in onVerificationFailed.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {}

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                registrarse.setEnabled(true);
                cargando.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCodeSent(final String idVerificacion, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(idVerificacion, forceResendingToken);

                // Waits 8000 ms with the spinner still up; the guard avoids touching the views of
                // an activity that closed in the meantime. Fields are read when the delay ends, so
                // edits made during the wait are what gets sent.
                new Handler().postDelayed(() -> {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    cargando.setVisibility(View.INVISIBLE);
                    registrarse.setEnabled(true);
                    String nombre_s = nombre.getText().toString().trim();
                    String telefono_s = "+54"+telefono.getText().toString().trim();
                    String dni_s = dni.getText().toString().trim();
                    String direccion_s = direccion.getText().toString().trim();
                    Intent intent =  new Intent(Registro.this, RegistroVerificarCodigo.class);
                    intent.putExtra("nombre", nombre_s);
                    intent.putExtra("telefono", telefono_s);
                    intent.putExtra("dni", dni_s);
                    intent.putExtra("direccion", direccion_s);
                    intent.putExtra("ciudad", ciudadSeleccionada);
                    intent.putExtra("departamento", deptoSeleccionado);
                    // The verification id from onCodeSent travels under the credentials key.
                    intent.putExtra("credentials", idVerificacion);
                    activityResultLauncher.launch(intent);
                }, 8000);
            }
        };
        // Registered in onCreate because result launchers must be registered before the activity
        // starts. Any result other than OK with data, including backing out of the code screen,
        // closes this screen too.
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult activityResult) {
                if(activityResult.getResultCode() == RESULT_OK && activityResult.getData()!=null){
                    usuario = (Usuario) activityResult.getData().getSerializableExtra("usuario");
                    mostrarPantallaPrincipalBingo();
                }
                else{
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    /**
     * Clearing the city text and selection first stops a city from the previous department from
     * being sent with the new one.
     */
    private void cargarComboCiudades() {
        if(deptoSeleccionado != null){
            ciudadSeleccionada = null;
            ciudad.setText("");
            adapterCiudades = new ArrayAdapter(this, R.layout.activity_registro_item_combo,  deptoSeleccionado.getCiudades());
            ciudad.setAdapter(adapterCiudades);
        }
    }

    /**
     * Checks the fields in screen order and stops at the first failure, showing its message and
     * focusing that field; the terms box gets a message but no focus. Text made only of blanks
     * counts as empty because each value is trimmed.
     */
    private boolean validar(){
        if(nombre.getText().toString().trim().isEmpty()){
            error.setText(getString(R.string.registro_nombre_error));
            error.setVisibility(View.VISIBLE);
            nombre.requestFocus();
            return false;
        }
        else if(dni.getText().toString().trim().isEmpty()){
            error.setText(getString(R.string.registro_dni_error));
            error.setVisibility(View.VISIBLE);
            dni.requestFocus();
            return false;
        }
        else if(telefono.getText().toString().trim().isEmpty()){
            error.setText(getString(R.string.registro_telefono_error));
            error.setVisibility(View.VISIBLE);
            telefono.requestFocus();
            return false;
        }
        else if(direccion.getText().toString().trim().isEmpty()){
            error.setText(getString(R.string.registro_direccion_error));
            error.setVisibility(View.VISIBLE);
            direccion.requestFocus();
            return false;
        }
        else if(deptoSeleccionado == null){
            error.setText(getString(R.string.registro_departamento_error));
            error.setVisibility(View.VISIBLE);
            departamento.requestFocus();
            return false;
        }
        else if(ciudadSeleccionada == null){
            error.setText(getString(R.string.registro_localidad_error));
            error.setVisibility(View.VISIBLE);
            ciudad.requestFocus();
            return false;
        }
        else if(!terminos.isChecked()){
            error.setText(getString(R.string.registro_aceptar_terminos_error));
            error.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Finishing here removes registration from the back stack, so pressing back on the bingo
     * screen does not return to the form.
     */
    private void mostrarPantallaPrincipalBingo(){
        Intent intent = new Intent(this, PrincipalBingo.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("bingo", bingo);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the number as JSON under telefono. Volley delivers the response and error callbacks on
     * the main thread, so they can update views directly.
     */
    private void registrarUsuario(final String numero){
        HashMap<String, String> params =  new HashMap<>();
        params.put("telefono", numero);
        JsonObjectRequest jsonObjectRequest =  new JsonObjectRequest(Request.Method.POST, "https://www.appmaker.example/club_del_sur_app/web_services/existe_persona.php", new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null result means the response could not be read as a user. An id of -1 starts
                // SMS verification, and any other id is taken as an already registered person.
                usuario = JSON.parseJsonExisteUsuario(response);
                if(usuario!=null) {
                    if (usuario.getId() == -1) {
                        try {
                            // A 60-second timeout bounds the code request, and setActivity ties
                            // the verification flow to this screen.
                            PhoneAuthOptions options = PhoneAuthOptions.newBuilder(mAuth)
                                    .setPhoneNumber(numero)
                                    .setTimeout(60L, TimeUnit.SECONDS)
                                    .setActivity(Registro.this)
                                    .setCallbacks(mCallbacks)
                                    .build();
                            PhoneAuthProvider.verifyPhoneNumber(options);
                        }
                        catch (Exception e){
                            Log.d("####","ERROR: "+e.getMessage());
                            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            registrarse.setEnabled(true);
                            cargando.setVisibility(View.INVISIBLE);
                        }
                    }
                    else{
                        // A known user is stored locally first; the bingo screen opens only if
                        // that write reports success.
                        if(GestorDB.actualizarDatosUsuario(Database.getDatabase(Registro.this), usuario)) {
                            mostrarPantallaPrincipalBingo();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                            registrarse.setEnabled(true);
                            cargando.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    registrarse.setEnabled(true);
                    cargando.setVisibility(View.INVISIBLE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("####", "Error onErrorResponse(): "+error.getMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                registrarse.setEnabled(true);
                cargando.setVisibility(View.INVISIBLE);
            }
        });
        // The request is queued on the shared queue and sent asynchronously, so this method
        // returns at once.
        MyClubSingleton.getInstance(Registro.this).addToRequestQueue(jsonObjectRequest);
    }
}
