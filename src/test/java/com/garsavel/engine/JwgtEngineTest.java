/*
 * Opens the copied resource.JWGT with the JwgtEngine singleton and checks each reader: menu XML
 * and JSON, named JSON files, the cover and raw data by path. It also checks that reads fail once
 * the archive is closed or when a path is missing.
 */
package com.garsavel.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsavel.handwrite.Books;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resource archive reads (job 17) through the tar stand-in of JwgtEngineJNI. */
@RunWith(RobolectricTestRunner.class)
public class JwgtEngineTest {
    private final JwgtEngine engine = JwgtEngine.getInstance();

    @Test
    public void readsTheArchive() throws Exception {
        String path = Books.copy(Books.RESOURCE);
        assertTrue(engine.open(path));
        // The menu XML comes back as text with its trailing newline intact.
        assertEquals("<menu><item name=\"语文\"/></menu>\n", engine.readMenuXml());
        assertEquals("语文", engine.readMenuJson().getString("title"));
        assertEquals(1, engine.readJson("json/menu.json").getInt("grade"));
        byte[] cover = engine.readCover();
        assertEquals((byte) 0xFF, cover[0]);
        assertEquals((byte) 0xD8, cover[1]);
        assertArrayEquals("clip a1".getBytes("UTF-8"), engine.readData("mp3/a1.mp3"));
        // readData and getItemData return the same bytes for the same path.
        assertArrayEquals("clip a1".getBytes("UTF-8"), engine.getItemData("mp3/a1.mp3"));
        assertNull(engine.readData("mp3/a2.mp3"));
        engine.close();
        // After close the same path reads as null instead of throwing.
        assertNull(engine.readData("mp3/a1.mp3")); // closed handle
        assertFalse(engine.open(path + ".missing"));
    }

    @Test
    public void readJsonStringDecodesEscapesAndReadXmlStaysUnderXml() throws Exception {
        String path = Books.copy(Books.RESOURCE);
        assertTrue(engine.open(path));
        assertEquals("{\"title\":\"语文\",\"grade\":1}\n", engine.readJsonString("json/menu.json"));
        // readXml returns null both for files outside xml/ and for an xml file that does not
        // exist.
        assertNull(engine.readXml("json/menu.json"));
        assertNull(engine.readXml("cover.jpg"));
        assertNull(engine.readXml("xml/none.xml"));
        engine.close();
    }
}
