/*
 * Keeps an on-device SQLite cache of chat users, friends, chat dialogs, dialog messages and wall
 * posts, converting between table rows and QBUser, QBChatDialog, FriendData and PostList objects.
 * The inner DatabaseHelper creates the five tables on first open and drops and rebuilds all of
 * them on upgrade or Reset. Every query runs on the static mDb connection shared by all instances.
 * Insert, update and bulk-read methods call open() themselves, while the check, single-lookup,
 * photo and delete methods use mDb as it stands and need an earlier open() that no later close()
 * has undone. Several tables declare UNIQUE ... ON CONFLICT IGNORE, so inserting a known record
 * keeps the stored row, and changes go through the update methods.
 */
package com.symetix.localDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.symetix.model.FriendData;
import com.symetix.model.PostList;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each public method maps one kind of record to or from its table; callers hold an instance built
 * with a Context and work through the shared static connection.
 */
public class DBAdapter {

    private static final String TAG = "DBAdapter";

    /**
     * Passed to SQLiteOpenHelper; raising it makes onUpgrade drop and recreate every table on the
     * next open, losing all cached rows.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "SymeTix.db";

    private final static String USER_TABLE = "User_Table";
    private final static String FRIENDS_TABLE = "Friends_Table";
    private final static String DIALOG_TABLE = "Dialog_Table";
    private final static String DIALOG_MESSAGE_TABLE = "Dialog_Message_Table";
    private final static String POST_TABLE = "Post_Table";

    private DatabaseHelper mDbHelper;
    /**
     * Static, so every DBAdapter instance shares whichever database open() last returned, and
     * close() on any instance closes it for all of them.
     */
    private static SQLiteDatabase mDb;

    public static final String DATABASE_FILE_PATH = Environment.getExternalStorageDirectory() + "/SymeTix_DB/";

    private final Context context;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_FULL_NAME = "full_name";
    public static final String COLUMN_USER_IMAGE = "user_image";
    public static final String COLUMN_USER_QB_ID = "user_qb_id";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_USER_EMAIL = "email";
    public static final String COLUMN_IS_USER_VERIFIED = "is_user_verified";

    public static final String COLUMN_DIALOG_ID = "dialog_id";
    /**
     * Holds the same column text as COLUMN_DIALOG_ID; the message table reuses that name for the
     * dialog a message belongs to.
     */
    public static final String COLUMN_MESSAGE_DIALOG_ID = "dialog_id";
    public static final String COLUMN_ROOM_JID_ID = "room_jid_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_COUNT_UNREAD_MESSAGES = "count_unread_messages";
    public static final String COLUMN_LAST_MESSAGE_USER_ID = "last_message_user_id";
    public static final String COLUMN_LAST_MESSAGE = "last_message";
    public static final String COLUMN_LAST_DATE_SENT = "last_date_sent";
    public static final String COLUMN_IS_NORMAL_CHAT = "is_normal_chat";
    public static final String COLUMN_OCCUPANTS_IDS = "occupants_ids";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_USER_ID ="user_id";
    public static final String COLUMN_FRIEND_ID ="friend_id";
    public static final String COLUMN_IS_FIRST_IN_CHAT = "is_first_in_chat";
    public static final String COLUMN_CHAT_ROOM = "chat_room";
    public static final String COLUMN_IS_FIRST = "is_first";
    public static final String COLUMN_ISMUTE ="isMute";

    public static final String COLUMN_MESSAGE_ID = "message_id";
    public static final String COLUMN_SENDER_ID = "sender_id";
    public static final String COLUMN_RECIPIENT_ID = "recipient_id";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_CUSTOM_DATA = "custom_data";
    public static final String COLUMN_TIME = "time";
    public static final String ATTACH_FILE_URL_LOCAL = "attach_file_url_local";
    public static final String COLUMN_ATTACH_FILE_URL = "attach_file_id";
    public static final String COLUMN_ATTACH_FILE_TYPE = "attach_file_type";

    //Table Post_Table
    public static final String COLUMN_POST_ID = "postId";
    public static final String COLUMN_POST_OWNER_ID = "ownerId";
    public static final String COLUMN_POST_OWNER_NAME = "ownerName";
    public static final String COLUMN_POST_OWNER_IMAGE = "ownerImage";
    public static final String COLUMN_POST_DETAILS = "postDetails";
    public static final String COLUMN_POST_TYPE = "postType";
    public static final String COLUMN_POST_VIDEO = "postVideo";
    public static final String COLUMN_POST_IMAGE = "postImage";
    public static final String COLUMN_CREATED_DATE = "createdDate";
    public static final String COLUMN_POST_LIKE_COUNT = "postLikeCount";
    public static final String COLUMN_POST_COMMENT_COUNT = "postCommentCount";
    public static final String COLUMN_IS_POST_LIKED = "isPostLiked";
    public static final String COLUMN_THUMBNALE = "thumbnale";
    public static final String COLUMN_IS_POST_REPORTED = "isReported";
    public static final String COLUMN_IS_POST_INAPROPRIATE = "isInaporopriate";
    public static final String COLUMN_POST_LATITUDE = "latitude";
    public static final String COLUMN_POST_LONGITUDE = "longitude";
    public static final String COLUMN_POST_ADDRESS = "address";
    public static final String COLUMN_POST_IS_LOCATION_TAGGED = "isLocationTagged";
    public static final String COLUMN_POST_IS_USER_TAGGED = "isUserTagged";
    public static final String COLUMN_IS_POST_TYPE = "isPostType";
    public static final String COLUMN_WEB_SITE = "web_site";

