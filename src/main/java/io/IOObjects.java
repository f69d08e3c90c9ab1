/*
 * Reads every data object from a JSON data file as a stream, writes each back as JSON, one object
 * per line, to the same path with ".check" appended, and prints how many objects were read.
 */
package io;

import java.io.FileOutputStream;

import messif.data.DataObject;
import messif.data.util.StreamDataObjectIterator;
import messif.utility.json.JSONWriter;

public class IOObjects {

    public static void main(String[] args) {
        String path = "c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\idsWithSketches512.json";
        try (JSONWriter outWriter = new JSONWriter(new FileOutputStream(path + ".check"), false)) {
            StreamDataObjectIterator iterator = new StreamDataObjectIterator(path);

            boolean printOutput = true;
            long counter = 0;
            // Print all objects 
            while (iterator.hasNext()) {
                DataObject obj = iterator.next();
                // printOutput is always true here; setting it false would only count the objects.
                if (printOutput) {
                    obj.writeJSON(outWriter);
                    outWriter.write("\n");
                }
                counter++;
            }
            System.out.println("Finally processed " + counter + " objects");

        } catch (Throwable e) {
            // Any failure, including a parse error partway through, ends the run after printing
            // its stack trace, and the count is then not printed.
            e.printStackTrace();
        }

    }
}
