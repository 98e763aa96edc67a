/*
 * Exercises DiskService against a temporary folder: YAML writing, reading and merging, directory
 * listing order, appending to text files, recursive deletion, and finding a texture name in a
 * material file. Each test writes through DiskService and reads back through it or through
 * java.io, so what is checked is the round trip.
 */
package com.talterel.android.facecameraapp.globalresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rules that DiskService's callers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskServiceTest {
    /**
     * JUnit's TemporaryFolder gives every test a fresh directory and deletes it afterwards, so no
     * test can see another test's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final DiskService disk = new DiskService();

    @Test
    public void yamlValuesComeBackTypedAndQuotedStringsStayStrings() {
        String dir = folder.getRoot().getPath();
        // Unquoted YAML scalars come back typed: true as a Boolean, 10 as an Integer, and text
        // containing a space as a String.
        disk.writeToFile(dir, "userSettings.yml", "name: true\nmeshSmoothness: 10\ncameraChoice: Front Camera\n");
        Map<String, Object> read = disk.readYmlFile(new File(dir, "userSettings.yml"));
        assertEquals(Boolean.TRUE, read.get("name"));
        assertEquals(10, read.get("meshSmoothness"));
        assertEquals("Front Camera", read.get("cameraChoice"));

        // Written unquoted, "123" would read back as an Integer and "" as null, so equality with
        // this map shows that string values survive as strings. The path new/session does not
        // exist yet, so writeYmlFile must create the folders.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", "123");
        info.put("email", "");
        info.put("sketchfabUploadProgress", "yes");
        disk.writeYmlFile(dir + "/new/session", "Info.yml", info);
        assertEquals(info, disk.readYmlFile(new File(dir, "new/session/Info.yml")));
    }

    @Test
    public void missingYamlFileReadsAsNull() {
        // A missing file yields null rather than an empty map, so callers have to check for null.
        assertNull(disk.readYmlFile(new File(folder.getRoot(), "absent.yml")));
    }

    @Test
    public void appendKeepsOtherKeysAndReplacesGivenOnes() {
        String dir = folder.getRoot().getPath();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", "Ann");
        info.put("sketchfabUploadProgress", "uploaded");
        disk.writeYmlFile(dir, "Info.yml", info);

        // Only the keys given are replaced; name keeps the value it had before.
        Map<String, Object> progress = new LinkedHashMap<>();
        progress.put("sketchfabUploadProgress", "completed");
        disk.appendYmlFile(dir, "Info.yml", progress);

        Map<String, Object> read = disk.readYmlFile(new File(dir, "Info.yml"));
        assertEquals("Ann", read.get("name"));
        assertEquals("completed", read.get("sketchfabUploadProgress"));
    }

    @Test
    public void foldersListNewestFirstAndFilesInNameOrder() throws Exception {
        // The two booleans of readDirectory choose folders or files. Folders must come in
        // descending name order, with the later timestamp name first, and files in ascending name
        // order whatever order they were created in.
        folder.newFolder("2017.01.23.12.37.39_TalteRel");
        folder.newFolder("2018.05.01.09.00.00");
        folder.newFile("C_002.jpg");
        folder.newFile("C_001.jpg");

        ArrayList<File> folders = disk.readDirectory(folder.getRoot().getPath(), true, false);
        ArrayList<File> files = disk.readDirectory(folder.getRoot().getPath(), false, true);

        assertEquals(Arrays.asList("2018.05.01.09.00.00", "2017.01.23.12.37.39_TalteRel"), Arrays.asList(folders.get(0).getName(), folders.get(1).getName()));
        assertEquals(Arrays.asList("C_001.jpg", "C_002.jpg"), Arrays.asList(files.get(0).getName(), files.get(1).getName()));
    }

    @Test
    public void appendToExistingFileCreatesItAndDeleteIsRecursive() {
        // The App directory does not exist yet, so the first append must create both the directory
        // and the file; readFile returns the lines without their newlines.
        String dir = folder.getRoot().getPath() + "/App";
        disk.appendToExistingFile(dir, "log.txt", "one\n");
        disk.appendToExistingFile(dir, "log.txt", "two\n");
        assertEquals(Arrays.asList("one", "two"), disk.readFile(new File(dir, "log.txt")));

        // The directory still holds log.txt, so the deletion must be recursive for it to vanish.
        disk.deleteFileOrDirectory(new File(dir));
        assertFalse(new File(dir).exists());
    }

    @Test
    public void textureNameComesFromMapKdAndIsMissingOtherwise() {
        String dir = folder.getRoot().getPath();
        // The texture name is the argument of the map_Kd line. For a missing material file, the
        // returned name must not lead to an existing file.
        disk.writeToFile(dir, "head3d.mtl", "newmtl head\nmap_Kd head3d.jpg\n");
        assertEquals("head3d.jpg", disk.extractTextureFileName(new File(dir, "head3d.mtl")));
        assertFalse(new File(dir, disk.extractTextureFileName(new File(dir, "absent.mtl"))).exists());
    }
}
