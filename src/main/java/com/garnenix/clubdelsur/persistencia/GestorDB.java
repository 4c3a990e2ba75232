package com.garnenix.clubdelsur.persistencia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garnenix.clubdelsur.model.Carton;
import com.garnenix.clubdelsur.model.Usuario;

/**
 * Esta clase engloba todas las operaciones realizadas sobre la base de datos.
 */
public class GestorDB {

    /**
     * Obtiene los datos de un usuario registrado previamente.
     * @param miDB Database en donde se ejecutan las operaciones.
     * @return Usuario cargado en la base de datos, o null si no existe o sucede un error.
     */
    public static Usuario obtenerUsuario(Database miDB) {
        Usuario usuario = null;
        try {
            // Every method closes the database when it finishes. SQLiteOpenHelper reopens it on
            // the next getWritableDatabase call on the shared instance.
            SQLiteDatabase db = miDB.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM usuario", null);
            // SELECT * column positions follow the CREATE TABLE order. Only the first row is read,
            // and only id, nombre and telefono are copied.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                usuario = new Usuario();
                usuario.setId(cursor.getInt(0));
                usuario.setNombre(cursor.getString(1));
                usuario.setTelefono(cursor.getString(2));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d("########", "ERROR obtenerUsuario(). " + e.getMessage());
            return null;
        }

        return usuario;
    }

    /**
     * Actualiza los datos del usuario registrado.
     * @param miDB Database en donde se ejecutan las operaciones.
     * @param usuario Usuario con los datos actualizados para ingresar a la base de datos.
     * @return true si los datos fueron actualizados correctamente en la base de datos, false en caso de error.
     */
    public static boolean actualizarDatosUsuario( Database miDB, Usuario usuario ) {
        boolean ok = false;
        try {
            SQLiteDatabase database = miDB.getWritableDatabase();

            if( database != null ) {
                database.beginTransaction();
                try {
                    // Without WHERE, this rewrites every row, including the id. It relies on the
                    // table holding the single seeded row.
                    database.execSQL("UPDATE usuario SET id=?, nombre=?, telefono=?, dni=?, direccion=?, localidad=?, departamento=?",
                            new Object[]{ usuario.getId(), usuario.getNombre(), usuario.getTelefono(), usuario.getDni(), usuario.getDireccion(), usuario.getLocalidad(), usuario.getDepartamento() });
                    database.setTransactionSuccessful();
                } finally {
                    // Commits when setTransactionSuccessful was reached, else rolls back.
                    database.endTransaction();
                }
                database.close();
                ok = true;
            }
        } catch ( Exception e ) {
            Log.d("########", "ERROR actualizarDatosUsuario(). " + e.getMessage() );
        }

        return ok;
    }

    /**
     * Ingresa un carton nuevo a la base de datos.
     * @param miDB Database en donde se ejecutan las operaciones.
     * @param id El identificador del carton.
     * @param id_bingo Identificador del bingo del carton para grabar en la base de datos.
     * @param numeros Numeros del carton para grabar en la base de datos.
     * @param fecha Fecha y hora del carton para grabar en la base de datos.
     * @param nombreBingo Nombre del bingo del carton para grabar en la base de datos.
     * @return true si el carton fue creado exitosamente, false en caso contrario.
     */
    public static boolean nuevoCarton(Database miDB, int id, int id_bingo, String numeros, String fecha, String nombreBingo ) {
        try {
            SQLiteDatabase db = miDB.getWritableDatabase();

            ContentValues nRegistroCarton = new ContentValues();
            nRegistroCarton.put( "id", id );
            nRegistroCarton.put( "id_bingo", id_bingo );
            nRegistroCarton.put( "numeros", numeros );
            nRegistroCarton.put( "fecha", fecha );
            // New cartones start unverified, so cartonNoVerificado can find them. Nothing stops a
            // second row with the same id and id_bingo.
            nRegistroCarton.put( "verificado", 0 );
            nRegistroCarton.put( "nombre_bingo", nombreBingo );
            db.insert( "carton", null, nRegistroCarton );
            db.close();
            return true;
        } catch ( Exception e ) {
            Log.d("########", "ERROR nuevoCarton(). " + e.getMessage() );
            return false;
        }
    }

