package com.norratec.mobile.busanbus.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.norratec.mobile.busanbus.constants.BusConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// SQLiteOpenHelper 를 상속한다.
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Version handed to SQLiteOpenHelper. onUpgrade below is empty, so raising this number runs no
     * migration in this class.
     */
    private static final int DATABASE_VERSION = 3;

    // DB 경로
    private static String DB_PATH = "";

    // DB 객체 선언
    private SQLiteDatabase myDataBase;

    private final Context myContext;

    /**
     *
     * 생성자
     *
     **/
    public DataBaseHelper(Context context, String db_name) {

        // 상위 클래스에 name, factory, version 을 전달해준다.
        super(context, db_name, null, DATABASE_VERSION);

        // DB_PATH is static, so every new helper overwrites it. All instances use the path from
        // the last constructed one.
        DB_PATH = BusConstants.getDataBasePath(context);

        this.myContext = context;

    }

    /**
     * Returns the path of the given database file inside the database directory.
     *
     * @param db_name The name of the database file.
     * @return The database directory followed by the given name.
     */
    public String getPath(String db_name) {
        return DB_PATH + db_name;
    }

    /**
     *
     * 이 함수는 DB에 대한 SQL문을 실행하거나 SELECT 등 멤버함수를 핸들링 하기 위해 생성하는 함수가 아닙니다.
     *
     * !!!! 만일 DB 파일이 없을 경우 Assets 폴더에서 복사해 오는 함수입니다. !!!!
     *
     **/
    public void createDataBase(String db_name) throws IOException {

        // Acts only when the file cannot be opened read-only; an existing file is never replaced.
        boolean dbExist = checkDataBase(db_name);

        if(!dbExist){

            //빈 DB를 만드는 과정
            this.getReadableDatabase();

            // getReadableDatabase above has the helper create an empty database under its name.
            // The asset copy below then writes the file at DB_PATH + db_name.
            try {
                // The main DB is only checked for existence here and never copied. Names other
                // than these two get nothing copied either.
                if (db_name.equals(BusConstants.DB_NAME)) {
                    // 메인 DB 는 여기서 복사하지 않는다.
                }
                else if (db_name.equals("BusanPersonalData.db")){
                    copyDataBase(db_name);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // The IOException becomes an unchecked Error, so callers catching IOException will
                // not see it.
                throw new Error("Error copying database");
            }

        }

    }

    /**
     * !!!! DB 파일이 있는지 확인 !!!!
     *
     **/
    private boolean checkDataBase(String db_name) {

        SQLiteDatabase checkDB = null;
        boolean result = false;

        try {
            // Any SQLiteException, such as a missing file or one that is not a database, counts as
            // "does not exist".
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + db_name, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database does't exist yet.
            checkDB = null;

        }

        if (checkDB != null) {
            checkDB.close();
            result = true;
        }
        return result;
    }

    /**
     * Recursive copy. Missing target directories are made with mkdir, one level only, so the
     * target's parent must already exist. Existing target files are overwritten.
     */
    public static void copyDirectoryOneLocationToAnotherLocation(File sourceLocation, File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            String[] children = sourceLocation.list();
            for (int i = 0; i <  sourceLocation.listFiles().length; i++) {
                copyDirectoryOneLocationToAnotherLocation(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
            }
        } else {
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // Copies 1 KB at a time until read returns -1 at end of stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    /**
     * True only if PersonalData.db under the tmp path opens read-only.
     */
    private boolean checkOldDirPersonalDB(){
        boolean result = false;
        SQLiteDatabase checkDB = null;

        try {
            String path = BusConstants.getTmpPath(myContext) + "PersonalData.db";
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            checkDB = null;
        }

        if (checkDB != null) {
            checkDB.close();
            result = true;
        }

        return result;
    }

    /**
     * Same existence test for PI.db at a fixed absolute path.
     */
    private boolean checkOldFavoriteSearchDataBase(){
        boolean result = false;
        SQLiteDatabase checkDB = null;
        try {

            String path = "/data/data/com.norratec.mobile.busanbus/databases/PI.db";
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {
            // database does't exist yet.
            checkDB = null;
        }

        if (checkDB != null) {
            checkDB.close();
            result = true;
        }

        return result;
    }

    /**
     *
     * !!!! Asset 폴더에서 DB 파일을 복사한다. !!!!
     *
     **/
    private void copyDataBase(String db_name) throws IOException {

        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(db_name);

        // Path to the just created empty db
        String outFileName = DB_PATH + db_name;
        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        // The asset must have exactly the name db_name. The target file is truncated and written
        // in 1 KB chunks.
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }


    /**
     *
     * !!!! DB 를 오픈 한다 !!!!
     *
     **/
    public SQLiteDatabase openReadOnlyDataBase(String db_name) throws SQLException {

        String myPath = DB_PATH + db_name;
        //Open database

        myDataBase = SQLiteDatabase.openDatabase(myPath,
                null, SQLiteDatabase.OPEN_READONLY);

        // The handle is also stored in the field so that close() can close it.
        return myDataBase;
    }

    public SQLiteDatabase openReadWriteDataBase(String db_name) throws SQLException {

        String myPath = DB_PATH + db_name;
        //Open database

        myDataBase = SQLiteDatabase.openDatabase(myPath,
                null, SQLiteDatabase.OPEN_READWRITE);

        return myDataBase;
    }

    @Override
    public synchronized void close() {
        // Closes only the handle from the most recent open call, then the helper's own database.
        if(myDataBase != null) myDataBase.close();
        super.close();

    }

    /**
     * Left empty; this helper creates no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {}
}
