/*
 * Main menu of the app: a bingo button, a radio button and contact buttons built from values in
 * Configuracion. Contact buttons whose configured value is empty are hidden. The bingo button asks
 * the server for a pending bingo. If one exists, it opens PresentacionBingo. If none exists, it
 * shows a notice and then checks the first unverified card stored in the local database against
 * the server, marking it verified and showing the prizes won. Contacts with several numbers open a
 * chooser dialog backed by AdapterItemNumeros. Social buttons try the native app first and fall
 * back to VerWeb, passing an action code.
 */
package com.garnenix.clubdelsur.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.Carton;
import com.garnenix.clubdelsur.model.Configuracion;
import com.garnenix.clubdelsur.model.Ganador;
import com.garnenix.clubdelsur.model.JSON;
import com.garnenix.clubdelsur.model.Utilitarios;
import com.garnenix.clubdelsur.persistencia.Database;
import com.garnenix.clubdelsur.persistencia.GestorDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Clase Principal.
 * @file Principal.java
 * @brief Muestra los botones contacto y el acceso al bingo.
 */
public class Principal extends AppCompatActivity {

    // Widgets
    private ImageButton bingoBoton;
    /**
     * Every contact button except bingo and radio can be set to GONE by habilitarBotones when its
     * configured value is empty.
     */
    private ImageButton radio;
    private ImageButton whatsapp;
    private ImageButton llamar;
    private ImageButton facebook;
    private ImageButton instagram;
    private ImageButton twitter;

    // Varibles
    private String nombreBingo;

