CREATE TABLE IF NOT EXISTS settings (set_name TEXT, set_value TEXT);
CREATE TABLE IF NOT EXISTS unit_comparison (unc_unit TEXT, unc_order INTEGER);
CREATE TABLE IF NOT EXISTS planner_presets (bpp_key INTEGER, bpp_name TEXT, bpp_faction TEXT, bpp_horde INTEGER, bpp_fertility INTEGER);
CREATE TABLE IF NOT EXISTS building_planner (bup_preset INTEGER, bup_region INTEGER, bup_order INTEGER, bup_building TEXT);
