/*
 * Keeps a list of saved login accounts in a local SQLite table. Usernames are stored in
 * AesUtil-encrypted form and the other columns as given. Every public call first runs openDb,
 * which opens the database file under the activity's files directory, moves an older table into
 * the current one if it exists, and creates the current table when it is missing; most calls then
 * close the shared connection. Lookups scan every row and compare names in Java rather than with a
 * WHERE clause. Writes delete any row with the same encrypted name and then insert a fresh one,
 * and the last row returned is treated as the most recent login.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pritatix.sdk.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * defaultDB hands out one shared instance, but the constructor is public, so any other instance
 * holds its own separate connection in db.
 */
public class DbUtil {
    /**
     * The one connection used by every method; openDb reopens it when it is null or closed and
     * close() shuts it, so any method touching db must run after openDb.
     */
    SQLiteDatabase db;
    /**
     * Current table, holding encrypted usernames; every SQL template below is bound to it in the
     * constructor.
     */
    private static final String TABLE_NEW = "pritatix_sdk_user_new";
    /**
     * Older table, read only by the migration in openDb and dropped once its rows are copied.
     */
    private static final String TABLE_OLD = "pritatix_sdk_user";
    //创建表的语句
    String createDatabaseSql = "create table '%s' (id integer primary key autoincrement, username varchar(50),userpwd varchar(50),sid varchar(50),bind varchar(50), userkey varchar(255)"
            + ", warntime varchar(20), warncount varchar(10))";

    //插入数据的语句
    String insertDatabaseSql = "insert into '%s' (username,userpwd,sid,bind,userkey,warntime,warncount) values (?,?,?,?,?,?,?)";

    //查询表中数据的语句
    String queryDatabaseSql = "select * from '%s'";
    //删除表的语句
    String dropDatabaseSql = "DROP TABLE IF EXISTS '%s'";

    //判断表是否存在的语句
    String tableIsExistSql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='%s' ";

    /**
     * Created lazily on the first defaultDB call and kept for the life of the process.
     */
    private static DbUtil _instance;

    /**
     * Synchronized so two threads making the first call cannot each build an instance; the data
     * methods themselves are not synchronized.
     */
    public static synchronized DbUtil defaultDB() {
        if (null == _instance) {
            _instance = new DbUtil();
        }
        return _instance;
    }

    /**
     * Each template's single %s is replaced with TABLE_NEW once here, so after construction every
     * template targets only the current table.
     */
    public DbUtil() {
        createDatabaseSql = String.format(createDatabaseSql, TABLE_NEW);
        insertDatabaseSql = String.format(insertDatabaseSql, TABLE_NEW);
        queryDatabaseSql = String.format(queryDatabaseSql, TABLE_NEW);
        dropDatabaseSql = String.format(dropDatabaseSql, TABLE_NEW);
        tableIsExistSql = String.format(tableIsExistSql, TABLE_NEW);
    }

