/*
 * Pages through a local database of schools filtered by a name keyword and a school type, and
 * keeps that database file up to date. When no database file exists, a zipped copy bundled in the
 * app's assets is unpacked into the app's database directory. loadDB then reads a remote config
 * for the latest zip name. If that name differs from the one saved in preferences, it downloads
 * and unpacks the zip and records the new name. All instances share one static LiteOrm, which is
 * opened lazily and dropped before the file is replaced so that the next query reopens it. Callers
 * set the keyword and type, then call search.
 */
package com.obdedex.com.account.profile;

import android.content.Context;
import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.obdedex.com.account.model.DBSchool;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.common.utils.DBPagingSearch;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class SchoolSearch extends DBPagingSearch<DBSchool> {
    /**
     * Preference key holding the name of the last remote zip installed. loadDB compares the
     * config's school_db value with it and writes it only after a successful extraction, so a
     * failed update is attempted again on the next call.
     */
    public static final String KEY_SCHOOL_DB_VERSION = "SCHOOL_DB_VERSION";
    /**
     * Used both as the file name under getDatabasePath and as the LiteOrm database name, so the
     * ORM opens the same file that createDatabase writes.
     */
    public static final String DB_SCHOOL = "school";

    private static final String TAG = "SchoolSearch";

    private Context mContext;
    private String mKeyword;
    private int mSchoolType;

    /**
     * Shared by every instance and guarded by the class lock of the synchronized static methods.
     * Null means the next getLiteOrm call opens the file afresh.
     */
    private static LiteOrm sLiteOrm;

    public SchoolSearch(Context context) {
        super();
        mContext = context;
    }

    /**
     * Copies the first non-directory zip entry whose name contains ".db" after its first character
     * into database + ".tmp", then renames it over the target. For example, "school.db" matches
     * but ".db" does not. The result is false if no entry matched, an IOException occurred or the
     * rename failed, and in each of those cases the temp file is deleted.
     */
    private static boolean createDatabase(Context context, InputStream is, File database) {
        boolean success = false;
        ZipInputStream zis = null;
        OutputStream os = null;
        File tmp = new File(database.getPath() + ".tmp");
        try {
            os = new FileOutputStream(tmp);
            zis = new ZipInputStream(is);
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                String name = ze.getName();
                if (!ze.isDirectory() && TextUtils.indexOf(name, ".db") > 0) {
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = zis.read(buff, 0, buff.length)) != -1) {
                        os.write(buff, 0, len);
                    }
                    success = true;
                    // Only the first matching entry is extracted; any later .db entries in the zip
                    // are ignored.
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            IOUtils.close(zis);
            IOUtils.close(os);
        }
        // The rename runs only after both streams are closed in the finally block, so the temp
        // file is complete when it takes the database's place.
        if (success) {
            success = tmp.renameTo(database);
        }
        if (!success) {
            tmp.delete();
        }
        return success;
    }

    /**
     * Unpacks the bundled zip only when no database file exists, and returns true at once for an
     * existing file of any version. A missing asset or a bad zip is logged and gives false.
     */
    private static synchronized boolean loadFromAssets(Context context) {
        File database = getDatabaseFile(context);
        if (!database.exists()) {
            InputStream stream = null;
            try {
                String assetName = "db/school.db.zip";
                stream = context.getAssets().open(assetName);
                return createDatabase(context, stream, database);
            } catch (Exception e) {
                Lg.e(TAG, "loadFromAssets", e);
            } finally {
                IOUtils.close(stream);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Does blocking network and file work, so it must run off the main thread, as loadDBAsync
     * does. It first makes sure the bundled copy exists, then fetches the config; the timestamp
     * parameter makes each request URL unique. It returns true only when a new zip was downloaded
     * and extracted. An unchanged name, a failed request or any exception gives false.
     */
    public static synchronized boolean loadDB(Context context) {

        File database = getDatabaseFile(context);
        loadFromAssets(context);

        // When no name has been stored yet, this fallback is what the config's name is compared
        // against.
        String lastDatabaseName = PrefrenceUtil.getValue(context, KEY_SCHOOL_DB_VERSION, "school_20180201.db.zip");

        String url = "https://res.notebook.example/common/database/config.json?ts=" + System.currentTimeMillis();
        HttpClient client = Api.getHttpClient(null);
        HttpClient.HttpResponse resp = client.sendData("get", url, null, null);
        if (resp.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(resp.getString());
                String databaseName = jsonObject.optString("school_db");
                // Example: stored "a.db.zip" and config "b.db.zip" start a download, while a
                // config equal to the stored name skips straight to returning false.
                if (!TextUtils.equals(databaseName, lastDatabaseName)) {
                    try {
                        String databaseUrl = "https://res.notebook.example/common/database/" + databaseName;
                        File cacheDir = context.getCacheDir();
                        File databaseZipFile = new File(cacheDir, databaseName);
                        File databaseZipTmp = new File(cacheDir, databaseName + ".tmp");
                        // The canonical-path check rejects names that would leave the cache
                        // directory, such as "../x.zip", before any file is written.
                        if (!isInsideDir(cacheDir, databaseZipFile) || !isInsideDir(cacheDir, databaseZipTmp)) {
                            throw new IOException("Invalid database name: " + databaseName);
                        }
                        InputStream is = WebUtil.getStream(databaseUrl, 60);
                        // The download goes to a .tmp name and is renamed afterwards, so a partial
                        // download never sits under the final zip name.
                        IOUtils.writeStream(is, new FileOutputStream(databaseZipTmp));
                        databaseZipTmp.renameTo(databaseZipFile);
                        // 替换前关闭已打开的数据库，之后的查询打开新文件
                        if (sLiteOrm != null) {
                            sLiteOrm.close();
                            sLiteOrm = null;
                        }
                        // Extraction starts only after the shared ORM is closed. The preference is
                        // updated only on success, so a failed extraction is attempted again on
                        // the next call.
                        boolean success = createDatabase(context, new FileInputStream(databaseZipFile), database);
                        if (success) {
                            PrefrenceUtil.setValue(context, KEY_SCHOOL_DB_VERSION, databaseName);
                        }
                        return success;
                    } catch (Exception e) {
                        Lg.e(TAG, "loadDB", e);
                    }
                }
            } catch (Exception e) {
                Lg.e(TAG, "loadDB", e);
            }
        }
        return false;
    }

    /**
     * Runs loadDB on a new plain thread and discards its result; any exception is printed rather
     * than passed on.
     */
    public static void loadDBAsync(final Context context) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    loadDB(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static File getDatabaseFile(Context context) {
        return context.getDatabasePath(DB_SCHOOL);
    }

    /**
     * Appends a separator to the directory's canonical path before the prefix test, so a sibling
     * such as "/cache2/x" does not count as inside "/cache". Canonicalising resolves ".." segments
     * and may throw IOException.
     */
    public static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Opens the shared LiteOrm lazily and unpacks the asset first if the file is missing. It
     * shares the class lock with loadDB, so it waits while loadDB runs, including loadDB's network
     * fetch.
     */
    private static synchronized LiteOrm getLiteOrm(Context context) {
        if (sLiteOrm != null) {
            return sLiteOrm;
        }

        File database = getDatabaseFile(context);
        if (!database.exists()) {
            loadFromAssets(context);
        }

        DataBaseConfig config = new DataBaseConfig(context, DB_SCHOOL);
        sLiteOrm = LiteOrm.newSingleInstance(config);
        return sLiteOrm;
    }

    @Override
    protected List<DBSchool> query(String where, Object[] whereArgs, int offset, int limit) {
        LiteOrm orm = getLiteOrm(mContext);
        if (orm == null) {
            return null;
        }

        QueryBuilder<DBSchool> qb = new QueryBuilder<>(DBSchool.class);
        qb = qb.where(where, whereArgs).limit(offset, limit);
        return orm.query(qb);
    }

    @Override
    public void search() {
        // escape single quotes so the keyword stays inside the SQL string literal
        String keyword = mKeyword == null ? null : mKeyword.replace("'", "''");
        // Example: keyword "St Mary's" and type 2 give "(name like '%St Mary''s%' ) AND
        // intType=2"; each %% yields a literal percent sign. Locale.ENGLISH keeps %d in ASCII
        // digits. A null keyword is formatted as the text "null".
        String where = String.format(Locale.ENGLISH, "(name like '%%%s%%' ) AND intType=%d", keyword, mSchoolType);
        where(where, null);
        super.search();
    }

    /**
     * Both setters take effect only on the next search() call.
     */
    public void setSchoolType(int schoolType) {
        this.mSchoolType = schoolType;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

}
