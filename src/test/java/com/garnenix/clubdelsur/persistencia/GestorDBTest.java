/*
 * Checks GestorDB against a real SQLite database under Robolectric. Before each test the static
 * Database.database field is cleared by reflection, so getDatabase builds a new instance for this
 * test's application instead of returning one held from an earlier test.
 */
package com.garnenix.clubdelsur.persistencia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnenix.clubdelsur.model.Carton;
import com.garnenix.clubdelsur.model.Usuario;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestorDBTest {
    private Database db;

    @Before
    public void baseNueva() throws Exception {
        Field f = Database.class.getDeclaredField("database");
        f.setAccessible(true);
        f.set(null, null);
        db = Database.getDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void unSoloUsuario() {
        // With no user stored, obtenerUsuario gives a Usuario with id 0 rather than null.
        assertEquals(0, GestorDB.obtenerUsuario(db).getId());
        assertTrue(GestorDB.actualizarDatosUsuario(db, new Usuario(4, "ANA", "+54264", "1", "D", "C", "P")));
        assertTrue(GestorDB.actualizarDatosUsuario(db, new Usuario(5, "EVA", "+54265", "2", "E", "C", "P")));
        // The second update replaces the first, so only one user is kept and it holds the latest
        // values.
        Usuario u = GestorDB.obtenerUsuario(db);
        assertEquals(5, u.getId());
        assertEquals("EVA", u.getNombre());
        assertEquals("+54265", u.getTelefono());
    }

    @Test
    public void cartonesPorBingoYVerificados() {
        assertNull(GestorDB.obtenerCarton(db, 3));
        assertNull(GestorDB.cartonNoVerificado(db));
        // The arguments are card id, bingo id, numbers, date and bingo name.
        assertTrue(GestorDB.nuevoCarton(db, 7, 3, "1-2-3", "2030-01-01 10:00:00", "Bingo"));
        Carton c = GestorDB.obtenerCarton(db, 3);
        assertEquals(7, c.getId());
        assertEquals("1-2-3", c.getNumeros());
        assertEquals("Bingo", c.getNombreBingo());
        // Lookup is by bingo id, so bingo 4 has no card.
        assertNull(GestorDB.obtenerCarton(db, 4));
        assertEquals(7, GestorDB.cartonNoVerificado(db).getId());
        // The argument order here is card id, bingo id, then the database.
        assertFalse(GestorDB.cartonFueVerificado(7, 3, db));
        assertTrue(GestorDB.actualizarVerificado(db, 7, 3));
        assertTrue(GestorDB.cartonFueVerificado(7, 3, db));
        assertNull(GestorDB.cartonNoVerificado(db));
        // A card that was never stored reports as verified.
        assertTrue(GestorDB.cartonFueVerificado(8, 3, db));
    }
}
