/*
 * Tests the storage engine events that run searches or draw keyword values. Each test gets a fresh
 * EventFixture in the rule's folder and stops it afterwards. Tests link events to storage actions
 * through f.link, then trigger them by saving a folder or file. Results are read back from a log
 * file or from the saved object's keyword values.
 */
package com.brivolor.storage;

import static org.junit.Assert.*;

import com.brivolor.EngineFolder;
import com.brivolor.data.EmptyId;
import com.brivolor.data.FieldType;
import com.brivolor.data.ObjectType;
import com.brivolor.data.OperatorType;
import com.brivolor.data.SearchCriteria;
import com.brivolor.data.SearchGroup;
import com.brivolor.data.SearchParameter;
import com.brivolor.data.StringValue;
import com.brivolor.hierarchy.HierarchyFile;
import com.brivolor.hierarchy.HierarchyFolder;
import com.brivolor.hierarchy.HierarchyFolderType;
import com.brivolor.hierarchy.HierarchyKeywordType;
import com.brivolor.hierarchy.HierarchyKeywordValue;
import com.brivolor.io.FileUtility;

import java.io.File;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** The events that search the storage engine or draw keyword values. */
public class SearchEventsTest {

    @Rule
    public EngineFolder tmp = new EngineFolder();

    private EventFixture f;

    @Before
    public void start() throws Exception {
        f = new EventFixture(tmp.getRoot(), false);
    }

    @After
    public void stop() {
        f.stop();
    }

    /**
     * Builds a search group with a single parameter that compares an object's NAME field. The
     * parameter's second argument is null.
     */
    private static SearchGroup names(ObjectType type, OperatorType op, String value) {
        SearchCriteria sc = new SearchCriteria();
        sc.setObjectType(type);
        sc.setFieldType(FieldType.NAME);
        sc.setOperatorType(op);
        sc.setSearchValue(new StringValue(value));
        SearchGroup sg = new SearchGroup();
        sg.setSearchParameters(new SearchParameter[] {new SearchParameter(sc, null)});
        return sg;
    }

    @Test
    public void searchRunsItsActionOnEachObjectFound() throws Exception {
        // Three files, of which only the first two have names beginning with a.
        f.save("a1.txt", "1".getBytes(), null);
        f.save("a2.txt", "2".getBytes(), null);
        f.save("b.txt", "3".getBytes(), null);
        File log = new File(tmp.getRoot(), "found.log");
        WriteToLogEventEntity w = new WriteToLogEventEntity();
        w.setLogFileName(log.getPath());
        // %name% is filled in for each object, so the log collects the names, each followed by a
        // semicolon.
        w.setTextToWrite("%name%;");
        // The log event is linked to the searchEvent action, which the search event below emulates
        // for every object it finds.
        f.link("Log found", WriteToLogEvent.class, w, "searchEvent", false);
        SearchEventEntity s = new SearchEventEntity();
        s.setSearchValue(names(ObjectType.FILE, OperatorType.BEGINS_WITH, "a"));
        s.setEventNames(new String[] {"Log found"});
        s.setActionTypeToEmulate("searchEvent");
        // Linked to saveFolder, so saving any folder runs the search.
        f.link("Find a", SearchEvent.class, s, "saveFolder", false);

        f.se.saveFolder(new HierarchyFolder(new EmptyId(), "Trigger"));

        // a1.txt and a2.txt begin with a, and b.txt does not, so only the first two are logged, in
        // that order.
        assertEquals("a1.txt;a2.txt;", new String(FileUtility.read(log)));
    }

    @Test
    public void getSearchDataStoresWhatItFoundAndWhatEvaluateReturned() throws Exception {
        // The keyword type Related must exist so the results have a keyword to be stored in.
        f.se.saveObject(new HierarchyKeywordType(new EmptyId(), "Related"));
        // Alpha and Beta both end with a, so the folder search finds these two.
        f.se.saveFolder(new HierarchyFolder(new EmptyId(), "Alpha"));
        f.se.saveFolder(new HierarchyFolder(new EmptyId(), "Beta"));
        EvaluateEventEntity e = new EvaluateEventEntity();
        // Evaluated against the saved file, this value becomes a.txt checked.
        e.setValue("%name% checked");
        f.link("Checked name", EvaluateEvent.class, e, "noActionEvent", true);
        GetSearchDataEventEntity g = new GetSearchDataEventEntity();
        g.setSearchValue(names(ObjectType.FOLDER, OperatorType.ENDS_WITH, "a"));
        g.setFieldsToSelect(new String[] {"%name%"});
        g.setSearchValuesToInclude(new String[] {"Checked name"});
        g.setKeepResultsInKeywordValueWithName("Related");
        // Linked to saveFile, so the save of a.txt below triggers it and the result lands on that
        // file.
        f.link("Related folders", GetSearchDataEvent.class, g, "saveFile", true);

        HierarchyFile hf = f.save("a.txt", "1".getBytes(), null);

        HierarchyKeywordValue kv = f.se.getFile(hf.getId(), null).getKeywordValueByName("Related");
        // The found names Alpha and Beta come first, then the evaluate event's value, all joined
        // by a tilde.
        assertEquals("Alpha~Beta~a.txt checked", kv.getValue().toString());
    }

