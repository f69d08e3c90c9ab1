package algorithms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Writes the input files of the jobs and captures what a job prints. The tests run in
 * target/test-work, where the jobs' fixed paths are file names.
 */
public class JobFiles {

    public interface Job {
        void run() throws Exception;
    }

    public static void write(String path, String... lines) throws IOException {
        write(path, Arrays.asList(lines));
    }

    public static void write(String path, List<String> lines) throws IOException {
        Files.write(Paths.get(path), lines);
    }

    /** Objects "0".."n-1": "sapir" a 4-float vector at (i, 0, 0, 0) or a record of the id, and a sketch. */
    public static List<String> objects(int n, String sketchField, IntFunction<String> sketch, boolean recordUnderSapir) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String sapir = recordUnderSapir ? "{\"_id\": \"" + i + "\"}" : "[" + i + ".0, 0.0, 0.0, 0.0]";
            lines.add("{\"_id\": \"" + i + "\", \"sapir\": " + sapir + ", \"" + sketchField + "\": " + sketch.apply(i) + "}");
        }
        return lines;
    }

    /** The distance matrix of n points on a line at 0, 1, ..., n-1. */
    public static void lineMatrix(String path, int n) throws IOException {
        write(path, IntStream.range(0, n).mapToObj(i -> IntStream.range(0, n).mapToObj(j -> Math.abs(i - j) + ".0").collect(Collectors.joining(";"))).collect(Collectors.toList()));
    }

    public static String stdout(Job job) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            job.run();
        } finally {
            System.setOut(original);
        }
        return out.toString();
    }
}
