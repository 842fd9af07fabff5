package info.brivovan.attilaencyclopedia;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Read and write access to the encyclopedia database. Nearly every query joins localised_strings
 * with settings where set_name='locale', so rows lacking text in the current locale are left out
 * of the result entirely rather than shown untranslated.
 */
public class DataSource {

    // Pointer to the application
    private static EncyclopediaApplication app;

    // Hard coded faction type IDs, as returned by getFactionType
    public static final int FACTION_TYPE_CIVILIZED = 0;
    public static final int FACTION_TYPE_BARBARIAN = 1;
    public static final int FACTION_TYPE_NOMAD = 2;

    // Singleton pattern
    private static DataSource INSTANCE = new DataSource();

    /**
     * The constructor is private, so INSTANCE is the only object. Callers go through getInstance,
     * which also sets app before any query runs.
     */
    private DataSource() {}

    /** Call this single method to start working with the data
     *
     * @param context The context calling the singleton (usually "this")
     * @return DataSource instance for further calls to the class
     */
    public static DataSource getInstance(Context context) {
        // Each call replaces the shared application reference. The application context is stored,
        // not the calling context, so no activity is kept alive.
        app = (EncyclopediaApplication) context.getApplicationContext();
        return INSTANCE;
    }

    /** Get a localised string
     *
     * @param tag The string tag to localise
     * @return The localised string, or an empty string if not found
     */
    private String getLocalisedString(String tag) {
        // The locale is read from settings inside the query, so a new value saved by setLocale
        // takes effect on the next call.
        String sql = "SELECT str_text FROM localised_strings, settings WHERE str_tag=" + DatabaseUtils.sqlEscapeString(tag)
                + " AND str_locale=set_value AND set_name='locale';";
        Cursor cur = app.query(sql);
        String res = "";
        if (cur.moveToNext()) {
            res = cur.getString(cur.getColumnIndex("str_text"));
        }
        cur.close();
        // Returns "" when the tag has no text in the current locale or no locale row exists.
        return res;
    }

    /** Determine the locale set
     *
     * @return The locale string
     */
    public String getLocale() {
        String sql = "SELECT set_value FROM settings WHERE set_name='locale';";
        Cursor cur = app.query(sql);
        // "en" is returned when settings has no 'locale' row.
        String res = "en";
        if (cur.moveToNext()) {
            res = cur.getString(cur.getColumnIndex("set_value"));
        }
        return res;
    }

    /** Set the locale preference
     *
     * @param locale The locale string
     */
    public void setLocale(String locale) {
        // This only updates an existing 'locale' row. If the row is missing, nothing is written
        // and getLocale keeps returning "en".
        String sql = "UPDATE settings SET set_value=" + DatabaseUtils.sqlEscapeString(locale) + " WHERE set_name='locale';";
        app.execQuery(sql);
    }

    /** Return a list of factions for the given campaign
     *
     * @param campaign The campaign string key
     * @return An ArrayList of HashMaps with the data, with the keys "key", "name", "icon", and "playable"
     */
    public ArrayList<HashMap<String, String>> getFactionList(String campaign) {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        // Factions are matched by key prefix, so campaign must be the start of fa_key. Playable
        // factions ('1') sort first, then by localised name.
        String sql = "SELECT fa_key, str_text, fa_icon, fa_is_playable FROM factions, localised_strings, settings "
                + "WHERE fa_name=str_tag AND str_locale=set_value AND set_name='locale' AND fa_key LIKE "
                + DatabaseUtils.sqlEscapeString(campaign + "%") + " "
                + "ORDER BY fa_is_playable DESC, str_text;";
        Cursor cur = app.query(sql);
        while (cur.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("fa_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("fa_icon")));
            row.put("playable", cur.getString(cur.getColumnIndex("fa_is_playable")));
            data.add(row);
        }
        return data;
    }

    /** Return a list of units available to a given faction
     *
     * @param faction The faction key
     * @return An ArrayList of HashMaps with the data, with the keys "key", "name", "icon", and "class"
     */
    public ArrayList<HashMap<String, String>> getUnitList(String faction) {
        String sql, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        // Rows are appended in a fixed section order: generals, land units, admirals, ships,
        // mercenaries. The caller's list order follows this.
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get this faction commanders
        sql = "SELECT un_key, str_text, un_icon FROM units, faction_unit, faction_unit_commander, factions, localised_strings, settings "
                + "WHERE un_key=fu_unit AND fu_group=fa_group AND un_is_naval='0' AND fuc_faction=fa_key AND fuc_unit=un_key AND fa_key="
                + sqlFaction + " AND un_name=str_tag AND str_locale=set_value AND set_name='locale';";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            // The class label for commanders comes from app resources, not from un_class, so every
            // general shares one heading.
            row.put("class", app.getResources().getString(R.string.data_unit_general));
            data.add(row);
        }

        // Get this faction units
        sql = "SELECT un_key, str_text, un_icon, un_class, un_class_order FROM units, faction_unit, factions, "
                + "localised_strings, settings WHERE un_key=fu_unit AND fu_group=fa_group AND un_is_naval='0' AND fa_key="
                + sqlFaction + " AND un_name=str_tag AND str_locale=set_value AND set_name='locale' EXCEPT "
                + "SELECT un_key, str_text, un_icon, un_class, un_class_order FROM units, faction_unit, faction_unit_commander, "
                + "factions, localised_strings, settings WHERE un_key=fu_unit AND fu_group=fa_group AND un_is_naval='0' "
                + "AND fuc_faction=fa_key AND fuc_unit=un_key AND fa_key=" + sqlFaction + " AND un_name=str_tag "
                + "AND str_locale=set_value AND set_name='locale' ORDER BY un_class_order, str_text;";
        // The ORDER BY at the end applies to the whole EXCEPT result. un_class_order is selected
        // only so the list can be sorted by class, then by localised name.
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            row.put("class", getLocalisedString(cur.getString(cur.getColumnIndex("un_class"))));
            data.add(row);
        }

