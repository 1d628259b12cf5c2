/*
 * Searches a bundled school SQLite database through LiteOrm and pages the results through
 * PageLoader. On first use the database file is unzipped from the app assets into the app's
 * database path. updateDb reads a remote config for the latest archive name and downloads it into
 * the cache dir. It closes the shared LiteOrm instance, then extracts over the old file and
 * records the new name in preferences. reload turns the search type and name set beforehand into a
 * LIKE query, and queryPage runs it one page at a time against the shared instance.
 */
package com.obdedex.com.account.school;

import android.content.Context;
import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.obdedex.com.account.model.DBSchool;
import com.obdedex.com.account.profile.SchoolSearch;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.common.utils.PageLoader;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class SchoolDbSearcher extends PageLoader<DBSchool>{
    public static final String VERSION_KEY =  "SCHOOL_DB_VERSION";
    public static final String DATABASE_NAME = "school";

    private static final String TAG = "SchoolSearch";

    /**
     * Shared by every searcher. getOrm opens it lazily, and updateDb closes it and sets it to null
     * so the next query opens the new file.
     */
    private static LiteOrm orm;
    private Context context;

    /**
     * Set through the setters and read only by reload, so set both before calling reload.
     */
    private int searchType;
    private String searchName;

    public SchoolDbSearcher(Context context) {
        this.context = context;
    }

    /**
     * Copies the first non-directory entry whose name contains ".db" into dest and returns true
     * only if such an entry was found and the rename succeeded.
     */
    private static boolean extractDb(Context context, InputStream inputStream, File dest)
    {
        ZipInputStream zipIS = null;
        FileOutputStream fos = null;
        // The entry is written to a side file and renamed at the end, so dest is replaced only by
        // a fully written copy.
        File tmp = new File(dest.getPath() + ".tmp");
        boolean found = false;
        try {
            fos = new FileOutputStream(tmp);
            zipIS = new ZipInputStream(inputStream);
            ZipEntry entry = zipIS.getNextEntry();
            while (entry != null) {
                if (!entry.isDirectory()){
                    // The check needs ".db" after the first character, so "school.db" matches but
                    // a name that starts with ".db" does not.
                    if (TextUtils.indexOf(entry.getName(), ".db") > 0) {
                        // 取第一个db
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = zipIS.read(buffer, 0, buffer.length)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        found = true;
                        break;
                    }
                }
                entry = zipIS.getNextEntry();
            }
            // Closed before the rename so every byte is flushed; the later quiet close in finally
            // only covers the error path.
            fos.close();
            if (!found) {
                tmp.delete();
                return false;
            }
            return tmp.renameTo(dest);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(fos);
            FileUtils.closeQuietly(zipIS);
        }
        return false;
    }

    /**
     * Does nothing if the database file already exists; otherwise it unpacks the asset archive,
     * and returns false if the asset is missing or extraction fails.
     */
    private static synchronized boolean ensureDbFile(Context context) {
        File db = getDbFile(context);
        if (db.exists()) {
            return true;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("db/school.db.zip");
            return extractDb(context, inputStream, db);
        } catch (Exception e) {
            Logger.error(TAG, "loadFromAssets", e);
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
        return false;
    }

    /**
     * Returns true only when a newer archive was downloaded and extracted, and false when the
     * version is unchanged or any step fails; synchronized with getOrm so the shared instance is
     * not reopened midway.
     */
    public static synchronized boolean updateDb(Context context) {
        File db = getDbFile(context);
        ensureDbFile(context);
        // The stored archive name, which falls back to the built-in name when no update has been
        // saved yet.
        String currentVersion = PrefsUtil.getString(context, VERSION_KEY, "school_20180201.db.zip");
        String version = null;
        // The current time is added as a query parameter so caches do not serve an older config.
        HttpService.HttpResponse response = ApiManager.getRequest((String) null).executeSync("get", "https://res.diaryapp.example/common/database/config.json?ts=" + System.currentTimeMillis(), null, null);
        if (response.isSuccess()) {
            try {
                JSONObject json = new JSONObject(response.getText());
                version = json.optString("school_db");
                // 版本相同则无需下载
                if (TextUtils.equals(version, currentVersion)) {
                    return false;
                }
            } catch (Exception e) {
                Logger.error(TAG, "loadDB", e);
            }
        }

        // Still null when the request failed or its body did not parse as JSON, so nothing is
        // downloaded.
        if (version == null) {
            return false;
        }

        try {
            InputStream is = NetworkUtils.openStream("https://res.diaryapp.example/common/database/" + version, 60);
            File cache = context.getCacheDir();
            File src = new File(cache, version);
            File srcTmp = new File(cache, version + ".tmp");
            // Rejects a remote name that would resolve outside the cache dir; the IOException is
            // caught below and the method returns false.
            if (!SchoolSearch.isInsideDir(cache, src) || !SchoolSearch.isInsideDir(cache, srcTmp)) {
                throw new IOException("Invalid database name: " + version);
            }
            // Downloads into a .tmp file first and renames it afterwards, so src only ever names a
            // complete download.
            FileUtils.copy(is, new FileOutputStream(srcTmp));
            srcTmp.renameTo(src);
            // 替换前关闭已打开的数据库，之后的查询打开新文件
            if (orm != null) {
                orm.close();
                orm = null;
            }
            // The version is saved only on success, so a failed extraction is retried on the next
            // check.
            boolean success = extractDb(context, new FileInputStream(src), db);
            if (success) {
                PrefsUtil.putString(context, VERSION_KEY, version);
            }
            return success;
        } catch (Exception e) {
            Logger.error(TAG, "loadDB", e);
        }
        return false;
    }

    /**
     * Runs updateDb on a new thread because it does blocking network and file I/O, and any
     * exception is printed instead of thrown.
     */
    public static void updateDbAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    updateDb(context);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static File getDbFile(Context context) {
        return context.getDatabasePath(DATABASE_NAME);
    }

    /**
     * Opens the shared instance on first call, unpacking the asset database first if the file is
     * missing.
     */
    private static synchronized LiteOrm getOrm(Context context) {
        if (orm != null) {
            return orm;
        }
        if (!getDbFile(context).exists()) {
            ensureDbFile(context);
        }
        orm = LiteOrm.newSingleInstance(new DataBaseConfig(context, DATABASE_NAME));
        return orm;
    }

    @Override
    protected List<DBSchool> queryPage(String query, Object[] params, int offset, int limit) {
        LiteOrm orm = getOrm(context);
        if (orm == null) {
            return null;
        }
        // Applies the where clause set by reload, limited to the rows from offset to offset+limit.
        return orm.query(new QueryBuilder<DBSchool>(DBSchool.class).where(query, params).limit(offset, limit));
    }

    @Override
    public void reload() {
        // With searchType 3 and searchName "北京", this gives "(name like ? ) AND intType=3" with
        // the parameter "%北京%".
        setQuery(String.format(Locale.ENGLISH, "(name like ? ) AND intType=%d", searchType), new Object[]{"%" + searchName + "%"});
        super.reload();
    }

    public void setSearchType(int id) {
        this.searchType = id;
    }

    public void setSearchName(String name) {
        this.searchName = name;
    }

}