    /**
     * Método onCreate.
     * @param savedInstanceState Objeto con la instancia anterior guardada con onSaveInstanceState().
     * @return Nada
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        // hooks
        bingoBoton = findViewById(R.id.principal_ib_bingo);
        radio = findViewById(R.id.principal_ib_radio);
        whatsapp = findViewById(R.id.principal_ib_whatsapp);
        llamar = findViewById(R.id.principal_ib_llamar);
        facebook = findViewById(R.id.principal_ib_facebook);
        instagram = findViewById(R.id.principal_ib_instagram);
        twitter = findViewById(R.id.principal_ib_twitter);
        TextView domicilio = findViewById(R.id.principal_tv_domicilio);
        // The address text comes from the static Configuracion values, which must already be
        // filled before this activity starts.
        domicilio.setText(Configuracion.getDomicilio());

        // Must run after the view lookups above, because it reads the button fields.
        habilitarBotones();

        // acciones
        bingoBoton.setOnClickListener(view -> {
            // Disabled to stop repeated taps from queuing duplicate requests. Both callbacks in
            // verificarBingoPendiente enable it again.
            bingoBoton.setEnabled(false);
            verificarBingoPendiente();
        });

        radio.setOnClickListener(view -> {
            // Same guard as the bingo button. Both callbacks in buscarConfiguracionRadio enable
            // the button again.
            radio.setEnabled(false);
            buscarConfiguracionRadio();
        });

        whatsapp.setOnClickListener(view -> {
            if(!Configuracion.getWhatsapp().isEmpty()){
                try{
                    // Exactly one number opens the chat directly. Any other count, including zero,
                    // goes to the chooser dialog with action code 1.
                    ArrayList<String> numeros = Utilitarios.obtenerTelefonos(Configuracion.getWhatsapp());
                    if(numeros.size() == 1){
                        try {
                            Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                            // Targets the chat screen of the WhatsApp package explicitly. The
                            // "jid" extra is the number followed by the "@s.whatsapp.net" suffix.
                            whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                            whatsappIntent.setAction(Intent.ACTION_SEND);
                            String num = numeros.get(0) + "@s.whatsapp.net";
                            whatsappIntent.putExtra("jid", num);
                            whatsappIntent.setPackage("com.whatsapp");
                            this.startActivity(whatsappIntent);
                        }catch(Exception e) {
                            Toast.makeText(getApplicationContext(),getString(R.string.principal_error_whatsapp),Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // mostrar dialog para escoger número
                        showDialogContacto(numeros,1);
                    }
                }catch(Exception e){
                    // The outer catch also covers a failure while extracting the numbers from the
                    // configured string.
                    Toast.makeText(getApplicationContext(),getString(R.string.principal_error_whatsapp),Toast.LENGTH_SHORT).show();
                }
            }
        });

        llamar.setOnClickListener(view -> {
            // Unlike the WhatsApp handler, number extraction here has no surrounding try. The
            // button is hidden when the phone value is empty.
            ArrayList<String> numeros = Utilitarios.obtenerTelefonos(Configuracion.getTelefono());
            if(numeros.size() == 1){
                try {
                    String uri = "tel:" + numeros.get(0);
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call, so no call permission is needed.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                    startActivity(i);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), getString(R.string.principal_error_llamar), Toast.LENGTH_SHORT).show();
                }
            }else{
                // mostrar dialog para escoger número
                showDialogContacto(numeros,2);
            }
        });

        facebook.setOnClickListener(view -> {
            if(!Configuracion.getFacebook().isEmpty()){
                try {
                    // getFacebookPageURL picks an app or web URI depending on whether the Facebook
                    // app is installed. If starting it fails, the catch opens VerWeb with action
                    // 1.
                    String facebookUrl = getFacebookPageURL(this,Configuracion.getFacebook());
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    startActivity(facebookIntent);
                } catch (Exception e) {
                    try{
                        Intent intent = new Intent(Principal.this, VerWeb.class);
                        // VerWeb action codes used here: 1 Facebook, 2 Instagram, 3 Twitter.
                        intent.putExtra("accion",1);
                        startActivity(intent);
                    }catch (Exception ex){
                        Log.d("#####","ERROR: " + ex.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.principal_error_facebook), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        instagram.setOnClickListener(view -> {
            if(!Configuracion.getInstagram().isEmpty()){
                try{
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/_u/" + Configuracion.getInstagram()));
                    // Restricting the intent to the Instagram package makes startActivity throw
                    // when that app is missing, which leads to the VerWeb fallback with action 2.
                    instagramIntent.setPackage("com.instagram.android");
                    startActivity(instagramIntent);
                }catch (Exception e){
                    try{
                        Intent intent = new Intent(Principal.this, VerWeb.class);
                        intent.putExtra("accion",2);
                        startActivity(intent);
                    }catch (Exception ex){
                        Log.d("#####","ERROR: " + ex.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.principal_error_instagram), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        twitter.setOnClickListener(view -> {
            if(!Configuracion.getTwitter().isEmpty()){
                try {
                    // falla si la app de Twitter no está instalada
                    getPackageManager().getPackageInfo("com.twitter.android", 0);
                    Intent twitterAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + Configuracion.getTwitter()));
                    startActivity(twitterAppIntent);
                } catch (Exception e) {
                    try{
                        Intent intent = new Intent(Principal.this, VerWeb.class);
                        intent.putExtra("accion",3);
                        startActivity(intent);
                    }catch (Exception ex){
                        Log.d("#####","ERROR: " + ex.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.principal_error_twitter), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

    }

    /**
     * Buttons are only hidden here, never shown again. The click handlers above still check
     * isEmpty for WhatsApp and the social networks.
     */
    private void habilitarBotones(){
        if(Configuracion.getWhatsapp().isEmpty()){
            whatsapp.setVisibility(View.GONE);
        }
        if(Configuracion.getTelefono().isEmpty()){
            llamar.setVisibility(View.GONE);
        }
        if(Configuracion.getFacebook().isEmpty()){
            facebook.setVisibility(View.GONE);
        }
        if(Configuracion.getInstagram().isEmpty()){
            instagram.setVisibility(View.GONE);
        }
        if(Configuracion.getTwitter().isEmpty()){
            twitter.setVisibility(View.GONE);
        }
    }

