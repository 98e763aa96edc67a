/*
 * Holds a mesh as flat float vertex data and short face indices, filled either by native code or
 * by a Java OBJ reader. getVertexNumber scans at most 20 lines for "# Vertices: N" and "# Faces:
 * N" comments to size the arrays. Those sizes go to the constructor, and obj2B3DMeshJava then
 * writes parsed values into the preallocated arrays. If the native library fails to load, the
 * static block logs the error instead of throwing it.
 */
package com.talterel.viewerlibrary;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;

public class B3DMesh implements Serializable {

    private static final String TAG = "B3DMesh";
    public float[] _boundingBox = new float[9];
    public float[] _vertices ;
    public short [] _indices;

    static {
        Log.d(TAG, "Loading native library ...");
        try {
            System.loadLibrary("viewerJNI");
        } catch (UnsatisfiedLinkError ule) {
            Log.e(TAG, "Could not load native library!: " + ule.getMessage());
        }
    }

    public B3DMesh(int vNum, int fNum){
        _vertices = new float[vNum];
        _indices = new short[fNum];
        Log.d(TAG, "_boundingBox num: " + Integer.toString(_boundingBox.length));
        Log.d(TAG, "vertices num: " + Integer.toString(_vertices.length));
        Log.d(TAG, "indices num: " + Integer.toString(_indices.length));
    }

    public static native B3DMesh obj2B3DMesh(String s);
    public static native String testfunction(String s);
    public static int[] getVertexNumber(String filePath) {
        int[] result = new int[2];
        File file = new File(filePath);

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            int headerLimit = 0;
            while (((line = br.readLine()) != null) && (headerLimit < 20)) {
                headerLimit ++;
                String[] splited = line.split("\\s+");
                // A line such as "# Faces: 50" splits into three tokens; the length check skips
                // shorter comment lines, and a line with leading whitespace starts with an empty
                // token and never matches.
                if (splited[0].equals("#") && splited.length > 2){
                    if (splited[1].equals("Vertices:")){
                        // Example: "# Vertices: 100" gives 800 floats, matching the 3 + 3 + 2
                        // floats that obj2B3DMeshJava writes for the v, vn and vt lines of each
                        // vertex.
                        result[0] = Integer.parseInt(splited[2]) * 8;
                    } else if (splited[1].equals("Faces:")){
                        result[1] = Integer.parseInt(splited[2]) * 3;
                    }
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // A count that is not found stays 0, and on a missing file or read error both stay 0,
        // which gives empty arrays.
        return result;
    }

    public void obj2B3DMeshJava(String filePath) {
        File file = new File(filePath);

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            int vCounter = 0;
            int fCounter = 0;

            String line;
            // All v, vn and vt values share one running counter, so the floats are stored in the
            // order the file lists them, not regrouped per vertex. If the header counts are
            // smaller than the data lines, the write throws ArrayIndexOutOfBoundsException, which
            // these catches do not handle.
            while ((line = br.readLine()) != null) {
                String[] splited = line.split("\\s+");
                if (splited[0].equals("v")) {
                    _vertices[vCounter++] = Float.parseFloat(splited[1]);
                    _vertices[vCounter++] = Float.parseFloat(splited[2]);
                    _vertices[vCounter++] = Float.parseFloat(splited[3]);
                } else if(splited[0].equals("vn")) {
                    _vertices[vCounter++] = Float.parseFloat(splited[1]);
                    _vertices[vCounter++] = Float.parseFloat(splited[2]);
                    _vertices[vCounter++] = Float.parseFloat(splited[3]);
                } else if(splited[0].equals("vt")) {
                    _vertices[vCounter++] = Float.parseFloat(splited[1]);
                    // Flips the V coordinate, so 0.25 is stored as 0.75.
                    _vertices[vCounter++] = 1.0f - Float.parseFloat(splited[2]);
                } else if(splited[0].equals("f")) {
                    // Keeps only the vertex index before the first slash and makes it zero-based:
                    // "5/2/5" gives 4. Only three vertices per face are read, and an index above
                    // Short.MAX_VALUE throws NumberFormatException.
                    _indices[fCounter++] = (short) (Short.parseShort(splited[1].split("/")[0]) - 1);
                    _indices[fCounter++] = (short) (Short.parseShort(splited[2].split("/")[0]) - 1);
                    _indices[fCounter++] = (short) (Short.parseShort(splited[3].split("/")[0]) - 1);
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }
}
