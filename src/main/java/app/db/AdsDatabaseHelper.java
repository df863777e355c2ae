/*
 * Caches server-supplied settings in a local SQLite database: ad network switches, promoted apps,
 * ad placements, frame categories and their frames, and sticker packs and their stickers. Each
 * save method copies named keys from a JSONObject into ContentValues and upserts the row. It tries
 * an update on the row's key column first and inserts only when nothing matched, because the
 * tables declare no primary key or unique constraint of their own. Each get method runs a SELECT,
 * maps the cursor rows onto model objects, and returns null instead of an empty result when no row
 * matches. Each method opens the database itself and closes it on its normal return paths, so no
 * connection is kept between calls.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the schema of the ad and content cache and all reads and writes against it. Callers hold no
 * cursor or connection; they only pass JSON in and get model objects or null back.
 */
public class AdsDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ffs_ad.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, and
     * onUpgrade drops every cached table, so a bump also discards all locally stored rows.
     */
    private static final int DATABASE_VERSION = 4;

    public AdsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only one adv_master row is expected, with ads_id 1, because saveAdConfig always writes
        // that id. Booleans are declared BOOLEAN, but SQLite stores the ContentValues Boolean puts
        // as integers 1 or 0, so reads compare with > 0 and queries test = 1.
        String CREATE_ADS_MASTER = "CREATE TABLE IF NOT EXISTS adv_master("
                + " ads_id INTEGER ,"
                + " active_admob BOOLEAN,"
                + " active_fb BOOLEAN,"
                + " admob_app_id TEXT,"
                + " is_admob_banner BOOLEAN ,"
                + " is_admob_inter BOOLEAN,"
                + " is_admob_mrect BOOLEAN ,"
                + " is_admob_rewarded BOOLEAN ,"
                + " is_fb_banner BOOLEAN,"
                + " is_fb_inter BOOLEAN,"
                + " is_fb_mrect BOOLEAN,"
                + " is_fb_native BOOLEAN,"
                + " is_fb_hr_native BOOLEAN,"
                + " tiny_url TEXT,"
                + " auto_time INTEGER,"
                + " failed_request INTEGER,"
                + " my_update_time TEXT,"
                + " is_admob_native BOOLEAN "
                + " ,is_online_frames_available BOOLEAN  "
                + " )";
        db.execSQL(CREATE_ADS_MASTER);

        // apps_id is not read from JSON; saveApp takes it from its int argument, so the caller's
        // numbering decides which row is replaced.
        String CREATE_APP_MASTER = "CREATE TABLE IF NOT EXISTS app_master("
                + " apps_id INTEGER ,"
                + " app_image TEXT,"
                + " app_url TEXT,"
                + " app_name TEXT "
                + " )";
        db.execSQL(CREATE_APP_MASTER);

        // Keyed by placement_name text: savePlacement updates by name, and getPlacement looks up
        // by name and reads column 0 as the name and column 1 as the id.
        String CREATE_PLACEMENT_MASTER = "CREATE TABLE IF NOT EXISTS placement_master("
                + " placement_name TEXT ,"
                + " placement_id TEXT  "
                + " )";
        db.execSQL(CREATE_PLACEMENT_MASTER);

        // total_frame and total_bg decide which categories getMultiApps lists: the frame list
        // needs at least one frame and the background list needs at least one background.
        String CREATE_MULTI_APPS_MASTER = "CREATE TABLE IF NOT EXISTS multi_apps_master("
                + " multi_apps_id INTEGER ,"
                + " app_name TEXT,"
                + " app_package TEXT,"
                + " app_icon TEXT,"
                + " app_banner TEXT,"
                + " app_icon_url TEXT,"
                + " is_trending BOOLEAN,"
                + " is_enable BOOLEAN,"
                + " is_delete BOOLEAN,"
                + " total_frame INTEGER,"
                + " total_bg INTEGER "
                + " )";
        db.execSQL(CREATE_MULTI_APPS_MASTER);

        // Column order matters here because getFrames reads by position: 0 frame_id, 1
        // multi_apps_id, 2 frame_name, 3 frame_path, 4 frame_type.
        String CREATE_FRAMES_MASTER = "CREATE TABLE IF NOT EXISTS frames_master("
                + " frame_id INTEGER ,"
                + " multi_apps_id INTEGER ,"
                + " frame_name TEXT,"
                + " frame_path TEXT,"
                + " frame_type INTEGER "
                + " )";
        db.execSQL(CREATE_FRAMES_MASTER);

        // getStickers also reads by position: 0 sticker_id, 1 sticker_app_id, 2 image name, 3
        // image path. sticker_app_id links a sticker to its row in sticker_packs_master.
        String CREATE_STICKER_MASTER = "CREATE TABLE IF NOT EXISTS sticker_master("
                + " sticker_id INTEGER ,"
                + " sticker_app_id INTEGER ,"
                + " sticker_image_name TEXT,"
                + " sticker_image_path TEXT "
                + " )";
        db.execSQL(CREATE_STICKER_MASTER);

        // is_downloaded is the only column that JSON never supplies. saveStickerPack sets it to
        // false on insert, and only markStickerPackDownloaded sets it to true.
        String CREATE_STICKER_PACKS_MASTER = "CREATE TABLE IF NOT EXISTS sticker_packs_master("
                + " sticker_app_id INTEGER ,"
                + " sticker_app_name TEXT,"
                + " sticker_package TEXT,"
                + " sticker_wp_icon TEXT,"
                + " sticker_wp_icon_path TEXT,"
                + " sticker_app_icon TEXT,"
                + " sticker_icon_path TEXT,"
                + " sticker_app_banner TEXT,"
                + " sticker_banner_path TEXT,"
                + " is_trending BOOLEAN,"
                + " is_for_wp BOOLEAN,"
                + " is_enable BOOLEAN,"
                + " is_delete BOOLEAN,"
                + " is_free BOOLEAN,"
                + " is_downloaded BOOLEAN,"
                + " total_sticker INTEGER "
                + " )";
        db.execSQL(CREATE_STICKER_PACKS_MASTER);
    }

    /**
     * Any upgrade drops all seven tables, whatever oldVersion and newVersion are, and recreates
     * them empty through onCreate. Nothing is migrated, so the cache stays empty until the save
     * methods run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DROP_ADS_MASTER = "DROP TABLE IF EXISTS adv_master";
        db.execSQL(DROP_ADS_MASTER);

        String DROP_APP_MASTER = "DROP TABLE IF EXISTS app_master";
        db.execSQL(DROP_APP_MASTER);

        String DROP_PLACEMENT_MASTER = "DROP TABLE IF EXISTS placement_master";
        db.execSQL(DROP_PLACEMENT_MASTER);

        String DROP_MULTI_APPS_MASTER = "DROP TABLE IF EXISTS multi_apps_master";
        db.execSQL(DROP_MULTI_APPS_MASTER);

        String DROP_STICKER_PACKS_MASTER = "DROP TABLE IF EXISTS sticker_packs_master";
        db.execSQL(DROP_STICKER_PACKS_MASTER);

        String DROP_STICKER_MASTER = "DROP TABLE IF EXISTS sticker_master";
        db.execSQL(DROP_STICKER_MASTER);

        String DROP_FRAMES_MASTER = "DROP TABLE IF EXISTS frames_master";
        db.execSQL(DROP_FRAMES_MASTER);


        onCreate(db);
    }

    /**
     * Returns null when adv_master has no row, for example before the first saveAdConfig, so
     * callers must handle that case before reading any ad switch.
     */
    public AdConfig getAdConfig() {
        AdConfig ci = new AdConfig();
        // LIMIT 1 means the do-while below runs at most once, and the single row with ads_id 1
        // fills the returned object.
        String selectQuery = "SELECT  * FROM adv_master LIMIT 1 ;";
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, null);
            // An empty table makes moveToFirst false. The cursor and database are both closed
            // before returning null, so this early exit leaves no open handle.
            if (c == null || !db.isOpen() || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {
                // Column 0 is ads_id in CREATE order. It is read as text and parsed back to int.
                ci.setAdsId(Integer.parseInt(c.getString(0)));

                ci.setAdmobEnabled((c.getInt(c.getColumnIndex("active_admob")) > 0));
                ci.setFacebookEnabled((c.getInt(c.getColumnIndex("active_fb")) > 0));
                ci.setAdmobAppId(c.getString(c.getColumnIndex("admob_app_id")));

                ci.setAdmobBannerEnabled((c.getInt(c.getColumnIndex("is_admob_banner")) > 0));
                ci.setAdmobInterstitialEnabled((c.getInt(c.getColumnIndex("is_admob_inter")) > 0));
                ci.setAdmobMrectEnabled((c.getInt(c.getColumnIndex("is_admob_mrect")) > 0));
                ci.setAdmobRewarded((c.getInt(c.getColumnIndex("is_admob_rewarded")) > 0));

                ci.setFacebookBannerEnabled((c.getInt(c.getColumnIndex("is_fb_banner")) > 0));
                ci.setFacebookInterstitialEnabled((c.getInt(c.getColumnIndex("is_fb_inter")) > 0));
                ci.setFbMrect((c.getInt(c.getColumnIndex("is_fb_mrect")) > 0));
                ci.setFbNative((c.getInt(c.getColumnIndex("is_fb_native")) > 0));
                ci.setFbHrNative((c.getInt(c.getColumnIndex("is_fb_hr_native")) > 0));

                ci.setTinyUrl(c.getString(c.getColumnIndex("tiny_url")));
                // auto_time and failed_request are stored as plain integers from JSON and passed
                // through unchanged, with no range check here.
                ci.setIntervalMinutes(c.getInt(c.getColumnIndex("auto_time")));
                ci.setMaxAdFailures(c.getInt(c.getColumnIndex("failed_request")));
                ci.setLastUpdateTime(c.getString(c.getColumnIndex("my_update_time")));
                ci.setAdmobNative((c.getInt(c.getColumnIndex("is_admob_native")) > 0));
                ci.setOnlineFramesAvailable((c.getInt(c.getColumnIndex("is_online_frames_available")) > 0));

            } while (c.moveToNext());
            c.close();
            if (db != null) {
                db.close();
            }
        }
        return ci;
    }

    /**
     * Writes the whole ad config as the single row with ads_id 1. my_update_time is supplied by
     * the caller instead of the JSON, so the caller decides what timestamp is recorded.
     */
    public void saveAdConfig(JSONObject jsonObject, String my_update_time) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Each get call throws JSONException when its key is missing or has the wrong type. The
        // catch blocks below log it to the stack trace and Crashlytics, and execution continues,
        // so only the keys put before the failing one reach the upsert.
        try {

            cv.put("ads_id", 1);

            cv.put("active_admob", jsonObject.getBoolean("active_admob"));
            cv.put("active_fb", jsonObject.getBoolean("active_fb"));
            cv.put("admob_app_id", jsonObject.getString("admob_app_id"));

            cv.put("is_admob_banner", jsonObject.getBoolean("is_admob_banner"));
            cv.put("is_admob_inter", jsonObject.getBoolean("is_admob_inter"));
            cv.put("is_admob_mrect", jsonObject.getBoolean("is_admob_mrect"));
            cv.put("is_admob_native", jsonObject.getBoolean("is_admob_native"));
            cv.put("is_admob_rewarded", jsonObject.getBoolean("is_admob_rewarded"));

            cv.put("is_fb_banner", jsonObject.getBoolean("is_fb_banner"));
            cv.put("is_fb_inter", jsonObject.getBoolean("is_fb_inter"));
            cv.put("is_fb_mrect", jsonObject.getBoolean("is_fb_mrect"));
            cv.put("is_fb_native", jsonObject.getBoolean("is_fb_native"));
            cv.put("is_fb_hr_native", jsonObject.getBoolean("is_fb_hr_native"));

            cv.put("tiny_url", jsonObject.getString("tiny_url"));
            cv.put("auto_time", jsonObject.getInt("auto_time"));
            cv.put("failed_request", jsonObject.getInt("failed_request"));
            cv.put("my_update_time", my_update_time);

            cv.put("is_online_frames_available", jsonObject.getBoolean("is_online_frames_available"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Insert only when no existing row was updated
        int update = db.update("adv_master", cv, "ads_id=?", new String[]{String.valueOf(1)});
        if (update == 0) {
            db.insert("adv_master", null, cv);
        }
        db.close();
    }

    /**
     * Upserts one promoted app keyed by i, not by any id in the JSON. Saving the same i again
     * replaces that row instead of adding another.
     */
    public void saveApp(JSONObject jsonObject, int i) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        try {
            int id = i;
            cv.put("apps_id", id);

            cv.put("app_image", jsonObject.getString("app_image"));
            cv.put("app_url", jsonObject.getString("app_url"));
            cv.put("app_name", jsonObject.getString("app_name"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The WHERE value is the int argument turned into text, for example i = 3 gives apps_id=?
        // with "3".
        int update = db.update("app_master", cv, "apps_id=?", new String[]{String.valueOf(i)});
        if (update == 0) {
            db.insert("app_master", null, cv);
        }
        db.close();
    }

    /**
     * Upserts one frame keyed by its JSON frame_id. frame_type and multi_apps_id come from the
     * arguments, so the caller sets which list and category the frame belongs to.
     */
    public void saveFrame(JSONObject jsonObject, int frame_type, int multi_apps_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Starts at 0 so the update below still has a key to match when frame_id cannot be read
        // from the JSON.
        int id = 0;
        try {
            id = jsonObject.getInt("frame_id");
            cv.put("frame_id", id);
            cv.put("multi_apps_id", multi_apps_id);
            cv.put("frame_name", jsonObject.getString("frame_name"));
            cv.put("frame_path", jsonObject.getString("frame_path"));
            cv.put("frame_type", frame_type);

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Matching is on frame_id alone. A frame_id already saved under another category or type
        // is overwritten with the new multi_apps_id and frame_type instead of being added as a
        // second row.
        int update = db.update("frames_master", cv, "frame_id=?", new String[]{String.valueOf(id)});
        if (update == 0) {
            db.insert("frames_master", null, cv);
        }
        db.close();
    }

    /**
     * Upserts one frame category, or app, keyed by multi_apps_id from the JSON. is_enable and
     * is_delete are stored exactly as sent, and the read queries filter on them, so hiding a
     * category only needs a save with those flags changed.
     */
    public void saveMultiApp(JSONObject jsonObject) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        int id = 0;
        try {
            id = jsonObject.getInt("multi_apps_id");
            cv.put("multi_apps_id", id);

            cv.put("app_name", jsonObject.getString("app_name"));
            cv.put("app_package", jsonObject.getString("app_package"));
            cv.put("app_icon", jsonObject.getString("app_icon"));
            cv.put("app_banner", jsonObject.getString("app_banner"));
            cv.put("app_icon_url", jsonObject.getString("app_icon_url"));
            cv.put("is_trending", jsonObject.getBoolean("is_trending"));
            cv.put("is_enable", jsonObject.getBoolean("is_enable"));
            cv.put("is_delete", jsonObject.getBoolean("is_delete"));
            cv.put("total_frame", jsonObject.getInt("total_frame"));
            cv.put("total_bg", jsonObject.getInt("total_bg"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        int update = db.update("multi_apps_master", cv, "multi_apps_id=?", new String[]{String.valueOf(id)});
        if (update == 0) {
            db.insert("multi_apps_master", null, cv);
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Upserts an ad placement keyed by its name string instead of a number. id starts as an empty
     * string so the update always has a bound argument.
     */
    public void savePlacement(JSONObject jsonObject) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        String id = "";
        try {
            id = jsonObject.getString("placement_name");
            cv.put("placement_name", id);

            cv.put("placement_id", jsonObject.getString("placement_id"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        int update = db.update("placement_master", cv, "placement_name=?", new String[]{String.valueOf(id)});
        if (update == 0) {
            db.insert("placement_master", null, cv);
        }
        db.close();
    }

    /**
     * Upserts one sticker keyed by its JSON sticker_id. sticker_app_id comes from the argument,
     * which links the sticker to its pack for getStickers.
     */
    public void saveSticker(JSONObject jsonObject, int sticker_app_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        int id = 0;
        try {
            id = jsonObject.getInt("sticker_id");
            cv.put("sticker_id", id);
            cv.put("sticker_app_id", sticker_app_id);
            cv.put("sticker_image_name", jsonObject.getString("sticker_image_name"));
            cv.put("sticker_image_path", jsonObject.getString("sticker_image_path"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        int update = db.update("sticker_master", cv, "sticker_id=?", new String[]{String.valueOf(id)});
        if (update == 0) {
            db.insert("sticker_master", null, cv);
        }
        db.close();
    }

    /**
     * Upserts a sticker pack keyed by sticker_app_id. The update branch never includes
     * is_downloaded, so refreshing a pack from the server keeps the local downloaded flag.
     */
    public void saveStickerPack(JSONObject jsonObject) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        int id = 0;
        try {
            id = jsonObject.getInt("sticker_app_id");
            cv.put("sticker_app_id", id);

            cv.put("sticker_app_name", jsonObject.getString("sticker_app_name"));
            cv.put("sticker_package", jsonObject.getString("sticker_package"));
            cv.put("sticker_wp_icon", jsonObject.getString("sticker_wp_icon"));
            cv.put("sticker_wp_icon_path", jsonObject.getString("sticker_wp_icon_path"));

            cv.put("sticker_app_icon", jsonObject.getString("sticker_app_icon"));
            cv.put("sticker_icon_path", jsonObject.getString("sticker_icon_path"));
            cv.put("sticker_app_banner", jsonObject.getString("sticker_app_banner"));
            cv.put("sticker_banner_path", jsonObject.getString("sticker_banner_path"));

            cv.put("is_trending", jsonObject.getBoolean("is_trending"));
            cv.put("is_for_wp", jsonObject.getBoolean("is_for_wp"));
            cv.put("is_enable", jsonObject.getBoolean("is_enable"));
            cv.put("is_delete", jsonObject.getBoolean("is_delete"));
            cv.put("is_free", jsonObject.getBoolean("is_free"));

            cv.put("total_sticker", jsonObject.getInt("total_sticker"));

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Example: a pack first seen updates 0 rows, gets is_downloaded false and is inserted. A
        // later save of the same pack updates 1 row and leaves is_downloaded as it was.
        int update = db.update("sticker_packs_master", cv, "sticker_app_id=?", new String[]{String.valueOf(id)});
        if (update == 0) {
            // New packs start as not downloaded
            cv.put("is_downloaded", false);
            db.insert("sticker_packs_master", null, cv);
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * Parses the pack id from text and sets is_downloaded to true on matching rows, which is the
     * flag that getDownloadedStickerPacks filters on. No row is inserted when the id is not found.
     */
    public void markStickerPackDownloaded(String string) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        int id = 0;
        try {
            id = Integer.parseInt(string);

            cv.put("sticker_app_id", id);
            cv.put("is_downloaded", true);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        db.update("sticker_packs_master", cv, "sticker_app_id=?", new String[]{String.valueOf(id)});
        if (db != null) {
            db.close();
        }
    }

    /**
     * Returns null instead of an empty list when no frame matches. A multi_apps_id of 0 means any
     * category.
     */
    public ArrayList<Frame> getFrames(int frame_type, int multi_apps_id) {
        ArrayList<Frame> appInfoArrayList = new ArrayList<>();
        String selectQuery = "";
        // The ints are joined straight into the SQL text. Example: frame_type 2 and multi_apps_id
        // 0 give WHERE frame_type = 2 order by frame_name. With multi_apps_id 5 the query adds AND
        // multi_apps_id = 5.
        if (multi_apps_id == 0) {
            selectQuery = "SELECT  * FROM frames_master WHERE frame_type = " + frame_type + " order by frame_name;";
        } else {
            selectQuery = "SELECT  * FROM frames_master WHERE frame_type = " + frame_type + " AND multi_apps_id = " + multi_apps_id +" order by frame_name;";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Frame ci = new Frame();
                // Columns are read by position in CREATE order, so reordering the frames_master
                // columns would change what these setters receive.
                ci.setFrameId(Integer.parseInt(c.getString(0)));
                ci.setMultiAppsId(Integer.parseInt(c.getString(1)));
                ci.setName(c.getString(2));
                ci.setPath(c.getString(3));
                ci.setFrameType(Integer.parseInt(c.getString(4)));

                appInfoArrayList.add(ci);

            } while (c.moveToNext());

            c.close();
            db.close();
        } else {
            appInfoArrayList = null;
            c.close();
            db.close();
        }
        return appInfoArrayList;
    }

    /**
     * isBG 1 lists categories that have backgrounds, and any other value lists categories that
     * have frames. In both cases only enabled, undeleted rows are returned, trending first, then
     * by name ignoring case.
     */
    public ArrayList<FrameCategory> getMultiApps(int isBG) {
        ArrayList<FrameCategory> appInfoArrayList = new ArrayList<>();
        String selectQuery = "";
        if (isBG == 1) {
            selectQuery = "SELECT  * FROM multi_apps_master WHERE total_bg >= 1 and is_enable = 1 and is_delete = 0  order by is_trending DESC ,app_name COLLATE NOCASE ASC;";
        } else {
            selectQuery = "SELECT  * FROM multi_apps_master WHERE total_frame >= 1 and is_enable = 1 and is_delete = 0  order by is_trending DESC ,app_name COLLATE NOCASE ASC;";
        }

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, null);
            // No matching category returns null after closing both the cursor and the database.
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {
                FrameCategory ci = new FrameCategory();
                // Column 0 is multi_apps_id. The other fields are read by column name, so their
                // position in the table does not matter.
                ci.setId(Integer.parseInt(c.getString(0)));
                ci.setTitle(c.getString(c.getColumnIndex("app_name")));
                ci.setPackageName(c.getString(c.getColumnIndex("app_package")));
                ci.setImageName(c.getString(c.getColumnIndex("app_icon")));

                ci.setAppBanner(c.getString(c.getColumnIndex("app_banner")));

                ci.setImageUrl(c.getString(c.getColumnIndex("app_icon_url")));
                ci.setTrending((c.getInt(c.getColumnIndex("is_trending")) > 0));
                ci.setFrameCount(c.getInt(c.getColumnIndex("total_frame")));
                ci.setBgCount(c.getInt(c.getColumnIndex("total_bg")));
                appInfoArrayList.add(ci);

            } while (c.moveToNext());

            c.close();
            if (db != null) {
                db.close();
            }
        }
        return appInfoArrayList;
    }


    /**
     * Fetches one enabled, undeleted category by id. Returns null when it is missing, disabled or
     * deleted.
     */
    public FrameCategory getMultiApp(int multi_apps_id) {
        FrameCategory ci = new FrameCategory();
        String selectQuery = "";
        selectQuery = "SELECT  * FROM multi_apps_master WHERE multi_apps_id = " + multi_apps_id + " and is_enable = 1 and is_delete = 0  order by app_name COLLATE NOCASE ASC;";


        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            // The same FrameCategory is filled on each pass, so if several rows share the id, the
            // values of the last row in name order are the ones returned.
            do {
                ci.setId(Integer.parseInt(c.getString(0)));
                ci.setTitle(c.getString(c.getColumnIndex("app_name")));
                ci.setPackageName(c.getString(c.getColumnIndex("app_package")));
                ci.setImageName(c.getString(c.getColumnIndex("app_icon")));

                ci.setAppBanner(c.getString(c.getColumnIndex("app_banner")));

                ci.setImageUrl(c.getString(c.getColumnIndex("app_icon_url")));
                ci.setTrending((c.getInt(c.getColumnIndex("is_trending")) > 0));
                ci.setFrameCount(c.getInt(c.getColumnIndex("total_frame")));
                ci.setBgCount(c.getInt(c.getColumnIndex("total_bg")));

            } while (c.moveToNext());

            c.close();
            if (db != null) {
                db.close();
            }
        }
        return ci;
    }

    /**
     * Lists the stickers of one pack, sorted by image name, or returns null when the pack has none
     * stored.
     */
    public ArrayList<Sticker> getStickers(int stiker_app_id) {
        ArrayList<Sticker> appInfoArrayList = new ArrayList<>();
        String selectQuery = "";
        selectQuery = "SELECT  * FROM sticker_master WHERE sticker_app_id = " + stiker_app_id + " order by sticker_image_name;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                Sticker ci = new Sticker();
                ci.setStickerId(Integer.parseInt(c.getString(0)));
                ci.setStickerAppId(Integer.parseInt(c.getString(1)));
                ci.setFileName(c.getString(2));
                ci.setFilePath(c.getString(3));
                appInfoArrayList.add(ci);

            } while (c.moveToNext());

            c.close();
            db.close();
        } else {
            appInfoArrayList = null;
            c.close();
            db.close();
        }
        return appInfoArrayList;
    }

    /**
     * Both branches only return free, enabled, undeleted packs. forWp true also requires is_for_wp
     * and sorts by name. Otherwise, trending packs come first, and packs with the same is_trending
     * value come back in no defined order.
     */
    public ArrayList<StickerPack> getStickerPacks(boolean forWp) {
        ArrayList<StickerPack> appInfoArrayList = new ArrayList<>();
        String selectQuery = "";
        if (forWp) {
            selectQuery = "SELECT  * FROM sticker_packs_master WHERE is_free = 1 and is_for_wp = 1 and is_enable = 1 and is_delete = 0  order by sticker_app_name COLLATE NOCASE ASC;";
        } else {
            selectQuery = "SELECT  * FROM sticker_packs_master WHERE is_free = 1 and is_enable = 1 and is_delete = 0  order by is_trending COLLATE NOCASE DESC;";
        }


        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, null);
            // No matching pack gives null instead of an empty list, so callers must check for null
            // before iterating.
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {
                StickerPack ci = new StickerPack();
                ci.setId(Integer.parseInt(c.getString(0)));
                ci.setName(c.getString(c.getColumnIndex("sticker_app_name")));
                ci.setPackageName(c.getString(c.getColumnIndex("sticker_package")));



                ci.setStickerWpIcon(c.getString(c.getColumnIndex("sticker_wp_icon")));
                ci.setStickerWpIconPath(c.getString(c.getColumnIndex("sticker_wp_icon_path")));

                ci.setImageName(c.getString(c.getColumnIndex("sticker_app_icon")));
                ci.setIconPath(c.getString(c.getColumnIndex("sticker_icon_path")));

                ci.setStickerAppBanner(c.getString(c.getColumnIndex("sticker_app_banner")));
                ci.setStickerBannerPath(c.getString(c.getColumnIndex("sticker_banner_path")));

                ci.setTrending((c.getInt(c.getColumnIndex("is_trending")) > 0));
                ci.setForWp((c.getInt(c.getColumnIndex("is_for_wp")) > 0));
                ci.setFree((c.getInt(c.getColumnIndex("is_free")) > 0));

                // is_downloaded is 0 for packs inserted by saveStickerPack and becomes 1 only
                // after markStickerPackDownloaded.
                ci.setDownloaded((c.getInt(c.getColumnIndex("is_downloaded")) > 0));

                ci.setStickerCount(c.getInt(c.getColumnIndex("total_sticker")));

                appInfoArrayList.add(ci);

            } while (c.moveToNext());

            c.close();
            if (db != null) {
                db.close();
            }
        }
        return appInfoArrayList;
    }

    /**
     * Lists only packs marked downloaded that are still enabled and undeleted, so a pack the
     * server later disables drops out even though it stays downloaded.
     */
    public ArrayList<StickerPack> getDownloadedStickerPacks() {
        ArrayList<StickerPack> appInfoArrayList = new ArrayList<>();
        String selectQuery = "";
        selectQuery = "SELECT  * FROM sticker_packs_master WHERE is_downloaded = 1 and is_enable = 1 and is_delete = 0  order by sticker_app_name COLLATE NOCASE ASC;";

        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            Cursor c = db.rawQuery(selectQuery, null);
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
                return null;
            }
            do {
                StickerPack ci = new StickerPack();
                ci.setId(Integer.parseInt(c.getString(0)));
                ci.setName(c.getString(c.getColumnIndex("sticker_app_name")));
                ci.setPackageName(c.getString(c.getColumnIndex("sticker_package")));



                ci.setStickerWpIcon(c.getString(c.getColumnIndex("sticker_wp_icon")));
                ci.setStickerWpIconPath(c.getString(c.getColumnIndex("sticker_wp_icon_path")));

                ci.setImageName(c.getString(c.getColumnIndex("sticker_app_icon")));
                ci.setIconPath(c.getString(c.getColumnIndex("sticker_icon_path")));

                ci.setStickerAppBanner(c.getString(c.getColumnIndex("sticker_app_banner")));
                ci.setStickerBannerPath(c.getString(c.getColumnIndex("sticker_banner_path")));

                ci.setTrending((c.getInt(c.getColumnIndex("is_trending")) > 0));
                ci.setForWp((c.getInt(c.getColumnIndex("is_for_wp")) > 0));
                ci.setFree((c.getInt(c.getColumnIndex("is_free")) > 0));

                ci.setDownloaded((c.getInt(c.getColumnIndex("is_downloaded")) > 0));

                ci.setStickerCount(c.getInt(c.getColumnIndex("total_sticker")));

                appInfoArrayList.add(ci);

            } while (c.moveToNext());

            c.close();
            if (db != null) {
                db.close();
            }
        }
        return appInfoArrayList;
    }

    /**
     * Returns at most 12 promoted apps in storage order, or null when app_master is empty.
     */
    public ArrayList<AppInfo> getApps() {
        ArrayList<AppInfo> appInfoArrayList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM app_master LIMIT 12 ;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                AppInfo ci = new AppInfo();
                ci.setAppsId(Integer.parseInt(c.getString(0)));
                ci.setAppImage(c.getString(1));
                // The image value is trimmed only when it is non-null, so any spaces around it in
                // stored values are removed before callers use it.
                if (ci.getAppImage() != null)
                    ci.setAppImage(ci.getAppImage().trim());
                ci.setAppUrl(c.getString(2));
                ci.setAppName(c.getString(3));
                appInfoArrayList.add(ci);
            } while (c.moveToNext());

            c.close();
            db.close();
        } else {
            appInfoArrayList = null;
            c.close();
            db.close();
        }

        return appInfoArrayList;
    }

    /**
     * Unlike the other queries, the name is passed as a bound argument, so any text works as a
     * lookup key. Returns null when no placement has that name.
     */
    public PlacementInfo getPlacement(String placement_name) {
        PlacementInfo ci = new PlacementInfo();
        String selectQuery = "SELECT  * FROM placement_master WHERE placement_name = ? ;";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(placement_name)});
        if (c.moveToFirst()) {
            // If several rows share the name, each pass overwrites ci, so the values of the last
            // row read are returned.
            do {
                ci.setPlacementName(c.getString(0));
                ci.setPlacementId(c.getString(1));
            } while (c.moveToNext());

            c.close();
            db.close();

        } else {
            ci = null;
            c.close();
            db.close();
        }
        return ci;
    }

}
