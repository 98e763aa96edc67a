package com.talterel.android.facecameraapp.globalresources;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File and folder helpers for the app's data on external storage. Folders that a write needs are
 * created first; errors are logged, not thrown.
 */
public class DiskService {

    /**
     * Name returned by extractTextureFileName when the .mtl file names no texture, so that the
     * texture is taken as missing.
     */
    private static final String NO_TEXTURE = "none";

    //================================== plain files ========================================

    public boolean pathExists(String path) {
        return new File(path).exists();
    }

    public void createFile(File file) {
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            MyLog.logStackTrace(e.getStackTrace());
        }
    }

    public void createDirectory(File directory) {
        directory.mkdirs();
    }

    /**
     * Returns the lines without their terminators; an unreadable file gives an empty list.
     */
    public ArrayList<String> readFile(File file) {
        ArrayList<String> lines = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
        } catch (IOException e) {
            MyLog.logStackTrace(e.getStackTrace());
        }

        return lines;
    }

    public void writeToFile(String directory, String fileName, String content) {
        write(directory, fileName, content, false);
    }

    /**
     * Creates the file when it is missing.
     */
    public void appendToExistingFile(String directory, String fileName, String text) {
        write(directory, fileName, text, true);
    }

    private void write(String directory, String fileName, String content, boolean append) {
        new File(directory).mkdirs();

        try (FileWriter writer = new FileWriter(new File(directory, fileName), append)) {
            writer.write(content);
        } catch (IOException e) {
            MyLog.logStackTrace(e.getStackTrace());
        }
    }

    public void writeBitMap(String directory, String fileName, Bitmap bitmap) {
        new File(directory).mkdirs();

        try (FileOutputStream output = new FileOutputStream(new File(directory, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);
        } catch (IOException e) {
            MyLog.logStackTrace(e.getStackTrace());
        }
    }

    /**
     * Returns the texture file name that the map_Kd line of an .mtl file gives.
     */
    public String extractTextureFileName(File mtlFile) {
        for (String line : readFile(mtlFile)) {
            String trimmed = line.trim();
            if (trimmed.startsWith("map_Kd "))
                return trimmed.substring("map_Kd ".length()).trim();
        }

        return NO_TEXTURE;
    }

    public boolean checkFreeMemory(long bytesNeeded) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

        return statFs.getAvailableBytes() >= bytesNeeded;
    }

    //================================== folders ========================================

    /**
     * Lists the sub-folders and/or files of a folder. Files come in name order, so the camera
     * frames C_001, C_002, ... keep their order. Folders come newest first, because session
     * folders are named by their start time (yyyy.MM.dd.HH.mm.ss).
     */
    public ArrayList<File> readDirectory(String path, boolean directories, boolean files) {
        ArrayList<File> result = new ArrayList<>();
        File[] entries = new File(path).listFiles();

        if (entries == null)
            return result;

        for (File entry : entries) {
            if ((entry.isDirectory() && directories) || (entry.isFile() && files))
                result.add(entry);
        }

        Collections.sort(result);
        if (directories)
            Collections.reverse(result);

        return result;
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path is ignored.
     */
    public void deleteFileOrDirectory(File file) {
        File[] children = file.listFiles();

        if (children != null) {
            for (File child : children)
                deleteFileOrDirectory(child);
        }

        file.delete();
    }

    /**
     * Copies the folder at sourcePath, with its content, into the folder at destinationParentPath.
     */
    public void copyDirectory(String sourcePath, String destinationParentPath) {
        File source = new File(sourcePath);
        File destination = new File(destinationParentPath, source.getName());

        if (source.isDirectory()) {
            destination.mkdirs();
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children)
                    copyDirectory(child.getAbsolutePath(), destination.getAbsolutePath());
            }
        } else {
            try (InputStream input = new FileInputStream(source)) {
                copy(input, destination);
            } catch (IOException e) {
                MyLog.logStackTrace(e.getStackTrace());
            }
        }
    }

    public void renameFolder(File parent, String oldName, String newName) {
        if (!new File(parent, oldName).renameTo(new File(parent, newName)))
            MyLog.error("Renaming " + oldName + " to " + newName + " failed");
    }

    /**
     * Copies one asset to the given file path, creating its folder.
     */
    public void copyAssetFileToFileStorage(String assetPath, File destinationFile, AssetManager assetManager) {
        try (InputStream input = assetManager.open(assetPath)) {
            copy(input, destinationFile);
        } catch (IOException e) {
            MyLog.logStackTrace(e.getStackTrace());
        }
    }

    private void copy(InputStream input, File destinationFile) throws IOException {
        destinationFile.getParentFile().mkdirs();

        try (OutputStream output = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) > 0)
                output.write(buffer, 0, length);
        }
    }

    //================================== YAML ========================================

    /**
     * Reads a flat YAML mapping. true/false come back as Boolean, whole numbers as Integer and
     * the rest as String. Returns null for a missing, empty or unreadable file.
     */
    public Map<String, Object> readYmlFile(File file) {
        try (FileReader reader = new FileReader(file)) {
            Object loaded = new Yaml().load(reader);
            if (!(loaded instanceof Map))
                return null;

            Map<String, Object> values = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet())
                values.put(String.valueOf(entry.getKey()), entry.getValue());

            return values;
        } catch (Exception e) {
            MyLog.logStackTrace(e.getStackTrace());
            return null;
        }
    }

    /**
     * Writes the mapping one key a line, replacing the file.
     */
    public void writeYmlFile(String directory, String fileName, Map<String, Object> values) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

        writeToFile(directory, fileName, new Yaml(options).dump(values));
    }

    /**
     * Adds the keys to the file's mapping; a key already there takes the new value.
     */
    public void appendYmlFile(String directory, String fileName, Map<String, Object> values) {
        Map<String, Object> merged = readYmlFile(new File(directory, fileName));
        if (merged == null)
            merged = new LinkedHashMap<>();

        merged.putAll(values);
        writeYmlFile(directory, fileName, merged);
    }
}