    /**
     * Muestra un dialog para seleccionar un número de contacto.
     * @param numeros Lista de números de contacto.
     * @param accion Número de acción: accion 1 WhatsApp - acción 2 llamada.
     * @return Nada
     */
    private void showDialogContacto(List<String> numeros, int accion){
        // generar dialog
        Dialog dialog = new Dialog(this);
        // Reuses the activity_ver_telefonos layout as the content of a plain Dialog.
        dialog.setContentView(R.layout.activity_ver_telefonos);

        // hooks
        ImageView regresar = dialog.findViewById(R.id.vertelefonos_iv_regresar);
        TextView titulo = dialog.findViewById(R.id.vertelefonos_tv_titulo);
        ListView lvNumeros = dialog.findViewById(R.id.vertelefonos_lv_numeros);

        // acciones
        regresar.setOnClickListener(view -> dialog.dismiss());

        // mensaje titulo
        if(accion == 1){
            // Any action other than 1 gets the call title and, in the click handler below, the
            // dial behavior.
            titulo.setText(getString(R.string.principal_enviar_whatsapp));
        }else{
            titulo.setText(getString(R.string.principal_llamar));
        }

        // lista numeros
        lvNumeros.setAdapter(new AdapterItemNumeros(this,numeros));
        // Each click launches the chosen contact action. The dialog stays open until the back icon
        // is pressed or it is cancelled.
        lvNumeros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try{
                    // The number is read back through the adapter at the clicked position. The
                    // same WhatsApp and dial intents as the single-number paths are built from it.
                    String numero = lvNumeros.getAdapter().getItem(i).toString();
                    if(accion == 1){
                        Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
                        whatsappIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        String num = numero + "@s.whatsapp.net";
                        whatsappIntent.putExtra("jid", num);
                        whatsappIntent.setPackage("com.whatsapp");
                        startActivity(whatsappIntent);
                    }else{
                        String uri = "tel:" + numero;
                        Intent i1 = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                        startActivity(i1);
                    }
                }catch (Exception e){
                    // Any failure, such as the target app missing, only shows a generic error
                    // toast.
                    Toast.makeText(getApplicationContext(),getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // mostrar dialgo
        dialog.show();
    }

    /**
     * Adaptador para lista de números de telefóno.
     */
    class AdapterItemNumeros extends BaseAdapter {

        private Context context;
        /**
         * Holds the caller's list reference. Rows and the count follow that list.
         */
        private List<String> numeros;

        public AdapterItemNumeros(Context context, List<String> items) {
            this.context = context;
            this.numeros = items;
        }

        @Override
        public int getCount() {
            return numeros.size();
        }

        @Override
        public String getItem(int i) {
            return numeros.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, since the numbers carry no id of their own.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Reuses a recycled row when the list supplies one and inflates only when none is
            // given. The text is always reset, so reused rows never show a stale number.
            View vista = convertView;
            if(vista == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vista = inflater.inflate(R.layout.activity_ver_telefonos_item, viewGroup, false);
            }

            // hooks
            TextView tvTelefono = vista.findViewById(R.id.vertelefonositem_tv_telefono);
            tvTelefono.setText(getItem(position));

            return vista;
        }

    }

    // obtener la URL de la página de Facebook según la app instalada
    public static String getFacebookPageURL(Context context, String id) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the Facebook app is absent, which
            // sends control to the plain web URL branch.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=https://www.facebook.com/" + id;
            } else { //older versions of fb app
                return "fb://page/" + id;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "https://www.facebook.com/"+id+"/"; //normal web url
        }
    }

    /**
     * Muestra un dialog de sin bingo y verifica si el cartón pendiente es ganador.
     * @return Nada
     */
    private void showDialogBingo(){
        // generar dialog
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_sin_bingo);

        // hooks
        Button aceptar = dialog.findViewById(R.id.dialogsinbingo_bt_aceptar);

        // acciones
        aceptar.setOnClickListener(view -> {
            // Accepting and cancelling with back or an outside tap both lead to controlarGanador.
            // A programmatic dismiss does not fire the cancel listener, so it runs once per close.
            dialog.dismiss();
            controlarGanador();
        });

        dialog.setOnCancelListener(dialogInterface -> controlarGanador());

