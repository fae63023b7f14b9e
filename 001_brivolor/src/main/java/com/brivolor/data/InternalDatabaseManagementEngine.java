/*
 * Keeps tables in memory and in files for a small SQL subset (create cached table, create index,
 * insert into, select), parsed by scanning the lower-cased statement. Schemas sit in maps keyed by
 * table or "table.field". Rows sit in numbered pages that map the first field's value to an
 * ArrayList of values in field order, and index pages map an indexed value to a row id. A table
 * persists as its create statement in <table>.metadata, its index statements in
 * <table>.indexmetadata, and its pages in <table>-<n>.data and .indexdata files. Unflushed inserts
 * mark pages dirty until flush writes them; select combines per-clause ids from getHits, then
 * reads rows via getPages.
 */
package com.brivolor.data;

import com.brivolor.distributed.DistributedEngine;
import com.brivolor.distributed.DistributedEngineInitializer;
import com.brivolor.engine.Engine;
import com.brivolor.engine.EngineInitializer;
import com.brivolor.exception.BaseException;
import com.brivolor.exception.DataResourceException;
import com.brivolor.exception.InitializeException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.GUIDUtility;
import com.brivolor.io.SerialUtility;
import com.brivolor.io.xml.XMLUtility;
import com.brivolor.performance.TimerUtility;
import com.brivolor.security.LicenseEngine;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The Internal Database Management Engine has various tables in memory 
 * @see Engine
 */
public class InternalDatabaseManagementEngine extends DistributedEngine {

    /**
     * Holds three kinds of entries. "<table>MaxPage" maps to a counter holding the number of the
     * last page, "<table>-<n>" maps to page n, and each page map maps back to its "<table>-<n>" key.
     */
    private HashMap tablePages = new HashMap();
    /**
     * Maps a table name to its field names as a String[] in declared order, which is also the
     * order of values in each row that insert stores; its key set is what getTableNames reports as
     * the known tables.
     */
    private HashMap tableFields = new HashMap();
    /**
     * Keyed by "table.field", holding the type text from the create statement, lower-cased like
     * everything create parses.
     */
    private HashMap tableFieldTypes = new HashMap();
    /**
     * Keyed by "table.field", holding the text between the size parentheses; a field declared
     * without a size gets no entry.
     */
    private HashMap tableFieldLengths = new HashMap();
    /**
     * Keyed by "table.field", holding "primary key" for fields declared with it; other fields get
     * no entry.
     */
    private HashMap tableFieldKeys = new HashMap();
    /**
     * Maps a table name to an ArrayList of indexed column names; createIndex appends one entry per
     * call, and insertDirect walks this list to feed insertIndexValue.
     */
    private HashMap tableIndexes = new HashMap();
    /**
     * Index pages in the same three-kind layout as tablePages; each page maps an indexed value to
     * a row id, and all indexed columns of a table share one chain of these pages.
     */
    private HashMap tableIndexPages = new HashMap();
    /**
     * A new row page is started once the last page holds more than this many entries, and the
     * count includes the "index" and "dirty" entries. With flush off a page holds 999 rows: 999
     * rows plus those two entries make 1001, so the next insert opens a new page; with flush on
     * the dirty entry is removed and a page reaches 1000 rows.
     */
    private int MAX_ROWS_PER_PAGE = 1000;
    /**
     * Same rollover rule as MAX_ROWS_PER_PAGE, applied to index pages, whose entries are
     * value-to-id pairs plus the "index" and "dirty" markers.
     */
    private int MAX_ROWS_PER_INDEX_PAGE = 10000;


    /**
     * Default constructor
     */
    public InternalDatabaseManagementEngine() {
    }

    /**
     * Creates a new instance with the given name.
     * @param name The name of the engine.
     * @throws InitializeException
     */
    public InternalDatabaseManagementEngine(String name)
            throws InitializeException {
        // Only the engine base is set up here; no table or page is read until loadMetaData,
        // getTableFieldNames or getPages runs.
        super(name);

    }

    /**
     * Creates a new instance from a serialized initializer.
     * @param name The name of the engine.
     * @param xmlString a serialized copy of an instance of Initializer.
     * @throws InitializeException
     */
    public InternalDatabaseManagementEngine(String name, String xmlString)
            throws InitializeException {
        super(name, xmlString);
    }


    /**
     * Creates a new instance of InternalDatabaseManagementEngine.
     * @param name The name of the engine.
     * @param dei the Initializer.
     */
    public InternalDatabaseManagementEngine(String name,
                                 DistributedEngineInitializer dei)
            throws InitializeException {
        super(name, dei);
    }


    /**
      * Gets the database directory.
      * @return The database directory.
      */
    public final String getDatabaseDirectory() {
        // Casts the engine properties to InternalDatabaseManagementEngineInitializer, the type
        // getDefaultEngineInitializer creates; any other type raises ClassCastException. Every
        // metadata and page path in this class starts from the returned directory.
        return ((InternalDatabaseManagementEngineInitializer) getProperties()).
                getDatabaseDirectory();
    }

    /**
     * Sets the database directory.
     * @param value The database directory.
     */
    public final void setDatabaseDirectory(String value) {
        ((InternalDatabaseManagementEngineInitializer) getProperties()).
                setDatabaseDirectory(value);
    }

    /**
     * Flushing by default means the row's page, and any index page it touches, is serialized to
     * disk before the call returns.
     */
    private void insert(String statement)
            throws DataResourceException {
        insert(statement, true);
    }

