package com.garnenix.clubdelsur.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garnenix.clubdelsur.persistencia.Database;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import suplente.ServidorSuplente;

/**
 * Base of the screen tests: the stand-in server with its shipped data, a fresh local database, and the
 * manifest's content provider installed as Android does when the process starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    protected ServidorSuplente servidor;
    private static final List<ActivityController<?>> creadas = new ArrayList<>();

    @Before
    public void arrancar() throws Exception {
        servidor = ServidorSuplente.iniciar();
        servidor.reiniciar();
        Field db = Database.class.getDeclaredField("database");
        db.setAccessible(true);
        db.set(null, null);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Closes every screen of the test, so that no timer of theirs goes on into the next one. */
    @After
    public void cerrar() {
        for (ActivityController<?> c : creadas) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already closed
            }
        }
        creadas.clear();
    }

    /** Creates, starts and resumes an activity, as Android does with the intent it is given. */
    protected static <T extends Activity> T crear(Class<T> clase, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(clase) : Robolectric.buildActivity(clase, intent);
        creadas.add(c);
        return c.setup().get();
    }

    /** Runs the main looper, its clock going on as a device's would, until the condition holds. */
    protected static void esperar(BooleanSupplier condicion, long milisegundos) {
        long fin = System.currentTimeMillis() + milisegundos;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condicion.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("no ocurrió a tiempo");
    }

    /** Waits until an activity of that class has been started, and creates it as Android would. */
    protected static <T extends Activity> T siguiente(Activity desde, Class<T> clase, long milisegundos) {
        esperar(() -> {
            Intent i = shadowOf(desde).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(clase.getName());
        }, milisegundos);
        return crear(clase, shadowOf(desde).getNextStartedActivity());
    }

    /** Opens the main screen as the app does, through Presentacion and the club's settings. */
    protected static Principal abrirPrincipal() {
        Activity presentacion = crear(Presentacion.class, null);
        return siguiente(presentacion, Principal.class, 15000);
    }

    protected static android.app.Application contexto() {
        return RuntimeEnvironment.getApplication();
    }
}
