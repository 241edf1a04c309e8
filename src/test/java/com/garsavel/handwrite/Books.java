/*
 * Fixture shared by the engine and activity tests. It names the archives kept under /books on the
 * test classpath, copies one into the app's book folder, and installs a Robolectric hook that lets
 * MediaPlayer accept any clip while recording what it was fed.
 */
package com.garsavel.handwrite;

import android.os.Environment;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The tar books of src/test/resources/books, and the clips the host's MediaPlayer is given. */
public final class Books {
    /** zici/attr 1 (odd start): units at pn 2 and 4 are items 1 and 2; "mp3 /1".."mp3 /17" hold "clip N". */
    public static final String UPPER = "语文一年级上册_ISBN9787107000001.JWAR";
    /** The same zici items without zici/attr (even start): the units are items 2 and 3. */
    public static final String LOWER = "语文一年级下册.JWAR";
    /** A JwgtEngine archive: ./xml/menu.xml, ./json/menu.json, ./cover.jpg, ./mp3/a1.mp3. */
    public static final String RESOURCE = "resource.JWGT";

    private Books() {
    }

    /** Copies a test archive to {@code <external storage>/jwar}, where the app keeps its books. */
    public static String copy(String name) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "jwar");
        dir.mkdirs();
        File file = new File(dir, name);
        // A name with no such resource gives a null stream, and Files.copy then throws
        // NullPointerException. An existing copy is overwritten, so each test starts from the
        // fixture.
        try (InputStream in = Books.class.getResourceAsStream("/books/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file.getPath();
    }

    /** Lets the host's MediaPlayer take every clip (100 ms long); lists the text (up to 64 bytes) of each clip it is given, in order. */
    public static List<String> recordClips() {
        List<String> clips = new ArrayList<>();
        // The transform is static and global: each call replaces the previous one, and only the
        // newest list keeps growing.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                String clip = new String(new FileInputStream(fd).readNBytes(64), StandardCharsets.UTF_8);
                clips.add(clip);
                // Prefixing the running count makes every play a distinct key, so clip 1 heard
                // first and fourth gives 1clip 1 and 4clip 1.
                return clips.size() + clip;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Every source gets the same media info: 100 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        return clips;
    }
}
