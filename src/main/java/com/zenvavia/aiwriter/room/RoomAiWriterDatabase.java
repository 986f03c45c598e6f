/*
 * Holds one process-wide Room database and rebuilds it whenever a caller's application context
 * differs from the one it was built with. getInstance is the only way in, and it hands out the DAO
 * accessors that Room implements. Callers such as PenDaoUtils query those DAOs directly.
 */
package com.zenvavia.aiwriter.room;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.zenvavia.aiwriter.room.dao.LabelDao;
import com.zenvavia.aiwriter.room.dao.NoteDao;
import com.zenvavia.aiwriter.room.dao.PenDao;
import com.zenvavia.aiwriter.room.dao.RecognizeDao;
import com.zenvavia.aiwriter.room.dao.UploadTaskDao;
import com.zenvavia.aiwriter.room.dao.UserDao;
import com.zenvavia.aiwriter.room.dao.WeikeDao;
import com.zenvavia.aiwriter.room.dao.WeikeLocalDao;

/**
 * The app's Room database (schema version 3, see RoomAiWriterDatabase_Impl). One instance per
 * application; queries may run on the main thread, as the screens call the DAOs there.
 */
public abstract class RoomAiWriterDatabase extends RoomDatabase {

    private static final String DB_NAME = "aiwriter.db";

    /**
     * volatile, so the unsynchronized first check sees an instance fully built by another thread.
     */
    private static volatile RoomAiWriterDatabase sInstance;

    /**
     * Compared by identity with each caller's application context, and set only after the database
     * is built.
     */
    private static Context sAppContext;

    public abstract UserDao userDao();

    public abstract PenDao penDao();

    public abstract NoteDao noteDao();

    public abstract WeikeDao weikeDao();

    public abstract WeikeLocalDao weikeLocalDao();

    public abstract RecognizeDao recognizeDao();

    public abstract LabelDao labelDao();

    public abstract UploadTaskDao uploadTaskDao();

    /**
     * Opens the database of the given context's application on first use. A new application
     * object (as each Robolectric test makes) gets its own database.
     */
    public static RoomAiWriterDatabase getInstance(Context context) {
        // A null context fails here with a NullPointerException before any lock is taken.
        Context appContext = context.getApplicationContext();
        // Double-checked locking: the outer test skips the lock on the common path, and the inner
        // one stops two threads that both saw a mismatch from each building a database.
        if (sInstance == null || sAppContext != appContext) {
            synchronized (RoomAiWriterDatabase.class) {
                if (sInstance == null || sAppContext != appContext) {
                    if (sInstance != null) {
                        // Closing before replacing keeps at most one database from this holder
                        // open at a time.
                        sInstance.close();
                    }
                    sInstance = Room.databaseBuilder(appContext, RoomAiWriterDatabase.class, DB_NAME)
                            .allowMainThreadQueries()
                            .build();
                    sAppContext = appContext;
                }
            }
        }
        return sInstance;
    }
}
