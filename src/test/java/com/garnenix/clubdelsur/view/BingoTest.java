/*
 * Drives the bingo screens under Robolectric against servidor: Principal's bingo button,
 * PresentacionBingo, registration with its SMS code, card creation, the live draw and the final
 * prize check. Helpers open each screen as the app would, and the tests assert on visible views,
 * toasts, dialogs and the local database. An activity started for a result is created here from
 * the request Intent, and its result is handed back with receiveResult, because Robolectric does
 * neither on its own. With servidor.caer(true) the screens show the error_server toast, which is
 * how each failure path is reached.
 */
package com.garnenix.clubdelsur.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.clubdelsur.R;
import com.garnenix.clubdelsur.model.Bingo;
import com.garnenix.clubdelsur.model.Usuario;
import com.garnenix.clubdelsur.persistencia.Database;
import com.garnenix.clubdelsur.persistencia.GestorDB;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class BingoTest extends ConServidor {
    /**
     * The 15 casillas in screen order; index 0 is the one CrearCarton's toasts call casilla 1.
     */
    private static final int[] CASILLAS = {R.id.crearcarton_et_1, R.id.crearcarton_et_2, R.id.crearcarton_et_3,
            R.id.crearcarton_et_4, R.id.crearcarton_et_5, R.id.crearcarton_et_6, R.id.crearcarton_et_7,
            R.id.crearcarton_et_8, R.id.crearcarton_et_9, R.id.crearcarton_et_10, R.id.crearcarton_et_11,
            R.id.crearcarton_et_12, R.id.crearcarton_et_13, R.id.crearcarton_et_14, R.id.crearcarton_et_15};

    /**
     * Goes through getDatabase, so it sees the same static instance that the activities write to.
     */
    private static Database db() {
        return Database.getDatabase(contexto());
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Checks only the view's own visibility, not that of its parents.
     */
    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Principal's bingo button with a pending bingo, then PresentacionBingo. */
    private static PresentacionBingo abrirPresentacionBingo() {
        Principal p = abrirPrincipal();
        p.findViewById(R.id.principal_ib_bingo).performClick();
        // siguiente waits up to 15000 ms for PresentacionBingo to be started.
        return siguiente(p, PresentacionBingo.class, 15000);
    }

    /** The bingo screen of the person that the stand-in already knows, stored as the local user. */
    private static PrincipalBingo abrirPrincipalBingo() {
        // Id 1 matches a user that servidor knows. Without a stored user, PresentacionBingo goes
        // to Registro instead, as sinUsuarioVaAlRegistroConDepartamentos shows.
        GestorDB.actualizarDatosUsuario(db(), new Usuario(1, "JUAN PEREZ", "+542641234567", "30111222", "MITRE 100", "SAN JUAN", "CAPITAL"));
        PrincipalBingo b = siguiente(abrirPresentacionBingo(), PrincipalBingo.class, 15000);
        // Which container appears depends on the bingo's dates and on any stored card, so this
        // waits for any of the three.
        esperar(() -> visible(b, R.id.principalbingo_contenedor_no_participando) || visible(b, R.id.principalbingo_contenedor_expiro)
                || visible(b, R.id.principalbingo_contenedor_participando), 15000);
        return b;
    }

    /** The request with which the activity asked for that screen's result. */
    private static Intent paraResultado(Activity desde, Class<?> clase, long milisegundos) {
        // A one-element array lets the lambda keep what it found between polls.
        Intent[] pedido = new Intent[1];
        esperar(() -> {
            // Peeking first makes an empty queue give null. getNext then removes the request, so
            // requests for other screens are consumed and skipped while waiting.
            Intent i = shadowOf(desde).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(desde).getNextStartedActivityForResult().intent;
            // Once a match is found it is kept, even if later polls find nothing.
            pedido[0] = i != null && i.getComponent().getClassName().equals(clase.getName()) ? i : pedido[0];
            return pedido[0] != null;
        }, milisegundos);
        return pedido[0];
    }

    private static void escribir(EditText casilla, String valor) {
        // Focusing, setting the text and then clearing focus mirrors a user leaving the casilla,
        // so CrearCarton's check on that casilla has run before the next call.
        casilla.requestFocus();
        casilla.setText(valor);
        casilla.clearFocus();
    }

    /** Makes the card 1..15 through CrearCarton and hands the result back to PrincipalBingo. */
    private static void crearCarton(PrincipalBingo bingo) {
        bingo.findViewById(R.id.principalbingo_bt_participar).performClick();
        // CrearCarton is started for a result, so the test picks up that request and creates the
        // activity from it, extras included.
        Intent pedido = paraResultado(bingo, CrearCarton.class, 5000);
        CrearCarton crear = crear(CrearCarton.class, pedido);
        for (int i = 0; i < 15; i++) {
            escribir(crear.findViewById(CASILLAS[i]), String.valueOf(i + 1));
        }
        crear.findViewById(R.id.crearcarton_bt_enviar).performClick();
        // Once the server accepts the card, the activity finishes and shows crear_carton_nuevo.
        esperar(crear::isFinishing, 15000);
        assertEquals(contexto().getString(R.string.crear_carton_nuevo), ShadowToast.getTextOfLatestToast());
        // Robolectric does not pass results back by itself, so receiveResult hands CrearCarton's
        // result to PrincipalBingo.
        shadowOf(bingo).receiveResult(pedido, Activity.RESULT_OK, shadowOf(crear).getResultIntent());
    }

    @Test
    public void sinBingoVerificaElCartonGuardado() throws Exception {
        // Both prizes are drawn before opening, so the bingo button shows the dialogsinbingo
        // dialog, and accepting it checks the card stored for bingo 3.
        servidor.sortear(31, 100);
        servidor.sortear(32, 100);
        // Stores an unverified card holding the numbers 1 to 15.
        GestorDB.nuevoCarton(db(), 999, 3, "1-2-3-4-5-6-7-8-9-10-11-12-13-14-15", "2030-01-01 10:00:00", "Bingo de Verano");
        Principal p = abrirPrincipal();
        p.findViewById(R.id.principal_ib_bingo).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != null, 15000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogsinbingo_bt_aceptar).performClick();
        esperar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ganadorverificar_tv_bingo) != null, 15000);
        Dialog ganador = ShadowDialog.getLatestDialog();
        assertEquals("Bingo de Verano", texto(ganador, R.id.ganadorverificar_tv_bingo));
        // Card 999 is padded to seven digits in the message.
        assertEquals("El cartón N° 0000999 no ganó premios en este bingo.", texto(ganador, R.id.ganadorverificar_tv_msj_no_gano));
        // Showing the result marks the card as verified locally.
        assertTrue(GestorDB.cartonFueVerificado(999, 3, db()));
    }

    @Test
    public void sinUsuarioVaAlRegistroConDepartamentos() {
        Registro r = siguiente(abrirPresentacionBingo(), Registro.class, 15000);
        AutoCompleteTextView deptos = r.findViewById(R.id.registro_cb_departamentos);
        // The department list comes from servidor: two entries, with CAPITAL first.
        assertEquals(2, deptos.getAdapter().getCount());
        assertEquals("CAPITAL", deptos.getAdapter().getItem(0).toString());
    }

    @Test
    public void registroControlaCadaCampoYReconoceElTelefono() {
        Registro r = siguiente(abrirPresentacionBingo(), Registro.class, 15000);
        int[] campos = {R.id.registro_et_nombre, R.id.registro_et_dni, R.id.registro_et_celular, R.id.registro_et_direccion};
        // The order of errores is the order in which Registro checks its fields. Each click shows
        // the first error still pending, and the loop then fills that field.
        int[] errores = {R.string.registro_nombre_error, R.string.registro_dni_error, R.string.registro_telefono_error,
                R.string.registro_direccion_error, R.string.registro_departamento_error, R.string.registro_localidad_error,
                R.string.registro_aceptar_terminos_error};
        String[] valores = {"Juan Perez", "30111222", "2641234567", "Mitre 100"};
        for (int i = 0; i < errores.length; i++) {
            r.findViewById(R.id.registro_bt_registrar).performClick();
            assertEquals(contexto().getString(errores[i]), texto(r, R.id.registro_tv_error));
            // Indexes 0 to 3 are the text fields, 4 picks the first department, 5 the first city,
            // and 6 ticks the terms.
            if (i < 4) {
                ((EditText) r.findViewById(campos[i])).setText(valores[i]);
            } else if (i == 4) {
                AutoCompleteTextView d = r.findViewById(R.id.registro_cb_departamentos);
                // Calls the listener with null views, relying on it to use only the position.
                d.getOnItemClickListener().onItemClick(null, null, 0, 0);
            } else if (i == 5) {
                AutoCompleteTextView c = r.findViewById(R.id.registro_cb_ciudades);
                // After the department is picked, the city list starts with SAN JUAN.
                assertEquals("SAN JUAN", c.getAdapter().getItem(0).toString());
                c.getOnItemClickListener().onItemClick(null, null, 0, 0);
            } else {
                ((CheckBox) r.findViewById(R.id.registro_cb_terminos)).setChecked(true);
            }
        }
        // The register click has upper-cased the name field.
        assertEquals("JUAN PEREZ", ((EditText) r.findViewById(R.id.registro_et_nombre)).getText().toString());
        servidor.caer(true);
        r.findViewById(R.id.registro_bt_registrar).performClick();
        // After a failed reply the button comes back enabled, the error toast shows and the
        // spinner hides.
        esperar(() -> r.findViewById(R.id.registro_bt_registrar).isEnabled(), 15000);
        assertEquals(contexto().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(r, R.id.registro_pb_cargando));
        servidor.caer(false);
        r.findViewById(R.id.registro_bt_registrar).performClick();
        // This phone is known to servidor, so registration goes straight to PrincipalBingo with
        // stored user 1 and no SMS code.
        PrincipalBingo b = siguiente(r, PrincipalBingo.class, 15000);
        assertEquals(1, GestorDB.obtenerUsuario(db()).getId());
        assertTrue(servidor.enClaro.toString(), servidor.enClaro.isEmpty());
        assertEquals("Bingo de Verano", texto(b, R.id.principalbingo_tv_nombre));
    }

    /** Fills the sign-up form with a phone that the stand-in doesn't know, and sends it. */
    private static void registrarTelefonoNuevo(Registro r) {
        ((EditText) r.findViewById(R.id.registro_et_nombre)).setText("Ana Gil");
        ((EditText) r.findViewById(R.id.registro_et_dni)).setText("40111222");
        ((EditText) r.findViewById(R.id.registro_et_celular)).setText("2649998877");
        ((EditText) r.findViewById(R.id.registro_et_direccion)).setText("Salta 20");
        ((AutoCompleteTextView) r.findViewById(R.id.registro_cb_departamentos)).getOnItemClickListener().onItemClick(null, null, 1, 0);
        ((AutoCompleteTextView) r.findViewById(R.id.registro_cb_ciudades)).getOnItemClickListener().onItemClick(null, null, 1, 0);
        ((CheckBox) r.findViewById(R.id.registro_cb_terminos)).setChecked(true);
        // Sends the form with department and city both picked at position 1, the second entry of
        // each list.
        r.findViewById(R.id.registro_bt_registrar).performClick();
    }

    @Test
    public void telefonoNuevoSeVerificaConElCodigo() throws Exception {
        Registro antes = siguiente(abrirPresentacionBingo(), Registro.class, 15000);
        registrarTelefonoNuevo(antes);
        // Waits until an SMS code has been written to the log under the tag "SMS".
        esperar(() -> ShadowLog.getLogsForTag("SMS").size() > 0, 15000);
        antes.findViewById(R.id.registro_iv_regresar).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // Going back while the request runs means nothing is started, even after nine seconds of
        // idle main looper.
        assertNull(shadowOf(antes).peekNextStartedActivity());

        // A fresh Registro built from the same Intent sends the form again, and this time the test
        // waits for the code screen.
        Registro r = crear(Registro.class, antes.getIntent());
        registrarTelefonoNuevo(r);
        Intent pedido = paraResultado(r, RegistroVerificarCodigo.class, 30000);
        // The ten-digit phone is passed on with the "+54" country prefix added.
        assertEquals("+542649998877", pedido.getStringExtra("telefono"));
        RegistroVerificarCodigo v = crear(RegistroVerificarCodigo.class, pedido);
        // Waits for the countdown to show a value starting with "00:00:5", which means it is
        // running.
        esperar(() -> texto(v, R.id.registroverificacioncodigo_tv_segundos).startsWith("00:00:5"), 5000);

        v.findViewById(R.id.registroverificacioncodigo_bt_verificar).performClick();
        // An empty code is refused on the device with codigo_error.
        assertEquals(contexto().getString(R.string.registroverificarcodigo_codigo_error), texto(v, R.id.registroverificacioncodigo_tv_error));
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMS");
        // The code is the text after the last ": " of the latest SMS log line, and any other six
        // digits serve as a wrong code.
        String codigo = sms.get(sms.size() - 1).msg.replaceAll(".*: ", "");
        String otro = codigo.equals("000000") ? "111111" : "000000";
        ((EditText) v.findViewById(R.id.registroverificacioncodigo_me_codigo)).setText(otro);
        v.findViewById(R.id.registroverificacioncodigo_bt_verificar).performClick();
        esperar(() -> visible(v, R.id.registroverificacioncodigo_tv_error), 5000);
        assertEquals(contexto().getString(R.string.registroverificarcodigo_verificacion_error), texto(v, R.id.registroverificacioncodigo_tv_error));

        ((EditText) v.findViewById(R.id.registroverificacioncodigo_me_codigo)).setText(codigo.substring(0, 3) + "-" + codigo.substring(3));
        // The right code is entered with a dash after its first three digits, which the screen
        // still accepts further down; this first try gets a failing reply.
        servidor.caer(true);
        v.findViewById(R.id.registroverificacioncodigo_bt_verificar).performClick();
        esperar(() -> v.findViewById(R.id.registroverificacioncodigo_bt_verificar).isEnabled(), 15000);
        assertEquals(contexto().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        String cuenta = texto(v, R.id.registroverificacioncodigo_tv_segundos);
        // The countdown keeps running after the failed reply.
        esperar(() -> !texto(v, R.id.registroverificacioncodigo_tv_segundos).equals(cuenta), 5000);
        servidor.caer(false);
        v.findViewById(R.id.registroverificacioncodigo_bt_verificar).performClick();
        esperar(v::isFinishing, 15000);
        Usuario nuevo = GestorDB.obtenerUsuario(db());
        // The new user gets id 2 from servidor, and its name is stored upper-cased.
        assertEquals(2, nuevo.getId());
        assertEquals("ANA GIL", nuevo.getNombre());
        shadowOf(r).receiveResult(pedido, Activity.RESULT_OK, shadowOf(v).getResultIntent());
        PrincipalBingo b = siguiente(r, PrincipalBingo.class, 5000);
        // PrincipalBingo receives the user in its "usuario" extra.
        assertEquals(2, ((Usuario) b.getIntent().getSerializableExtra("usuario")).getId());

        RegistroVerificarCodigo tarde = crear(RegistroVerificarCodigo.class, pedido);
        Field segundos = RegistroVerificarCodigo.class.getDeclaredField("segundos");
        segundos.setAccessible(true);
        // Setting the private segundos field to 2 makes the countdown run out within seconds,
        // which finishes the screen with tiempo_error.
        segundos.setInt(tarde, 2);
        esperar(tarde::isFinishing, 10000);
        assertEquals(contexto().getString(R.string.registroverificarcodigo_tiempo_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bingoSinCartonConPlazoPremiosYSponsors() {
        PrincipalBingo b = abrirPrincipalBingo();
        assertTrue(visible(b, R.id.principalbingo_contenedor_no_participando));
        // The deadline shows either "HOY" or a spelled-out date, depending on where the closing
        // time falls relative to the test's clock.
        assertTrue(texto(b, R.id.principalbingo_tv_plazo).startsWith("Tiene tiempo hasta el HOY a las ")
                || texto(b, R.id.principalbingo_tv_plazo).matches("Tiene tiempo hasta el \\d+ de .*"));
        assertTrue(texto(b, R.id.principalbingo_tv_juega).endsWith("Hs"));
        // ver sorteo stays disabled before the draw starts.
        assertFalse(b.findViewById(R.id.principalbingo_bt_ver_sorteo).isEnabled());
        assertTrue(visible(b, R.id.principalbingo_contenedor_sponsor));
        // The sponsor image loads asynchronously, hence the wait.
        ImageView sponsor = b.findViewById(R.id.principalbingo_iv_4);
        esperar(() -> sponsor.getDrawable() != null, 15000);

        b.findViewById(R.id.principalbingo_bt_premios).performClick();
        ListView premios = ShadowDialog.getLatestDialog().findViewById(R.id.verpremios_lv_premios);
        assertEquals(2, premios.getAdapter().getCount());
        View primero = premios.getAdapter().getView(0, null, premios);
        // A money prize is shown with "$ " before its name.
        assertEquals("$ 50000", ((TextView) primero.findViewById(R.id.verpremiositem_tv_premio)).getText().toString());
    }

    @Test
    public void plazoVencidoMuestraExpiradoYElSorteoSeReintenta() throws Exception {
        // Moves the bingo's dates into the past, so the deadline has already expired when the
        // screen opens.
        servidor.moverFechas(-10, -5);
        PrincipalBingo b = abrirPrincipalBingo();
        assertTrue(visible(b, R.id.principalbingo_contenedor_expiro));
        assertFalse(visible(b, R.id.principalbingo_contenedor_no_participando));

        View verSorteo = b.findViewById(R.id.principalbingo_bt_ver_sorteo);
        esperar(verSorteo::isEnabled, 15000);
        servidor.caer(true);
        verSorteo.performClick();
        // The button is disabled while the request runs and is enabled again after the failure.
        assertFalse(verSorteo.isEnabled());
        esperar(verSorteo::isEnabled, 15000);
        assertEquals(contexto().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(b, R.id.principalbingo_pb_cargando_sorteo));
    }

    @Test
    public void crearCartonControlaLosNumeros() throws Exception {
        PrincipalBingo b = abrirPrincipalBingo();
        b.findViewById(R.id.principalbingo_bt_participar).performClick();
        Intent pedido = paraResultado(b, CrearCarton.class, 5000);
        CrearCarton crear = crear(CrearCarton.class, pedido);
        // The prompt reflects the bingo's range: 15 numbers from 01 to 20.
        assertEquals("Elija 15 números del 01 al 20, sin repetir.", texto(crear, R.id.crearcarton_tv_info));
        EditText primera = crear.findViewById(CASILLAS[0]);
        escribir(primera, "25");
        assertEquals("El número debe estar entre 01 y 20.", ShadowToast.getTextOfLatestToast());
        // Out-of-range input is rejected with a toast, and the casilla is cleared.
        assertEquals("", primera.getText().toString());
        escribir(primera, "7");
        EditText segunda = crear.findViewById(CASILLAS[1]);
        escribir(segunda, "7");
        // A duplicate number names the casilla that already holds it and clears the new one.
        assertEquals("Ese número ya está en la casilla 1.", ShadowToast.getTextOfLatestToast());
        assertEquals("", segunda.getText().toString());
        crear.findViewById(R.id.crearcarton_bt_enviar).performClick();
        // Sending with empty casillas shows an error and keeps the screen open.
        assertEquals(contexto().getString(R.string.crear_carton_error_vacios), ShadowToast.getTextOfLatestToast());
        assertFalse(crear.isFinishing());
        for (int i = 0; i < 15; i++) {
            escribir(crear.findViewById(CASILLAS[i]), String.valueOf(i + 1));
        }
        servidor.caer(true);
        crear.findViewById(R.id.crearcarton_bt_enviar).performClick();
        esperar(() -> crear.findViewById(R.id.crearcarton_bt_enviar).isEnabled(), 15000);
        assertEquals(contexto().getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
        assertFalse(visible(crear, R.id.crearcarton_pb_cargando));
        // A failed send keeps the screen open.
        assertFalse(crear.isFinishing());

        Bingo bingo = (Bingo) pedido.getSerializableExtra("bingo");
        // A copy of the bingo with a past closing date makes the send refuse with the expiro toast
        // and close the screen.
        bingo.setFechaCierre("2020-01-01 00:00:00");
        Intent vencido = new Intent(pedido).putExtra("bingo", bingo);
        CrearCarton tarde = crear(CrearCarton.class, vencido);
        tarde.findViewById(R.id.crearcarton_bt_enviar).performClick();
        assertEquals(contexto().getString(R.string.principalbingo_expiro_1), ShadowToast.getTextOfLatestToast());
        assertTrue(tarde.isFinishing());
    }

    @Test
    public void cartonCreadoSeMuestraYSeRecuperaDelServidor() throws Exception {
        PrincipalBingo b = abrirPrincipalBingo();
        crearCarton(b);
        assertTrue(servidor.enClaro.toString(), servidor.enClaro.isEmpty());
        assertTrue(visible(b, R.id.principalbingo_contenedor_participando));
        // Card 1001 comes from servidor and is padded to seven digits.
        assertEquals("Su cartón N° 0001001", texto(b, R.id.principalbingo_tv_carton));

        b.findViewById(R.id.principalbingo_bt_ver_carton).performClick();
        // VerCarton is started as a plain activity, not for a result.
        VerCarton ver = crear(VerCarton.class, shadowOf(b).getNextStartedActivity());
        assertEquals("N° 0001001", texto(ver, R.id.vercarton_tv_numero));
        assertEquals("Bingo de Verano", texto(ver, R.id.vercarton_tv_nombre));
        assertEquals("1", texto(ver, R.id.vercarton_tv_1));
        assertEquals("15", texto(ver, R.id.vercarton_tv_15));
        ImageView sponsor = ver.findViewById(R.id.vercarton_iv_4);
        esperar(() -> sponsor.getDrawable() != null, 15000);

        // Another device of the same person: the card comes from the stand-in and is stored.
        Field f = Database.class.getDeclaredField("database");
        f.setAccessible(true);
        f.set(null, null);
        // Clearing the static instance and deleting medios.db leaves no local card;
        // abrirPrincipalBingo stores the user again.
        contexto().deleteDatabase("medios.db");
        PrincipalBingo otra = abrirPrincipalBingo();
        assertTrue(visible(otra, R.id.principalbingo_contenedor_participando));
        assertEquals("Su cartón N° 0001001", texto(otra, R.id.principalbingo_tv_carton));
        assertEquals(1001, GestorDB.obtenerCarton(db(), 3).getId());
    }

    @Test
    public void sorteoEnVivoHastaElFinDelBingo() throws Exception {
        // Moves the dates forward, so a card can still be made before the draw.
        servidor.moverFechas(20, 25);
        PrincipalBingo b = abrirPrincipalBingo();
        crearCarton(b);
        servidor.sortear(31, 2);
        // The button enables only once the draw is under way, and PrincipalBingo polls for that,
        // hence the long wait.
        esperar(() -> b.findViewById(R.id.principalbingo_bt_ver_sorteo).isEnabled(), 40000);
        b.findViewById(R.id.principalbingo_bt_ver_sorteo).performClick();
        Intent pedido = paraResultado(b, VerSorteo.class, 15000);
        VerSorteo s = crear(VerSorteo.class, pedido);
        assertEquals("1° premio", texto(s, R.id.versorteo_tv_premio));
        assertTrue(visible(s, R.id.versorteo_vv_video));
        // VerSorteo keeps its video player in a static field.
        assertNotNull(VerSorteo.player);

        esperar(() -> visible(s, R.id.versorteo_rl_numeros), 15000);
        assertEquals("En curso", texto(s, R.id.versorteo_tv_estado));
        // "3°" as the last position means three numbers have been drawn: the newest sits in
        // ultimo_numero and the list holds the earlier two.
        assertEquals("3°", texto(s, R.id.versorteo_tv_ultima_posicion));
        RecyclerView lista = s.findViewById(R.id.recyclerView);
        assertEquals(2, lista.getAdapter().getItemCount());
        int marcados = 0;
        int[] celdas = {R.id.versorteo_tv_1, R.id.versorteo_tv_2, R.id.versorteo_tv_3, R.id.versorteo_tv_4, R.id.versorteo_tv_5,
                R.id.versorteo_tv_6, R.id.versorteo_tv_7, R.id.versorteo_tv_8, R.id.versorteo_tv_9, R.id.versorteo_tv_10,
                R.id.versorteo_tv_11, R.id.versorteo_tv_12, R.id.versorteo_tv_13, R.id.versorteo_tv_14, R.id.versorteo_tv_15};
        for (int id : celdas) {
            ColorDrawable fondo = (ColorDrawable) s.findViewById(id).getBackground();
            // A cell turns this green when its number has been drawn. The card holds 1 to 15, so
            // every drawn number up to 15 must be marked.
            marcados += fondo.getColor() == Color.parseColor("#81c784") ? 1 : 0;
        }
        int esperados = Integer.parseInt(texto(s, R.id.versorteo_tv_ultimo_numero)) <= 15 ? 1 : 0;
        for (int i = 0; i < 2; i++) {
            // Rows are built and bound by hand instead of being read from the laid-out
            // RecyclerView.
            RecyclerView.ViewHolder h = lista.getAdapter().createViewHolder(lista, 0);
            lista.getAdapter().bindViewHolder(h, i);
            esperados += Integer.parseInt(((TextView) h.itemView.findViewById(R.id.versorteoitem_tv_numero)).getText().toString()) <= 15 ? 1 : 0;
        }
        assertEquals(esperados, marcados);

        // The only card wins each prize once all its numbers are drawn.
        servidor.sortear(31, 100);
        // The result dialog appears once the prize is decided.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.resultadosorteo_tv_ganaste) != null, 30000);
        Dialog resultado = ShadowDialog.getLatestDialog();
        assertEquals("Finalizado", texto(s, R.id.versorteo_tv_estado));
        assertEquals(View.VISIBLE, resultado.findViewById(R.id.resultadosorteo_tv_ganaste).getVisibility());
        assertEquals("El cartón N° 0001001 ganó el 1° premio.", texto(resultado, R.id.resultadosorteo_tv_msj_gano));
        resultado.findViewById(R.id.resultadosorteo_bt_aceptar).performClick();
        // Accepting moves the screen on to the second prize.
        esperar(() -> texto(s, R.id.versorteo_tv_premio).equals("2° premio"), 15000);

        servidor.sortear(32, 100);
        // Waits for a dialog other than the first one.
        esperar(() -> ShadowDialog.getLatestDialog() != resultado, 30000);
        ShadowDialog.getLatestDialog().findViewById(R.id.resultadosorteo_bt_aceptar).performClick();
        // After the last prize VerSorteo finishes, and its result is handed back to PrincipalBingo
        // by hand.
        esperar(s::isFinishing, 15000);
        shadowOf(b).receiveResult(pedido, Activity.RESULT_OK, shadowOf(s).getResultIntent());

        // PrincipalBingo's polling finds the bingo over and shows the card's prizes.
        esperar(() -> visible(b, R.id.principalbingo_tv_finalizado), 40000);
        esperar(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ganadorverificar_lv_premios) != null, 15000);
        Dialog ganador = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, ganador.findViewById(R.id.ganadorverificar_contenedor_si_gano).getVisibility());
        // Both prizes are listed as won.
        assertEquals(2, ((ListView) ganador.findViewById(R.id.ganadorverificar_lv_premios)).getAdapter().getCount());
        assertEquals("El cartón N° 0001001 ganó:", texto(ganador, R.id.ganadorverificar_tv_msj2));
        ganador.findViewById(R.id.ganadorverificar_bt_aceptar).performClick();
        // Accepting the dialog closes PrincipalBingo, and the card is stored as verified.
        assertTrue(b.isFinishing());
        assertTrue(GestorDB.cartonFueVerificado(1001, 3, db()));
    }

    @Test
    public void alAbrirVerificaElCartonDeOtroBingo() {
        // A card for another bingo, bingo 2, is still unverified when the screen for the pending
        // bingo opens.
        GestorDB.nuevoCarton(db(), 555, 2, "1-2-3-4-5-6-7-8-9-10-11-12-13-14-15", "2020-01-01 10:00:00", "Bingo de Invierno");
        PrincipalBingo b = abrirPrincipalBingo();
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ganadorverificar_tv_bingo) != null, 15000);
        Dialog ganador = ShadowDialog.getLatestDialog();
        assertEquals("Bingo de Invierno", texto(ganador, R.id.ganadorverificar_tv_bingo));
        assertEquals("El cartón N° 0000555 no ganó premios en este bingo.", texto(ganador, R.id.ganadorverificar_tv_msj_no_gano));
        ganador.findViewById(R.id.ganadorverificar_bt_aceptar).performClick();
        // Here accepting leaves PrincipalBingo open, unlike after a finished bingo, and no
        // unverified card remains.
        assertFalse(b.isFinishing());
        assertNull(GestorDB.cartonNoVerificado(db()));
    }
}