    /**
     * Parses "insert into t (f1,f2) values ('v1','v2')" in one pass, then checks the names against
     * the table, reorders the values into table field order and hands the row to insertDirect.
     * With flush false the pages are only marked dirty and must be written later by flush.
     */
    private void insert(String statement, boolean flush)
            throws DataResourceException {
        // The table name, the field names and also the quoted values are taken from this
        // lower-cased copy, so stored text is lower case; select lower-cases its statement the
        // same way, which keeps comparisons consistent.
        String sl = statement.toLowerCase();
        if (sl.indexOf("insert into ") != 0)
            throw new DataResourceException("syntax: insert into table xxx");

        // 12 is the length of "insert into ", so scanning starts at the table name.
        String sub = sl.substring(12);
        String tableName = "";
        // 126 is a starting value that equals none of the characters later tested against lastChar
        // (space, comma and quote).
        char lastChar = 126;
        boolean insideFields = false;
        boolean insideValues = false;
        boolean pastFields = false;
        boolean insideQuote = false;
        String field = "";
        String value = "";
        ArrayList fields = new ArrayList();
        ArrayList values = new ArrayList();
        int quoteCount = 0;
        // Characters before the first '(' build the table name, those in the first parentheses
        // build field names, and those in the parentheses after "values" build the values.
        // Unquoted spaces are dropped, so "t (a, b)" reads table t with fields a and b.
        for (int j = 0; j < sub.length(); j++) {
            char chr = sub.charAt(j);
            String left = sub.substring(j);
            // Cannot have an odd number of single quotes.
            if ((chr == ',' || chr == ')') && insideValues && quoteCount > 0) {
                // The opening and closing quotes of a value count as two, so an odd count means a
                // quote was left open.
                if ((quoteCount % 2) != 0)
                    throw new DataResourceException(
                            "There must be an even number of single quotes for an insert: " +
                            left);

                // Takes the opening and closing quotes off the count; each remaining pair adds one
                // quote to the value, so a count of 4 leaves 2 and appends one quote.
                quoteCount -= 2;
                for (int z = 0; z < quoteCount/2; z ++) {
                    value = value + "'";
                }

            }
            // The first '(' opens the field list and the '(' after it opens the value list; a '('
            // while either list is open is rejected.
            if (chr == '(') {
                if (!pastFields) {
                    if (insideFields)
                        throw new DataResourceException(
                                "syntax: insert into table xxx: " + left);

                    field = "";
                    insideFields = true;
                } else {
                    if (insideValues)
                        throw new DataResourceException(
                                "syntax: insert into table xxx: " + left);

                    value = "";
                    quoteCount = 0;
                    insideValues = true;
                }
            } else if (chr == ')') {
                // A ')' that closes the value list records the last value and ends the scan, so
                // any text after it is ignored; a ')' outside both lists is rejected.
                if (!insideFields) {
                    if (insideValues) {
                        insideValues = false;
                        values.add(value);
                        insideQuote = false;
                        break;
                    } else {
                        throw new DataResourceException(
                                "syntax: insert into table xxx: " + left);
                    }
                }
                // Closing the field list records the last field, and the scan then expects
                // "values".
                insideFields = false;
                pastFields = true;
                fields.add(field);
            } else if (chr == ' ') {
                // Spaces are kept only inside a value once a quote has been seen in it.
                if (insideValues && insideQuote) {
                    value = value + chr;
                } else {
                    // The first space after the field list's ')' must be followed by "values "; j
                    // jumps over those seven characters so the loop resumes at the value list's
                    // '('. Example: in ") values (" the space at s is checked, j becomes s+7 (the
                    // space after "values"), and the next pass reads s+8.
                    if (lastChar != ' ' && lastChar != ',' && pastFields &&
                        !insideValues) {
                        String nextSub = sub.substring(j + 1);
                        if (nextSub.indexOf("values ") != 0)
                            throw new DataResourceException(
                                    "syntax: insert into table xxx: " +
                                    left);

                        j += 7;
                    }
                }
            } else if (chr == ',') {
                // A comma closes the current field or value; an empty one, such as ",," or a value
                // written as '', is rejected.
                if (insideFields) {
                    if (field.length() <= 0)
                        throw new DataResourceException(
                                "syntax: insert into table xxx: " + left);

                    fields.add(field);
                    field = "";
                } else if (insideValues) {
                    if (value.length() <= 0)
                        throw new DataResourceException(
                                "syntax: insert into table xxx: " + left);
                    values.add(value);
                    insideQuote = false;
                    value = "";
                    // Each value starts its quote counting afresh.
                    quoteCount = 0;
                }
            } else if (chr == '\'') {
                // A single quote is not copied into the value. It switches on quoted mode and is
                // counted, while a doubled quote inside a value is copied as one quote.
                if (insideValues) {
                    insideQuote = true;
                    // Example: 'it''s' counts 1 at the opening quote, 2 after "it", then the
                    // doubled quote copies one quote and drops back to 1, and the closing quote
                    // makes 2, yielding it's.
                    if (lastChar == '\'' && (quoteCount % 2) == 0) {
                        value = value + chr;
                        quoteCount--;
                    } else
                        quoteCount++;
                }
            } else {
                if (insideFields) {
                    // Any other character is appended to whichever part is open; before the field
                    // list it belongs to the table name.
                    field = field + chr;
                } else if (insideValues) {
                    value = value + chr;
                } else {
                    tableName = tableName + chr;
                }
            }
            // lastChar drives both the space rule and the doubled-quote test.
            lastChar = chr;
        }

        // The counts must match because values are paired with fields by position.
        if (fields.size() != values.size()) {
            throw new DataResourceException("The number of values must match the number of fields.");
        }

        // Check against the list of actual table's fields
        String[] tfields = getTableFieldNames(tableName);
        // loadTable already throws when no metadata file exists, so null here means the loaded
        // statement registered its fields under another table name.
        if (tfields == null) {
            throw new DataResourceException("There is no table named '" +
                                            tableName + "'.");
        }

        // Check against the given field list
        for (int i = 0; i < fields.size(); i++) {
            // Each given field must be one of the table's fields; a field named twice passes, and
            // the first of its values is used below.
            boolean found = false;
            String fv = (String) fields.get(i);
            for (int j = 0; j < tfields.length; j++) {
                if (tfields[j].equals(fv)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                throw new DataResourceException("There is no field called '" +
                                                fv + "' in table '" + tableName +
                                                "'");
            }
        }

        // The values are put in table field order, with null for the fields that were not given,
        // so that select can read a stored row by field position.
        ArrayList tableValues = new ArrayList();
        for (int j = 0; j < tfields.length; j++) {
            // Example: with table fields (id,name,age), "(age,id) values ('3','x')" gives [x,
            // null, 3].
            int i = fields.indexOf(tfields[j]);
            tableValues.add(i < 0 ? null : values.get(i));
        }

        // The full field list is passed along with the values so insertDirect can match indexed
        // columns to values by position.
        insertDirect(tableName, new ArrayList(Arrays.asList(tfields)), tableValues, flush);
    }

    /**
     * Writes the dirty pages of each table currently known in memory; a table present only on disk
     * is not visited.
     */
    private void flush()
            throws DataResourceException {
        String[] tables = getTableNames();
        for (int i = 0; i < tables.length; i++) {
            flush(tables[i]);
        }
    }

    /**
     * Writes each dirty row page of one table, then each dirty index page.
     */
    private void flush(String tableName)
            throws DataResourceException {
        tableName = tableName.toLowerCase();

        // Flush Table Pages.
        synchronized (tablePages) {
            // Returns only pages held in tablePages that carry the "dirty" entry, or null when the
            // table has no page counter.
            HashMap[] maps = getDirtyPages(tableName);
            if (maps != null) {

                String dd = getDatabaseDirectory();
                for (int i = 0; i < maps.length; i++) {
                    try {

                        // The file name uses the page's own "index" entry, giving the same
                        // <table>-<n>.data name that loadPage reads and insertDirect writes.
                        String filePath = dd + File.separator + tableName +
                                          "-" +
                                          maps[i].get("index") +
                                          ".data";

                        byte[] bytes = SerialUtility.serialize(maps[i]);
                        FileUtility.write(filePath, bytes);
                        // The marker is removed only after a successful write; if a write fails,
                        // the exception ends the loop and that page and any later ones stay dirty
                        // for the next flush.
                        maps[i].remove("dirty");

                    } catch (IOException ioe) {
                        throw new DataResourceException(ioe.getMessage(), ioe);
                    }
                }
            }
        }

        // Flush Table Index Pages.
        synchronized (tableIndexes) {
            // Index pages come from tableIndexPages and are written as <table>-<n>.indexdata,
            // parallel to the row pages.
            HashMap[] maps = getDirtyIndexPages(tableName);
            if (maps != null) {

                String dd = getDatabaseDirectory();
                for (int i = 0; i < maps.length; i++) {
                    try {

                        String filePath = dd + File.separator + tableName +
                                          "-" +
                                          maps[i].get("index") +
                                          ".indexdata";

                        byte[] bytes = SerialUtility.serialize(maps[i]);
                        FileUtility.write(filePath, bytes);
                        maps[i].remove("dirty");

                    } catch (IOException ioe) {
                        throw new DataResourceException(ioe.getMessage(), ioe);
                    }
                }
            }
        }

    }

    /**
     * Calls getPages, which reads from disk each page of the table that is not in tablePages; the
     * returned array is discarded here, and getPages does not store what it reads.
     */
    private void loadAllPages(String tableName)
            throws DataResourceException {
        tableName = tableName.toLowerCase();
        synchronized (tablePages) {
            getPages(tableName);
        }
    }


    /**
     * Takes each in-memory row page of the table out of tablePages while keeping the MaxPage
     * counter, so getPages still knows how many page files to read back.
     */
    private void unloadAllPages(String tableName)
            throws DataResourceException {
        tableName = tableName.toLowerCase();
        synchronized (tablePages) {
            String key = tableName + "MaxPage";
            synchronized (tablePages) {
                // No counter means the table has no pages in memory and none counted from disk.
                IntValue mp = (IntValue) tablePages.get(key);
                if (mp == null)
                    return;

                // The stored value is the index of the last page.
                int cap = mp.getValue();
                ArrayList al = new ArrayList(cap);
                // The bound is inclusive because the counter holds the last page number; a counter
                // of 2 covers pages 0, 1 and 2.
                for (int i = 0; i <= cap; i++) {
                    String newKey = tableName + "-" + String.valueOf(i);
                    HashMap hm = (HashMap) tablePages.get(newKey);
                    if (hm != null) {
                        // Pages missing from memory are skipped; only pages held in tablePages are
                        // unloaded.
                        unloadTablePage(tableName, hm);
                    }
                }
            }
        }
    }

    /**
     * Appends one row to the table's last page, writing or dirtying that page, then records the
     * row id in the index pages for each indexed field. values must line up with fields, and
     * values.get(0) becomes the row id.
     */
    private void insertDirect(String tableName, ArrayList fields,
                              ArrayList values, boolean flush)
            throws DataResourceException {
        String id = null;

        // Insert into table pages.
        synchronized (tablePages) {
            // Only the highest-numbered page is looked up in memory. After unloadAllPages the
            // counter survives but that page does not, so getLastPage returns null and
            // addTablePage starts a new page numbered one past the counter.
            HashMap lastPage = getLastPage(tableName);
            if (lastPage == null) {
                HashMap page = new HashMap(MAX_ROWS_PER_PAGE);
                lastPage = page;
                addTablePage(tableName, page);
            } else {
                // Once the limit is passed, addTablePage numbers a fresh page and the full page is
                // left as it is.
                if (lastPage.size() > MAX_ROWS_PER_PAGE) {
                    HashMap page = new HashMap(MAX_ROWS_PER_PAGE);
                    lastPage = page;
                    addTablePage(tableName, page);
                }
            }

            // The value of the table's first field is the row's key within its page. A repeated key
            // in the same page replaces the earlier row.
            id = (String) values.get(0);
            // Rows are the only ArrayList values in a page; the "index" and "dirty" entries hold
            // Strings, which is why readers test instanceof ArrayList.
            lastPage.put(id, values);

            if (flush) {
                try {

                    String dd = getDatabaseDirectory();
                    // The whole page is serialized, not just the new row, so the page file is
                    // rewritten on each flushed insert.
                    String filePath = dd + File.separator + tableName + "-" +
                                      lastPage.get("index") + ".data";
                    byte[] bytes = SerialUtility.serialize(lastPage);
                    FileUtility.write(filePath, bytes);

                } catch (IOException ioe) {
                    throw new DataResourceException(ioe.getMessage(), ioe);
                }
                lastPage.remove("dirty");
            } else {
                // The dirty entry is what makes getDirtyPages hand this page to flush.
                lastPage.put("dirty", "true");
            }
        }

        // The list of indexed columns is read under tableIndexes; the index pages themselves are
        // guarded by tableIndexPages inside getLastIndexPage and addTableIndexPage.
        synchronized (tableIndexes) {
            // Insert into table index pages
            ArrayList indexes = (ArrayList) tableIndexes.get(tableName);
            if (indexes != null) {
                // For each indexed column, the value at the same position in values is indexed
                // under this row id.
                for (int i = 0; i < indexes.size(); i++) {
                    String s = (String) indexes.get(i);
                    for (int j = 0; j < fields.size(); j++) {
                        String s2 = (String) fields.get(j);
                        if (s.equals(s2)) {
                            insertIndexValue(tableName, s, values.get(j), id,
                                             flush);
                        }
                    }
                }
            }
        }
    }


    /**
     * Stores a value-to-id pair in the table's last index page, with the same page rollover and
     * flush handling that insertDirect uses for rows.
     */
    private void insertIndexValue(String tableName, String field, Object value,
                                  String id, boolean flush)
            throws DataResourceException {
        HashMap lastPage = getLastIndexPage(tableName);
        if (lastPage == null) {
            HashMap page = new HashMap(MAX_ROWS_PER_INDEX_PAGE);
            lastPage = page;
            addTableIndexPage(tableName, page);
        } else {
            if (lastPage.size() > MAX_ROWS_PER_INDEX_PAGE) {
                HashMap page = new HashMap(MAX_ROWS_PER_INDEX_PAGE);
                lastPage = page;
                addTableIndexPage(tableName, page);
            }
        }

        // A value already present in this page is overwritten, so the page keeps the id of the
        // most recent row with that value; a null value becomes a null key.
        lastPage.put(value, id);
        if (flush) {
            try {

                String dd = getDatabaseDirectory();
                String filePath = dd + File.separator + tableName + "-" +
                                  lastPage.get("index") + ".indexdata";
                byte[] bytes = SerialUtility.serialize(lastPage);
                FileUtility.write(filePath, bytes);

            } catch (IOException ioe) {
                throw new DataResourceException(ioe.getMessage(), ioe);
            }
            lastPage.remove("dirty");
        } else {
            lastPage.put("dirty", "true");
        }
    }


    /**
     * Looks up the page numbered by the table's MaxPage counter; returns null when there is no
     * counter or that page is not in memory.
     */
    private HashMap getLastPage(String table) {
        String key = table + "MaxPage";
        synchronized (tablePages) {
            IntValue mp = (IntValue) tablePages.get(key);
            if (mp == null) {
                return null;
            }
            String newKey = null;
            newKey = table + "-" + mp.getValue();
            return (HashMap) tablePages.get(newKey);
        }
    }

    /**
     * Same lookup in tableIndexPages, where the counter key is also <table>MaxPage.
     */
    private HashMap getLastIndexPage(String table) {
        String key = table + "MaxPage";
        synchronized (tableIndexPages) {
            IntValue mp = (IntValue) tableIndexPages.get(key);
            if (mp == null) {
                return null;
            }
            String newKey = null;
            newKey = table + "-" + mp.getValue();
            return (HashMap) tableIndexPages.get(newKey);
        }
    }

    /**
     * Returns the table's pages in page-number order, using the in-memory page where there is one
     * and loadPage otherwise. Loaded pages are not added to tablePages, so each call reads them
     * again. Returns null when the table has no counter.
     */
    private HashMap[] getPages(String table)
            throws DataResourceException {
        String key = table + "MaxPage";
        synchronized (tablePages) {
            IntValue mp = (IntValue) tablePages.get(key);
            if (mp == null) {
                return null;
            }

            // The stored value is the index of the last page.
            int cap = mp.getValue();
            ArrayList al = new ArrayList(cap);
            for (int i = 0; i <= cap; i++) {
                String newKey = table + "-" + String.valueOf(i);
                HashMap hm = (HashMap) tablePages.get(newKey);
                if (hm == null) {
                    hm = loadPage(table, i);
                }
                if (hm != null) {
                    al.add(hm);
                }
            }
            return (HashMap[]) al.toArray(new HashMap[0]);
        }
    }

    /**
     * Returns only index pages held in memory and marked dirty; nothing is read from disk.
     */
    private HashMap[] getDirtyIndexPages(String table)
            throws DataResourceException {
        String key = table + "MaxPage";
        synchronized (tableIndexPages) {
            IntValue mp = (IntValue) tableIndexPages.get(key);
            if (mp == null) {
                return null;
            }

            // The stored value is the index of the last page.
            int cap = mp.getValue();
            ArrayList al = new ArrayList(cap);
            for (int i = 0; i <= cap; i++) {
                String newKey = table + "-" + String.valueOf(i);
                HashMap hm = (HashMap) tableIndexPages.get(newKey);
                if (hm != null && hm.containsKey("dirty")) {
                    al.add(hm);
                }
            }
            return (HashMap[]) al.toArray(new HashMap[0]);
        }
    }

    /**
     * Row-page counterpart of getDirtyIndexPages, used by flush.
     */
    private HashMap[] getDirtyPages(String table)
            throws DataResourceException {
        String key = table + "MaxPage";
        synchronized (tablePages) {
            IntValue mp = (IntValue) tablePages.get(key);
            if (mp == null) {
                return null;
            }

            // The stored value is the index of the last page.
            int cap = mp.getValue();
            ArrayList al = new ArrayList(cap);
            for (int i = 0; i <= cap; i++) {
                String newKey = table + "-" + String.valueOf(i);
                HashMap hm = (HashMap) tablePages.get(newKey);
                if (hm != null && hm.containsKey("dirty")) {
                    al.add(hm);
                }
            }
            return (HashMap[]) al.toArray(new HashMap[0]);
        }
    }

    /**
     * Reads <table>-<page>.data and deserializes it as the page HashMap; any failure, including a
     * wrong object type, is wrapped in DataResourceException.
     */
    private HashMap loadPage(String tableName, int page)
            throws DataResourceException {
        String dd = getDatabaseDirectory();


        try {

            String filePath = dd + File.separator + tableName + "-" +
                              String.valueOf(page) + ".data";
            byte[] bytes = FileUtility.read(filePath);
            return (HashMap) SerialUtility.deserialize(bytes);

        } catch (Throwable ioe) {
            throw new DataResourceException(ioe.getMessage(), ioe);
        }
    }


    /**
     * Parses "create index name on table(column)", checks the table and column, appends the column
     * to the table's index list and, when writeFile is true, records the statement in
     * <table>.indexmetadata. The table must already be in tableFields, so loadMetaData or a create
     * has to run first.
     */
    private void createIndex(String statement, boolean writeFile)
            throws DataResourceException {
        String sl = statement.toLowerCase();
        if (sl.indexOf("create index ") != 0)
            throw new DataResourceException("syntax: create index xxx");

        boolean pastTableName = false;
        boolean pastIndexName = false;
        boolean pastOn = false;
        // 13 is the length of "create index ".
        String sub = sl.substring(13);

        String tableName = "";
        String indexName = "";
        String columnName = "";
        String on = "";
        char lastChar = 126;
        for (int j = 0; j < sub.length(); j++) {
            char chr = sub.charAt(j);
            String left = sub.substring(j);
            // The '(' ends the table name; the column follows until ')', and anything after ')' is
            // ignored.
            if (chr == '(') {
                pastTableName = true;
            } else if (chr == ')') {
                break;

            } else if (chr == ' ') {
                // The first space ends the index name and the second must come after the word
                // "on"; spaces after "on" are ignored, so "on t (c)" and "on t(c)" both give table
                // t and column c. Example: "ix on t(c)" yields index ix, table t and column c.
                if (lastChar != ' ' && !pastOn) {
                    if (!pastIndexName)
                        pastIndexName = true;
                    else if (!pastOn) {
                        if (!on.equals("on"))
                            throw new DataResourceException(
                                    "syntax: create index xxx: " + left);

                        pastOn = true;
                    } else if (!pastTableName) {
                        pastTableName = true;
                    }
                }
            } else if (!pastIndexName) {
                indexName = indexName + chr;
            } else if (!pastOn) {
                on = on + chr;
            } else if (!pastTableName) {
                tableName = tableName + chr;
            } else {
                columnName = columnName + chr;
            }
            lastChar = chr;
        }

        // Only tables already in memory count here; unlike insert, no metadata file is loaded.
        String[] tableNames = getTableNames();
        boolean found = false;
        for (int i = 0; i < tableNames.length; i++) {
            if (tableNames[i].equals(tableName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new DataResourceException("There is no table named '" +
                                            tableName + "'.");

        }

        // Checking that the column is correct.
        String[] fields = getTableFieldNames(tableName);
        found = false;
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(columnName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new DataResourceException("There is no field named '" +
                                            columnName + "' in table '" +
                                            tableName + "'.");

        }

        ArrayList indexes = (ArrayList) tableIndexes.get(tableName);
        if (indexes == null) {
            indexes = new ArrayList();
            tableIndexes.put(tableName, indexes);

        }

        // Appended without a duplicate check; insertDirect indexes a value once for each entry in
        // this list.
        indexes.add(columnName);

        // Replays from loadMetaData pass false, so reading a statement back does not write it
        // again.
        if (writeFile) {
            String dd = getDatabaseDirectory();
            String fn = dd + File.separator + tableName + ".indexmetadata";
            try {
                // The raw statements are stored, one per line, so loadMetaData can replay every
                // index of the table. getBytes here and new String on reading both use the
                // platform default charset.
                String stored = FileUtility.exists(fn) ? new String(FileUtility.read(fn)) : "";
                // A statement already present as a whole line is not appended again, so repeated
                // runs such as test's createIndex call do not grow the file.
                if (!Arrays.asList(stored.split("\n")).contains(statement))
                    FileUtility.write(fn, (stored.length() > 0 ? stored + "\n" + statement : statement).getBytes());
            } catch (IOException ioe) {
                throw new DataResourceException(ioe.getMessage(), ioe);
            }

        }
    }

    /**
     * Parses "create cached table t (f1 type(size) [primary key], f2 type ...)", registers the
     * field names with each field's type, size and key, and with writeFile true saves the
     * statement to <table>.metadata, refusing a table whose file already exists.
     */
    private void create(String statement, boolean writeFile)
            throws DataResourceException {
        String sl = statement.toLowerCase();
        if (sl.indexOf("create cached table ") != 0)
            throw new DataResourceException(
                    "syntax: create cached table xxx");

        // 20 is the length of "create cached table ".
        String sub = sl.substring(20);

        boolean insideCreate = false;
        boolean insideFieldSize = false;
        boolean pastFieldName = false;
        boolean pastFieldType = false;
        boolean pastFieldSize = false;
        String tableName = "";
        String fieldName = "";
        String fieldType = "";
        String fieldSize = "";
        ArrayList keys = new ArrayList();
        ArrayList fieldNames = new ArrayList();
        ArrayList fieldTypes = new ArrayList();
        ArrayList fieldSizes = new ArrayList();
        char lastChar = 126;
        String primaryKey = "";
        // Example: "t (id varchar(36) primary key,n int)" gives table t, fields id and n, types
        // varchar and int, a size of 36 for id only, and a primary key on id.
        for (int j = 0; j < sub.length(); j++) {
            char chr = sub.charAt(j);
            String left = sub.substring(j);
            // The first '(' opens the column list and resets the per-field state; the reset is
            // needed because the space after the table name has already set pastFieldName. A later
            // '(' opens a size, and a '(' inside a size is rejected.
            if (chr == '(') {
                if (!insideCreate) {
                    insideCreate = true;
                    fieldSize = "";
                    fieldName = "";
                    fieldType = "";
                    primaryKey = "";
                    pastFieldName = false;
                    pastFieldType = false;
                } else {
                    if (insideCreate && insideFieldSize)
                        throw new DataResourceException(
                                "syntax: create cached table xxx: " + left);

                    if (!insideFieldSize) {
                        insideFieldSize = true;
                        pastFieldType = true;
                        pastFieldSize = false;
                    } else {
                        if (pastFieldName)
                            pastFieldType = true;
                    }
                }
            } else if (chr == ')') {
                // A ')' either closes a size or, outside one, closes the column list and commits
                // the last field.
                if (!insideCreate)
                    throw new DataResourceException(
                            "syntax: create cached table xxx: " + left);

                if (insideFieldSize) {
                    pastFieldSize = true;
                    insideFieldSize = false;
                } else {

                    insideCreate = false;
                    fieldNames.add(fieldName);
                    fieldTypes.add(fieldType);
                    fieldSizes.add(fieldSize);
                    // Only trailing text that reads exactly "primary key" after trimming marks the
                    // field as a key; other trailing text is dropped.
                    if (primaryKey.trim().equalsIgnoreCase("primary key"))
                        keys.add(primaryKey.trim());
                    else
                        keys.add("");


                }
            } else if (chr == ' ') {
                // A space not after another space or a comma moves from name to type to size; once
                // past the size the space is kept, so "primary key" keeps its inner space.
                if (lastChar != ' ' && lastChar != ',') {
                    if (!pastFieldName) {
                        pastFieldName = true;
                    } else if (!pastFieldType)
                        pastFieldType = true;
                    else if (!pastFieldSize)
                        pastFieldSize = true;
                    else
                        primaryKey = primaryKey + chr;
                }
            } else if (chr == ',') {
                // A comma is accepted only once a size part has been passed, so a first field
                // written without (size) is rejected.
                if (!pastFieldSize) {
                    throw new DataResourceException(
                            "syntax: create cached table xxx: " + left);

                }
                insideFieldSize = false;
                fieldNames.add(fieldName);
                fieldTypes.add(fieldType);
                fieldSizes.add(fieldSize);
                if (primaryKey.trim().equalsIgnoreCase("primary key"))
                    keys.add(primaryKey.trim());
                else
                    keys.add("");
                fieldSize = "";
                fieldName = "";
                fieldType = "";
                primaryKey = "";
                // The per-field state is reset for the next field, but pastFieldSize is left set,
                // so a field after a sized one may omit its size.
                pastFieldName = false;
                pastFieldType = false;
            } else if (!insideCreate) {
                // Characters outside the column list build the table name.
                tableName = tableName + chr;
            } else if (!pastFieldName) {
                fieldName = fieldName + chr;
            } else if (!pastFieldType) {
                fieldType = fieldType + chr;
            } else if (!pastFieldSize) {
                fieldSize = fieldSize + chr;
            } else {
                primaryKey = primaryKey + chr;
            }
            lastChar = chr;
        }


        String[] names = (String[]) fieldNames.toArray(new
                String[0]);
        // Registering replaces any earlier in-memory definition of the same table name.
        tableFields.put(tableName, names);


        for (int i = 0; i < names.length; i++) {
            // Attributes are keyed "table.field", for example "t.id".
            String key = tableName + '.' + names[i];
            String attribute = (String) fieldTypes.get(i);
            tableFieldTypes.put(key, attribute);
            attribute = (String) fieldSizes.get(i);
            if (attribute != null && attribute.length() > 0)
                tableFieldLengths.put(key, fieldSizes.get(i));
            attribute = (String) keys.get(i);
            if (attribute != null && attribute.length() > 0)
                tableFieldKeys.put(key, attribute);
        }

        Engine.log("Creating '" + tableName + "' with " + fieldNames.size() +
                   " fields.");

        // loadTable and loadMetaData replay the statement with writeFile false, so replaying does
        // not trip the already-exists check.
        if (writeFile) {
            // get database directory.
            String dd = getDatabaseDirectory();
            String fn = dd + File.separator + tableName + ".metadata";
            // I can not alter a table, so if it already exists throw an
            // exception.
            boolean exists = FileUtility.exists(fn);
            if (exists) {
                throw new DataResourceException("The table '" + tableName +
                    "' already exists.");
            }

            try {
                // The statement is stored with its original case, and replay lower-cases it again.
                // getBytes uses the platform default charset, as does new String when the file is
                // read.
                FileUtility.write(fn, statement.getBytes());
            } catch (IOException ioe) {
                throw new DataResourceException(ioe.getMessage(), ioe);
            }
        }
    }


    /**
     * Parses the statement with getFields, turns each where clause into matching row ids with
     * getHits, combines those ids, and returns one ValueSet per matching row holding a StringValue
     * for each selected field.
     */
    private ValueSet[] select(String statement)
            throws DataResourceException {
        String sl = statement.toLowerCase();
        // Only the "select " prefix is checked here; the rest is checked while getFields parses.
        checkSelectValidity(sl);

        // Retrieve all the information from the select statement.
        ArrayList fieldAl = new ArrayList();
        ArrayList whereAl = new ArrayList();
        ArrayList conjunctionsAl = new ArrayList();
        ArrayList operatorsAl = new ArrayList();
        ArrayList whereValuesAl = new ArrayList();
        // After getFields, whereFields, operators and whereValues line up clause by clause, and
        // conjunctions[i-1] joins clause i to the clauses before it.
        getFields(sl, fieldAl, whereAl, operatorsAl, whereValuesAl,
                  conjunctionsAl);

        String[] fields = (String[]) fieldAl.toArray(new String[0]);
        String[] conjunctions = (String[]) conjunctionsAl.toArray(
                new String[0]);
        String[] whereFields = (String[]) whereAl.toArray(new
                String[0]);
        String[] whereValues = (String[]) whereValuesAl.toArray(new
                String[0]);
        String[] operators = (String[]) operatorsAl.toArray(new
                String[0]);

        // for each where clause, do the following:
        ArrayList ids = null;
        for (int i = 0; i < whereFields.length; i++) {

            // get the hits of the where clause.
            ArrayList hits = new ArrayList(Arrays.asList(getHits(whereFields[i], operators[i], whereValues[i])));
            if (i > 0) {
                // The clauses are combined from left to right.
                String conj = conjunctions[i-1];
                // For "or", ids not already present are appended, so none repeats; any other
                // conjunction keeps only the ids present in both. Example: "a='1' or b='2' and
                // c='3'" is evaluated as (a or b) and c.
                if (conj.equals("or")) {
                    hits.removeAll(ids);
                    ids.addAll(hits);
                } else {
                    ids.retainAll(hits);
                }
            } else {
                ids = hits;
            }
        }

        // The rows come from the table of the first selected field; without a where clause every
        // row of it is returned. Each value is named by its field name.
        String table = fields[0].substring(0, fields[0].indexOf('.'));
        String[] tfields = getTableFieldNames(table);
        ArrayList rows = new ArrayList();
        // getPages returns null when the table has no page counter, and the loop then yields no
        // rows.
        HashMap[] pages = getPages(table);
        for (int p = 0; pages != null && p < pages.length; p++) {
            Object[] keys = pages[p].keySet().toArray();
            for (int k = 0; k < keys.length; k++) {
                Object row = pages[p].get(keys[k]);
                // instanceof skips the "index" and "dirty" entries; ids is null when there was no
                // where clause, and then every row matches.
                if (row instanceof ArrayList && (ids == null || ids.contains(keys[k]))) {
                    Value[] vals = new Value[fields.length];
                    for (int f = 0; f < fields.length; f++) {
                        String name = fields[f].substring(fields[f].indexOf('.') + 1);
                        // The value is read by the field's position in the table's field list, the
                        // same order insert stores rows in; a field left out at insert yields a
                        // null value.
                        vals[f] = new StringValue(name, (String) ((ArrayList) row).get(Arrays.asList(tfields).indexOf(name)));
                    }
                    ValueSet set = new ValueSet();
                    set.setValues(vals);
                    rows.add(set);
                }
            }
        }
        return (ValueSet[]) rows.toArray(new ValueSet[0]);
    }


    /**
     * Gets the ids of the rows whose value of the "table.field" field compares to the given value
     * by the operator: =, !=, <>, <, >, <= or >=.
     */
    private String[] getHits(String field, String operator, String value)
            throws DataResourceException {
        ArrayList hits = new ArrayList();

        // field must be qualified as "table.field"; the column position comes from the table's
        // field order.
        String table = field.substring(0, field.indexOf('.'));
        int column = Arrays.asList(getTableFieldNames(table)).indexOf(field.substring(field.indexOf('.') + 1));
        HashMap[] pages = getPages(table);
        // Every row of every page, including pages read from disk, is compared; the index pages
        // are not consulted.
        for (int p = 0; pages != null && p < pages.length; p++) {
            Object[] keys = pages[p].keySet().toArray();
            for (int k = 0; k < keys.length; k++) {
                Object row = pages[p].get(keys[k]);
                // A null value matches no operator.
                if (row instanceof ArrayList && ((ArrayList) row).get(column) != null) {
                    // Values are compared as Strings with compareTo, so the order is
                    // lexicographic: "10" < "9" is a hit because '1' sorts before '9'.
                    int c = ((String) ((ArrayList) row).get(column)).compareTo(value);
                    boolean hit;
                    if (operator.equals("=")) hit = (c == 0);
                    else if (operator.equals("!=") || operator.equals("<>")) hit = (c != 0);
                    else if (operator.equals("<")) hit = (c < 0);
                    else if (operator.equals(">")) hit = (c > 0);
                    else if (operator.equals("<=")) hit = (c <= 0);
                    else if (operator.equals(">=")) hit = (c >= 0);
                    else throw new DataResourceException("The operator '" + operator + "' is not supported.");
                    if (hit) {
                        // The hit recorded is the row's page key, which is its first field value.
                        hits.add(keys[k]);
                    }
                }
            }
        }

        return (String[]) hits.toArray(new String[0]);
    }

    /**
     * Only the prefix is checked, on the already lower-cased statement.
     */
    private void checkSelectValidity(String sl)
            throws DataResourceException {
        if (sl.indexOf("select ") != 0) {
            throw new DataResourceException("The select statement must start " +
                                            "with 'select'");
        }
    }


    /**
     * Fills the caller's lists from the lower-cased select: tokens[0] is "select", optional top N
     * and distinct follow, then field tokens up to "from", then the table tokens, then a where
     * clause that is reparsed character by character. Unqualified and "*" fields are rewritten as
     * "table.field" from the first listed table.
     */
    private void getFields(String sl,
                           ArrayList fields,
                           ArrayList whereFields,
                           ArrayList operators,
                           ArrayList whereValues,
                           ArrayList conjunctions)
            throws DataResourceException {
        // Get all fields, order, where clauses from the select statement.

        String[] tokens = StringValue.splitIntoSubstrings(sl, " ");
        int top = 0;
        boolean distinct = false;
        int fieldsIndex = 1;
        for (int i = 1; i < tokens.length; i++) {
            String tok = tokens[i];
            if (tok.equals("top")) {
                if (top > 0) {
                    throw new DataResourceException(
                            "select top was already specified.");
                }

                // top must be followed by a number greater than zero.
                if (i + 1 >= tokens.length) {
                    throw new DataResourceException("syntax: select top ###");
                }

                String t1 = tokens[i + 1];
                try {
                    top = Integer.parseInt(t1);
                    if (top <= 0) {
                        throw new DataResourceException(
                                "syntax: select top ###");
                    }
                } catch (Throwable t) {
                    // catch Throwable also catches the exception thrown just above, so every
                    // failure here ends with the same syntax message.
                    throw new DataResourceException("syntax: select top ###");
                }
                // Skips "top" and its number, so the fields start two tokens later.
                fieldsIndex += 2;
            } else if (tok.equals("distinct")) {
                if (distinct) {
                    throw new DataResourceException(
                            "select distinct was already specified.");
                }
                distinct = true;
                fieldsIndex += 1;
            } else {
                break;
            }
        }


        int fromIndex = fieldsIndex;
        // Get the list of fields to be selected.
        boolean needsExpanding = false;
        // Field tokens run until "from"; meeting "where" or "order by" first means the from clause
        // is missing.
        for (int i = fieldsIndex; i < tokens.length; i++) {
            String tok = tokens[i];
            if (tok.equals("from")) {
                if (i == fieldsIndex) {
                    throw new DataResourceException(
                            "No fields were specified in the select criteria.");
                }
                fromIndex = i + 1;
                break;
            } else if (tok.equals("where")) {
                throw new DataResourceException(
                        "There from clause is missing before the where clause.");
            } else if (tok.equals("order by")) {
                throw new DataResourceException(
                        "There from clause is missing before the order by clause.");
            } else {
                // One token may list several names: "a,b" gives a and b, and the empty names left
                // by stray commas are skipped.
                String[] names = tok.split(",");
                for (int n = 0; n < names.length; n++) {
                    if (names[n].length() == 0)
                        continue;
                    // Expansion is needed as soon as one name lacks a table prefix or is "*".
                    if (!needsExpanding && (names[n].indexOf(".") < 0 ||
                                            names[n].equals("*"))) {
                        needsExpanding = true;
                    }
                    fields.add(names[n]);
                }
            }
        }

        // whereIndex is set while reading the from clause, or by a search for "where" when the
        // from clause is not read.
        int whereIndex = -1;
        ArrayList tables = new ArrayList();
        String[] tableNames = getTableNames();
        boolean insidePar = false;

        // There is no need to accept the entire from statement if all the
        // field names are explicitly given.
        if (needsExpanding) {
            // Get the tables where the fields should come from.
            tables_loop:
            for (int i = fromIndex; i < tokens.length; i++) {
                // Each token before "where" is taken as a table; "inner join x" and "left outer
                // join x" are consumed with x checked against the known tables, but x is not added
                // to tables.
                String tok = tokens[i];
                if (tok.equals("where")) {
                    // A where directly after from means no table was named.
                    if (i == fromIndex) {
                        throw new DataResourceException(
                                "No tables where specified in the from clause.");

                    }
                    whereIndex = i + 1;
                    break tables_loop;
                } else if (tok.equals("order by")) {
                    throw new DataResourceException(
                            "There from clause is missing before the order by clause.");
                } else {
                    tables.add(tok);
                    // parsing inner joins.
                    if ((i+1) < tokens.length) {
                        String next = tokens[i + 1];
                        if (next.equals("inner")) {
                            // i moves past "inner", "join" and the joined table name, so the outer
                            // loop resumes after them.
                            i++;
                            if ((i+1) >= tokens.length) {
                                throw new DataResourceException(
                                        "syntax: inner join");
                            }
                            next = tokens[i + 1];
                            if (!next.equals("join")) {
                                throw new DataResourceException(
                                        "syntax: inner join");
                            }
                            i++;
                            if ((i+1) >= tokens.length) {
                                throw new DataResourceException(
                                        "syntax: inner join");
                            }
                            next = tokens[i + 1];
                            i++;
                            boolean found = false;
                            for (int x = 0; x < tableNames.length; x++) {
                                if (next.equals(tableNames[x])) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                throw new DataResourceException(
                                        "There is no table named '" + next +
                                        "'");
                            }
                        } else if(next.equals("left")) {
                            i++;
                            if ((i+1) >= tokens.length) {
                                throw new DataResourceException(
                                        "syntax: left outer join");
                            }
                            next = tokens[i + 1];
                            if (!next.equals("outer")) {
                                throw new DataResourceException(
                                        "syntax: left outer join");
                            }
                            i++;
                            if ((i+1) >= tokens.length) {
                                throw new DataResourceException(
                                        "syntax: left outer join");
                            }
                            next = tokens[i + 1];
                            if (next.equals("join")) {
                                i++;
                                if ((i+1) >= tokens.length) {
                                    throw new DataResourceException(
                                            "syntax: left outer join");
                                }
                                next = tokens[i + 1];
                                i++;
                                boolean found = false;
                                for (int x = 0; x < tableNames.length; x++) {
                                    if (next.equals(tableNames[x])) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    throw new DataResourceException(
                                            "There is no table named '" + next +
                                            "'");
                                }
                            }
                        }
                    }
                }
            }


            // Fill in list of fields with list of tables.
            for (int i = 0; i < fields.size(); i++) {
                String tok = (String) fields.get(i);
                // Replace * with all possible fields.
                if (tok.equals("*")) {
                    // Each "*" is removed, the listed table's fields are appended at the end, and
                    // i steps back to revisit the current slot. Example: [*, t.x] with table
                    // t(a,b) becomes [t.x, t.a, t.b].
                    for (int j = 0; j < tables.size(); j++) {
                        String table = (String) tables.get(j);
                        String[] fieldNames = getTableFieldNames(table);
                        fields.remove(i);
                        i--;
                        for (int x = 0; x < fieldNames.length; x++) {
                            fields.add(table + "." + fieldNames[x]);
                        }
                    }
                    // replace any fields without a . with the first table's name.
                } else if (tok.indexOf(".") < 0) {
                    if (tables.size() > 0) {
                        String table = (String) tables.get(0);
                        String[] fieldNames = getTableFieldNames(table);
                        fields.remove(i);
                        i--;
                        boolean found = false;
                        tables_field_loop:
                        for (int x = 0; x < fieldNames.length; x++) {
                            if (fieldNames[x].equalsIgnoreCase(tok)) {
                                found = true;
                                fields.add(table + "." + fieldNames[x]);
                                break tables_field_loop;
                            }
                        }
                        if (!found) {
                            throw new DataResourceException(
                                    "No tables contain the field '" + tok +
                                    "'.");
                        }
                    }
                }
            }
        }

        // All fields were qualified, so the from clause was not walked: only its first token is
        // kept as the table, and "where" is found by search.
        if (!needsExpanding) {
            for (int i = fromIndex; i < tokens.length; i++) {
                if (tokens[i].equals("where")) {
                    whereIndex = i + 1;
                    break;
                }
            }
            if (fromIndex < tokens.length)
                tables.add(tokens[fromIndex]);
        }
        int orderByIndex = -1;
        // From here on needsExpanding tracks only the where fields.
        if (whereIndex > 0) {
            needsExpanding = false;
            boolean insideQuote = false;
            boolean pastWhereField = false;
            boolean pastWhereValue = false;
            boolean pastConjunction = false;
            boolean pastOperator = false;
            int quoteCount = 0;
            char lastChar = 126;
            String whereField = "";
            String whereValue = "";
            String conjunction = "";
            String operator = "";
            String newTok = "";
            // The tokens after "where" are joined back with single spaces and scanned character by
            // character through four stages: field, operator, value and conjunction.
            for (int i = whereIndex; i < tokens.length; i++) {
                if (i > whereIndex)
                    newTok = newTok + " ";

                newTok = newTok + tokens[i];
            }
            String tok = newTok;
            char chr;
            // Example: "id='x' and n>'2'" gives whereFields [id, n], operators [=, >], whereValues
            // [x, 2] and conjunctions [and].
            for (int x = 0; x < tok.length(); x++) {
                chr = tok.charAt(x);
                if (!insideQuote) {
                    // Outside quotes a space ends the current stage; after the conjunction all
                    // stages reset for the next clause.
                    if (chr == ' ') {
                        if (!pastWhereField) {
                            pastWhereField = true;
                            if (!needsExpanding && (whereField.indexOf(".") < 0 ||
                                                    whereField.equals("*"))) {
                                needsExpanding = true;
                            }
                            whereFields.add(whereField);
                            whereField = "";
                        } else if (!pastOperator && pastWhereField) {
                            pastOperator = true;
                            operators.add(operator);
                            operator = "";
                        } else if (!pastWhereValue && pastOperator) {
                            pastWhereValue = true;
                            whereValues.add(whereValue);
                            whereValue = "";
                        } else if (!pastConjunction && pastWhereValue) {
                            pastConjunction = true;
                            conjunctions.add(conjunction);
                            conjunction = "";
                            pastWhereField = false;
                            pastWhereValue = false;
                            pastOperator = false;
                            pastConjunction = false;
                        }
                    } else if (!pastWhereField && (chr == '=' || chr == '!' || chr == '<' ||
                                                   chr == '>')) {
                        // An operator character ends the field even without a space before it, as
                        // in "id=".
                        if (!pastWhereField) {
                            pastWhereField = true;
                            if (!needsExpanding && (whereField.indexOf(".") < 0 ||
                                                    whereField.equals("*"))) {
                                needsExpanding = true;
                            }
                            whereFields.add(whereField);
                            whereField = "";
                        }
                        operator = operator + chr;
                    } else if (chr == '\'') {
                        // The opening quote ends the operator, or, when a space already did, just
                        // starts the value.
                        if (!pastOperator) {
                            pastOperator = true;
                            operators.add(operator);
                            operator = "";
                            insideQuote = true;
                        } else
                            insideQuote = true;

                        quoteCount++;
                    } else {
                        if (pastWhereValue) {
                            conjunction = conjunction + chr;
                        } else if (pastOperator) {
                            whereValue = whereValue + chr;
                        } else if (pastWhereField) {
                            operator = operator + chr;
                        } else {
                            whereField = whereField + chr;
                        }
                    }
                } else {
                    if (chr == '\'') {
                        // A doubled quote inside the value stands for one literal quote.
                        if (lastChar == '\'' && (quoteCount % 2) == 0) {
                            whereValue = whereValue + chr;
                            quoteCount--;
                        } else
                            quoteCount++;
                    } else {
                        // A space after an even number of quotes ends the value; with an odd count
                        // the space belongs to the value.
                        if (chr == ' ' && (quoteCount % 2) == 0) {
                            insideQuote = false;
                            whereValues.add(whereValue);
                            lastChar = 126;
                            whereValue = "";
                            quoteCount = 0;
                            pastWhereValue = true;
                        }

                        if(insideQuote)
                            whereValue = whereValue + chr;
                    }
                }
                lastChar = chr;
            }
            // The last value has no space after it, so it is added here.
            if (whereValue.length() > 0)
                whereValues.add(whereValue);

            // Replace all where fields without table name to ones with
            // the first table's name.
            if (needsExpanding) {
                // Unqualified where fields are replaced in place: removing at i, stepping i back
                // and inserting at i+1 puts the qualified name in the same slot, keeping the
                // clause order that select pairs with operators and values.
                for (int i = 0; i < whereFields.size(); i++) {
                    tok = (String) whereFields.get(i);
                    if (tok.indexOf(".") < 0) {
                        if (tables.size() > 0) {
                            String table = (String) tables.get(0);
                            String[] fieldNames = getTableFieldNames(table);

                            whereFields.remove(i);
                            i--;

                            boolean found = false;
                            tables_field_loop:
                            for (int x = 0; x < fieldNames.length; x++) {
                                if (fieldNames[x].equalsIgnoreCase(tok)) {
                                    found = true;
                                    whereFields.add(i + 1, table + "." + fieldNames[x]);
                                    break tables_field_loop;
                                }
                            }
                            if (!found) {
                                throw new DataResourceException(
                                        "No tables contain the field '" + tok +
                                        "'.");
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns the field names from memory, loading the table from its metadata file on first use;
     * loadTable throws when that file is missing.
     */
    private String[] getTableFieldNames(String table)
            throws DataResourceException {
        String[] fields = (String[]) tableFields.get(table);
        if (fields == null) {
            loadTable(table);
            fields = (String[]) tableFields.get(table);
        }
        return fields;
    }


    /**
     * Replays the stored create statement, then sets the table's page counter to the highest n
     * among files named <table>-<n>.data in the database directory.
     */
    private void loadTable(String tableName)
            throws DataResourceException {
    // get database directory.
        String dd = getDatabaseDirectory();
        String fn = dd + File.separator + tableName + ".metadata";
        boolean exists = FileUtility.exists(fn);
        if (exists) {
            try {
                byte[] statement = FileUtility.read(fn);
                create(new String(statement), false);

                File[] fs = FileUtility.getFiles(dd);
                if (fs != null) {
                    int count = 0;
                    // Building a File and taking its name drops any directory part, and
                    // lower-casing matches the lower-cased file names compared below.
                    String tempfn = dd + File.separator + tableName;
                    File tf = new File(tempfn);
                    tempfn = tf.getName().toLowerCase();
                    String prefix = tempfn + "-";
                    for (int i = 0; i < fs.length; i++) {
                        String name = fs[i].getName().toLowerCase();
                        if (name.startsWith(prefix) && name.endsWith(".data")) {
                            try {
                                // Example: in "t-12.data" the text between "t-" and the
                                // five-character ".data" is 12; a name whose middle is not a
                                // number, such as "t-x-1.data", is skipped.
                                int page = Integer.parseInt(name.substring(prefix.length(), name.length() - 5));
                                if (page > count)
                                    count = page;
                            } catch (NumberFormatException nfe) {
                                // Not a page file of this table.
                            }
                        }
                    }
                    // With files t-0.data and t-3.data the counter is 3, so getPages asks for
                    // pages 0 to 3; with no page files it is 0.
                    IntValue mp = new IntValue(tableName, count);
                    String newKey = tableName + "MaxPage";
                    tablePages.put(newKey, mp);
                }
            } catch (IOException ioe) {
                throw new DataResourceException(ioe.getMessage(), ioe);
            }
        } else {
            throw new DataResourceException("There is no table '" + tableName +
                                            "'.");
        }
    }


    /**
     * Only tables loaded or created in memory are listed.
     */
    private String[] getTableNames() {
        return (String[]) tableFields.keySet().toArray(new String[0]);
    }

    /**
     * Numbers a new page, stores the number in the page's "index" entry, and registers the page
     * under "<table>-<n>" and as a key mapping back to that name.
     */
    private String addTablePage(String table, HashMap page) {
        String key = table + "MaxPage";
        synchronized (tablePages) {
            // A page equal to one already registered as a key gets no number, and null is
            // returned.
            if (tablePages.containsKey(page)) {
                return null;
            }
            IntValue mp = (IntValue) tablePages.get(key);
            String newKey = null;
            if (mp == null) {
                // The first page of a table is numbered 0, and each later one takes the counter
                // plus one. For example, the third page of t is "t-2" with index "2".
                mp = new IntValue(table, 0);
                newKey = table + "-0";
                page.put("index", "0");
                tablePages.put(key, mp);
                // The page map itself is the key, so its hash code depends on its contents at the
                // time of this put.
                tablePages.put(page, newKey);
                tablePages.put(newKey, page);
            } else {
                mp.setValue(mp.getValue() + 1);
                page.put("index", String.valueOf(mp.getValue()));
                newKey = table + "-" + mp.getValue();
                tablePages.put(page, newKey);
                tablePages.put(newKey, page);
            }
            return newKey;
        }
    }

    /**
     * Drops a page and its reverse entry, then lowers the counter; a counter of 1 or less removes
     * the counter itself, so the next addTablePage starts again at 0.
     */
    private String removeTablePage(String table, HashMap page) {
        String key = table + "MaxPage";
        String pageKey = null;
        synchronized (tablePages) {
            pageKey = table + "-" + page.get("index");
            HashMap mpage = (HashMap) tablePages.get(pageKey);
            tablePages.remove(pageKey);
            tablePages.remove(mpage);
            IntValue mp = (IntValue) tablePages.get(key);
            int iv = mp.getValue();
            if (iv <= 1)
                tablePages.remove(key);
            else
                mp.setValue(iv - 1);
        }
        return pageKey;
    }

    /**
     * Removes a page from memory but leaves the counter, so getPages can still read the page back
     * from its file.
     */
    private String unloadTablePage(String table, HashMap page) {
        String key = table + "MaxPage";
        String pageKey = null;
        synchronized (tablePages) {
            pageKey = table + "-" + page.get("index");
            HashMap mpage = (HashMap) tablePages.get(pageKey);
            tablePages.remove(pageKey);
            // A page's hash code follows its contents, so the map is rebuilt to find the page key.
            HashMap rehashed = new HashMap(tablePages);
            rehashed.remove(mpage);
            tablePages.clear();
            // The rebuilt contents go back into the same tablePages object, which the other
            // methods lock on.
            tablePages.putAll(rehashed);
        }
        return pageKey;
    }

    /**
     * Index-page counterpart of addTablePage, numbering pages in tableIndexPages.
     */
    private String addTableIndexPage(String table, HashMap page) {
        String key = table + "MaxPage";
        synchronized (tableIndexPages) {
            if (tableIndexPages.containsKey(page)) {
                return null;
            }
            IntValue mp = (IntValue) tableIndexPages.get(key);
            String newKey = null;
            if (mp == null) {
                mp = new IntValue(table, 0);
                newKey = table + "-0";
                page.put("index", "0");
                tableIndexPages.put(key, mp);
                tableIndexPages.put(page, newKey);
                tableIndexPages.put(newKey, page);
            } else {
                mp.setValue(mp.getValue() + 1);
                page.put("index", String.valueOf(mp.getValue()));
                newKey = table + "-" + mp.getValue();
                tableIndexPages.put(page, newKey);
                tableIndexPages.put(newKey, page);
            }
            return newKey;
        }
    }

    /**
     * Index-page counterpart of removeTablePage, with the same counter rule.
     */
    private String removeTableIndexPage(String table, HashMap page) {
        String key = table + "MaxPage";
        String pageKey = null;
        synchronized (tableIndexPages) {
            pageKey = table + "-" + page.get("index");
            HashMap mpage = (HashMap) tableIndexPages.get(pageKey);
            tableIndexPages.remove(pageKey);
            tableIndexPages.remove(mpage);
            IntValue mp = (IntValue) tableIndexPages.get(key);
            int iv = mp.getValue();
            if (iv <= 1)
                tableIndexPages.remove(key);
            else
                mp.setValue(iv - 1);
        }
        return pageKey;
    }

    /**
     * Removes an index page from memory while keeping its counter.
     */
    private String unloadTableIndexPage(String table, HashMap page) {
        String key = table + "MaxPage";
        String pageKey = null;
        synchronized (tableIndexPages) {
            pageKey = table + "-" + page.get("index");
            HashMap mpage = (HashMap) tableIndexPages.get(pageKey);
            tableIndexPages.remove(pageKey);
            tableIndexPages.remove(mpage);
        }
        return pageKey;
    }

    /**
     * Shut down callback.
     * @throws DataResourceException
     */
    @Override
    protected void shutDownCallback()
            throws DataResourceException {
    }

    /**
     * Initialize callback.
     * @throws InitializeException
     */
    @Override
    protected void initializeCallback()
            throws InitializeException {
    }

    /**
     * Called when the engine's properties are reinitialized.
     * @param oldInitializer a copy of the old initializer
     * @throws DataResourceException
     */
    @Override
    protected void reinitializePropertiesCallback(EngineInitializer
            oldInitializer)
            throws DataResourceException {
    }


    /**
     * Replays the metadata files in the database directory: first each .metadata create statement,
     * then each .indexmetadata statement, because createIndex accepts only tables already in
     * tableFields.
     */
    private void loadMetaData()
            throws DataResourceException {
        String dd = getDatabaseDirectory();
        try {
            File[] fs = FileUtility.getFiles(dd);
            if (fs != null) {
                for (int i = 0; i < fs.length; i++) {
                    String n = fs[i].getName();
                    // ".metadata" is matched anywhere past the first character; ".indexmetadata"
                    // names do not contain it, since an "x" stands before "metadata".
                    if (n.lastIndexOf(".metadata") > 0) {
                        byte[] statement = FileUtility.read(fs[i]);
                        create(new String(statement), false);
                    }
                }
                for (int i = 0; i < fs.length; i++) {
                    String n = fs[i].getName();
                    if (n.lastIndexOf(".indexmetadata") > 0) {
                        // One statement per line, as createIndex writes them; blank lines are
                        // skipped.
                        String[] statements = new String(FileUtility.read(fs[i])).split("\n");
                        for (int s = 0; s < statements.length; s++) {
                            if (statements[s].length() > 0)
                                createIndex(statements[s], false);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure while reading or replaying is wrapped in DataResourceException.
            throw new DataResourceException(t.getMessage(), t);
        }

    }

    /**
     * Timing run: replays metadata, indexes folderTypeId, inserts 50000 rows with flushing off,
     * flushes, unloads and reloads the pages, then selects one row by id and folderTypeId. The
     * es_folderTypeDynamicName table must already have a metadata file, because createIndex checks
     * tableFields.
     */
    private void test()
            throws DataResourceException {

        loadMetaData();

        // Called with writeFile true; after the first run the statement line is already stored and
        // is not appended again.
        createIndex("CREATE INDEX folderTypeDynamicName1 on es_folderTypeDynamicName(folderTypeId)", true);
        TimerUtility.startTimer();
        int count = 50000;
        String id1 = null, id2 = null;
        for (int i = 0; i < count; i++) {
            String guid = GUIDUtility.generateGUIDString();
            String ftid = GUIDUtility.generateGUIDString();
            String dnid = GUIDUtility.generateGUIDString();
            // Row 100's id and folderTypeId are kept for the select at the end.
            if (i == 100) {
                id1 = guid;
                id2 = ftid;
            }
            TimestampValue ts = new TimestampValue(new Timestamp(System.
                    currentTimeMillis()));
            String ct = ts.toString();
            String lt = ts.toString();

            // flush false only marks pages dirty; the single flush below writes them all.
            insert(
                    "insert into es_folderTypeDynamicName (id,folderTypeId,dynamicNameId,createTime,lastUpdateTime) values ('" +
                    guid + "','" +
                    ftid + "','" +
                    dnid + "','" +
                    ct +  "','" +
                    lt +  "')", false);
        }
        flush("es_folderTypeDynamicName");
        long valt = TimerUtility.stopTimer();

        Engine.log("It took " + (valt/1000)+ " seconds to insert " + count + " objects.");

        // Unloading and then reloading measures how long it takes to read the page files back
        // through getPages.
        unloadAllPages("es_folderTypeDynamicName");

        TimerUtility.startTimer();
        loadAllPages("es_folderTypeDynamicName");

        valt = TimerUtility.stopTimer();

        Engine.log("It took " + (valt/1000)+ " seconds to load all " + count + " objects from disk.");

        // Both where values are lower-cased by select, as the stored values were by insert, so the
        // GUID text matches whatever its case.
        ValueSet[] vs = select("SELECT * from es_folderTypeDynamicName where id='" + id1 + "' and folderTypeId='" + id2 + "'");

        Engine.log("The select returned " + vs.length + " row(s).");
        for (int i = 0; i < vs.length; i++) {
            Engine.log(vs[i]);
        }

    }

    /**
     * Main method.
     * Mainly used for testing.
     * @param args command line arguments
     */
    public static void main(String[] args) {
        try {
            // The first argument serves as both the license argument and the engine name; any
            // failure is logged rather than thrown.
            LicenseEngine.addAutoLicense(args[0]);
            InternalDatabaseManagementEngine ie = new InternalDatabaseManagementEngine(args[0]);
            if (args != null && args.length > 0) {
                ie.test();
            }
        } catch (Throwable t) {
            Engine.log(t);
        }
    }


    /**
     * Gets the default initializer for this object.
     * @param name the name of the object
     * @return EngineInitializer
     * @throws InitializeException
     */
    @Override
    protected EngineInitializer getDefaultEngineInitializer(String name)
            throws InitializeException {
        // By default the database directory is a "database" folder under the engine's working
        // directory, and every file path in this class starts there.
        InternalDatabaseManagementEngineInitializer nei = new
                InternalDatabaseManagementEngineInitializer(name);
        nei.setNetworkEngineName("Network Engine");
        nei.setInitializerReloadInterval(30000L);
        nei.setDatabaseDirectory(getWorkingDirectory() + File.separator +
                                 "database");
        return nei;
    }

    /**
     * Gets the static initializer string of this object without having to
     * load the object.
     * @return String
     */
    public static String getStaticInitializerString() {
        try {
            EngineInitializer ei = null;
            // A fresh instance from the no-argument constructor supplies the default initializer,
            // which is encoded to XML; a BaseException gives null.
            ei = new InternalDatabaseManagementEngine().
                    getDefaultEngineInitializer();
            return XMLUtility.encode(ei);

        } catch (BaseException ie) {
            return null;
        }
    }

    /**
     * The version of this class.
     * @return String
     */
    public static String getVersion() { return "1.0.0"; }

}