        // mostrar
        dialog.show();
    }

    /**
     * Takes one unverified card from the local database. With none, nothing is shown. Otherwise it
     * stores the card's bingo name for the result dialog title and asks the server about that
     * card.
     */
    private void controlarGanador(){
        Database db = Database.getDatabase(Principal.this);
        Carton carton = GestorDB.cartonNoVerificado(db);
        if(carton != null){
            nombreBingo = carton.getNombreBingo();
            verificarGanador(carton.getId(),carton.getIdBingo());
        }
    }

    /**
     * Muestra un dialog de verificar ganador.
     * @param idCarton Id del cartón ganador.
     * @param ganadores Lista de premios ganados.
     * @return Nada
     */
    private void showDialogVerificarGanadores(int idCarton, List<Ganador> ganadores){
        // generar dialog
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.activity_ganador_verificar);

        // hooks
        Toolbar toolbar = dialog.findViewById(R.id.ganadorverificar_toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        // The toolbar's back icon only closes the dialog. The card is already marked verified by
        // then.
        toolbar.setNavigationOnClickListener(view -> dialog.dismiss());

        TextView nombreBingo = dialog.findViewById(R.id.ganadorverificar_tv_bingo);
        TextView msjNoGano = dialog.findViewById(R.id.ganadorverificar_tv_msj_no_gano);
        Button aceptar = dialog.findViewById(R.id.ganadorverificar_bt_aceptar);
        RelativeLayout siGano = dialog.findViewById(R.id.ganadorverificar_contenedor_si_gano);
        TextView msj2 = dialog.findViewById(R.id.ganadorverificar_tv_msj2);
        ListView lvPremios = dialog.findViewById(R.id.ganadorverificar_lv_premios);
        TextView msj3 = dialog.findViewById(R.id.ganadorverificar_tv_msj3);

        // nombre bingo
        nombreBingo.setText(this.nombreBingo);

        // An empty prize list means the card won nothing. The "#" placeholder in each message's
        // layout text is replaced by the formatted card number.
        if(ganadores.size() == 0){
            // mostrar mensaje carta no gano
            msjNoGano.setVisibility(View.VISIBLE);
            String numero = Utilitarios.formatearNumeroCarton(idCarton);
            msjNoGano.setText(msjNoGano.getText().toString().replace("#",numero));
        }else{
            // mostrar mensaje carta si gano
            siGano.setVisibility(View.VISIBLE);
            String numero = Utilitarios.formatearNumeroCarton(idCarton);
            msj2.setText(msj2.getText().toString().replace("#",numero));

            // lista premios
            lvPremios.setAdapter(new AdapterItemPremiosGanador(this, ganadores));

            // mensaje 3
            msj3.setText(getString(R.string.ganadorverificar_msj2_si_gano));
        }

        // acciones
        aceptar.setOnClickListener(view -> dialog.dismiss());

        // mostrar dialog
        dialog.show();
    }

    /**
     * Adaptador para lista de premios ganados.
     */
    class AdapterItemPremiosGanador extends BaseAdapter {

        private Context context;
        /**
         * Each Ganador becomes one row showing its place and its prize.
         */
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
        public Ganador getItem(int i) {
            return premios.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View vista = convertView;
            if(vista == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vista = inflater.inflate(R.layout.activity_ganador_verificar_item, viewGroup, false);
            }

            // hooks
            TextView orden = vista.findViewById(R.id.ganadorverificaritem_tv_orden);
            // The place gets a degree sign appended, so order 1 shows as "1°".
            orden.setText(getItem(position).getOrden() + "°");
            TextView premio = vista.findViewById(R.id.ganadorverificaritem_tv_premio);
            // Money prizes get a "$ " prefix, so a prize name "5000" shows as "$ 5000".
            if(getItem(position).isEsDinero()){
                premio.setText("$ " + getItem(position).getNombrePremio());
            }else{
                premio.setText(getItem(position).getNombrePremio());
            }
            // When more than one winner shares the prize, " - COMP." is appended, for example "$
            // 5000 - COMP.".
            if(getItem(position).getGanadores() > 1){
                premio.setText(premio.getText().toString()+" - COMP.");
            }

            return vista;
        }

    }

    /**
     * Consulta la configuración para la radio y la env+ia a PrincipalRadio.
     * @return Nada
     */
    private void buscarConfiguracionRadio(){
        JsonObjectRequest jor = new JsonObjectRequest(
            Request.Method.GET,
            "https://www.clubapp.example/app/web_services/obtener_configuracion_radio.php",
            null,
            new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject json) {
                    // PrincipalRadio opens only when the parser returns true. A false result is
                    // reported as a server error.
                    if(JSON.parseJsonConfiguracionRadio(json)) {
                        // ir a pantalla radio
                        Intent intent = new Intent(getApplicationContext(), PrincipalRadio.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(getApplicationContext(),getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    }
                    // Re-enabled on both outcomes so the user can retry.
                    radio.setEnabled(true);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("####","Error onErrorResponse(): " + error.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    radio.setEnabled(true);
                }
            }
        );

        // Sent through the shared queue from MyClubSingleton. Callbacks arrive later on the main
        // thread, so the button stays disabled until then.
        MyClubSingleton.getInstance(this).addToRequestQueue(jor);
    }

    /**
     * Consulta los bingos pendientes y envía a presentación.
     * @return Nada
     */
    private void verificarBingoPendiente(){
        JsonObjectRequest jor = new JsonObjectRequest(
            Request.Method.GET,
            "https://www.clubapp.example/app/web_services/obtener_bingo_pendiente.php",
            null,
            new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject json) {
                    // A null result is an invalid response. A bingo with id 0 means none is
                    // pending, and any other id opens the presentation screen with that bingo.
                    Bingo bingo = JSON.parseJsonBingoPendiente(json);
                    if(bingo != null){
                        if(bingo.getId() == 0){
                            // no hay bingos pendientes - verificar ganadores pendientes
                            showDialogBingo();
                        }else{
                            // hay bingo
                            //ir a presentación bingo
                            Intent intent = new Intent(Principal.this, PresentacionBingo.class);
                            intent.putExtra("bingo",bingo);
                            startActivity(intent);
                        }
                    }else{
                        // respuesta inválida
                        Toast.makeText(getApplicationContext(),getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    // Re-enabled after every parsed response, including the no-bingo path that
                    // opens the notice dialog.
                    bingoBoton.setEnabled(true);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("####","Error onErrorResponse(): " + error.getMessage());
                    Toast.makeText(getApplicationContext(), getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                    bingoBoton.setEnabled(true);
                }
            }
        );

        MyClubSingleton.getInstance(this).addToRequestQueue(jor);
    }

    /**
     * Consulta al ervidor si el cartón es ganador.
     * @param id Id del cartón.
     * @param idBingo Id del bingo al ue pertenece el cartón.
     * @return Nada
     */
    private void verificarGanador(final int id, final int idBingo){
        // obtener parámetros
        HashMap<String, String> map = new HashMap<String, String>();
        // Both ids are sent as strings inside a JSON body, for example
        // {"idCarton":"12","idBingo":"3"}.
        map.put("idCarton", String.valueOf(id));
        map.put("idBingo", String.valueOf(idBingo));
        JSONObject json = new JSONObject( map );

        JsonObjectRequest jor = new JsonObjectRequest(
            Request.Method.POST,
            "https://www.clubapp.example/app/web_services/verificar_ganador.php",
            json,
            new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject json) {
                    // The prize list may be empty. showDialogVerificarGanadores then shows the
                    // no-win message.
                    List<Ganador> ganadores = JSON.parseJsonVerificarGanador(json);

                    // marcar cartón como verificado localmente
                    Database db = Database.getDatabase(Principal.this);
                    // The card is marked verified locally before anything is shown. The result
                    // dialog appears only when that update reports success.
                    boolean res = GestorDB.actualizarVerificado(db,id,idBingo);
                    if(res){
                        showDialogVerificarGanadores(id, ganadores);
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("####","Error onErrorResponse(): " + error.getMessage());
                    // On a network error the card is not marked here, so the local record is left
                    // as it was.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_server),Toast.LENGTH_SHORT).show();
                }
            }
        );

        MyClubSingleton.getInstance(Principal.this).addToRequestQueue(jor);
    }

}