    /**
     * Builds an unsaved keyword value whose name is the keyword type.
     */
    private HierarchyKeywordValue value(String type, String value) {
        HierarchyKeywordValue kv = new HierarchyKeywordValue(new EmptyId(), new StringValue(value));
        kv.setName(type);
        return kv;
    }

    @Test
    public void randomKeywordValueDrawsAValueByItsChance() throws Exception {
        HierarchyFolderType list = new HierarchyFolderType(new EmptyId(), "Prize list");
        list.addKeywordType(new HierarchyKeywordType(new EmptyId(), "Prize"));
        list.addKeywordType(new HierarchyKeywordType(new EmptyId(), "Chance"));
        f.se.saveObject(list);
        HierarchyFolderType draw = new HierarchyFolderType(new EmptyId(), "Draw");
        draw.addKeywordType(new HierarchyKeywordType(new EmptyId(), "Winner"));
        f.se.saveObject(draw);
        HierarchyFolder prizes = new HierarchyFolder(new EmptyId(), "Prizes");
        prizes.setFolderType(list);
        HierarchyKeywordValue a = value("Prize", "A");
        // Chance is nested under each Prize value. A has chance 100 and B has chance 0, so the
        // draw can only pick A.
        a.addChild(value("Chance", "100"));
        HierarchyKeywordValue b = value("Prize", "B");
        b.addChild(value("Chance", "0"));
        prizes.setKeywordValues(new HierarchyKeywordValue[] {a, b});
        // Prizes is saved before the event is linked, so this save does not trigger a draw.
        f.se.saveFolder(prizes);
        RandomKeywordValueEventEntity r = new RandomKeywordValueEventEntity();
        r.setSourceFolder("Prizes");
        r.setSourceKeywordValueName("Prize");
        // Prize.Chance addresses the Chance child under each Prize value.
        r.setSourceKeywordPercentName("Prize.Chance");
        r.setDestinationKeywordValueName("Winner");
        // The minimum and maximum are both 1, so exactly one value is drawn.
        r.setMinRandomFinds(1);
        r.setMaxRandomFinds(1);
        f.link("Draw a prize", RandomKeywordValueEvent.class, r, "saveFolder", false);

        HierarchyFolder d = new HierarchyFolder(new EmptyId(), "Draw 1");
        d.setFolderType(draw);
        // Saving this folder of type Draw triggers the draw, which writes the result into Winner.
        f.se.saveFolder(d);

        HierarchyKeywordValue[] kvs = f.se.getFolder(d.getId(), null, false, false).getKeywordValues();
        // The folder ends with one value, Winner set to A.
        assertEquals(1, kvs.length);
        assertEquals("Winner", kvs[0].getName());
        assertEquals("A", kvs[0].getValue().toString());
    }

    @Test
    public void randomKeywordValueKeepsTheFoldersOtherValues() throws Exception {
        HierarchyFolderType list = new HierarchyFolderType(new EmptyId(), "Prize list");
        list.addKeywordType(new HierarchyKeywordType(new EmptyId(), "Prize"));
        list.addKeywordType(new HierarchyKeywordType(new EmptyId(), "Chance"));
        f.se.saveObject(list);
        HierarchyFolderType draw = new HierarchyFolderType(new EmptyId(), "Draw");
        draw.addKeywordType(new HierarchyKeywordType(new EmptyId(), "Winner"));
        draw.addKeywordType(new HierarchyKeywordType(new EmptyId(), "Round"));
        f.se.saveObject(draw);
        HierarchyFolder prizes = new HierarchyFolder(new EmptyId(), "Prizes");
        prizes.setFolderType(list);
        HierarchyKeywordValue a = value("Prize", "A");
        a.addChild(value("Chance", "100"));
        // Only A is on the list here, so the draw's outcome is fixed.
        prizes.setKeywordValues(new HierarchyKeywordValue[] {a});
        f.se.saveFolder(prizes);
        RandomKeywordValueEventEntity r = new RandomKeywordValueEventEntity();
        r.setSourceFolder("Prizes");
        r.setSourceKeywordValueName("Prize");
        r.setSourceKeywordPercentName("Prize.Chance");
        r.setDestinationKeywordValueName("Winner");
        r.setMinRandomFinds(1);
        r.setMaxRandomFinds(1);
        f.link("Draw a prize", RandomKeywordValueEvent.class, r, "saveFolder", false);

        HierarchyFolder d = new HierarchyFolder(new EmptyId(), "Draw 1");
        d.setFolderType(draw);
        HierarchyKeywordValue round = value("Round", "1");
        // The folder starts with Round holding a nested Winner value, old.
        round.addChild(value("Winner", "old"));
        d.setKeywordValues(new HierarchyKeywordValue[] {round});
        f.se.saveFolder(d);

        // A TreeSet sorts the entries, so the comparison does not depend on the order the values
        // come back in.
        TreeSet<String> found = new TreeSet<String>();
        for (HierarchyKeywordValue kv : f.se.getFolder(d.getId(), null, false, false).getKeywordValues()) {
            found.add(kv.getName() + "=" + kv.getValue());
            if (kv.getName().equals("Round")) {
                // After the draw, Round no longer holds its nested Winner.
                assertEquals(0, kv.getChildCount());
            }
        }
        // Round keeps its value and Winner=A appears at the top level.
        assertEquals("[Round=1, Winner=A]", found.toString());
    }
}