        // Get this faction admirals
        sql = "SELECT un_key, str_text, un_icon FROM units, faction_unit, faction_unit_commander, factions, localised_strings, settings "
                + "WHERE un_key=fu_unit AND fu_group=fa_group AND un_is_naval='1' AND fuc_faction=fa_key AND fuc_unit=un_key AND fa_key="
                + sqlFaction + " AND un_name=str_tag AND str_locale=set_value AND set_name='locale';";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            row.put("class", app.getResources().getString(R.string.data_unit_admiral));
            data.add(row);
        }

        // Get this faction ships
        sql = "SELECT un_key, str_text, un_icon, un_class, un_class_order FROM units, faction_unit, factions, "
                + "localised_strings, settings WHERE un_key=fu_unit AND fu_group=fa_group AND un_is_naval='1' AND fa_key="
                + sqlFaction + " AND un_name=str_tag AND str_locale=set_value AND set_name='locale' EXCEPT "
                + "SELECT un_key, str_text, un_icon, un_class, un_class_order FROM units, faction_unit, faction_unit_commander, "
                + "factions, localised_strings, settings WHERE un_key=fu_unit AND fu_group=fa_group AND un_is_naval='1' "
                + "AND fuc_faction=fa_key AND fuc_unit=un_key AND fa_key=" + sqlFaction + " AND un_name=str_tag "
                + "AND str_locale=set_value AND set_name='locale' ORDER BY un_class_order, str_text;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            row.put("class", getLocalisedString(cur.getString(cur.getColumnIndex("un_class"))));
            data.add(row);
        }

        // Get this faction mercenaries (note different unit class)
        sql = "SELECT un_key, str_text, un_icon, un_class FROM units, mercenary_factions, mercenary_pools, localised_strings, "
                + "settings WHERE un_key=mrp_unit AND mrp_name=mrf_pool AND mrf_faction=" + sqlFaction + " AND un_name=str_tag "
                + "AND str_locale=set_value AND set_name='locale' GROUP BY un_key ORDER BY un_is_naval, un_class_order, str_text;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            row.put("class", app.getResources().getString(R.string.data_unit_faction_mercs));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return a list of mercenary units
     *
     * @return An ArrayList of HashMaps with the data, with the keys "key", "name", "icon", and "class"
     */
    public ArrayList<HashMap<String, String>> getMercUnitList() {
        String sql;
        HashMap<String, String> row;
        Cursor cur;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        sql = "SELECT un_key, str_text, un_icon, un_class FROM units, mercenary_pools, localised_strings, settings "
                + "WHERE un_key=mrp_unit AND un_name=str_tag AND str_locale=set_value AND set_name='locale' "
                + "GROUP BY un_key ORDER BY un_is_naval, un_class_order, str_text;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            row.put("class", getLocalisedString(cur.getString(cur.getColumnIndex("un_class"))));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return a list of properties for the given unit
     *
     * @param key The unit key
     * @return A HashMap with the property key (same key as the database) and property value
     */
    public HashMap<String, String> getUnitData(String key) {
        String sql;
        Cursor cur;
        String sqlKey = DatabaseUtils.sqlEscapeString(key);
        HashMap<String, String> data = new HashMap<>();

        // Get the data into a Cursor
        sql = "SELECT * FROM units, localised_strings, settings WHERE un_key=" + sqlKey
                + " AND un_name=str_tag AND str_locale=set_value AND set_name='locale';";
        cur = app.query(sql);

        // Data is the same as the database, so auto map
        if (cur.moveToNext()) {
            // Values are read with getString, so numeric columns come back as text.
            for (int i = 0; i < cur.getColumnCount(); i++) {
                data.put(cur.getColumnName(i), cur.getString(i));
            }
        }

        // Return the data
        return data;
    }

    /** Return a list of units the given unit can upgrade to
     *
     * @param unit The unit key
     * @param faction The faction key
     * @return An ArrayList of HashMaps with the data, with the keys "unit", "name", "icon", "cost",
     * "tech_key", "tech_name", and "tech_icon"
     */
    public ArrayList<HashMap<String, String>> getUnitUpgradesTo(String unit, String faction) {
        String sql, sqlUnit, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlUnit = DatabaseUtils.sqlEscapeString(unit);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data into a Cursor
        sql = "SELECT un_key, str_text, un_icon, uu_cost, te_name, te_icon, te_node FROM units, "
                + "unit_upgrades, technologies, factions, localised_strings, settings WHERE uu_unit_from="
                + sqlUnit + " AND uu_unit_to=un_key AND uu_technology=te_key AND fa_group=uu_group "
                + "AND fa_key=" + sqlFaction + " AND un_name=str_tag AND str_locale=set_value AND set_name='locale' "
                + "GROUP BY un_key;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("unit", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            row.put("cost", cur.getString(cur.getColumnIndex("uu_cost")));
            // tech_key holds te_node, the key getTechData and the other tech lookups expect, not
            // te_key.
            row.put("tech_key", cur.getString(cur.getColumnIndex("te_node")));
            row.put("tech_name", getLocalisedString(cur.getString(cur.getColumnIndex("te_name"))));
            row.put("tech_icon", cur.getString(cur.getColumnIndex("te_icon")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return a list of units the given unit can upgrade from
     *
     * @param unit The unit key
     * @param faction The faction key
     * @return An ArrayList of HashMaps with the data, with the keys "unit", "name", "icon", "cost",
     * "tech_key", "tech_name", and "tech_icon"
     */
    public ArrayList<HashMap<String, String>> getUnitUpgradesFrom(String unit, String faction) {
        String sql, sqlUnit, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlUnit = DatabaseUtils.sqlEscapeString(unit);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data into a Cursor
        sql = "SELECT un_key, str_text, un_icon, uu_cost, te_name, te_icon, te_node FROM units, "
                + "unit_upgrades, technologies, factions, localised_strings, settings WHERE uu_unit_to="
                + sqlUnit + " AND uu_unit_from=un_key AND uu_technology=te_key AND fa_group=uu_group "
                + "AND fa_key=" + sqlFaction + " AND un_name=str_tag AND str_locale=set_value AND set_name='locale' "
                + "GROUP BY un_key;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("unit", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            row.put("cost", cur.getString(cur.getColumnIndex("uu_cost")));
            row.put("tech_key", cur.getString(cur.getColumnIndex("te_node")));
            row.put("tech_name", getLocalisedString(cur.getString(cur.getColumnIndex("te_name"))));
            row.put("tech_icon", cur.getString(cur.getColumnIndex("te_icon")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the buildings that are required by a given unit
     *
     * @param unit The unit key
     * @param faction The faction key
     * @return An ArrayList of HashMaps with the data, with the keys "building" (key), "name", "icon",
     * and "has_link" (1 for can link, 0 for cannot link)
     */
    public ArrayList<HashMap<String, String>> getRequiredBuildings(String unit, String faction) {
        String sql, sqlUnit, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlUnit = DatabaseUtils.sqlEscapeString(unit);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get traditional data into a Cursor
        sql = "SELECT bv_key, str_text, bv_icon FROM building_variants, building_required, "
                + "factions, faction_unit, localised_strings, settings "
                + "WHERE factions.fa_key=" + sqlFaction + " AND br_building=bv_key AND "
                + "(bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) AND "
                + "br_unit=fu_unit AND fu_group=fa_group AND fu_unit=" + sqlUnit + " AND "
                + "bv_name=str_tag AND str_locale=set_value AND set_name='locale' GROUP BY bv_key;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("building", cur.getString(cur.getColumnIndex("bv_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("bv_icon")));
            // has_link "1" marks buildings the faction can own. The foreign fallback below marks
            // its rows "0".
            row.put("has_link", "1");
            data.add(row);
        }

        // If the traditional data was empty, check for foreign buildings
        if (data.size() == 0) {
            // This query drops the ownership condition, so it returns any building variant that
            // requires this unit.
            sql = "SELECT bv_key, str_text, bv_icon, bv_subculture FROM building_variants, building_required, "
                    + "factions, faction_unit, localised_strings, settings "
                    + "WHERE fa_key=" + sqlFaction + " AND br_building=bv_key AND "
                    + "br_unit=fu_unit AND fu_group=fa_group AND fu_unit=" + sqlUnit + " AND "
                    + "bv_name=str_tag AND str_locale=set_value AND set_name='locale' GROUP BY bv_key;";
            cur = app.query(sql);
            while (cur.moveToNext()) {
                row = new HashMap<>();
                row.put("building", cur.getString(cur.getColumnIndex("bv_key")));
                String host;
                switch (cur.getString(cur.getColumnIndex("bv_subculture"))) {
                    case "att_sub_cult_roman_east":
                        host = app.getResources().getString(R.string.data_unit_ERE);
                        break;
                    case "att_sub_cult_roman_west":
                        host = app.getResources().getString(R.string.data_unit_WRE);
                        break;
                    default:
                        host = app.getResources().getString(R.string.data_unit_foreign);
                }
                // The host label is appended straight onto the localised building name.
                row.put("name", cur.getString(cur.getColumnIndex("str_text")) + host);
                row.put("icon", cur.getString(cur.getColumnIndex("bv_icon")));
                row.put("has_link", "0");
                data.add(row);
            }
        }

        // Return the data
        return data;
    }

    /** Return the unit abilities list
     *
     * @param unit The unit key
     * @return An ArrayList of HashMaps with the data, with keys of "name" and "desc"
     */
    public ArrayList<HashMap<String, String>> getAbilities(String unit) {
        String sql, sqlUnit;
        HashMap<String, String> row;
        Cursor cur;
        sqlUnit = DatabaseUtils.sqlEscapeString(unit);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Create the data source
        sql = "SELECT str_text, ab_desc FROM abilities, localised_strings, settings "
                + "WHERE ab_unit=" + sqlUnit + " AND ab_name=str_tag AND str_locale=set_value AND "
                + "set_name='locale';";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            // Each ability runs one extra query to localise its description.
            row.put("desc", getLocalisedString(cur.getString(cur.getColumnIndex("ab_desc"))));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return a projectile list to match this unit
     *
     * @param unit The unit key
     * @return An ArrayList of data, with keys representing the database keys
     */
    public ArrayList<HashMap<String, String>> getProjectiles(String unit) {
        String sql, sqlUnit;
        HashMap<String, String> row;
        Cursor cur;
        sqlUnit = DatabaseUtils.sqlEscapeString(unit);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Create the data list
        sql = "SELECT * FROM projectiles, localised_strings, settings "
                + "WHERE pr_unit=" + sqlUnit + " AND pr_name=str_tag AND str_locale=set_value AND "
                + "set_name='locale';";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("pr_icon")));
            // pr_desc is passed through as stored, unlike ability descriptions, which go through
            // getLocalisedString.
            row.put("desc", cur.getString(cur.getColumnIndex("pr_desc")));
            row.put("range", cur.getString(cur.getColumnIndex("pr_range")));
            row.put("damage", cur.getString(cur.getColumnIndex("pr_damage")));
            row.put("ap_damage", cur.getString(cur.getColumnIndex("pr_ap_damage")));
            row.put("reload", cur.getString(cur.getColumnIndex("pr_reload")));
            row.put("bonus_inf", cur.getString(cur.getColumnIndex("pr_bonus_inf")));
            row.put("bonus_cav", cur.getString(cur.getColumnIndex("pr_bonus_cav")));
            row.put("bonus_ele", cur.getString(cur.getColumnIndex("pr_bonus_ele")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the factions that can recruit this unit as mercenaries
     *
     * @param unit The unit key
     * @return An ArrayList of HashMaps with the data, with keys of "key", "name", and "icon"
     */
    public ArrayList<HashMap<String, String>> getMercFactions(String unit) {
        String sql, sqlUnit;
        Cursor cur;
        HashMap<String, String> row;
        sqlUnit = DatabaseUtils.sqlEscapeString(unit);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Create the data list
        sql = "SELECT fa_key, str_text, fa_icon FROM mercenary_pools, factions, mercenary_factions, "
                + "localised_strings, settings WHERE mrf_faction=fa_key AND mrf_pool=mrp_name AND "
                + "mrp_unit=" + sqlUnit + " AND fa_name=str_tag AND str_locale=set_value AND "
                + "set_name='locale' ORDER BY fa_name;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("fa_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("fa_icon")));
            data.add(row);
        }
        return data;
    }

    /** Return the provinces mercenaries can be hired from
     *
     * @param unit The unit key
     * @return An ArrayList of HashMaps with the data, with keys of "name"
     */
    public ArrayList<HashMap<String, String>> getMercProvinces(String unit) {
        String sql, sqlUnit;
        Cursor cur;
        HashMap<String, String> row;
        sqlUnit = DatabaseUtils.sqlEscapeString(unit);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Create the data list
        sql = "SELECT str_text FROM mercenary_pools, mercenary_provinces, localised_strings, settings "
                + "WHERE mrp_name=mpr_pool AND mrp_unit=" + sqlUnit + " AND mpr_province=str_tag "
                + "AND str_locale=set_value AND set_name='locale' ORDER BY mpr_province;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            data.add(row);
        }
        return data;
    }

    /** Return a list of buildings for a given faction
     *
     * @param faction The faction key
     * @param campaignPrefix The campaign prefix, to filter buildings from a different campaign
     *                       that are coincidentally called the same thing
     * @return An ArrayList of HashMaps with the data, with the keys "key", "name", "icon", and "chain"
     */
    public ArrayList<HashMap<String, String>> getBuildingList(String faction, String campaignPrefix) {
        String sql, sqlFaction, key;
        HashMap<String, String> row;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data into a Cursor
        sql = "SELECT bv_key, str_text, bv_icon, bv_chain, bv_name FROM building_variants, factions, localised_strings, settings "
                + "WHERE (bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) AND "
                + "bv_key LIKE " + DatabaseUtils.sqlEscapeString(campaignPrefix + "%") + " AND "
                + "fa_key=" + sqlFaction + " AND bv_show='1' AND bv_chain=str_tag AND str_locale=set_value AND set_name='locale' "
                + "GROUP BY bv_key ORDER BY str_text, bv_level, bv_name, bv_key, bv_faction DESC;";
        cur = app.query(sql);
        key = "";
        while (cur.moveToNext()) {
            // Rows are compared only with the previous one. A bv_key is skipped only when it
            // repeats on consecutive rows.
            if (!cur.getString(cur.getColumnIndex("bv_key")).equals(key)) {
                row = new HashMap<>();
                row.put("key", cur.getString(cur.getColumnIndex("bv_key")));
                row.put("name", getLocalisedString(cur.getString(cur.getColumnIndex("bv_name"))));
                row.put("icon", cur.getString(cur.getColumnIndex("bv_icon")));
                row.put("chain", cur.getString(cur.getColumnIndex("str_text")));
                data.add(row);
                key = cur.getString(cur.getColumnIndex("bv_key"));
            }
        }

        // Return the data
        return data;
    }

    /** Return a list of units a given building can recruit for a given faction
     *
     * @param building The building_variant key
     * @param faction The faction key
     * @return An ArrayList of HashMaps with the data, with the keys "key", "name", and "icon"
     */
    public ArrayList<HashMap<String, String>> getAllowedUnits(String building, String faction) {
        String sql, sqlBuilding, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlBuilding = DatabaseUtils.sqlEscapeString(building);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data into a Cursor
        sql = "SELECT un_key, str_text, un_icon FROM units, building_required, "
                + "factions, faction_unit, localised_strings, settings "
                + "WHERE br_building=" + sqlBuilding + " AND un_key=fu_unit AND fu_group=fa_group AND "
                + "br_unit=un_key AND fa_key=" + sqlFaction + " AND un_name=str_tag AND "
                + "str_locale=set_value AND set_name='locale' GROUP BY un_key;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the upgrade chain to which a building can upgrade in
     *
     * @param building The building_variant key
     * @param faction The faction key
     * @return An ArrayList of HashMaps with the data, with the keys "key", "name", "icon", and "chain"
     */
    public ArrayList<HashMap<String, String>> getBuildingUpgradeTo(String building, String faction) {
        String sql, sqlBuilding, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlBuilding = DatabaseUtils.sqlEscapeString(building);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data into a Cursor
        sql = "SELECT bv_key, str_text, bv_icon, bv_chain FROM building_variants, factions, building_improvement, "
                + "localised_strings, settings WHERE bi_from=" + sqlBuilding + " AND bi_to=bv_key AND "
                + "(bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) AND "
                + "fa_key=" + sqlFaction + " AND bv_show='1' AND bv_name=str_tag AND str_locale=set_value AND "
                + "set_name='locale' GROUP BY bv_key ORDER BY bv_chain, bv_level, bv_name, bv_key, bv_faction DESC;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("bv_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("bv_icon")));
            row.put("chain", cur.getString(cur.getColumnIndex("bv_chain")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the buildings that can upgrade to the given building
     *
     * @param building The building_variant key
     * @param faction The faction key
     * @return An ArrayList of HashMaps with the data, with the keys "key", "name", "icon", and "chain"
     */
    public ArrayList<HashMap<String, String>> getBuildingUpgradeFrom(String building, String faction) {
        String sql, sqlBuilding, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlBuilding = DatabaseUtils.sqlEscapeString(building);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data into a Cursor
        sql = "SELECT bv_key, str_text, bv_icon, bv_chain FROM building_variants, factions, building_improvement, "
                + "localised_strings, settings WHERE bi_to=" + sqlBuilding + " AND bi_from=bv_key AND "
                + "(bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) AND "
                + "fa_key=" + sqlFaction + " AND bv_show='1' AND bv_name=str_tag AND str_locale=set_value AND "
                + "set_name='locale' GROUP BY bv_key ORDER BY bv_chain, bv_level, bv_name, bv_key, bv_faction DESC;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("bv_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("bv_icon")));
            row.put("chain", cur.getString(cur.getColumnIndex("bv_chain")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the building properties to a given building and faction
     *
     * @param key The building_variant key
     * @param faction The faction key
     * @return A HashMap with the data, with the keys "name", "cost", "upkeep", "time", "dev_points", "capital",
     * "tech_key", "tech_name", "tech_icon", "religion_key", "religion_name", "religion_icon",
     * "religion_effect_name", "religion_effect_icon", "resource_name", and "resource_icon"
     */
    public HashMap<String, String> getBuildingData(String key, String faction) {
        String sql, sqlKey, sqlFaction;
        Cursor cur, curTech, curRes, curRel;
        sqlKey = DatabaseUtils.sqlEscapeString(key);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        HashMap<String, String> data = new HashMap<>();

        sql = "SELECT str_text, bu_cost, bu_upkeep, bu_create_time, bu_dev_points, bu_capital, "
                + "bu_religion, bu_resource, bv_tech FROM building_variants, factions, buildings, "
                + "localised_strings, settings WHERE bv_key=" + sqlKey + " AND "
                + "(bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) AND "
                + "bv_key=bu_key AND fa_key=" + sqlFaction + " AND "
                + "bv_name=str_tag AND str_locale=set_value AND set_name='locale';";

        cur = app.query(sql);
        // No matching row leaves the map empty. Otherwise every documented key is present, with ""
        // for a missing tech, religion or resource.
        if (cur.moveToNext()) {
            data.put("name", cur.getString(cur.getColumnIndex("str_text")));
            data.put("cost", cur.getString(cur.getColumnIndex("bu_cost")));
            data.put("upkeep", cur.getString(cur.getColumnIndex("bu_upkeep")));
            data.put("time", cur.getString(cur.getColumnIndex("bu_create_time")));
            data.put("dev_points", cur.getString(cur.getColumnIndex("bu_dev_points")));
            data.put("capital", cur.getString(cur.getColumnIndex("bu_capital")));

            // Get the required tech
            if (!cur.getString(cur.getColumnIndex("bv_tech")).equals("")) {
                sql = "SELECT str_text, te_icon, te_node FROM technologies, localised_strings, settings "
                        + "WHERE te_key='" + cur.getString(cur.getColumnIndex("bv_tech")) + "' AND "
                        + "te_name=str_tag AND str_locale=set_value AND set_name='locale';";
                curTech = app.query(sql);
                if (curTech.moveToNext()) {
                    data.put("tech_key", curTech.getString(curTech.getColumnIndex("te_node")));
                    data.put("tech_name", curTech.getString(curTech.getColumnIndex("str_text")));
                    data.put("tech_icon", curTech.getString(curTech.getColumnIndex("te_icon")));
                } else {
                    data.put("tech_key", "");
                    data.put("tech_name", "");
                    data.put("tech_icon", "");
                }
            } else {
                data.put("tech_key", "");
                data.put("tech_name", "");
                data.put("tech_icon", "");
            }

            // Determine the religion the building preaches, if any
            if (!cur.getString(cur.getColumnIndex("bu_religion")).equals("")) {
                sql = "SELECT str_text, re_key, re_icon, re_effect_text, re_effect_icon "
                        + "FROM religions, localised_strings, settings WHERE "
                        + "re_key='" + cur.getString(cur.getColumnIndex("bu_religion")) + "' "
                        + "AND re_name=str_tag AND str_locale=set_value AND set_name='locale';";
                curRel = app.query(sql);
                if (curRel.moveToNext()) {
                    data.put("religion_key", curRel.getString(curRel.getColumnIndex("re_key")));
                    data.put("religion_name", curRel.getString(curRel.getColumnIndex("str_text")));
                    data.put("religion_icon", curRel.getString(curRel.getColumnIndex("re_icon")));
                    data.put("religion_effect_name", getLocalisedString(curRel.getString(curRel.getColumnIndex("re_effect_text"))));
                    data.put("religion_effect_icon", curRel.getString(curRel.getColumnIndex("re_effect_icon")));
                } else {
                    data.put("religion_key", "");
                    data.put("religion_name", "");
                    data.put("religion_icon", "");
                    data.put("religion_effect_name", "");
                    data.put("religion_effect_icon", "");
                }
            } else {
                data.put("religion_key", "");
                data.put("religion_name", "");
                data.put("religion_icon", "");
                data.put("religion_effect_name", "");
                data.put("religion_effect_icon", "");
            }

            // Determine the resource (if any) that this building exploits
            if (!cur.getString(cur.getColumnIndex("bu_resource")).equals("")) {
                sql = "SELECT str_text, rr_icon FROM resources, localised_strings, settings WHERE "
                        + "rr_key='" + cur.getString(cur.getColumnIndex("bu_resource")) + "' "
                        + "AND rr_name=str_tag AND str_locale=set_value AND set_name='locale'";
                curRes = app.query(sql);
                if (curRes.moveToNext()) {
                    data.put("resource_name", curRes.getString(curRes.getColumnIndex("str_text")));
                    data.put("resource_icon", curRes.getString(curRes.getColumnIndex("rr_icon")));
                } else {
                    data.put("resource_name", "");
                    data.put("resource_icon", "");
                }
            } else {
                data.put("resource_name", "");
                data.put("resource_icon", "");
            }
        }

        return data;
    }

    /** Return the building effects list of a given building
     *
     * @param building The building_variant key
     * @param faction The faction key (Currently unused)
     * @return An ArrayList of HashMaps with the data, with the keys "text", and "icon"
     */
    public ArrayList<HashMap<String, String>> getBuildingEffects(String building, String faction) {
        String sql, sqlBuilding, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlBuilding = DatabaseUtils.sqlEscapeString(building);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        sql = "SELECT str_text, be_icon FROM building_effects, localised_strings, settings WHERE "
                + "be_building=" + sqlBuilding + " AND be_text=str_tag AND str_locale=set_value "
                + "AND set_name='locale' ORDER BY be_priority DESC;";
        cur = app.query(sql);

        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("text", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("be_icon")));
            data.add(row);
        }
        return data;
    }

    /** Return the garrison units for a given building and faction
     *
     * @param building The building_variant key
     * @param faction The faction key
     * @return An ArrayList of maps with the keys "key" (un_key), "name" (un_name), "icon" (un_icon),
     * and "amount" (bg_amount).
     */
    public ArrayList<HashMap<String, String>> getGarrison(String building, String faction) {
        String sql, sqlBuilding, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlBuilding = DatabaseUtils.sqlEscapeString(building);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT bg_unit, bg_amount, str_text, un_icon FROM building_garrison, units, factions, "
                + "faction_unit, localised_strings, settings WHERE bg_building=" + sqlBuilding + " "
                + "AND un_key=bg_unit AND un_key=fu_unit AND fu_group=fa_group AND fa_key=" + sqlFaction + " "
                + "AND un_name=str_tag AND str_locale=set_value AND set_name='locale';";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("bg_unit")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            // Parsing and reformatting normalises the stored amount, e.g. "03" becomes "3". A
            // value that is not an integer throws NumberFormatException.
            row.put("amount", String.valueOf(Integer.valueOf(cur.getString(cur.getColumnIndex("bg_amount")))));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the garrison units for a given building that are not native to the given faction
     *
     * @param building The building_variant key
     * @param faction The faction key
     * @return An ArrayList of maps with the keys "key" (un_key), "name" (un_name), "icon" (un_icon),
     * and "amount" (bg_amount).
     */
    public ArrayList<HashMap<String, String>> getForeignGarrison(String building, String faction) {
        String sql, sqlBuilding, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlBuilding = DatabaseUtils.sqlEscapeString(building);
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT bg_unit, bg_amount, str_text, un_icon FROM building_garrison, units, localised_strings, settings "
                + "WHERE bg_building=" + sqlBuilding + " AND un_key=bg_unit "
                + "AND un_name=str_tag AND str_locale=set_value AND set_name='locale' EXCEPT "
                + "SELECT bg_unit, bg_amount, str_text, un_icon FROM building_garrison, units, factions, "
                + "faction_unit, localised_strings, settings WHERE bg_building="+ sqlBuilding + " "
                + "AND un_key=bg_unit AND un_key=fu_unit AND fu_group=fa_group AND fa_key=" + sqlFaction + " "
                + "AND un_name=str_tag AND str_locale=set_value AND set_name='locale';";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("bg_unit")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            row.put("amount", String.valueOf(Integer.valueOf(cur.getString(cur.getColumnIndex("bg_amount")))));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the effects list of the given faction group
     *
     * @param faction The faction key
     * @return An ArrayList of maps with the keys "text" and "icon"
     */
    public ArrayList<HashMap<String, String>> getFactionGroupEffects(String faction) {
        String sql, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT str_text, fe_icon FROM faction_effects, localised_strings, settings WHERE fe_faction="
                + sqlFaction + " AND fe_party='0' AND fe_name=str_tag AND str_locale=set_value "
                + "AND set_name='locale' ORDER BY fe_priority DESC;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("text", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("fe_icon")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the effects list of the given faction party
     *
     * @param faction The faction key
     * @return An ArrayList of maps with the keys "text" and "icon"
     */
    public ArrayList<HashMap<String, String>> getFactionPartyEffects(String faction) {
        String sql, sqlFaction;
        HashMap<String, String> row;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT str_text, fe_icon FROM faction_effects, localised_strings, settings WHERE fe_faction="
                + sqlFaction + " AND fe_party='1' AND fe_name=str_tag AND str_locale=set_value "
                + "AND set_name='locale' ORDER BY fe_priority DESC;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("text", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("fe_icon")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the properties of the given faction
     *
     * @param faction The faction key
     * @return A HashMap with the keys "name", "group", "party"
     */
    public HashMap<String, String> getFactionData(String faction) {
        String sql, sqlFaction;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        HashMap<String, String> data = new HashMap<>();

        sql = "SELECT str_text, fa_group_name, fa_party_name FROM factions, localised_strings, settings "
                + "WHERE fa_key=" + sqlFaction + " AND fa_name=str_tag AND str_locale=set_value AND "
                + "set_name='locale';";
        cur = app.query(sql);
        if (cur.moveToNext()) {
            data.put("name", cur.getString(cur.getColumnIndex("str_text")));
            // The group and party names are stored as tags and cost one extra query each to
            // localise.
            data.put("group", getLocalisedString(cur.getString(cur.getColumnIndex("fa_group_name"))));
            data.put("party", getLocalisedString(cur.getString(cur.getColumnIndex("fa_party_name"))));
        }

        // Return the data
        return data;
    }

    /** Return a list of edicts for the given faction
     *
     * @param faction The faction key
     * @return An ArrayList of HashMaps with keys "key", "name", "icon", "effect_name", "effect_icon",
     * "effect", and "value". If there are two effects for the same edict, the edict will have two
     * HashMaps in the ArrayList.
     */
    public ArrayList<HashMap<String, String>> getFactionEdicts(String faction) {
        String sql, sqlFaction;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        HashMap<String, String> row;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT edi_edict, str_text, edi_icon, edf_icon, edf_text, edf_effect, edf_value "
                + "FROM factions, edicts, edict_effects, localised_strings, settings "
                + "WHERE fa_key=" + sqlFaction + " AND fa_subculture=edi_subculture AND edi_religion='' "
                + "AND edi_edict=edf_edict AND edi_name=str_tag AND str_locale=set_value AND "
                + "set_name='locale' GROUP BY edi_edict, edf_effect ORDER BY edi_name;";

        cur = app.query(sql);

        // Cursor to data source
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("edi_edict")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("edi_icon")));
            row.put("effect_name", getLocalisedString(cur.getString(cur.getColumnIndex("edf_text"))));
            row.put("effect_icon", cur.getString(cur.getColumnIndex("edf_icon")));
            row.put("effect", cur.getString(cur.getColumnIndex("edf_effect")));
            row.put("value", cur.getString(cur.getColumnIndex("edf_value")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the religion-specific edicts
     *
     * @param religion The religion key
     * @return An ArrayList of HashMaps with keys "type", "key", "name", "icon", "effect_name",
     * "effect_icon", "effect", and "value". If there are two effects for the same edict, the edict
     * will have two HashMaps in the ArrayList.
     */
    public ArrayList<HashMap<String, String>> getReligionEdicts(String religion) {
        String sql, sqlReligion;
        Cursor cur;
        sqlReligion = DatabaseUtils.sqlEscapeString(religion);
        HashMap<String, String> row;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT edi_edict, str_text, edi_icon, edf_icon, edf_text, edf_effect, edf_value "
                + "FROM edicts, edict_effects, localised_strings, settings "
                + "WHERE edi_religion=" + sqlReligion + " AND edi_edict=edf_edict AND edi_name=str_tag "
                + "AND str_locale=set_value AND set_name='locale' GROUP BY edi_edict, edf_effect "
                + "ORDER BY edi_name;";

        cur = app.query(sql);

        // Cursor to data source
        while (cur.moveToNext()) {
            row = new HashMap<>();
            // Every row is tagged "edict".
            row.put("type", "edict");
            row.put("key", cur.getString(cur.getColumnIndex("edi_edict")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("edi_icon")));
            row.put("effect_name", getLocalisedString(cur.getString(cur.getColumnIndex("edf_text"))));
            row.put("effect_icon", cur.getString(cur.getColumnIndex("edf_icon")));
            row.put("effect", cur.getString(cur.getColumnIndex("edf_effect")));
            row.put("value", cur.getString(cur.getColumnIndex("edf_value")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return a techtree list for a given faction
     *
     * @param faction The faction key
     * @return An ArrayList containing HashMaps with the keys "key", "text", "icon", "group" for sectioning,
     * "tier", which is the tier as an integer, and "civil" with a flag on whether the tech is civil
     * ("1") or military.
     */
    public ArrayList<HashMap<String, String>> getTechList(String faction) {
        String sql, sqlFaction, group, sqlCulture;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        HashMap<String, String> row;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the faction culture
        sql = "SELECT fa_culture FROM factions WHERE fa_key=" + sqlFaction + ";";
        cur = app.query(sql);
        // An unknown faction has no culture row, so the list stays empty.
        if (cur.moveToNext()) {
            sqlCulture = DatabaseUtils.sqlEscapeString(cur.getString(cur.getColumnIndex("fa_culture")));

            // Get the data
            sql = "SELECT str_text, te_icon, te_node, te_key, te_tier, te_indent, te_civil "
                    + "FROM technologies, localised_strings, settings "
                    + "WHERE (te_faction=" + sqlFaction + " OR (te_faction='' AND te_culture=" + sqlCulture + ")) "
                    + "AND te_name=str_tag AND str_locale=set_value AND set_name='locale' "
                    + "GROUP BY te_civil, te_tier, te_indent ORDER BY te_civil, te_tier, te_faction DESC;";

            cur = app.query(sql);

            // Cursor to data source
            while (cur.moveToNext()) {
                row = new HashMap<>();
                row.put("key", cur.getString(cur.getColumnIndex("te_node")));
                row.put("text", cur.getString(cur.getColumnIndex("str_text")));
                row.put("icon", cur.getString(cur.getColumnIndex("te_icon")));
                row.put("tier", cur.getString(cur.getColumnIndex("te_tier")));
                row.put("civil", cur.getString(cur.getColumnIndex("te_civil")));

                // Determine the group, tier 0 is "Tier 1", and so on
                if (cur.getString(cur.getColumnIndex("te_civil")).equals("1")) {
                    group = app.getResources().getString(R.string.data_tech_civil);
                } else {
                    group = app.getResources().getString(R.string.data_tech_military);
                }
                // The group label is the civil or military string followed by a tier band. For
                // example, te_tier "5" with te_civil "0" gives data_tech_military followed by
                // data_tech_tier_3.
                if (cur.getString(cur.getColumnIndex("te_tier")).equals("0")) {
                    group += app.getResources().getString(R.string.data_tech_tier_1);
                } else if (Integer.parseInt(cur.getString(cur.getColumnIndex("te_tier"))) < 4) {
                    group += app.getResources().getString(R.string.data_tech_tier_2);
                } else if (Integer.parseInt(cur.getString(cur.getColumnIndex("te_tier"))) < 7) {
                    group += app.getResources().getString(R.string.data_tech_tier_3);
                } else if (Integer.parseInt(cur.getString(cur.getColumnIndex("te_tier"))) < 10) {
                    group += app.getResources().getString(R.string.data_tech_tier_4);
                } else if (Integer.parseInt(cur.getString(cur.getColumnIndex("te_tier"))) < 13) {
                    group += app.getResources().getString(R.string.data_tech_tier_5);
                } else {
                    // Every tier of 13 or more falls into the last band.
                    group += app.getResources().getString(R.string.data_tech_tier_6);
                }
                row.put("group", group);

                data.add(row);
            }
        }

        // Return the data
        return data;
    }

    /** Return a list of tech modules for a given faction
     *
     * @param faction The faction key
     * @return An ArrayList of HashMaps with the keys icon, text, civil, min, and max
     */
    public ArrayList<HashMap<String, String>> getTechModuleEffects(String faction) {
        String sql, sqlFaction, sqlCulture;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        HashMap<String, String> row;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the faction culture
        sql = "SELECT fa_culture FROM factions WHERE fa_key=" + sqlFaction + ";";
        cur = app.query(sql);
        if (cur.moveToNext()) {
            sqlCulture = DatabaseUtils.sqlEscapeString(cur.getString(cur.getColumnIndex("fa_culture")));

            // Get the data
            sql = "SELECT str_text, tm_icon, tm_civil, tm_min_tier, tm_max_tier "
                    + "FROM tech_modules, localised_strings, settings "
                    + "WHERE tm_culture=" + sqlCulture + " AND tm_effect=str_tag "
                    + "AND str_locale=set_value AND set_name='locale';";

            cur = app.query(sql);

            // Cursor to data source
            while (cur.moveToNext()) {
                row = new HashMap<>();
                row.put("text", cur.getString(cur.getColumnIndex("str_text")));
                row.put("icon", cur.getString(cur.getColumnIndex("tm_icon")));
                row.put("civil", cur.getString(cur.getColumnIndex("tm_civil")));
                row.put("min", cur.getString(cur.getColumnIndex("tm_min_tier")));
                row.put("max", cur.getString(cur.getColumnIndex("tm_max_tier")));
                data.add(row);
            }
        }

        // Return the data
        return data;
    }

    /** Return a list of preceding technologies for a given faction and technology
     *
     * @param tech The technology ID
     * @param faction The faction ID
     * @return An ArrayList of HashMaps with keys of "key", "name" and "icon"
     */
    public ArrayList<HashMap<String, String>> getTechUpgradeFrom(String tech, String faction) {
        String sql, sqlFaction, sqlTech;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        sqlTech = DatabaseUtils.sqlEscapeString(tech);
        HashMap<String, String> row;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the faction culture
        sql = "SELECT fa_culture FROM factions WHERE fa_key=" + sqlFaction + ";";
        cur = app.query(sql);
        if (cur.moveToNext()) {
            // Get the required data
            sql = "SELECT str_text, te_icon, tl_from, te_tier, te_indent "
                    + "FROM tech_links, technologies, localised_strings, settings "
                    + "WHERE te_node=tl_from AND tl_to=" + sqlTech + " AND (te_faction=" + sqlFaction + " "
                    + "OR (te_faction='' AND te_culture='" + cur.getString(cur.getColumnIndex("fa_culture")) + "')) "
                    + "AND te_name=str_tag AND str_locale=set_value AND set_name='locale' GROUP BY te_civil, te_tier, te_indent "
                    + "ORDER BY te_tier, te_faction DESC;";
            Log.d("SQL: ",sql);

            cur = app.query(sql);

            // Cursor to data source
            while (cur.moveToNext()) {
                row = new HashMap<>();
                row.put("key", cur.getString(cur.getColumnIndex("tl_from")));
                row.put("name", cur.getString(cur.getColumnIndex("str_text")));
                row.put("icon", cur.getString(cur.getColumnIndex("te_icon")));
                data.add(row);
            }
        }

        // Return the data
        return data;
    }

    /** Return a list of succeeding technologies for a given faction and technology
     *
     * @param tech The technology ID
     * @param faction The faction ID
     * @return An ArrayList of HashMaps with keys of "key", "name" and "icon"
     */
    public ArrayList<HashMap<String, String>> getTechUpgradeTo(String tech, String faction) {
        String sql, sqlFaction, sqlTech;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        sqlTech = DatabaseUtils.sqlEscapeString(tech);
        HashMap<String, String> row;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the faction culture
        sql = "SELECT fa_culture FROM factions WHERE fa_key=" + sqlFaction + ";";
        cur = app.query(sql);
        if (cur.moveToNext()) {
            // Get the required data
            sql = "SELECT str_text, te_icon, tl_to, te_tier, te_indent "
                    + "FROM tech_links, technologies, localised_strings, settings "
                    + "WHERE te_node=tl_to AND tl_from=" + sqlTech + " AND (te_faction=" + sqlFaction + " "
                    + "OR (te_faction='' AND te_culture='" + cur.getString(cur.getColumnIndex("fa_culture")) + "')) "
                    + "AND te_name=str_tag AND str_locale=set_value AND set_name='locale' GROUP BY te_civil, te_tier, te_indent "
                    + "ORDER BY te_tier, te_faction DESC;";
            Log.d("SQL: ",sql);

            cur = app.query(sql);

            // Cursor to data source
            while (cur.moveToNext()) {
                row = new HashMap<>();
                row.put("key", cur.getString(cur.getColumnIndex("tl_to")));
                row.put("name", cur.getString(cur.getColumnIndex("str_text")));
                row.put("icon", cur.getString(cur.getColumnIndex("te_icon")));
                data.add(row);
            }
        }

        // Return the data
        return data;
    }

    /** Return the buildings that can be created by the given technology/faction
     *
     * @param tech The technology key
     * @param faction The faction key
     * @return An ArrayList of HashMaps with keys "key", "name", and "icon"
     */
    public ArrayList<HashMap<String, String>> getTechBuildings(String tech, String faction) {
        String sql, sqlFaction, sqlTech;
        HashMap<String, String> row;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        sqlTech = DatabaseUtils.sqlEscapeString(tech);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Create the data source
        sql = "SELECT bv_key, str_text, bv_icon FROM building_variants, factions, technologies, "
                + "localised_strings, settings WHERE (bv_faction=fa_key OR (bv_faction='' AND "
                + "fa_subculture=bv_subculture)) AND fa_key=" + sqlFaction + " AND bv_show='1' AND "
                + "bv_tech=te_key AND te_node=" + sqlTech + " AND bv_name=str_tag AND "
                + "str_locale=set_value AND set_name='locale' GROUP BY "
                + "bv_key ORDER BY bv_chain, bv_level, bv_name, bv_key, bv_faction DESC;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("bv_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("bv_icon")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Return the effects of a given technology
     *
     * @param tech The technology key
     * @return An ArrayList of HashMaps with the keys "text" and "icon"
     */
    public ArrayList<HashMap<String, String>> getTechEffects(String tech) {
        String sql, sqlTech;
        Cursor cur;
        sqlTech = DatabaseUtils.sqlEscapeString(tech);
        HashMap<String, String> row;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT str_text, tee_icon FROM tech_effects, technologies, localised_strings, settings "
                + "WHERE tee_tech=te_key AND te_node=" + sqlTech + " AND tee_text=str_tag AND "
                + "str_locale=set_value AND set_name='locale' ORDER BY tee_priority DESC;";
        cur = app.query(sql);

        // Add it to the array
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("text", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("tee_icon")));
            data.add(row);
        }
        return data;
    }

    /** Return the units a given technology unlocks
     *
     * @param tech The technology key
     * @param faction The faction key
     * @return An ArrayList of units, with keys "key", "name", "icon"
     */
    public ArrayList<HashMap<String, String>> getTechUnits(String tech, String faction) {
        String sql, sqlTech, sqlFaction;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        sqlTech = DatabaseUtils.sqlEscapeString(tech);
        HashMap<String, String> row;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT un_key, str_text, un_icon FROM unit_upgrades, units, factions, technologies, "
                + "localised_strings, settings WHERE uu_unit_to=un_key AND uu_group=fa_group "
                + "AND fa_key=" + sqlFaction + " AND uu_technology=te_key AND te_node=" + sqlTech + " "
                + "AND un_name=str_tag AND str_locale=set_value AND set_name='locale' "
                + "GROUP BY un_key;";
        cur = app.query(sql);

        // Add it to the array
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("un_key")));
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("un_icon")));
            data.add(row);
        }
        return data;
    }

    /** Return the properties of a given technology
     *
     * @param tech The technology key
     * @return A HashMap with a single key "name" that contains the technology name
     */
    public HashMap<String, String> getTechData(String tech) {
        String sql, sqlTech;
        Cursor cur;
        sqlTech = DatabaseUtils.sqlEscapeString(tech);
        HashMap<String, String> data = new HashMap<>();

        // Get the data
        sql = "SELECT str_text FROM technologies, localised_strings, settings "
                + "WHERE te_node=" + sqlTech + " AND te_name=str_tag AND "
                + "str_locale=set_value AND set_name='locale';";
        cur = app.query(sql);

        // Add it to the array
        if (cur.moveToNext()) {
            data.put("name", cur.getString(cur.getColumnIndex("str_text")));
        }
        return data;
    }

    /** Add a unit to the comparison list
     *
     * @param unit The unit key to add
     * @return Success (true) or failure (false). Failure will occur if the list is full.
     */
    public Boolean addToCompare(String unit) {
        String sql, sqlUnit;
        int max = 0;
        Cursor cur;
        Boolean res;
        sqlUnit = DatabaseUtils.sqlEscapeString(unit);

        // Get the current maximum order value
        sql = "SELECT MAX(unc_order) AS maximum FROM unit_comparison;";
        // On an empty table MAX returns one row holding NULL. getInt reads that as 0 here, so the
        // first unit gets order 1.
        cur = app.query(sql);
        if (cur.moveToNext()) {
            max = cur.getInt(cur.getColumnIndex("maximum"));
        }

        // Insert the unit
        if (max < 10) {
            sql = "INSERT INTO unit_comparison(unc_unit, unc_order) VALUES(" + sqlUnit + ", " + String.valueOf(max+1) + ");";
            app.execQuery(sql);
            res = true;
        } else {
            res = false;
        }

        return res;
    }

    /** Get the unit keys currently on the list
     *
     * @return An ArrayList of Strings containing all the unit IDs
     */
    public ArrayList<String> getComparisonUnits() {
        String sql;
        Cursor cur;
        ArrayList<String> data = new ArrayList<>();

        // Get the data
        sql = "SELECT unc_unit FROM unit_comparison ORDER BY unc_order";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            data.add(cur.getString(cur.getColumnIndex("unc_unit")));
        }

        return data;
    }

    /** Remove a given unit from the list at the specified position
     *
     * @param position The position in the list to remove
     */
    public void removeFromCompare(int position) {
        // position is matched against unc_order, which starts at 1 because addToCompare assigns
        // max+1.
        String sql;

        // Delete the unit
        sql = "DELETE FROM unit_comparison WHERE unc_order=" + String.valueOf(position) + ";";
        // The row is deleted before the later rows are shifted. In the reverse order, the row
        // moved into this slot would be deleted instead.
        app.execQuery(sql);

        // Save the order
        sql = "UPDATE unit_comparison SET unc_order=unc_order-1 WHERE unc_order>" + String.valueOf(position) + ";";
        // Shifting the later rows down keeps unc_order contiguous from 1. addToCompare relies on
        // this, because it treats MAX(unc_order) as the list length.
        app.execQuery(sql);
    }

    /** Empty the comparison list
     *
     */
    public void removeAllFromCompare() {
        String sql;

        // Delete all units
        sql = "DELETE FROM unit_comparison;";
        app.execQuery(sql);
    }

    /** Return a list of building planner presets
     *
     * @return An ArrayList of HashMaps with the keys "key", "name", "faction" and "horde"
     */
    public ArrayList<HashMap<String, String>> listPlannerPresets() {
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        String sql = "SELECT bpp_name, bpp_key, bpp_faction, bpp_horde FROM planner_presets ORDER BY bpp_key";
        Cursor cur = app.query(sql);

        while (cur.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            row.put("key", cur.getString(cur.getColumnIndex("bpp_key")));
            row.put("name", cur.getString(cur.getColumnIndex("bpp_name")));
            row.put("faction", cur.getString(cur.getColumnIndex("bpp_faction")));
            row.put("horde", cur.getString(cur.getColumnIndex("bpp_horde")));
            data.add(row);
        }
        return data;
    }

    /** Add a building planner preset
     *
     * @param faction The faction key
     * @param presetName The preset name
     * @param horde The horde flag of the preset
     * @return The key of the new preset, or 0 if there are too many presets.
     */
    public int addPreset(String faction, String presetName, int horde) {
        String sql, sqlFaction, name;
        int max = 0;
        int res = 0;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);

        // Get the current maximum order value
        sql = "SELECT MAX(bpp_key) AS maximum FROM planner_presets;";
        // As in addToCompare, an empty table gives a NULL maximum that reads as 0, so the first
        // preset gets key 1.
        cur = app.query(sql);
        if (cur.moveToNext()) {
            max = cur.getInt(cur.getColumnIndex("maximum"));
        }

        // Insert the planner
        if (max < 20) {
            name = DatabaseUtils.sqlEscapeString(presetName);
            sql = "INSERT INTO planner_presets(bpp_name, bpp_key, bpp_faction, bpp_horde, bpp_fertility) "
                    + "VALUES(" + name + ", " + String.valueOf(max+1) + ", " + sqlFaction + ", " + String.valueOf(horde) + ", " + 0 + ");";
            app.execQuery(sql);
            res = max + 1;
        }

        return res;
    }

    /** Remove the planner preset
     *
     * @param position The key of the preset to remove
     */
    public void deletePreset(String position) {
        String sql;

        // Delete the planner
        sql = "DELETE FROM planner_presets WHERE bpp_key=" + position + ";";
        // The preset is deleted before higher keys are shifted down, so the key of the following
        // preset can move into the freed slot.
        app.execQuery(sql);

        // Save the order
        sql = "UPDATE planner_presets SET bpp_key=bpp_key-1 WHERE bpp_key>" + position + ";";
        // Preset keys are renumbered to stay contiguous from 1, which keeps MAX(bpp_key) equal to
        // the count that addPreset checks.
        app.execQuery(sql);

        // Delete the buildings associated
        sql = "DELETE FROM building_planner WHERE bup_preset=" + position + ";";
        // Planner buildings are keyed by preset position, so they get the same delete-then-shift
        // treatment. Otherwise they would stay attached to the wrong preset.
        app.execQuery(sql);

        // Save the order
        sql = "UPDATE building_planner SET bup_preset=bup_preset-1 WHERE bup_preset>" + position + ";";
        // This shift must use the same position as the preset shift above, so each building row
        // still points at its own preset after renumbering.
        app.execQuery(sql);
    }

    /** Return the details of a given preset
     *
     * @param key The preset key
     * @return A HashMap with the keys "name", "faction", "horde", and "fertility"
     */
    public HashMap<String, String> getPreset(int key) {
        String sql;
        HashMap <String, String> data = new HashMap<>();

        // Get the data
        sql = "SELECT bpp_name, bpp_faction, bpp_horde, bpp_fertility "
                + "FROM planner_presets WHERE bpp_key=" + String.valueOf(key) + ";";
        Cursor cur = app.query(sql);

        // All four keys are always present, and are "" when the preset does not exist.
        if (cur.moveToNext()) {
            data.put("name", cur.getString(cur.getColumnIndex("bpp_name")));
            data.put("faction", cur.getString(cur.getColumnIndex("bpp_faction")));
            data.put("horde", cur.getString(cur.getColumnIndex("bpp_horde")));
            data.put("fertility", cur.getString(cur.getColumnIndex("bpp_fertility")));
        } else {
            data.put("name", "");
            data.put("faction", "");
            data.put("horde", "");
            data.put("fertility", "");
        }

        return data;
    }

    /** Return a list of buildings for a given faction and type
     *
     * @param faction The faction key
     * @param slot The slot for the list
     * @return An ArrayList of HashMaps with the data, with the keys "key", "name", "icon", and "chain"
     */
    public ArrayList<HashMap<String, String>> listPlannerBuildings(String faction, String slot) {
        String sql, sqlFaction, sqlSlot, key;
        HashMap<String, String> row;
        Cursor cur;
        sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        sqlSlot = DatabaseUtils.sqlEscapeString(slot);
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data into a Cursor
        if ((sqlSlot.equals("'minor'")) || (sqlSlot.equals("'major'"))) {
            sql = "SELECT bv_key, str_text, bv_icon, bv_name FROM building_variants, buildings, factions, "
                    + "localised_strings, settings "
                    + "WHERE bu_key=bv_key AND (bu_slot=" + sqlSlot + " OR bu_slot='all') "
                    + "AND (bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) AND "
                    + "fa_key=" + sqlFaction + " AND bv_show='1' AND bv_chain=str_tag AND str_locale=set_value AND set_name='locale' "
                    + "GROUP BY bv_key ORDER BY str_text, bv_level, bv_name, bv_key, bv_faction DESC;";
        } else {
            // Every other slot matches bu_slot exactly, with no 'all' fallback.
            sql = "SELECT bv_key, str_text, bv_icon, bv_name FROM building_variants, buildings, factions, "
                    + "localised_strings, settings "
                    + "WHERE bu_key=bv_key AND bu_slot=" + sqlSlot + " "
                    + "AND (bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) AND "
                    + "fa_key=" + sqlFaction + " AND bv_show='1' AND bv_chain=str_tag AND str_locale=set_value AND set_name='locale' "
                    + "GROUP BY bv_key ORDER BY str_text, bv_level, bv_name, bv_key, bv_faction DESC;";
        }
        cur = app.query(sql);
        key = "";
        while (cur.moveToNext()) {
            // This is the same consecutive-duplicate skip as in getBuildingList.
            if (!cur.getString(cur.getColumnIndex("bv_key")).equals(key)) {
                row = new HashMap<>();
                row.put("key", cur.getString(cur.getColumnIndex("bv_key")));
                row.put("name", getLocalisedString(cur.getString(cur.getColumnIndex("bv_name"))));
                row.put("icon", cur.getString(cur.getColumnIndex("bv_icon")));
                row.put("chain", cur.getString(cur.getColumnIndex("str_text")));
                data.add(row);
                key = cur.getString(cur.getColumnIndex("bv_key"));
            }
        }

        // Return the data
        return data;
    }

    /** Set a building to be built in the given region for the given preset
     *
     * @param building The building key
     * @param region The region
     * @param order The chain of the building, important for disambiguation
     * @param preset The preset ID
     */
    public void setBuilding(String building, String region, String order, String preset) {
        String sql, sqlBuilding, sqlRegion;
        sqlBuilding = DatabaseUtils.sqlEscapeString(building);
        sqlRegion = DatabaseUtils.sqlEscapeString(region);

        // Clear any old records just in case
        sql = "DELETE FROM building_planner WHERE bup_preset=" + preset + " AND bup_region=" + sqlRegion
                + " AND bup_order=" + order + ";";
        app.execQuery(sql);

        // Insert the new set
        sql = "INSERT INTO building_planner (bup_preset, bup_region, bup_order, bup_building) "
                + "VALUES(" + preset + ", " + sqlRegion + ", " + order + ", " + sqlBuilding + ");";
        app.execQuery(sql);
    }

    /** Get the buildings currently built on the preset
     *
     * @param preset The preset ID
     * @return An ArrayList of HashMaps with keys "name" (building_variant name), "icon"
     * (building_variant icon), "region" (1, 2, or 3), "order", and "building". The "order" column
     * refers to the building chain to which the building belongs
     */
    public ArrayList<HashMap<String, String>> getPlannerBuildings(int preset) {
        String sql;
        HashMap<String, String> row;
        Cursor cur;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        // Get the data
        sql = "SELECT bup_region, bup_order, bup_building, str_text, bv_icon "
                + "FROM building_planner, building_variants, localised_strings, settings "
                + "WHERE bup_building=bv_key AND bup_preset=" + String.valueOf(preset) + " "
                + "AND bv_name=str_tag AND str_locale=set_value AND set_name='locale' "
                + "GROUP BY bup_region, bup_order, bup_building;";
        cur = app.query(sql);
        while (cur.moveToNext()) {
            row = new HashMap<>();
            row.put("name", cur.getString(cur.getColumnIndex("str_text")));
            row.put("icon", cur.getString(cur.getColumnIndex("bv_icon")));
            row.put("region", cur.getString(cur.getColumnIndex("bup_region")));
            row.put("order", cur.getString(cur.getColumnIndex("bup_order")));
            row.put("building", cur.getString(cur.getColumnIndex("bup_building")));
            data.add(row);
        }

        // Return the data
        return data;
    }

    /** Remove a building from a given plan/order/region
     *
     * @param preset The preset ID
     * @param region The region
     * @param order The chain ordering position to remove
     */
    public void removeBuilding(int preset, String region, String order) {
        String sql, sqlRegion;

        sqlRegion = DatabaseUtils.sqlEscapeString(region);
        // Only the one chain position in the given region of the preset is cleared.
        sql = "DELETE FROM building_planner WHERE bup_preset=" + String.valueOf(preset) + " AND bup_region=" + sqlRegion
                + " AND bup_order=" + order + ";";
        app.execQuery(sql);
    }

    /** Calculate the values for a given preset
     *
     * @param preset The preset ID
     * @param fertility The fertility level
     * @return A HashMap with keys "income", "food", "order", "growth", "integrity", "sanitation1",
     * "sanitation2" and "sanitation3"
     */
    public HashMap<String, Float> calculatePreset(int preset, int fertility) {
        String sql;
        Cursor cur;
        HashMap<String, Float> data = new HashMap<>();

        float food = 0;
        float order = 0;
        float income = 0;
        float incomeAnimal = 0;
        float incomeFarm = 0;
        float incomeCulture = 0;
        float incomeIndustry = 0;
        float incomeSubsistence = 0;
        float incomeTradeLocal = 0;
        float incomeTradeSea = 0;
        float incomeModFarm = 0;
        float incomeModAnimal = 0;
        float incomeModCulture = 0;
        float incomeModIndustry = 0;
        float incomeModCommerce = 0;
        float incomeModCommerceLand = 0;
        float incomeModHorde = 0;
        float incomeModAll = 0;
        float growth = 0;
        float integrity = 0;
        // Per-region sanitation, indexed by region - 1
        float sanitation[] = new float [3];
        sanitation[0] = 0;
        sanitation[1] = 0;
        sanitation[2] = 0;
        float sanitationAll = 0;

        // Get the data
        sql = "SELECT be_key, be_value, bup_region FROM building_effects, building_planner "
                + "WHERE bup_building=be_building AND bup_preset=" + String.valueOf(preset) + ";";
        // Every planned building contributes all of its effect rows, so a building placed twice
        // counts twice. Each row's be_key decides which running total its be_value goes into. Keys
        // not listed below are ignored.
        cur = app.query(sql);
        while (cur.moveToNext()) {
            switch (cur.getString(cur.getColumnIndex("be_key"))) {
                // Food
                case "att_effect_food_consumption":
                    // Consumption is stored as a positive value and subtracted, so "food" is net
                    // production. It can go negative.
                    food -= cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_food_production_farming_animal_husbandry":
                case "att_effect_food_production_farming_grain":
                case "att_effect_food_production_trade":
                case "att_effect_food_production_reserves":
                case "att_effect_food_production_fishing":
                    food += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_food_production_fertility":
                    // Fertility-scaled food is be_value times the preset's fertility level. For
                    // example, 2 at fertility 4 adds 8.
                    food += cur.getFloat(cur.getColumnIndex("be_value")) * fertility;
                    break;

                // Order
                case "att_effect_public_order_global":
                case "att_effect_public_order_base":
                case "att_effect_public_order_sanitation":
                case "att_effect_public_order_politics":
                    order += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Growth
                case "att_effect_province_growth_building":
                case "att_effect_hordebuilding_growth_core":
                    growth += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Integrity
                case "att_effect_force_all_campaign_military_morale_factor_buildings":
                    integrity += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Economy (livestock)
                case "att_effect_economy_gdp_fertility_livestock":
                    // Like fertility food, this base is multiplied by the fertility level, e.g. 15
                    // at fertility 3 adds 45 to livestock income.
                    incomeAnimal += cur.getFloat(cur.getColumnIndex("be_value")) * fertility;
                    break;
                case "att_effect_economy_gdp_agriculture_animal_husbandry":
                    incomeAnimal += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_mod_livestock":
                    incomeModAnimal += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_mod_agriculture_and_livestock":
                    incomeModFarm += cur.getFloat(cur.getColumnIndex("be_value"));
                    // This one effect raises both the farming and the livestock modifier by the
                    // same percentage.
                    incomeModAnimal += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Economy (farming)
                case "att_effect_economy_gdp_fertility_agriculture":
                    incomeFarm += cur.getFloat(cur.getColumnIndex("be_value")) * fertility;
                    break;
                case "att_effect_economy_gdp_agriculture_farming":
                    incomeFarm += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_subsistance":
                    incomeSubsistence += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_faction_trait_barbarian_alamanni_1"  :
                    // This trait adds to the farming modifier only when fertility is below 3. At
                    // fertility 3 or more the row has no effect.
                    if (fertility < 3) {
                        incomeModFarm += cur.getFloat(cur.getColumnIndex("be_value"));
                    }
                    break;
                case "att_effect_economy_gdp_mod_agriculture_farming":
                    incomeModFarm += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_mod_industry_and_agriculture":
                    incomeModFarm += cur.getFloat(cur.getColumnIndex("be_value"));
                    incomeModAnimal += cur.getFloat(cur.getColumnIndex("be_value"));
                    // This effect raises three modifiers at once: farming, livestock and industry.
                    incomeModIndustry += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Economy (Manufacturing)
                case "att_effect_economy_gdp_industry":
                    incomeIndustry += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_mod_industry":
                    incomeModIndustry += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Economy (Culture)
                case "att_effect_economy_gdp_culture":
                    incomeCulture += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_mod_culture":
                    incomeModCulture += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Economy (Commerce)
                case "att_effect_economy_gdp_trade_local":
                    incomeTradeLocal += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_trade_sea":
                    incomeTradeSea += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_mod_commerce_all":
                    incomeModCommerce += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_mod_commerce_land":
                    incomeModCommerceLand += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Economy (Horde and global modifiers)
                case "att_effect_horde_building_gdp_mod_all":
                    incomeModHorde += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_economy_gdp_mod_all":
                    incomeModAll += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Sanitation
                case "att_effect_sanitation_buildings":
                    // bup_region is 1-based and indexes the three-slot array, so it must be 1, 2
                    // or 3. Any other value lands outside the array and throws.
                    sanitation[cur.getInt(cur.getColumnIndex("bup_region"))-1] += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_sanitation_buildings_region":
                    // A region-wide bonus is kept apart and added to each of the three regions
                    // when the results are built.
                    sanitationAll += cur.getFloat(cur.getColumnIndex("be_value"));
                    break;
                case "att_effect_sanitation_squalor_buildings":
                    // Squalor lowers sanitation, but only in the region that holds the building.
                    sanitation[cur.getInt(cur.getColumnIndex("bup_region"))-1] -= cur.getFloat(cur.getColumnIndex("be_value"));
                    break;

                // Ignored effects
                case "att_effect_agent_action_outcome_local_province_recruitment_points":
                case "att_effect_agent_enable_recruitment_champion":
                case "att_effect_agent_enable_recruitment_dignitary":
                case "att_effect_agent_enable_recruitment_spy":
                case "att_effect_agent_recruitment_cap_champion":
                case "att_effect_agent_recruitment_cap_dignitary":
                case "att_effect_agent_recruitment_xp_all_agents":
                case "att_effect_agent_recruitment_xp_dignitary":
                case "att_effect_agent_recruitment_xp_spy":
                case "att_effect_building_construction_cost_mod":
                case "att_effect_building_construction_cost_mod_sanitation":
                case "att_effect_building_road":
                case "att_effect_building_trade_routes_all_hidden":
                case "att_effect_character_gravitas_per_turn":
                case "att_effect_economy_gpd_mod_immigration":
                case "att_effect_economy_tax_mod":
                case "att_effect_economy_trade_tariff_mod":
                case "att_effect_force_all_campaign_experience_base_all":
                case "att_effect_force_all_campaign_raid_income":
                case "att_effect_force_all_campaign_sacking_income":
                case "att_effect_force_army_campaign_recruitment_cost_land":
                case "att_effect_force_army_campaign_upkeep_land":
                case "att_effect_force_building_cost_mod":
                case "att_effect_force_navy_battle_hull_armour":
                case "att_effect_force_navy_campaign_experience_base_ships_all":
                case "att_effect_force_navy_campaign_recruitment_points":
                case "att_effect_hordebuilding_growth_if_settled":
                case "att_effect_province_immigration_decline_mod":
                case "att_effect_province_tax_rate":
                case "att_effect_public_order_immigration":
                case "att_effect_region_resource_dyes_production":
                case "att_effect_region_resource_gem_production":
                case "att_effect_region_resource_iron_production":
                case "att_effect_region_resource_lead_production":
                case "att_effect_region_resource_leather_production":
                case "att_effect_region_resource_marble_production":
                case "att_effect_region_resource_olive_production":
                case "att_effect_region_resource_salt_production":
                case "att_effect_region_resource_silk_production":
                case "att_effect_region_resource_spice_production":
                case "att_effect_region_resource_wine_production":
                case "att_effect_region_resource_wood_production":
                case "att_effect_religion_conversion_arian":
                case "att_effect_religion_conversion_catholic":
                case "att_effect_religion_conversion_celtic":
                case "att_effect_religion_conversion_germanic":
                case "att_effect_religion_conversion_grecoroman":
                case "att_effect_religion_conversion_manichaeist":
                case "att_effect_religion_conversion_orthodox":
                case "att_effect_religion_conversion_other":
                case "att_effect_religion_conversion_state":
                case "att_effect_religion_conversion_tengri":
                case "att_effect_religion_conversion_zoroastrian":
                case "att_effect_religion_osmosis_arian":
                case "att_effect_religion_osmosis_catholic":
                case "att_effect_religion_osmosis_celtic":
                case "att_effect_religion_osmosis_germanic":
                case "att_effect_religion_osmosis_grecoroman":
                case "att_effect_religion_osmosis_manichaeist":
                case "att_effect_religion_osmosis_orthodox":
                case "att_effect_religion_osmosis_zoroastrian":
                case "att_effect_settlement_walls_15m_hidden":
                case "att_effect_settlement_walls_8m_hidden":
                case "att_effect_technology_research_points":
                case "att_effect_unit_equipment_ammo_bronze":
                case "att_effect_unit_equipment_ammo_gold":
                case "att_effect_unit_equipment_ammo_silver":
                case "att_effect_unit_equipment_armour_bronze":
                case "att_effect_unit_equipment_armour_gold":
                case "att_effect_unit_equipment_armour_silver":
                case "att_effect_unit_equipment_cavalry_horse_bonus_i":
                case "att_effect_unit_equipment_cavalry_horse_bonus_ii":
                case "att_effect_unit_equipment_cavalry_horse_bonus_iii":
                case "att_effect_unit_equipment_shields_bronze":
                case "att_effect_unit_equipment_shields_gold":
                case "att_effect_unit_equipment_shields_silver":
                case "att_effect_unit_equipment_weapon_bronze":
                case "att_effect_unit_equipment_weapon_gold":
                case "att_effect_unit_equipment_weapon_silver":
                case "att_effect_unit_recruitment_points":
                case "att_effect_unit_training_morale_all":
                case "num_wall_mounted_artillery_picks":
                // The keys listed above share the default branch, so they are recognised but
                // change no total. New effect keys need their own case to be counted.
                default:
                    break;
            }
        }

        // Include multipliers in income
        income = income + (100 + incomeModAnimal + incomeModHorde + incomeModAll) * incomeAnimal / 100;
        income = income + (100 + incomeModFarm + incomeModHorde + incomeModAll) * incomeFarm / 100;
        income = income + (100 + incomeModCulture + incomeModHorde + incomeModAll) * incomeCulture / 100;
        income = income + (100 + incomeModIndustry + incomeModHorde + incomeModAll) * incomeIndustry / 100;
        // Subsistence income takes only the horde and all-income modifiers, never a category
        // modifier.
        income +=  (100 + incomeModHorde + incomeModAll) * incomeSubsistence / 100;
        // Local trade takes both the general commerce modifier and the land-commerce modifier. Sea
        // trade on the next line takes only the general one.
        income = income + (100 + incomeModCommerce + incomeModCommerceLand + incomeModHorde + incomeModAll) * incomeTradeLocal / 100;
        income = income + (100 + incomeModCommerce + incomeModHorde + incomeModAll) * incomeTradeSea / 100;

        data.put("income", income);
        data.put("food", food);
        data.put("order", order);
        data.put("growth", growth);
        data.put("integrity", integrity);
        // Each region's sanitation is its own building total plus the region-wide total. With no
        // buildings in a region, that region still reports sanitationAll.
        data.put("sanitation1", sanitation[0]+sanitationAll);
        data.put("sanitation2", sanitation[1]+sanitationAll);
        data.put("sanitation3", sanitation[2]+sanitationAll);

        return data;
    }

    /** Save fertility for a given preset
     *
     * @param preset The preset ID
     * @param fertility The fertility level to save
     */
    public void setFertility(int preset, int fertility) {
        // Fertility is stored per preset and is passed back to calculatePreset as its multiplier.
        String sql = "UPDATE planner_presets SET bpp_fertility=" + String.valueOf(fertility) + " WHERE bpp_key=" + String.valueOf(preset) + ";";
        app.execQuery(sql);
    }

    /** Determine a faction type from the buildings available to it
     *
     * @param faction The faction key
     * @return The faction type
     */
    public int getFactionType(String faction) {
        String sql;
        Cursor cur;
        String sqlFaction = DatabaseUtils.sqlEscapeString(faction);
        // An unknown faction finds no buildings, so it is reported as civilized.
        int factionType = FACTION_TYPE_CIVILIZED;

        // Get the buildings
        sql = "SELECT bv_key FROM building_variants, buildings, factions "
                + "WHERE bu_key=bv_key AND bu_slot='horde_primary' "
                + "AND (bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) "
                + "AND fa_key=" + sqlFaction + " AND bv_show='1' "
                + "GROUP BY bv_key ORDER BY bv_chain, bv_level, bv_name, bv_key, bv_faction DESC;";
        cur = app.query(sql);
        // Only factions with a horde_primary building are treated as barbarian or nomad. Without
        // one the result stays FACTION_TYPE_CIVILIZED.
        if (cur.moveToNext()) {
            sql = "SELECT bv_key FROM building_variants, buildings, factions "
                    + "WHERE bu_key=bv_key AND bu_slot='city' "
                    + "AND (bv_faction=fa_key OR (bv_faction='' AND fa_subculture=bv_subculture)) "
                    + "AND fa_key=" + sqlFaction + " AND bv_show='1' "
                    + "GROUP BY bv_key ORDER BY bv_chain, bv_level, bv_name, bv_key, bv_faction DESC;";
            cur = app.query(sql);
            // A horde faction that also has city buildings is barbarian. One without them is
            // nomad.
            if (cur.moveToNext()) {
                factionType = FACTION_TYPE_BARBARIAN;
            } else {
                factionType = FACTION_TYPE_NOMAD;
            }
        }

        return factionType;
    }
}