    /**
     * 打开数据库(初始化)
     *
     * @param activity 上下文对象
     * @return true,false
     */
    private boolean openDb(Activity activity) {
        try {
            //创建或打开数据库
            if (null == db || !db.isOpen()) {
                // Skipped when the connection is still open, so repeated openDb calls reuse it
                // instead of opening the file again.
                db = SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir().toString() + "/leitingsdk.db3", null);
            }
            // Runs on every open and before the existence check, so when the old table exists the
            // current table is created by that copy and the create step below is skipped; once the
            // old table is gone this does nothing.
            copyOldTableAndEncrypt(db, TABLE_OLD, TABLE_NEW);
            // A count above zero in sqlite_master means the current table already exists and only
            // the connection needed opening.
            Cursor cursor = db.rawQuery(tableIsExistSql, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    cursor.close();
                    return true;
                }
            }
            cursor.close();
            //创建表
            db.execSQL(createDatabaseSql);
            return true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", e);
            return false;
        }
    }

    /**
     * 在登录页获取已登录过账号信息
     *
     * @param activity Activity对象
     * @return 获取到的账号信息
     */
    public List<UserBean> getSavedAccount(Activity activity) {
        // queryAllAccount closes the connection after reading, so the list is fully built before
        // close; warntime and warncount are not copied into these beans.
        openDb(activity);
        return queryAllAccount(db);
    }

    /**
     * 删除表内所有账号信息
     */
    public void deleteAll(Activity activity) {
        openDb(activity);
        // Deleting with a null where clause removes every row but keeps the table, so later
        // inserts need no create step.
        db.delete(TABLE_NEW, null, null);
        close();
    }

    /**
     * 根据账号名称查询账号密码
     */
    public String getPwdByUsername(Activity activity, String username) {
        // A blank name returns "" without opening the database.
        if (PreCheck.isAnyBlankOrNull(username)) {
            return "";
        }
        openDb(activity);
        // queryAllAccount decrypts stored names, so the plaintext argument can be compared
        // directly; the first match's password is returned, or "" when none matches.
        List<UserBean> userList = queryAllAccount(db);
        if (userList != null && !userList.isEmpty()) {
            for (UserBean userBean : userList) {
                if (userBean != null && PreCheck.isNoneBlankOrNull(userBean.getUsername()) && userBean.getUsername().equals(username)) {
                    return userBean.getUserpwd();
                }
            }
        }
        return "";
    }

    /**
     * 保存登录成功的账号信息，登录成功，退出后，再登录
     *
     * @param userData UserBean对象，包含数据库中需要的数据
     */
    public void newUserLogin(Activity activity, UserBean userData) {
        // If the insert fails, the table is dropped and rebuilt, so all other saved accounts are
        // lost and only this one is written; errors from that retry are swallowed.
        openDb(activity);
        try {
            insertData(db, userData);
        } catch (Exception e) {
            //如果有问题，认为此表未创建，调用创建表方法
            openDb(activity);
            try {
                db.execSQL(dropDatabaseSql);
                db.execSQL(createDatabaseSql);
                insertData(db, userData);
            } catch (Exception ignored) {
            }
        }
        close();
    }

    /**
     * 根据传进来的用户对象，在数据库中查询此用户信息
     *
     * @param userData 用户对象
     * @return 是否登录过
     */
    public boolean isUserLogin(Activity activity, UserBean userData) {
        // Fills the caller's bean from the stored row when the last row has a non-empty sid and
        // returns true; the bean is left unchanged when false is returned.
        openDb(activity);
        try {
            boolean exist = queryIsExistData(db, userData);
            close();
            return exist;
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
    }

    /**
     * 登出时，清空上次登录账号的sid
     *
     * @param activity Activity对象
     */
    public void userLogout(Activity activity) {
        // Blanks the sid of the last row read, which isUserLogin then takes to mean logged out.
        openDb(activity);
        try {
            //查询出上次登录账号信息
            Cursor cursor = db.rawQuery(queryDatabaseSql, null);
            //指向最后一条数据
            if (cursor.moveToLast()) {
                String dbUserName = cursor.getString(cursor.getColumnIndex("username"));
                ContentValues cv = new ContentValues();
                // The username is written back unchanged, so only sid actually changes; the match
                // is on the stored encrypted name, so every row with that name is updated.
                cv.put("username", dbUserName);
                cv.put("sid", "");
                db.update(TABLE_NEW, cv, "username=?", new String[]{dbUserName});
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }

    /**
     * 插入账号信息，已存在同名账号时先删除，并保留其密码和提醒信息
     */
    private void insertData(SQLiteDatabase db, UserBean userData) {
        // Matching compares encrypted text, so it relies on AesUtil.encrypt giving the same output
        // for the same name; a blank name is ignored without writing anything.
        try {
            String userName = userData.getUsername();
            if (PreCheck.isAnyBlankOrNull(userName)) {
                return;
            }
            userName = AesUtil.encrypt(userName);
            Cursor resultCursor = db.rawQuery(queryDatabaseSql, null);

            String userPsw = "";
            String warnTime = "";
            boolean found = false;
            String warnCount = "0";
            //遍历比较
            while (resultCursor.moveToNext()) {
                String dbUserName = resultCursor.getString(resultCursor.getColumnIndex("username"));
                if (PreCheck.isAnyBlankOrNull(dbUserName)) {
                    continue;
                }
                if (dbUserName.equals(userName)) {
                    found = true;
                    warnTime = resultCursor.getString(resultCursor.getColumnIndex("warntime"));
                    warnCount = resultCursor.getString(resultCursor.getColumnIndex("warncount"));
                    break;
                }
            }
            // The break above leaves the cursor on the matching row, so its stored password can
            // still be read here after the loop.
            if (found) {
                //保留登录密码
                userPsw = resultCursor.getString(resultCursor.getColumnIndex("userpwd"));
                // The stored password is kept only when the caller supplies an empty one; a
                // non-empty new password replaces it.
                if (!TextUtils.isEmpty(userPsw) && TextUtils.isEmpty(userData.getUserpwd())) {
                    userData.setUserpwd(userPsw);
                }
                // Deleting first keeps one row per name, and the reinserted row gets a higher
                // autoincrement id, so it is the last row that isUserLogin and userLogout read.
                db.delete(TABLE_NEW, "username=?", new String[]{userName});
            }

            db.execSQL(insertDatabaseSql, new String[]{
                    userName, userData.getUserpwd(),
                    userData.getSid(), userData.getBind(),
                    userData.getKey(),
                    warnTime, warnCount
            });
            resultCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so newUserLogin can fall back to dropping and recreating the table.
            throw e;
        }
        // Closes the shared connection itself, so the caller's own close() afterwards finds it
        // already closed and does nothing.
        close();
    }

    /**
     * 查询所有账号信息
     *
     * @param db SQLiteDatabase对象
     * @return 遍历查询到的账号，存放在UserBean的list中
     */
    private List<UserBean> queryAllAccount(SQLiteDatabase db) {
        // Returns an empty list, never null, when the table is empty or the query fails; rows with
        // blank usernames are skipped and their bean discarded.
        List<UserBean> userList = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(queryDatabaseSql, null);
            while (cursor.moveToNext()) {
                UserBean userBean = new UserBean();
                String dbUserName = cursor.getString(cursor.getColumnIndex("username"));
                if (PreCheck.isAnyBlankOrNull(dbUserName)) {
                    continue;
                }
                userBean.setUsername(AesUtil.decrypt(dbUserName));
                userBean.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
                userBean.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                userBean.setBind(cursor.getString(cursor.getColumnIndex("bind")));
                userBean.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
                userList.add(userBean);
            }
            cursor.close();
            // Closing here is what leaves the connection shut for getSavedAccount and
            // getPwdByUsername, which do not call close() themselves.
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * 检查数据库中是否存在传进来的用户信息
     *
     * @param db   SQLiteDatabase对象
     * @param user UserBean对象
     * @return true:存在 false：不存在
     */
    private boolean queryIsExistData(SQLiteDatabase db, UserBean user) {
        // Only the last row is checked; a blank name or an empty sid, as left by userLogout,
        // counts as no logged-in user.
        Cursor cursor = null;
        try {
            //查询出上次登录账号信息
            cursor = db.rawQuery(queryDatabaseSql, null);
            if (cursor.moveToLast()) {
                //指向最后一条数据
                String dbUserName = cursor.getString(cursor.getColumnIndex("username"));
                if (PreCheck.isAnyBlankOrNull(dbUserName)) {
                    return false;
                }
                String dbSid = cursor.getString(cursor.getColumnIndex("sid"));
                if (TextUtils.isEmpty(dbSid)) {
                    return false;
                }

                user.setUsername(AesUtil.decrypt(dbUserName));
                user.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
                user.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                user.setBind(cursor.getString(cursor.getColumnIndex("bind")));
                user.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 更新数据库中账号信息
     */
    public void updateUserLogin(Activity activity, UserBean userData) {
        // Unlike insertData, the password and warning fields come from the bean as given and
        // overwrite the stored values instead of being kept.
        openDb(activity);
        try {
            //insert 之前需要删除之前
            String userName = userData.getUsername();
            // This early return happens inside the try, so close() at the end is not reached on
            // this path.
            if (PreCheck.isAnyBlankOrNull(userName)) {
                return;
            }
            userName = AesUtil.encrypt(userName);
            //遍历原有数据是否有相同用户名的，若有，先删除
            Cursor resultCursor = db.rawQuery(queryDatabaseSql, null);
            boolean found = false;
            //遍历比较
            while (resultCursor.moveToNext()) {
                String dbUserName = resultCursor.getString(resultCursor.getColumnIndex("username"));
                if (PreCheck.isAnyBlankOrNull(dbUserName)) {
                    continue;
                }
                if (dbUserName.equals(userName)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                db.delete(TABLE_NEW, "username=?", new String[]{userName});
            }

            db.execSQL(insertDatabaseSql, new String[]{
                    userName, userData.getUserpwd(),
                    userData.getSid(), userData.getBind(),
                    userData.getKey(),
                    userData.getWarnEndDate(), userData.getWarnCount()
            });
            resultCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }

    /**
     * 根据传进来的userName,查询此用户的bind，token等信息，并封装在UserBean对象中返回
     *
     * @param activity  上下文对象
     * @param username 用户名
     * @return 返回一个用户对象
     */
    public UserBean queryByUsername(Activity activity, String username) {
        // Each stored name is decrypted and compared with the plaintext argument; the first match
        // returns a bean with every column, including the warning fields.
        openDb(activity);
        UserBean user = new UserBean();
        user.setUsername(username);

        try {
            //查询出上次登录账号信息
            Cursor cursor = db.rawQuery(queryDatabaseSql, null);
            while (cursor.moveToNext()) {
                String dbUserName = cursor.getString(cursor.getColumnIndex("username"));
                if (PreCheck.isAnyBlankOrNull(dbUserName)) {
                    continue;
                }
                if (username.equals(AesUtil.decrypt(dbUserName))) {
                    user.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
                    user.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                    user.setBind(cursor.getString(cursor.getColumnIndex("bind")));
                    user.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
                    user.setWarnEndDate(cursor.getString(cursor.getColumnIndex("warntime")));
                    user.setWarnCount(cursor.getString(cursor.getColumnIndex("warncount")));
                    cursor.close();
                    close();
                    return user;
                }
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
        // Returned when no row matches or the query throws, so callers must check for null.
        return null;
    }


    /**
     * 删除记录的账号信息
     *
     * @param activity 上下文对象
     * @param userName 要删除的账号信息
     */
    public void deleteByUsername(Activity activity, String userName) {
        // The loop stops at the first match, but the delete matches on the encrypted name and so
        // removes every row with that name.
        openDb(activity);
        try {
            if (PreCheck.isAnyBlankOrNull(userName)) {
                return;
            }
            userName = AesUtil.encrypt(userName);
            Cursor cursor = db.rawQuery(queryDatabaseSql, null);
            while (cursor.moveToNext()) {
                String dbUserName = cursor.getString(cursor.getColumnIndex("username"));
                if (PreCheck.isAnyBlankOrNull(dbUserName)) {
                    continue;
                }
                if (dbUserName.equals(userName)) {
                    db.delete(TABLE_NEW, "username=?", new String[]{userName});
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }


    /**
     * 删除记录账号的密码
     *
     * @param userName 要删除密码的账号
     */
    public void deletePwdByUsername(Activity activity, String userName) {
        // Rewrites the matching row with an empty password and keeps its other columns; the
        // rewritten row gets a new, higher id and so becomes the last row read.
        if (PreCheck.isAnyBlankOrNull(userName)) {
            return;
        }
        openDb(activity);
        // This bean only carries the old row's values into the reinsert and is not returned.
        UserBean user = new UserBean();
        user.setUsername(userName);

        try {
            userName = AesUtil.encrypt(userName);
            Cursor cursor = db.rawQuery(queryDatabaseSql, null);
            while (cursor.moveToNext()) {
                String dbUserName = cursor.getString(cursor.getColumnIndex("username"));
                if (PreCheck.isAnyBlankOrNull(dbUserName)) {
                    continue;
                }
                if (dbUserName.equals(userName)) {
                    user.setUserpwd(cursor.getString(cursor.getColumnIndex("userpwd")));
                    user.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                    user.setBind(cursor.getString(cursor.getColumnIndex("bind")));
                    user.setKey(cursor.getString(cursor.getColumnIndex("userkey")));
                    user.setWarnEndDate(cursor.getString(cursor.getColumnIndex("warntime")));
                    user.setWarnCount(cursor.getString(cursor.getColumnIndex("warncount")));
                    db.delete(TABLE_NEW, "username=?", new String[]{userName});
                    db.execSQL(insertDatabaseSql, new String[]{
                            userName, "",
                            user.getSid(), user.getBind(),
                            user.getKey(),
                            user.getWarnEndDate(), user.getWarnCount()
                    });
                    break;
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }

    /**
     * 把原表内容加密后拷贝到新表(通用，可自定义新旧表参数)
     */
    public void copyOldTableAndEncrypt(SQLiteDatabase db, String tableNameSrc, String tableNameDes) {
        // First replaces each plaintext username in the source table with its encrypted form, then
        // copies the whole table into the destination with CREATE TABLE AS, then drops the source.
        try {
            if (db == null || !db.isOpen()) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "数据库未开启或未创建");
                return;
            }
            if (tableIsExist(db, tableNameSrc)) {
                // Rows with blank usernames are left as they are but are still copied by the
                // create step below.
                String sqlcopy = "select * from '" + tableNameSrc.trim() + "' ";
                Cursor cursor = db.rawQuery(sqlcopy , null);
                while (cursor.moveToNext()) {
                    String dbUserName = cursor.getString(cursor.getColumnIndex("username"));
                    if (PreCheck.isAnyBlankOrNull(dbUserName)) {
                        continue;
                    }
                    String enStr = AesUtil.encrypt(dbUserName);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("username", enStr);
                    db.update(tableNameSrc, contentValues, "username=?", new String[]{dbUserName});
                }
                cursor.close();
                //执行拷贝
                sqlcopy = "create table '" + tableNameDes.trim() + "' as select * from '" + tableNameSrc.trim() + "'";
                // Fails if the destination table already exists; the catch then drops the source
                // table, so those rows are not copied on a later open.
                db.execSQL(sqlcopy);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "数据库旧表" + tableNameSrc + "存在，加密后拷贝到新表" + tableNameDes);
                deleteTable(db, tableNameSrc);
            }
        } catch (Exception e) {
            deleteTable(db, tableNameSrc);
            e.printStackTrace();
        }
    }

    /**
     * 判断，数据库内表是否存在(通用，可含”表名“参数)
     */
    public boolean tableIsExist(SQLiteDatabase db, String tableName) {
        // Returns false for a blank name, a closed or null connection, or a failed query, so
        // callers cannot tell a missing table from an error.
        if (PreCheck.isAnyBlankOrNull(tableName)) {
            return false;
        }
        boolean result = false;
        //开启数据库,之前已打开，此处直接用
        if (db == null || !db.isOpen()) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "数据库未开启或未创建");
            return false;
        }
        try {
            // The trimmed name is placed into the SQL text directly, so it must not contain a
            // quote.
            String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name ='" + tableName.trim() + "' ";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext() && cursor.getInt(0) > 0) {
                result = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除表的数据(通用，可含”表名“参数)
     */
    public void deleteTable(SQLiteDatabase db, String tableName) {
        // Drops the whole table, not just its rows, and logs instead of throwing when the
        // connection is closed or the SQL fails.
        try {
            if (db == null || !db.isOpen()) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "数据库未开启或未创建");
                return;
            }
            String sql = "DROP TABLE IF EXISTS '" + tableName.trim() + "' ";
            db.execSQL(sql);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "删除数据库中" + tableName + "表的数据");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库
     */
    private void close() {
        // Guarded so the repeated closes that follow insertData and queryAllAccount, which have
        // already closed the connection, are harmless.
        if (null != db && db.isOpen()) {
            db.close();
        }
    }
}