    public static final String COLUMN_IS_POST_HAS_AD = "isPostHasAd";
    public static final String COLUMN_ADVT_ID = "advtId";
    public static final String COLUMN_ADVT_TITLE = "advt_title";
    public static final String COLUMN_ADVT_DESCRIPTION = "advt_description";
    public static final String COLUMN_ADVT_ADD_IMAGE = "advt_addImage";
    public static final String COLUMN_ADVT_DAY_FREQUENCY = "advt_dayFrequency";
    public static final String COLUMN_ADVT_MESSAGE_FREQUENCY = "advt_messageFrequency";
    public static final String COLUMN_ADVT_DELETION_NO = "advt_no_ofdeletion";




    /**
     * The local user_id is generated by AUTOINCREMENT; user_qb_id is unique, and a second insert
     * with a known user_qb_id is skipped rather than raising an error.
     */
    private static final String CREATE_USER_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + USER_TABLE + " ("
                    + COLUMN_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + COLUMN_USER_FULL_NAME + " text, "
                    + COLUMN_USER_IMAGE + " text, "
                    + COLUMN_USER_QB_ID + " text, UNIQUE(" + COLUMN_USER_QB_ID + ") ON CONFLICT IGNORE);";

    /**
     * Here user_id is a plain INTEGER PRIMARY KEY filled from the caller's friend id rather than
     * generated, and user_qb_id is unique with duplicates ignored.
     */
    private static final String CREATE_FRIENDS_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + FRIENDS_TABLE + " ("
                    + COLUMN_USER_ID + " INTEGER PRIMARY KEY , "
                    + COLUMN_USER_FULL_NAME + " text, "
                    + COLUMN_USER_IMAGE + " text, "
                    + COLUMN_USERNAME + " text, "
                    + COLUMN_USER_EMAIL + " text, "
                    + COLUMN_USER_QB_ID + " text, UNIQUE(" + COLUMN_USER_QB_ID + ") ON CONFLICT IGNORE);";

    /**
     * Every column, counts and timestamps included, is declared text; readers convert with getInt
     * and getLong. dialog_id is unique, so at most one row per dialog exists and re-inserting a
     * dialog leaves the first row untouched.
     */
    private static final String CREATE_DIALOG_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + DIALOG_TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + COLUMN_DIALOG_ID + " text, "
                    + COLUMN_ROOM_JID_ID + " text, "
                    + COLUMN_NAME + " text, "
                    + COLUMN_IMAGE + " text, "
                    + COLUMN_COUNT_UNREAD_MESSAGES + " text, "
                    + COLUMN_LAST_MESSAGE + " text, "
                    + COLUMN_LAST_MESSAGE_USER_ID + " text, "
                    + COLUMN_LAST_DATE_SENT + " text, "
                    + COLUMN_IS_NORMAL_CHAT + " text, "
                    + COLUMN_OCCUPANTS_IDS + " text, "
                    + COLUMN_TYPE + " text, "
                    + COLUMN_USER_ID + " text, "
                    + COLUMN_FRIEND_ID + " text, "
                    + COLUMN_ISMUTE + " text, UNIQUE(" + COLUMN_DIALOG_ID + ") ON CONFLICT IGNORE);";

    /**
     * Unlike the other tables, no UNIQUE constraint is declared, so nothing stops the same
     * message_id from being stored more than once.
     */
    private static final String CREATE_DIALOG_MESSAGE_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + " " + DIALOG_MESSAGE_TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + COLUMN_MESSAGE_ID + " text, "
                    + COLUMN_MESSAGE_DIALOG_ID + " text, "
                    + COLUMN_SENDER_ID + " text, "
                    + COLUMN_RECIPIENT_ID + " text, "
                    + COLUMN_BODY + " text, "
                    + COLUMN_TIME + " text, "
                    + ATTACH_FILE_URL_LOCAL + " text, "
                    + COLUMN_ATTACH_FILE_URL + " text, "
                    + COLUMN_ATTACH_FILE_TYPE + " text );";

