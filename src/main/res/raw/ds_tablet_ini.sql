-- ds_tablet_ini: builds the client database (DB_VERSION 3) in one transaction.
-- Read by AppSettings.initDataBase: a line that starts with "--" is a comment, a line that
-- starts with ";" runs the statement collected so far (one statement each), every other line
-- is part of the statement. Keep this file UTF-8 without a byte-order mark, and no PRAGMA.
--
-- ---------------------------------------------------------------- configuration
-- Key/value store read by AppSettings.getConfigInfo and written by updateConfigInfoByName.
-- CFG_VALUE must never be SQL NULL: callers call .equals()/.length() on the result.
CREATE TABLE DST_CONFIG (
  ID          INTEGER NOT NULL,
  CFG_NAME    TEXT    NOT NULL UNIQUE,
  CFG_VALUE   TEXT    NOT NULL DEFAULT '',
  DESCRIPTION TEXT
)
;
INSERT INTO DST_CONFIG (ID, CFG_NAME, CFG_VALUE, DESCRIPTION) VALUES (1, 'DB_VERSION', '3', 'DB_VERSION')
;
-- ---------------------------------------------------------------- backup selection
-- One row per BACKUP_ITEM_* id (0..15). STATUS 1 = selected. FILE_NAME of item 10 holds the
-- comma-joined file-extension filter (e.g. 'jpg,pdf'), for the other items it is unused.
CREATE TABLE BACKUP_ITEMS (
  ITEM_ID        INTEGER PRIMARY KEY,
  REQ_ID         INTEGER NOT NULL DEFAULT 1,
  APPL_ID        INTEGER NOT NULL DEFAULT 1,
  DIR_TYPE       INTEGER NOT NULL DEFAULT 0,
  FILE_NAME      TEXT    NOT NULL DEFAULT '',
  SUB_DIR        INTEGER NOT NULL DEFAULT 0,
  MAX_GEN        INTEGER NOT NULL DEFAULT 3,
  STATUS         INTEGER NOT NULL DEFAULT 0,
  KEEP_ONLINE    INTEGER NOT NULL DEFAULT 0,
  BACKUP_OPTIONS INTEGER NOT NULL DEFAULT 0,
  DISPLAY_NAME   TEXT    NOT NULL DEFAULT ''
)
;
INSERT INTO BACKUP_ITEMS VALUES (0, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Alarm Clock')
;
INSERT INTO BACKUP_ITEMS VALUES (1, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Bookmarks')
;
INSERT INTO BACKUP_ITEMS VALUES (2, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Call Logs')
;
INSERT INTO BACKUP_ITEMS VALUES (3, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Contacts')
;
INSERT INTO BACKUP_ITEMS VALUES (4, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Music Playlist')
;
INSERT INTO BACKUP_ITEMS VALUES (5, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Sound&Display Settings')
;
INSERT INTO BACKUP_ITEMS VALUES (6, 1, 1, 0, '', 0, 3, 0, 0, 0, 'User Dictionary')
;
INSERT INTO BACKUP_ITEMS VALUES (7, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Photos')
;
INSERT INTO BACKUP_ITEMS VALUES (8, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Videos')
;
INSERT INTO BACKUP_ITEMS VALUES (9, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Application')
;
INSERT INTO BACKUP_ITEMS VALUES (10, 1, 1, 0, '', 0, 3, 0, 0, 0, 'SD-CARD')
;
INSERT INTO BACKUP_ITEMS VALUES (11, 1, 1, 0, '', 0, 3, 0, 0, 0, 'SMS')
;
INSERT INTO BACKUP_ITEMS VALUES (12, 1, 1, 0, '', 0, 3, 0, 0, 0, 'MMS')
;
INSERT INTO BACKUP_ITEMS VALUES (13, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Music')
;
INSERT INTO BACKUP_ITEMS VALUES (14, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Calendar')
;
INSERT INTO BACKUP_ITEMS VALUES (15, 1, 1, 0, '', 0, 3, 0, 0, 0, 'Android Home')
;
-- Per-item lists: ITEM_ID 4 playlist data-file names, 9 package names, 10 SD-card paths,
-- 13 music file paths. Rewritten as "delete all of ITEM_ID, insert 1..n".
CREATE TABLE BACKUP_SUBITEMS (
  ITEM_ID     INTEGER NOT NULL,
  SUBITEM_ID  INTEGER NOT NULL,
  FILE_NAME   TEXT    NOT NULL DEFAULT '',
  DESCRIPTION TEXT,
  PRIMARY KEY (ITEM_ID, SUBITEM_ID)
)
;
-- ---------------------------------------------------------------- backup set (always REQ_ID 1)
-- Nothing in the code inserts this row: it must exist. AppSettings.isTableExists() tests for
-- this table; without it the database file is deleted and rebuilt on every start.
CREATE TABLE BACKUP_SET (
  REQ_ID         INTEGER PRIMARY KEY,
  STATUS         INTEGER NOT NULL DEFAULT 0,
  SYS_COOKIE     TEXT,
  SYNC_TIME      TEXT,
  SET_UPDATE     TEXT,
  LAST_BACKUP    TEXT,
  LAST_SUCCESS   TEXT,
  STORED_SIZE    REAL    NOT NULL DEFAULT 0,
  RESTORE_AMOUNT INTEGER NOT NULL DEFAULT 0
)
;
-- STATUS 1 = NOT_IN_SYNC (the local catalogue is not known to match the server yet).
INSERT INTO BACKUP_SET (REQ_ID, STATUS, SYS_COOKIE, STORED_SIZE, RESTORE_AMOUNT) VALUES (1, 1, '', 0, 0)
;
-- ---------------------------------------------------------------- schedule (one row, 1/1)
-- Only UPDATEd by the code, so the row must exist. WEEK_DAY = DaysOfWeek.getCoded() bit mask
-- (0 = no scheduled day); only HH:mm of BACKUP_TIME is used, format yyyy-MM-dd HH:mm:ss.
CREATE TABLE SCHEDULE_DETAIL (
  SCHEDULE_ID INTEGER NOT NULL,
  DETAIL_ID   INTEGER NOT NULL,
  WEEK_DAY    INTEGER NOT NULL DEFAULT 0,
  BACKUP_TIME TEXT,
  PRIMARY KEY (SCHEDULE_ID, DETAIL_ID)
)
;
INSERT INTO SCHEDULE_DETAIL (SCHEDULE_ID, DETAIL_ID, WEEK_DAY, BACKUP_TIME) VALUES (1, 1, 0, '2000-01-01 00:00:00')
;
-- ---------------------------------------------------------------- activity and event logs
-- Ordinary rowid table: getActivityLogsTB selects A.rowid.
CREATE TABLE CONNECTION_LOG (
  SESSION_ID          INTEGER,
  REQ_ID              INTEGER,
  SYSTEM_ID           INTEGER,
  SUBTYPE             INTEGER,
  STATUS              INTEGER,
  COMPLETION          INTEGER,
  FILES               INTEGER,
  NEW_FILES           INTEGER,
  NEW_AMOUNT          REAL,
  NET_TRANSMIT_AMOUNT REAL,
  START_SESSION_TIME  TEXT,
  END_SESSION_TIME    TEXT
)
;
CREATE TABLE EVENT_LOG (
  EV_TIME  TEXT,
  TYPE     INTEGER,
  CATEGORY INTEGER,
  ERROR    INTEGER,
  EV_TEXT  TEXT,
  EX_LONG  INTEGER,
  EX_TEXT  TEXT
)
;
-- ---------------------------------------------------------------- restore reasons, quota, device name
CREATE TABLE RESTORE_REASON (
  ACT_ID             INTEGER,
  REQ_ID             INTEGER,
  RESTORE_TYPE       INTEGER,
  LICENSE_TYPE       INTEGER,
  REASON             INTEGER,
  BACKUP_TYPE        INTEGER,
  STATUS             INTEGER,
  ERRORS             INTEGER,
  WARNINGS           INTEGER,
  FLAGS              INTEGER,
  FILES_RESTORED     INTEGER,
  FILES_TOTAL        INTEGER,
  PROTECTED_RESTORED INTEGER,
  PROTECTED_TOTAL    INTEGER,
  STREAM_RESTORED    INTEGER,
  NATIVE_RESTORED    INTEGER,
  NATIVE_TOTAL       INTEGER,
  START_TIME         INTEGER,
  FINISH_TIME        INTEGER,
  SET_NAME           TEXT,
  SHARE              TEXT
)
;
-- QUOTA_ID 1 = DS-Client quota, 2 = customer quota; written with INSERT OR REPLACE, so the
-- key must be unique or stale rows pile up and getQuotaInfo reads the oldest.
CREATE TABLE QUOTA (
  QUOTA_ID       INTEGER PRIMARY KEY,
  USAGE          INTEGER,
  TOTAL          INTEGER,
  TOTAL_UNIT     INTEGER,
  METHOD         INTEGER,
  FLAG           INTEGER,
  WARNING_LEVEL1 INTEGER,
  WARNING_LEVEL2 INTEGER,
  WARNING_LEVEL3 INTEGER,
  STOP_LEVEL     INTEGER
)
;
-- One row at most (setDeviceName deletes all rows first). Do not seed SQL NULL here.
CREATE TABLE SERVERS (
  NET_NODE TEXT
)
;
-- ---------------------------------------------------------------- backup catalogue of set 0001
-- Names are "<prefix>_" + DSApiBackupSet.getTableID() = "0001" (APP_ID is the constant 1).
CREATE TABLE BDIR_0001 (
  DIR_ID      INTEGER PRIMARY KEY,
  APPL_ID     INTEGER,
  DIR_NAME    TEXT NOT NULL,
  DIR_TYPE    INTEGER,
  LAST_SEEN   TEXT,
  LAST_BACKUP NUMERIC,
  SCAN_TIME   TEXT
)
;
CREATE TABLE FNAME_0001 (
  FILE_ID     INTEGER PRIMARY KEY,
  DIR_ID      INTEGER NOT NULL,
  FILE_NAME   TEXT    NOT NULL,
  BACKUP_TYPE INTEGER,
  SCAN_TIME   TEXT,
  encrypt_iv  BLOB
)
;
-- One row per file generation; BACKUP_TYPE is the generation id (backup time in epoch seconds).
CREATE TABLE BLOG_0001 (
  FILE_ID        INTEGER NOT NULL,
  BACKUP_TYPE    INTEGER NOT NULL,
  FILE_ATTR      INTEGER,
  WRITE_TIME     TEXT,
  BACKUP_TIME    TEXT,
  FILE_SIZE      INTEGER,
  STREAM_SIZE    INTEGER,
  BACKUP_OPTIONS INTEGER,
  GMT_TIME       INTEGER,
  ACL_DATA       BLOB,
  DATA_SIGNATURE BLOB
)
;
-- One row per file (updateDeltaInfo updates when FILE_ID exists, else inserts).
CREATE TABLE DELTA_0001 (
  FILE_ID     INTEGER PRIMARY KEY,
  BACKUP_TYPE INTEGER,
  BACKUP_TIME INTEGER,
  DELTA_LEN   INTEGER,
  PREV_GEN    INTEGER,
  LAST_MASTER INTEGER,
  DATA        BLOB
)
;
