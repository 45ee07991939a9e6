/*
 * Tests DbUtil's local store of saved accounts against the SQLite file it keeps under the app's
 * files directory. Tests write through DbUtil's API and read back both through it and by opening
 * the same file directly. This checks that usernames are stored encrypted with AesUtil, that a
 * table with a different column layout is rebuilt, and that rows of the older plain table move,
 * encrypted, into the new table while the old table is dropped.
 */
package com.pritatix.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pritatix.sdk.bean.UserBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The local account store on the app's real SQLite file; the singleton is dropped before each test.
@RunWith(RobolectricTestRunner.class)
public class DbUtilTest {
    private Activity activity;
    private DbUtil db;

    @Before
    public void setUp() throws Exception {
        // Cleared so that defaultDB() builds a new DbUtil for this test instead of returning one
        // from an earlier test.
        Field f = DbUtil.class.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        db = DbUtil.defaultDB();
    }

    @Test
    public void savesAccountWithEncryptedName() {
        db.newUserLogin(activity, user("alice", "pw1", "s1"));
        List<UserBean> saved = db.getSavedAccount(activity);
        assertEquals(1, saved.size());
        assertEquals("alice", saved.get(0).getUsername());
        assertEquals("pw1", saved.get(0).getUserpwd());
        assertEquals("s1", saved.get(0).getSid());
        // The raw column holds AesUtil.encrypt("alice") while DbUtil's reads return the plain
        // name; the next assert proves the encryption actually changes the text.
        assertEquals(AesUtil.encrypt("alice"), rawNames("pritatix_sdk_user_new").get(0));
        assertFalse("alice".equals(AesUtil.encrypt("alice")));
    }

    @Test
    public void tableOfOtherSchemaIsRecreatedWhenSaving() {
        SQLiteDatabase raw = open();
        // A table with only id and username has a different layout. Saving must replace it, and
        // reading the password back proves the rebuilt table has a password column.
        raw.execSQL("create table 'pritatix_sdk_user_new' (id integer primary key autoincrement, username varchar(50))");
        raw.close();
        db.newUserLogin(activity, user("alice", "pw1", "s1"));
        assertEquals("pw1", db.getPwdByUsername(activity, "alice"));
    }

    @Test
    public void updateWritesWarnAndResaveKeepsPasswordAndWarn() {
        // updateUserLogin inserts a row when none exists for the name, storing the warn date and
        // count with it.
        assertNull(db.queryByUsername(activity, "alice"));
        UserBean alice = user("alice", "pw1", "s1");
        alice.setWarnEndDate("2024-05-01");
        alice.setWarnCount("2");
        db.updateUserLogin(activity, alice);
        UserBean read = db.queryByUsername(activity, "alice");
        assertEquals("2024-05-01", read.getWarnEndDate());
        assertEquals("2", read.getWarnCount());
        assertEquals("pw1", db.getPwdByUsername(activity, "alice"));

        // Saving again with an empty password keeps the stored "pw1", takes the new sid and leaves
        // the warn fields alone, still as one row for the name.
        db.newUserLogin(activity, user("alice", "", "s2"));
        read = db.queryByUsername(activity, "alice");
        assertEquals("pw1", read.getUserpwd());
        assertEquals("s2", read.getSid());
        assertEquals("2024-05-01", read.getWarnEndDate());
        assertEquals("2", read.getWarnCount());
        assertEquals(1, db.getSavedAccount(activity).size());
        assertNull(db.queryByUsername(activity, "bob"));
        // An unknown name gives null from queryByUsername but an empty string from
        // getPwdByUsername.
        assertEquals("", db.getPwdByUsername(activity, "bob"));
    }

    @Test
    public void isUserLoginFollowsLastAccountUntilLogout() {
        // isUserLogin fills the bean it is passed with the most recently saved account and returns
        // true. After userLogout it returns false, while the saved rows keep their sid and
        // password.
        db.newUserLogin(activity, user("alice", "pw1", "s1"));
        db.newUserLogin(activity, user("bob", "pw2", "s2"));
        UserBean last = new UserBean();
        assertTrue(db.isUserLogin(activity, last));
        assertEquals("bob", last.getUsername());
        assertEquals("s2", last.getSid());
        db.userLogout(activity);
        assertFalse(db.isUserLogin(activity, new UserBean()));
        assertEquals("s1", db.queryByUsername(activity, "alice").getSid());
        assertEquals("pw2", db.queryByUsername(activity, "bob").getUserpwd());
    }

    @Test
    public void deletesIgnoringBlankNames() {
        // Of the five names, " " and "null" are not saved, leaving 3 rows.
        for (String name : new String[]{"alice", "bob", "carol", " ", "null"}) {
            db.newUserLogin(activity, user(name, "pw", "s"));
        }
        assertEquals(3, db.getSavedAccount(activity).size());
        // deletePwdByUsername blanks only the password, while deleteByUsername removes the whole
        // row. The calls with "" and "null" change nothing, so 3 − 1 = 2 rows remain.
        db.deletePwdByUsername(activity, "alice");
        db.deleteByUsername(activity, "bob");
        db.deletePwdByUsername(activity, "");
        db.deleteByUsername(activity, "null");
        List<UserBean> saved = db.getSavedAccount(activity);
        assertEquals(2, saved.size());
        assertEquals("", db.getPwdByUsername(activity, "alice"));
        assertEquals("s", db.queryByUsername(activity, "alice").getSid());
        assertNull(db.queryByUsername(activity, "bob"));
        assertEquals("pw", db.getPwdByUsername(activity, "carol"));
        db.deleteAll(activity);
        assertTrue(db.getSavedAccount(activity).isEmpty());
    }

    @Test
    public void oldPlainTableIsEncryptedIntoNewTableAndDropped() {
        SQLiteDatabase raw = open();
        // The older table holds usernames as plain text; the first read through DbUtil triggers
        // the move.
        raw.execSQL("create table 'pritatix_sdk_user' (id integer primary key autoincrement, username varchar(50),"
                + "userpwd varchar(50),sid varchar(50),bind varchar(50), userkey varchar(255), warntime varchar(20), warncount varchar(10))");
        raw.execSQL("insert into pritatix_sdk_user (username,userpwd,sid) values ('old','opw','os')");
        raw.close();
        assertEquals("opw", db.getPwdByUsername(activity, "old"));
        assertEquals(AesUtil.encrypt("old"), rawNames("pritatix_sdk_user_new").get(0));
        raw = open();
        // Counts the schema entries named pritatix_sdk_user; 0 means the old table was dropped.
        Cursor c = raw.rawQuery("select count(*) from sqlite_master where name='pritatix_sdk_user'", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
        raw.close();
        // Saves made after the move land beside the moved row, giving 2 accounts.
        db.newUserLogin(activity, user("new", "npw", "ns"));
        assertEquals(2, db.getSavedAccount(activity).size());
    }

    private SQLiteDatabase open() {
        // Opens the same file DbUtil uses, so raw reads and DbUtil see the same data.
        return SQLiteDatabase.openOrCreateDatabase(activity.getFilesDir() + "/leitingsdk.db3", null);
    }

    private List<String> rawNames(String table) {
        SQLiteDatabase raw = open();
        // Reads the username column exactly as stored, without decrypting it.
        Cursor c = raw.rawQuery("select username from " + table, null);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        raw.close();
        return names;
    }

    private static UserBean user(String name, String pwd, String sid) {
        UserBean u = new UserBean();
        u.setUsername(name);
        u.setUserpwd(pwd);
        u.setSid(sid);
        return u;
    }
}