    /**
     * postId is unique with duplicates ignored, so fresh server data for a known post reaches this
     * table only through updatePostListData.
     */
    private static final String CREATE_POST_TABLE =
            "CREATE TABLE IF NOT EXISTS "
                    + " " + POST_TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + COLUMN_USER_ID + " text, "
                    + COLUMN_POST_ID + " text, "
                    + COLUMN_POST_OWNER_ID + " text, "
                    + COLUMN_POST_OWNER_NAME + " text, "
                    + COLUMN_POST_OWNER_IMAGE + " text, "
                    + COLUMN_POST_DETAILS + " text, "
                    + COLUMN_POST_TYPE + " text, "
                    + COLUMN_POST_VIDEO + " text, "
                    + COLUMN_POST_IMAGE + " text, "
                    + COLUMN_CREATED_DATE + " text, "
                    + COLUMN_POST_LIKE_COUNT + " text, "
                    + COLUMN_POST_COMMENT_COUNT + " text, "
                    + COLUMN_IS_POST_LIKED + " text, "
                    + COLUMN_THUMBNALE + " text, "
                    + COLUMN_IS_POST_REPORTED + " text, "
                    + COLUMN_IS_POST_INAPROPRIATE + " text, "
                    + COLUMN_POST_LATITUDE + " text, "
                    + COLUMN_POST_LONGITUDE + " text, "
                    + COLUMN_POST_ADDRESS + " text, "
                    + COLUMN_POST_IS_LOCATION_TAGGED + " text, "
                    + COLUMN_POST_IS_USER_TAGGED + " text, "
                    + COLUMN_IS_POST_TYPE + " text, "
                    + COLUMN_ADVT_ID + " text, UNIQUE("+ COLUMN_POST_ID +") ON CONFLICT IGNORE);";



    public String getOccupantsData() {
        return occupantsData;
    }

    public void setOccupantsData(String occupantsData) {
        this.occupantsData = occupantsData;
    }

    /**
     * Plain holder read and written only through the getter and setter above; no query in this
     * class touches it.
     */
    String occupantsData = "";

    String postID="";

    /**
     * Scratch fields set by the lookup and check methods. nameUser and imageUser also act as
     * return values, so a lookup that finds nothing returns whatever an earlier lookup left there,
     * or null if none ran.
     */
    private String dialogId,imageUser,nameUser;

    /**
     * Building the helper does not open the database; that happens in open() or in a method that
     * calls it.
     */
    public DBAdapter(Context context) {
        this.context = context;
        mDbHelper = new DatabaseHelper(context);
    }

    /**
     * Calls onUpgrade directly on the shared connection, dropping and recreating all five tables,
     * so every cached row is deleted; mDb must already be open.
     */
    public void Reset(){
        mDbHelper.onUpgrade(mDb, 1,1);
    }

