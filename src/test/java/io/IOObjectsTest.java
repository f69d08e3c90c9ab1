/*
 * IOObjectsTest checks that IOObjects reads the objects of its fixed input file, reports how many
 * it processed, and writes each object, in order, to a file of the same name with ".check"
 * appended. The three objects mix float vectors, a negative long in the sketch and nested meta
 * fields of differing shape, one of them empty.
 */
package io;

import static algorithms.JobFiles.stdout;
import static algorithms.JobFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

public class IOObjectsTest {

    @Test
    public void copiesEveryObjectToTheCheckFile() throws Exception {
        String path = "c:\\Data\\2019\\2019_Proteiny\\Transformace_sketches\\idsWithSketches512.json";
        String[] objects = {
            "{\"_id\": \"1\", \"sapir\": [0.5, 1.0, 2.25], \"sk64_long\": [-1234567890123, 7], \"meta\": {\"name\": \"a\"}}",
            "{\"_id\": \"2\", \"sapir\": [1.5, 2.0, 3.0], \"sk64_long\": [1], \"meta\": {\"tags\": [\"x\", \"y\"]}}",
            "{\"_id\": \"3\", \"sapir\": [0.1, 0.2, 0.3], \"sk64_long\": [0], \"meta\": {}}"};
        write(path, objects);

        // The job reads its fixed path, so the input is written there first.
        assertTrue(stdout(() -> IOObjects.main(new String[0])).contains("Finally processed 3 objects"));

        List<String> copied = Files.readAllLines(Paths.get(path + ".check"));
        assertEquals(3, copied.size());
        ObjectMapper mapper = new ObjectMapper();
        for (int i = 0; i < 3; i++) {
            // Comparing Jackson trees ignores white space and the order of object keys, but not
            // the numeric node types.
            assertEquals(mapper.readTree(objects[i]), mapper.readTree(copied.get(i)));
        }
    }
}
