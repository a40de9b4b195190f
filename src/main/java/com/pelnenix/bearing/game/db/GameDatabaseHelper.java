/*
 * Builds the game database "game.db" through an SQLiteOpenHelper. The helper creates the seven
 * game tables when the file is first opened, and each caller receives the writable database
 * wrapped in an SQLiteDatabaseHolder.
 */
package com.pelnenix.bearing.game.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.util.db.database.SQLiteDatabaseHolder;

/**
 * Opens the game database, creating its tables on first use.
 */
public class GameDatabaseHelper {

    private static final String DATABASE_NAME = "game.db";
    /**
     * onCreate runs only when the file does not exist yet, and onUpgrade has an empty body, so the
     * tables get this schema only when they are first created.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each table has an INTEGER PRIMARY KEY _id, which SQLite fills in when an insert omits it.
     * The game tests therefore expect the first row in each table to get id 1.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE achievements (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, points INTEGER)",
            "CREATE TABLE categories (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE game_info (_id INTEGER PRIMARY KEY, name TEXT, description TEXT)",
            "CREATE TABLE rule_actions (_id INTEGER PRIMARY KEY, category_id INTEGER, name TEXT, points INTEGER)",
            "CREATE TABLE player (_id INTEGER PRIMARY KEY, name TEXT, points INTEGER)",
            "CREATE TABLE player_progress (_id INTEGER PRIMARY KEY, player_id INTEGER, achievement_id INTEGER, progress INTEGER)",
            "CREATE TABLE player_actions (_id INTEGER PRIMARY KEY, player_id INTEGER, rule_action_id INTEGER, created INTEGER)"
    };

    private final SQLiteOpenHelper openHelper;

    public GameDatabaseHelper(Context context) {
        openHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The statements run in array order inside the helper's creation transaction.
                for (String createTable : CREATE_TABLES) {
                    db.execSQL(createTable);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabaseHolder getWritableDatabase() {
        // Each call creates a new holder, while the helper opens the database once and returns
        // that same open database on later calls.
        return new SQLiteDatabaseHolder(openHelper.getWritableDatabase());
    }
}