    /**
     * Se obtienen los datos de un carton especifico en base al bingo al que pertenece.
     * @param miDB Database en donde se ejecutan las operaciones.
     * @param id_bingo El identificador del bingo para obtener el carton.
     * @return El carton buscado por su bingo.
     */
    public static Carton obtenerCarton( Database miDB, int id_bingo ) {
        Carton carton = null;
        try {
            SQLiteDatabase db = miDB.getWritableDatabase();

            // Only the first matching row is used. The result is null when none matches or an
            // error occurs.
            Cursor cursor = db.rawQuery("SELECT * FROM carton WHERE id_bingo=" + id_bingo, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                carton = new Carton();
                carton.setId( cursor.getInt(0) );
                carton.setIdBingo( cursor.getInt(1) );
                carton.setNumeros( cursor.getString(2) );
                carton.setFecha( cursor.getString(3) );
                carton.setVerificado( cursor.getInt(4) == 1 );
                carton.setNombreBingo( cursor.getString(5) );
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d("########", "ERROR obtenerCarton(). " + e.getMessage());
        }

        return carton;
    }

    /**
     * Obtiene un carton que todavía no fue verificado si es que existe alguno en la base de datos.
     * @param miDB Database en donde se ejecutan las operaciones.
     * @return El carton con los datos completos, o null si todos los carton ya fueron verificados en la base de datos o sucede un error.
     */
    public static Carton cartonNoVerificado( Database miDB ) {
        Carton carton = null;
        try {
            SQLiteDatabase db = miDB.getWritableDatabase();

            // With no ORDER BY, which unverified row comes first is not fixed.
            Cursor cursor = db.rawQuery("SELECT * FROM carton WHERE verificado=0", null );
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                carton = new Carton();
                carton.setId( cursor.getInt(0) );
                carton.setIdBingo( cursor.getInt(1) );
                carton.setNumeros( cursor.getString(2) );
                carton.setFecha( cursor.getString(3) );
                carton.setVerificado( cursor.getInt(4) == 1 );
                carton.setNombreBingo( cursor.getString(5) );
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Log.d("########", "ERROR cartonNoVerificado(). " + e.getMessage());
            return null;
        }

        return carton;
    }

    /**
     * Verifica si un carton ya fue verificado en la base de datos.
     * @param id El identificador del carton.
     * @param id_bingo El identificador del bingo del carton.
     * @param miDB Database en donde se ejecutan las operaciones.
     * @return true si el carton fue verificado o sucede un error, false en caso de que no lo haya sido.
     */
    public static boolean cartonFueVerificado( int id, int id_bingo, Database miDB ) {
        try {
            SQLiteDatabase db = miDB.getWritableDatabase();

            Cursor cursor = db.rawQuery("SELECT * FROM carton WHERE id=" + id + " AND id_bingo=" + id_bingo + " AND verificado=0", null );
            cursor.moveToFirst();
            // A carton with no row at all also counts as verified, because only unverified rows
            // are counted. An error also gives true.
            boolean fueVerificado = cursor.getCount() <= 0;

            cursor.close();
            db.close();
            return fueVerificado;
        } catch (Exception e) {
            Log.d("########", "ERROR cartonFueVerificado(). " + e.getMessage());
            return true;
        }
    }

    /**
     * Marca en la base de datos que un carton ya fue verificado.
     * @param miDB Database en donde se ejecutan las operaciones.
     * @param id El identificador del carton.
     * @param id_bingo El identificador del bingo del carton.
     * @return true si el carton pudo ser marcado como verificado correctamente, false en caso contrario.
     */
    public static boolean actualizarVerificado( Database miDB, int id, int id_bingo ) {
        boolean ok = false;
        try {
            SQLiteDatabase database = miDB.getWritableDatabase();

            if( database != null ) {
                database.beginTransaction();
                try {
                    // Marks every row matching both ids. It returns true even when no row matched.
                    database.execSQL("UPDATE carton SET verificado=1 WHERE id=" + id + " AND id_bingo=" + id_bingo );
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                database.close();
                ok = true;
            }
        } catch ( Exception e ) {
            Log.d("########", "ERROR actualizarVerificado(). " + e.getMessage() );
        }

        return ok;
    }

}
