package com.garnenix.clubdelsur.persistencia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Esta clase crea la base de datos en forma local.
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Singleton para usar esta sola instancia de la clase.
     */
    private static Database database = null;

    /**
     * Version de la base de datos.
     */
    private static final int VERSION = 1;

    /**
     * Obtiene la instancia de la clase.
     * @param context Contexto.
     * @return Instancia de la clase.
     */
    public static synchronized Database getDatabase( Context context ) {
        // Lazily created once for the whole process. Synchronized, so two threads cannot build two
        // helpers.
        if( database == null ) {
            // Holds the application context, because a static field holding an Activity would keep
            // it alive.
            database = new Database( context.getApplicationContext() );
        }
        return database;
    }

    /**
     * Constructor.
     * @param context Contexto.
     */
    private Database( Context context ) {
        // Raising VERSION calls onUpgrade, which changes nothing.
        super(context, "medios.db", null, VERSION);
        // Opening here makes onCreate run on the first getDatabase call for a new database file.
        getWritableDatabase();
    }

    /**
     * Crea las tablas usuario y carton en la base de datos.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS usuario (id integer, nombre text, telefono text, dni text, direccion text, localidad text, departamento text);");
        db.execSQL("CREATE TABLE IF NOT EXISTS carton (id integer, id_bingo integer, numeros text, fecha text, verificado integer, nombre_bingo text);");

        // Seeds the only usuario row, with id 0. actualizarDatosUsuario updates without a WHERE
        // clause and depends on this row existing.
        db.execSQL("INSERT INTO usuario (id, nombre, telefono, dni, direccion, localidad, departamento) VALUES (0, '', '', '', '', '', '')");
    }

    /**
     * No realiza cambios al actualizar la version de la base de datos.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