    /**
     * getWritableDatabase creates the file and runs onCreate on first use; the result replaces the
     * shared static mDb and this instance is returned so calls can be chained.
     */
    public DBAdapter open() throws SQLException {
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * The null check covers a close() issued before any open(); closing leaves mDb pointing at a
     * closed database, so the next query needs open() again.
     */
    public void close() {
        if (mDb != null) {
            mDb.close();
        }
    }

    /**************************************** User Table Quries **************************************/

    public boolean checkUserDataStatus() throws SQLException {
        // Returns true when User_Table holds at least one row, recording that last row's
        // user_qb_id in dialogId as a side effect; it does not open the database itself.
        boolean isData = false;
        Cursor cursor = mDb.rawQuery("SELECT * FROM User_Table",null);
        if(cursor.moveToLast()){

            dialogId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_QB_ID));

            cursor.close();
            return true;
        }
        cursor.close();
        return isData;
    }

    /**
     * Opens the connection and writes every user in one transaction, with the image left as an
     * empty string. A user whose QuickBlox id is already stored is skipped by the table's unique
     * rule. The connection is left open afterwards.
     */
    public void insertUserData(ArrayList<QBUser> userList){
        open() ;
        mDb.beginTransaction();
        // An empty list still commits an empty transaction; setTransactionSuccessful must come
        // before endTransaction or the inserted rows are rolled back.
        if(userList.size() != 0) {
            for (int i = 0; i < userList.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_USER_FULL_NAME,userList.get(i).getFullName());
                cv.put(COLUMN_USER_IMAGE, "");
                cv.put(COLUMN_USER_QB_ID, userList.get(i).getId());
                long id = mDb.insert(USER_TABLE, null, cv);
                Log.e("DBADAPTER ", "Inserted data " + id);
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**************************************** Friends Table **************************************/

    public boolean checkFriendsDataStatus() throws SQLException {
        // Reads Friends_Table and stores the last row's user_qb_id in dialogId.
        boolean isData = false;
        // Runs on mDb as it stands, so open() must have been called and not undone by a method
        // that closes, such as updateFriendsData.
        Cursor cursor = mDb.rawQuery("SELECT * FROM Friends_Table",null);
        if(cursor.moveToLast()){

            dialogId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_QB_ID));

            cursor.close();
            return true;
        }
        cursor.close();
        return isData;
    }

    /**
     * Writes the friends in one transaction, using each friend's own userid as the primary key.
     * The full name is built as first name, a space, then last name, so first "Ann" and last "Lee"
     * store "Ann Lee", and a null part is written as the text null.
     */
    public void insertFriendsData(List<FriendData> friendsList){
        open() ;
        mDb.beginTransaction();
        if(friendsList.size() != 0) {
            for (int i = 0; i < friendsList.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_USER_ID,friendsList.get(i).userid);
                cv.put(COLUMN_USER_FULL_NAME,friendsList.get(i).first_name + " " + friendsList.get(i).last_name);
                cv.put(COLUMN_USER_IMAGE, friendsList.get(i).image);
                cv.put(COLUMN_USERNAME, friendsList.get(i).username);
                cv.put(COLUMN_USER_EMAIL, friendsList.get(i).email);
                cv.put(COLUMN_USER_QB_ID, friendsList.get(i).qb_id);

                long id = mDb.insert(FRIENDS_TABLE, null, cv);
                Log.e("DBADAPTER ", "Inserted Friends data " + id);
            }
        }
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Rewrites name, image, username and email for rows whose user_id equals each friend's userid;
     * user_qb_id is not touched. The returned value is the row count of the final update alone, so
     * for three friends where only the last is missing it is 0. The shared connection is closed at
     * the end.
     */
    public int updateFriendsData(List<FriendData> friendList){
        open();

        int id = 0;

        if(friendList.size() != 0) {
            for (int i = 0; i < friendList.size(); i++) {

                ContentValues cv = new ContentValues();

                cv.put(COLUMN_USER_FULL_NAME,friendList.get(i).first_name + " " + friendList.get(i).last_name);
                cv.put(COLUMN_USER_IMAGE, friendList.get(i).image);
                cv.put(COLUMN_USERNAME, friendList.get(i).username);
                cv.put(COLUMN_USER_EMAIL, friendList.get(i).email);
                id = mDb.update(FRIENDS_TABLE, cv, COLUMN_USER_ID + " = ?",
                        new String[]{String.valueOf(friendList.get(i).userid)});
            }
        }
        close();
        return id;
    }
    /**
     * Looks up a friend by QuickBlox id and returns the full name of the last matching row;
     * because user_qb_id is unique there is at most one match.
     */
    public String getNameByIDD(String id) throws SQLException {


        Cursor cursor = mDb.rawQuery("SELECT * FROM Friends_Table WHERE user_qb_id= ?", new String[]{String.valueOf(id)});

        if (cursor.moveToLast()) {
            nameUser = cursor.getString(cursor.getColumnIndex(COLUMN_USER_FULL_NAME));

            cursor.close();
            return nameUser;
        }
        cursor.close();
        return nameUser;
    }

    /**
     * Same lookup by QuickBlox id as getNameByIDD but returns the image value, falling back to the
     * previous imageUser when nothing matches.
     */
    public String getImageByIDD(String id) throws SQLException {


        Cursor cursor = mDb.rawQuery("SELECT * FROM Friends_Table WHERE user_qb_id= ?", new String[]{String.valueOf(id)});

        if (cursor.moveToLast()) {
            imageUser = cursor.getString(cursor.getColumnIndex(COLUMN_USER_IMAGE));

            cursor.close();
            return imageUser;
        }
        cursor.close();
        return imageUser;
    }

    /**
     * Despite the parameter name, the search key is the full name, and the method returns that
     * full name as stored, or the previous nameUser when no friend carries it.
     */
    public String getNameByID(String id) throws SQLException {


        Cursor cursor = mDb.rawQuery("SELECT * FROM Friends_Table WHERE full_name= ?", new String[]{String.valueOf(id)});

        if (cursor.moveToLast()) {
            nameUser = cursor.getString(cursor.getColumnIndex(COLUMN_USER_FULL_NAME));

            cursor.close();
            return nameUser;
        }
        cursor.close();
        return nameUser;
    }

    /**
     * Searches by full name and returns the last matching row's image, so among friends sharing a
     * name the row read last by the cursor wins.
     */
    public String getImageByID(String id) throws SQLException {


        Cursor cursor = mDb.rawQuery("SELECT * FROM Friends_Table WHERE full_name= ?", new String[]{String.valueOf(id)});

        if (cursor.moveToLast()) {
            imageUser = cursor.getString(cursor.getColumnIndex(COLUMN_USER_IMAGE));

            cursor.close();
            return imageUser;
        }
        cursor.close();
        return imageUser;
    }


    /**************************************** Dialog Table **************************************/

    public boolean checkDialogDataStatus(String id) throws SQLException {
        // Reports whether any dialog is cached for the given user_id and stores the last such
        // row's dialog_id in dialogId; it needs an already-open connection.
        boolean isData = false;
        Cursor cursor = mDb.rawQuery("SELECT * FROM Dialog_Table WHERE user_id= ?", new String[]{String.valueOf(id)});
        if(cursor.moveToLast()){

            dialogId = cursor.getString(cursor.getColumnIndex(COLUMN_DIALOG_ID));

            cursor.close();
            return true;
        }
        cursor.close();
        return isData;
    }

    /**
     * Inserts each dialog without a transaction, storing type and ids through String.valueOf, so a
     * null room JID becomes the text null. friend_id is set to an empty string, and is_normal_chat
     * and isMute are left empty. The return value is the row id of the final insert, or 0 for an
     * empty list, and the connection is closed afterwards.
     */
    public long insertDialogData(ArrayList<QBChatDialog> addNewDialogs,String userID) {
        open();
        long id = 0;
        if (addNewDialogs.size() != 0) {
            for (int i = 0; i < addNewDialogs.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_DIALOG_ID, String.valueOf(addNewDialogs.get(i).getDialogId()));
                cv.put(COLUMN_ROOM_JID_ID, String.valueOf(addNewDialogs.get(i).getRoomJid()));
                cv.put(COLUMN_NAME, addNewDialogs.get(i).getName());
                cv.put(COLUMN_IMAGE, addNewDialogs.get(i).getPhoto());
                cv.put(COLUMN_COUNT_UNREAD_MESSAGES, String.valueOf(addNewDialogs.get(i).getUnreadMessageCount()));
                cv.put(COLUMN_LAST_MESSAGE, addNewDialogs.get(i).getLastMessage());
                cv.put(COLUMN_LAST_MESSAGE_USER_ID, String.valueOf(addNewDialogs.get(i).getLastMessageUserId()));
                cv.put(COLUMN_LAST_DATE_SENT, String.valueOf(addNewDialogs.get(i).getLastMessageDateSent()));
                // Occupant ids are flattened to one comma-separated string here and split back by
                // getIntegerArrayFromString when read.
                cv.put(COLUMN_OCCUPANTS_IDS, getOccupantsIdsStringFromList(addNewDialogs.get(i).getOccupants()));
                cv.put(COLUMN_TYPE, String.valueOf(addNewDialogs.get(i).getType()));
                cv.put(COLUMN_USER_ID, userID);
                cv.put(COLUMN_FRIEND_ID, "");

                id = mDb.insert(DIALOG_TABLE, null, cv);
            }
        }
        close();
        return id;
    }

    /**
     * Refreshes only name, unread count, type and last-sent time for each dialog matched by
     * dialog_id; photo, last message and occupants keep their stored values. It returns the row
     * count of the last update and closes the connection.
     */
    public int updateDialogData(ArrayList<QBChatDialog> dataList) {
        open();

        int id = 0;

        if(dataList.size() != 0) {
            for (int i = 0; i < dataList.size(); i++) {

                ContentValues cv = new ContentValues();

                cv.put(COLUMN_NAME, dataList.get(i).getName());
                cv.put(COLUMN_COUNT_UNREAD_MESSAGES, String.valueOf(dataList.get(i).getUnreadMessageCount()));
                cv.put(COLUMN_TYPE, String.valueOf(dataList.get(i).getType()));
                cv.put(COLUMN_LAST_DATE_SENT, String.valueOf(dataList.get(i).getLastMessageDateSent()));

                id = mDb.update(DIALOG_TABLE, cv, COLUMN_DIALOG_ID + " = ?",
                        new String[]{String.valueOf(dataList.get(i).getDialogId())});
            }
        }
        close();
        return id;
    }


    /**
     * Sets the image of every dialog whose friend_id equals userID and returns how many rows
     * changed; it relies on an open connection and does not close it.
     */
    public int updatePhoto(String userID, String URL) {

        int rows = 0;

        ContentValues cv = new ContentValues();

        cv.put(COLUMN_IMAGE, URL);

        rows = mDb.update(DIALOG_TABLE, cv, COLUMN_FRIEND_ID + " = ?",
                new String[]{String.valueOf(userID)});


        return rows;
    }

    /**
     * TextUtils.join calls toString on each element, so ids 101 and 102 become "101,102" and an
     * empty list becomes an empty string.
     */
    private static String getOccupantsIdsStringFromList(List<Integer> occupantsIdsList) {
        String occupantsIdsString;
        String delimiter = ",";

        occupantsIdsString = TextUtils.join(delimiter, occupantsIdsList);

        return occupantsIdsString;
    }

    /**
     * Rebuilds a QBChatDialog from every row whose user_id matches, newest last-sent time first.
     * The connection is left open, so later queries can run on it.
     */
    public ArrayList<QBChatDialog> getAllRecentChat(String userID) throws SQLException {
        open();
        ArrayList<QBChatDialog> mList = new ArrayList<>();

        // LIKE with no wildcards in the argument acts as a case-insensitive equality for plain
        // text, though a _ or % inside userID would act as a wildcard. last_date_sent has text
        // affinity, so the DESC order compares the stored strings rather than numbers.
        String selectQuery = "SELECT * FROM Dialog_Table where user_id LIKE ? ORDER BY " + COLUMN_LAST_DATE_SENT + " DESC;";
        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{String.valueOf(userID)});
        QBChatDialog qbChatDialog = null;
        while (cursor.moveToNext()) {
            // This list is created on every row but never filled or read.
            ArrayList<String> userList = new ArrayList<>();
            qbChatDialog = new QBChatDialog();
            qbChatDialog.setDialogId(cursor.getString(cursor.getColumnIndex(COLUMN_DIALOG_ID)));
            qbChatDialog.setRoomJid(cursor.getString(cursor.getColumnIndex(COLUMN_ROOM_JID_ID)));
            qbChatDialog.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            qbChatDialog.setPhoto(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
            qbChatDialog.setUnreadMessageCount(cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT_UNREAD_MESSAGES)));
            qbChatDialog.setLastMessage(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MESSAGE)));
            qbChatDialog.setLastMessageUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_MESSAGE_USER_ID)));
            qbChatDialog.setLastMessageDateSent(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_DATE_SENT)));
            // The type column holds String.valueOf of the dialog type; the names PRIVATE,
            // PUBLIC_GROUP and GROUP are matched without regard to case and turned into the codes
            // 3, 1 and 2 that parseByCode takes, and any other text gives code 0.
            String qbDialogTypeString = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
            int qbDialogTypeCODE;
            if (qbDialogTypeString.equalsIgnoreCase("PRIVATE")) {
                qbDialogTypeCODE = 3;
            } else if (qbDialogTypeString.equalsIgnoreCase("PUBLIC_GROUP")) {
                qbDialogTypeCODE = 1;
            } else if (qbDialogTypeString.equalsIgnoreCase("GROUP")) {
                qbDialogTypeCODE = 2;
            } else {
                qbDialogTypeCODE = 0;
            }

            Log.d("", "Type " + qbDialogTypeString);
            qbChatDialog.setType(QBDialogType.parseByCode(qbDialogTypeCODE));

            // user_id was stored as text; getInt lets SQLite convert it, so a numeric string such
            // as "42" reads back as 42.
            qbChatDialog.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));

            qbChatDialog.setOccupantsIds(getIntegerArrayFromString(cursor.getString(cursor
                    .getColumnIndex(COLUMN_OCCUPANTS_IDS))));


            mList.add(qbChatDialog);

        }
        cursor.close();

        return mList;
    }

    /**
     * Returns the first dialog whose dialog_id contains id anywhere, or null when none does; the
     * row is rebuilt the same way as in getAllRecentChat.
     */
    public QBChatDialog getDialogDetailByID(String id) throws SQLException {
        open();
        QBChatDialog qbChatDialog;
        String selectQuery = "SELECT * FROM `Dialog_Table` WHERE `dialog_id` LIKE ?";
        // The argument is wrapped in % signs, so an id of "ab" also matches a stored dialog_id
        // such as "xaby"; with several matches the cursor's first row is used.
        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{"%" + id + "%"});
        if (cursor.moveToNext()) {
            qbChatDialog = new QBChatDialog();
            qbChatDialog.setDialogId(cursor.getString(cursor.getColumnIndex(COLUMN_DIALOG_ID)));
            qbChatDialog.setRoomJid(cursor.getString(cursor.getColumnIndex(COLUMN_ROOM_JID_ID)));
            qbChatDialog.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            qbChatDialog.setPhoto(cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE)));
            qbChatDialog.setUnreadMessageCount(cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT_UNREAD_MESSAGES)));
            qbChatDialog.setLastMessage(cursor.getString(cursor.getColumnIndex(COLUMN_LAST_MESSAGE)));
            qbChatDialog.setLastMessageUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_MESSAGE_USER_ID)));
            qbChatDialog.setLastMessageDateSent(cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_DATE_SENT)));
            String qbDialogTypeString = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
            int qbDialogTypeCODE;
            if (qbDialogTypeString.equalsIgnoreCase("PRIVATE")) {
                qbDialogTypeCODE = 3;
            } else if (qbDialogTypeString.equalsIgnoreCase("PUBLIC_GROUP")) {
                qbDialogTypeCODE = 1;
            } else if (qbDialogTypeString.equalsIgnoreCase("GROUP")) {
                qbDialogTypeCODE = 2;
            } else {
                qbDialogTypeCODE = 0;
            }

            Log.d("", "Type " + qbDialogTypeString);
            qbChatDialog.setType(QBDialogType.parseByCode(qbDialogTypeCODE));
            qbChatDialog.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));

            qbChatDialog.setOccupantsIds(getIntegerArrayFromString(cursor.getString(cursor.getColumnIndex(COLUMN_OCCUPANTS_IDS))));

            cursor.close();
            return qbChatDialog;
        } else {
            cursor.close();
        }
        return null;

    }

    /**
     * Returns the image of the dialog with this exact dialog_id, or an empty string when none
     * exists; the loop keeps the last row read, and the unique dialog_id allows at most one.
     */
    public String getUserImage(String dialog_id) {
        open();
        String image_string = "";
        String selectQuery = "SELECT * FROM Dialog_Table WHERE dialog_id= ?";
        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{String.valueOf(dialog_id)});
        while (cursor.moveToNext()) {
            image_string = cursor.getString(cursor.getColumnIndex(DBAdapter.COLUMN_IMAGE));
        }
        cursor.close();
        return image_string;
    }

    /**
     * Returns the dialog_id of the last row read whose friend_id matches, or an empty string when
     * there is none.
     */
    public String getUserDialogID(String friend_id) {
        open();
        String dialog_id = "";
        String selectQuery = "SELECT * FROM Dialog_Table WHERE friend_id= ?";
        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{String.valueOf(friend_id)});
        while (cursor.moveToNext()) {
            dialog_id = cursor.getString(cursor.getColumnIndex(DBAdapter.COLUMN_DIALOG_ID));
        }
        cursor.close();
        return dialog_id;
    }

    /**
     * Deletes the dialog with this exact dialog_id and returns the number of rows removed, 0 or 1
     * given the unique key; needs an open connection.
     */
    public int deleteDialogData(String id){
        return mDb.delete(DIALOG_TABLE, COLUMN_DIALOG_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Unlike deleteDialogData, matches on friend_id and can remove several dialogs, returning how
     * many went.
     */
    public int deleteDialogDataByID(String id){
        return mDb.delete(DIALOG_TABLE, COLUMN_FRIEND_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Passing a null where clause deletes every row, and the return value is the number of rows
     * removed.
     */
    public int deleteAllDialogData(){
        return mDb.delete(DIALOG_TABLE, null, null);
    }

    /**
     * Splits on commas and keeps each piece that parses as an int, logging the rest: "3,5,x" gives
     * [3, 5]. An empty string splits into one empty piece that fails to parse, so it yields an
     * empty list.
     */
    private ArrayList<Integer> getIntegerArrayFromString(String string) {
        ArrayList<Integer> idsList = new ArrayList<>();

        List<String> items = Arrays.asList(string.split(","));

        for (String item : items) {
            try {
                idsList.add(Integer.parseInt(item));
            } catch (NumberFormatException nfe) {
                Log.w("NumberFormat", "Parsing failed! " + item + " can not be an integer");
            }
        }

        return idsList;
    }
    /**************************************** Post Table **************************************/

    public boolean checkWallPostDataStatus() throws SQLException {
        // Returns true when Post_Table has rows and stores the last row's local _id in postID; it
        // runs on the already-open connection.
        boolean isData = false;
        Cursor cursor = mDb.rawQuery("SELECT * FROM Post_Table",null);
        if(cursor.moveToLast()){

            postID = cursor.getString(cursor.getColumnIndex(COLUMN_ID));

            cursor.close();
            return true;
        }
        cursor.close();
        return isData;
    }

    /**
     * Inserts all posts in one transaction and leaves the connection open. user_id and advtId are
     * never set here, so they stay null in the new rows.
     */
    public void insertPostData(List<PostList> dataList){
        open() ;
        mDb.beginTransaction();

            // One ContentValues is reused for every post; each put replaces the previous value
            // under the same key, so each row gets the current post's values because the same set
            // of keys is written every time.
            ContentValues cv = new ContentValues();
        for (PostList post : dataList) {
                cv.put(COLUMN_POST_ID,post.postId);
                cv.put(COLUMN_POST_OWNER_ID, post.ownerId);
                cv.put(COLUMN_POST_OWNER_NAME, post.ownerName);
                cv.put(COLUMN_POST_OWNER_IMAGE, post.ownerImage);
                cv.put(COLUMN_POST_DETAILS, post.postDetails);
                cv.put(COLUMN_POST_TYPE, post.postType);
                cv.put(COLUMN_POST_VIDEO, post.postVideo);
                cv.put(COLUMN_POST_IMAGE, post.postImage);
                cv.put(COLUMN_CREATED_DATE, post.createdDate);
                cv.put(COLUMN_POST_LIKE_COUNT, post.postLikeCount);
                cv.put(COLUMN_POST_COMMENT_COUNT, post.postCommentCount);
                cv.put(COLUMN_IS_POST_LIKED, post.isPostLiked);
                cv.put(COLUMN_IS_POST_REPORTED, post.isReported);
                cv.put(COLUMN_IS_POST_INAPROPRIATE, post.isInaporopriate);
                cv.put(COLUMN_POST_LATITUDE, post.latitude);
                cv.put(COLUMN_POST_LONGITUDE, post.longitude);
                cv.put(COLUMN_POST_ADDRESS, post.address);
                cv.put(COLUMN_POST_IS_LOCATION_TAGGED, post.isLocationTagged);
                cv.put(COLUMN_POST_IS_USER_TAGGED, post.isUserTagged);
                cv.put(COLUMN_IS_POST_TYPE, post.isFromWall);
                cv.put(COLUMN_THUMBNALE, post.thumbImage);

                long id = mDb.insert(POST_TABLE, null, cv);
                Log.e("DBADAPTER ", "Inserted data " + id);
            }

        mDb.setTransactionSuccessful();
        mDb.endTransaction();
    }

    /**
     * Rewrites the changeable fields of each post matched by postId; owner id, owner name, created
     * date and thumbnail are left as first inserted. It returns the row count of the final update
     * only and closes the connection.
     */
    public int updatePostListData(List<PostList> dataList){
        open();

        int id = 0;
        ContentValues cv = new ContentValues();
        for (PostList post : dataList) {
            cv.put(COLUMN_POST_OWNER_IMAGE, post.ownerImage);
            cv.put(COLUMN_POST_DETAILS, post.postDetails);
            cv.put(COLUMN_POST_TYPE, post.postType);
            cv.put(COLUMN_POST_VIDEO, post.postVideo);
            cv.put(COLUMN_POST_IMAGE, post.postImage);
            cv.put(COLUMN_POST_LIKE_COUNT, post.postLikeCount);
            cv.put(COLUMN_POST_COMMENT_COUNT, post.postCommentCount);
            cv.put(COLUMN_IS_POST_LIKED, post.isPostLiked);
            cv.put(COLUMN_IS_POST_REPORTED, post.isReported);
            cv.put(COLUMN_IS_POST_INAPROPRIATE, post.isInaporopriate);
            cv.put(COLUMN_POST_LATITUDE, post.latitude);
            cv.put(COLUMN_POST_LONGITUDE, post.longitude);
            cv.put(COLUMN_POST_ADDRESS, post.address);
            cv.put(COLUMN_POST_IS_LOCATION_TAGGED, post.isLocationTagged);
            cv.put(COLUMN_POST_IS_USER_TAGGED, post.isUserTagged);
            // isFromWall is stored in isPostType, the column getAllPostList filters on, so
            // changing it moves a post between the lists that method returns.
            cv.put(COLUMN_IS_POST_TYPE, post.isFromWall);

            id = mDb.update(POST_TABLE, cv, COLUMN_POST_ID + " = ?",
                    new String[]{String.valueOf(post.postId)});
            Log.e("DBADAPTER ", "Inserted data " + id);
        }
        close();
        return id;
    }

    /**
     * Returns every post whose isPostType equals type, newest createdDate first; createdDate has
     * text affinity, so the order is by string comparison. The connection stays open.
     */
    public ArrayList<PostList> getAllPostList(String type) throws Exception {
        open();

        ArrayList<PostList> mList = new ArrayList<>();

        String selectQuery = "SELECT * FROM Post_Table WHERE isPostType= ? ORDER BY createdDate DESC";
        Cursor cursor = mDb.rawQuery(selectQuery, new String[]{String.valueOf(type)});

        while (cursor.moveToNext()) {
            // Twenty-one values are passed by position in the order listed, so this order must
            // stay in step with the PostList constructor's parameters; isPostType supplies the
            // value that insertPostData took from isFromWall.
            mList.add(new PostList(cursor.getString(cursor.getColumnIndex(COLUMN_POST_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_OWNER_ID)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_OWNER_NAME)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_OWNER_IMAGE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_DETAILS)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_TYPE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_VIDEO)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_IMAGE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_DATE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_LIKE_COUNT)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_COMMENT_COUNT)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_IS_POST_LIKED)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_IS_POST_REPORTED)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_IS_POST_INAPROPRIATE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_LATITUDE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_ADDRESS)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_IS_LOCATION_TAGGED)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_POST_IS_USER_TAGGED)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_IS_POST_TYPE)),
                    cursor.getString(cursor.getColumnIndex(COLUMN_THUMBNALE))));

        }
        cursor.close();

        return mList;
    }

    /**
     * Clears the whole post table and returns how many rows were removed; it needs an open
     * connection.
     */
    public int deleteAllPostData(){
        return mDb.delete(POST_TABLE, null, null);
    }



    /**
     * Inner class so it can reach the table statements; SQLiteOpenHelper calls onCreate when the
     * database file is new and onUpgrade when DATABASE_VERSION is raised.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {



        DatabaseHelper(Context context) {
            // The null argument selects the default cursor factory; the file is opened by name,
            // which places it in the app's private database directory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // The five statements use IF NOT EXISTS, so running onCreate again after onUpgrade or
            // on a partly built file skips tables that already exist.
            db.execSQL(CREATE_USER_TABLE);
            db.execSQL(CREATE_FRIENDS_TABLE);
            db.execSQL(CREATE_DIALOG_TABLE);
            db.execSQL(CREATE_DIALOG_MESSAGE_TABLE);
            db.execSQL(CREATE_POST_TABLE);



        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


            // Drops every table whatever oldVersion and newVersion are, then rebuilds them, so no
            // cached row survives an upgrade or a Reset.
            db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + FRIENDS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DIALOG_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DIALOG_MESSAGE_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + POST_TABLE);


            onCreate(db);
        }
    }
}
