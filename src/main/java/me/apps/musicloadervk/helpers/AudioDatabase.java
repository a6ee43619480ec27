/*
 * Keeps a local SQLite record of saved audio files in one audios table. saveAudio inserts a row
 * with the audio's fields and its local path. getAllAudios reads every row back into Audio
 * objects, putting the path in the url field, and deleteAudio removes rows by aud_id. Each write
 * opens and closes the database itself.
 */
package me.apps.musicloadervk.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.apps.musicloadervk.model.Audio;

import java.util.ArrayList;
import java.util.List;

public class AudioDatabase extends SQLiteOpenHelper {

    public AudioDatabase(Context context) {
        // This is schema version 3; raising it runs onUpgrade, which drops the table, so every
        // stored row is lost.
        super(context, "mp3_downloads", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // aud_id is not unique, so saving the same audio twice gives two rows and deleteAudio
        // removes both.
        db.execSQL("CREATE TABLE audios(id INTEGER PRIMARY KEY," +
                "aud_id INTEGER," +
                "artist TEXT," +
                "title TEXT," +
                "audio_path TEXT," +
                "duration INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS audios");
        onCreate(db);
    }

    public void saveAudio(Audio audio, String audioPath) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("aud_id", audio.getAudioId());
        cv.put("artist", audio.getArtist());
        cv.put("title", audio.getTitle());
        cv.put("audio_path", audioPath);
        cv.put("duration", audio.getDuration());
        db.insert("audios", null, cv);
        db.close();
    }

    public List<Audio> getAllAudios() {
        SQLiteDatabase db = getReadableDatabase();

        Cursor c = db.rawQuery("select * from audios", null);
        List<Audio> audios = new ArrayList<>();
        Audio audio;

        // The outer moveToNext steps onto the first row, and the inner loop reads rows until it is
        // past the end. With three rows the inner loop reads all three, then the outer moveToNext
        // returns false. An empty table skips both loops and returns an empty list.
        while (c.moveToNext()) {
            while (!c.isAfterLast()) {
                audio = new Audio();
                audio.setAudioId(c.getInt(c.getColumnIndex("aud_id")));
                audio.setArtist(c.getString(c.getColumnIndex("artist")));
                audio.setTitle(c.getString(c.getColumnIndex("title")));
                audio.setUrl(c.getString(c.getColumnIndex("audio_path")));
                audio.setDuration(c.getInt(c.getColumnIndex("duration")));
                audios.add(audio);
                c.moveToNext();
            }
        }
        c.close();
        return audios;
    }

    public void deleteAudio(Audio audio, Context context) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("audios", "aud_id = " + audio.getAudioId(), null);
        db.close();
    }
}
