package com.brivolor.data;

import static org.junit.Assert.*;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.FileUtility;
import com.brivolor.io.Log;
import com.brivolor.io.SerialUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataUtilitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hashAndTagMainsPrintTheirResults() throws Exception {
        File f = tmp.newFile("h.txt");
        FileUtility.write(f, "hello".getBytes());
        Log.setLogAll(false);
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            MD5SumUtility.main(new String[] {"hello", "world"});
            MD5SumUtility.main(new String[] {"-file", f.getPath()});
            SHA256Utility.main(new String[] {"hello"});
            StringValue.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String s = out.toString();
        assertTrue(s, s.contains("hello = 5d41402abc4b2a76b9719d911017c592") && s.contains("world = 7d793037a0760186574b0282f2f435e7"));
        assertTrue(s, s.contains(f.getPath() + " = 5d41402abc4b2a76b9719d911017c592"));
        assertTrue(s, s.contains("hello = 2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824"));
        assertTrue(s, s.contains("java.version=" + System.getProperty("java.version")) && s.contains("adseconds:"));

        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(year + "|a'b|%nosuch%|50%", StringValue.expandString("%date%|%literal('a\\'b')%|%nosuch%|50%", true, "yyyy", null));
        assertEquals(year, StringValue.expandString("%timestamp%", false, null, "yyyy"));
    }

    @Test
    public void mathEvaluatorKeepsPrecedenceAndAssociativity() throws Exception {
        assertEquals(14d, new MathEvaluator("2 + 3*4").getValue(), 0);
        assertEquals(20d, new MathEvaluator("(2+3)*4").getValue(), 0);
        assertEquals(512d, new MathEvaluator("2^3^2").getValue(), 0);
        assertEquals(8d, new MathEvaluator("8/2*2").getValue(), 0);
        try {
            new MathEvaluator("").getValue();
            fail("an empty expression gave a value");
        } catch (DataResourceException expected) {
        }
    }

    @Test
    public void valueAndSearchTypesKeepTheirRules() throws Exception {
        ValueSet row = new ValueSet();
        row.setValues(new Value[] {new StringValue("ID", "a"), new IntValue("N", 2)});
        assertEquals("a", row.getValue("id").toString());
        assertNull(row.getValue("missing"));
        assertEquals("ID=a, N=2", row.toString());
        for (int i = Value.STRING; i <= Value.DOUBLE; i++) {
            assertEquals(i, Value.getIntConst(Value.getStringConst(i).toUpperCase()));
        }
        assertEquals(-1, Value.getIntConst("ssn"));

        assertEquals(new TimestampValue(new Timestamp(5000)), new TimestampValue(new Timestamp(5000)));
        assertEquals(new DateValue(new Timestamp(5000)), new DateValue(new Timestamp(5000)));
        assertEquals("1970-01-01 00:00:05.0", new TimestampValue(Timestamp.valueOf("1970-01-01 00:00:05")).toString());
        assertEquals("03/05/2024", DateValue.formatDateString("2024-03-05", "MM/dd/yyyy"));
        assertEquals("05.03.2024 14:07", TimestampValue.formatTimestampString("2024-03-05 14:07:09", "dd.MM.yyyy HH:mm"));
        assertEquals("no date", DateValue.formatDateString("no date", "yyyy"));
        assertTrue(DateValue.isValid("2001-02-28") && !DateValue.isValid("2001-13-01"));

        SearchCriteria sc = new SearchCriteria();
        sc.setOperatorType(OperatorType.getOperatorType("like"));
        SearchGroup inner = new SearchGroup();
        inner.setSearchParameters(new SearchParameter[] {new SearchParameter(sc, Conjunction.OR)});
        SearchGroup group = new SearchGroup();
        group.setSearchParameters(new SearchParameter[] {new SearchParameter(sc, Conjunction.AND), inner, null});
        SearchGroup copy = (SearchGroup) SerialUtility.copy(group);
        SearchParameter[] flat = copy.getFlattenedParameters();
        assertEquals(2, flat.length);
        assertEquals(Conjunction.AND, flat[0].getConjunction());
        assertEquals(Conjunction.OR, flat[1].getConjunction());
        assertNotEquals(Conjunction.AND, flat[1].getConjunction());
        assertEquals(OperatorType.LIKE, flat[1].getSearchCriteria().getOperatorType());
        try {
            OperatorType.getOperatorType("~");
            fail("an unknown operator was accepted");
        } catch (NullPointerException expected) {
        }
    }
}
