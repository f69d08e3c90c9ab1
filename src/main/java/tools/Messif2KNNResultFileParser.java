/*
 * Reads a MESSIF text result file line by line and turns it into EvaluatedQuery records. A header
 * line containing "returned" or "query=" closes the query being collected and opens a new one.
 * Lines that start with a digit add distance–locator pairs, and other lines supply the operation
 * time and the distance-computation count. The last query is saved when reading past the end
 * raises NullPointerException. EvaluatedQuery compares queries by locator, which lets callers
 * match approximate results to the ground truth with indexOf.
 */
package tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import main.tools.Tools;

/**
 * Parser of text files with k-NN query results produced by MESSIF.
 */
public class Messif2KNNResultFileParser {

    /**
     * Filled once by the constructor; the getter returns this same list, so callers share it and
     * can change it.
     */
    private final List<EvaluatedQuery> evaluatedQueries;
    private final String fileName;

    public Messif2KNNResultFileParser(String filePath) {
        this(filePath, -1);
    }

    public Messif2KNNResultFileParser(String filePath, int k) {
        // Only the file name, not the full path, is kept and attached to every parsed query.
        fileName = new File(filePath).getName();
        evaluatedQueries = new ArrayList<>();
        parse(filePath, k);
    }

    private void parse(String filePath, int k) {
        // A negative k keeps every pair on a result line.
        if (k < 0) {
            k = Integer.MAX_VALUE;
        }
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            String locatorURI = null;
            List<String> nearestNeighbours = null;
            List<Float> distances = null;
            String firstLine = null;
            Integer time = null;
            Integer distanceComputations = null;
            try {
                // the end of the file is detected by the NullPointerException on a null line
                while (true) {
                    String line = br.readLine();
                    if (line.startsWith("OperationTime")) {
                        // Takes the text after the first space: "OperationTime 153" gives 153. The
                        // time is cleared at each header, so a time line is kept only when it
                        // follows its query's header.
                        String timeS = line.substring(line.indexOf(" ") + 1);
                        time = Integer.parseInt(timeS);
                    }
                    if (line == null || line.contains("returned") || line.contains("query=")) {
                        // Saves the previous query, if there is one, before the fields are reset
                        // for the new query.
                        if (locatorURI != null) {
                            evaluatedQueries.add(new EvaluatedQuery(distanceComputations, firstLine, locatorURI, nearestNeighbours, distances, fileName, time));
                        }
                        firstLine = line;
                        if(line.contains("returned")){
                            // Takes the text between the first "(" and the first ")": a line
                            // holding "returned (42)" gives "42". A line containing both markers
                            // is treated as a "returned" line.
                            locatorURI = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
                        }else{
                            locatorURI = line.substring(line.indexOf("query=")+"query=".length());
                        }
                        // distanceComputations is not reset here, so a query without its own count
                        // line keeps the previous query's count.
                        nearestNeighbours = new ArrayList<>();
                        distances = new ArrayList<>();
                        time = null;
                    }
                    //e.g.: 0.453113: 3660157, 0.492798: 3569319, 0.51625: 771760,...
                    if (!line.isEmpty() && Character.isDigit(line.charAt(0))) {
                        String[] split = line.split(", ");
                        for (int i = 0; i < Math.min(k, split.length); i++) {
                            String[] pair = split[i].split(": ");
                            nearestNeighbours.add(pair[1]);
                            distances.add(Float.parseFloat(pair[0]));
                        }
                    }
                    if (line.contains("distance computations")) {
                        // Skips the phrase plus two characters: "distance computations: 5000"
                        // gives 5000. A malformed number throws NumberFormatException, which is
                        // not caught here and propagates out of the constructor.
                        String distCompS = line.substring(line.indexOf("distance computations") + "distance computations".length() + 2);
                        distanceComputations = Integer.parseInt(distCompS);
                    }
                }
            } catch (NullPointerException e) {
                // Adds the last open query, if a header started one, since no later header saves it.
                // Any other NullPointerException while parsing also ends parsing here.
                if (locatorURI != null) {
                    evaluatedQueries.add(new EvaluatedQuery(distanceComputations, firstLine, locatorURI, nearestNeighbours, distances, fileName, time));
                }
                if (evaluatedQueries.size() != 0 && fileName != null) {
                    Logger.getLogger(Messif2KNNResultFileParser.class.getName()).log(Level.INFO, "Candidate set size: {0}, found {1} evaluated queries, first with {2} neighbours.", new Object[]{fileName, evaluatedQueries.size(), evaluatedQueries.get(0).nearestNeighbours.size()});
                }
            }
        } catch (IOException ex) {
            // On a read error, the queries saved so far stay in the list and the query being
            // collected is dropped.
            Logger.getLogger(Messif2KNNResultFileParser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public List<EvaluatedQuery> getEvaluatedQueries() {
        return evaluatedQueries;
    }

    public int getNumberOfEvaluatedQueries() {
        return evaluatedQueries.size();
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Joins every digit of s into one number: "cand_5000_k10" gives 500010. A string with no
     * digits gives null, and more digits than an int can hold throws NumberFormatException.
     */
    public static Integer selectDigitsFromString(String s) {
        String ret = "";
        for (int i = 0; i < s.length(); i++) {
            char charAt = s.charAt(i);
            if (Character.isDigit(charAt)) {
                ret += charAt;
            }
        }
        if ("".equals(ret)) {
            return null;
        }
        return Integer.parseInt(ret);
    }

    /**
     * Contains results of a single query. Locator of a query to be evaluated,
     * its nearest neighbours and corresponding distances.
     */
    public static class EvaluatedQuery {

        private final String locatorURI;
        private final List<Integer> nearestNeighbours;
        private final List<Float> distances;
        private final String fileName;
        private final Integer time;
        private final Integer distanceComputations;
        private final String firstLine;

        public EvaluatedQuery(Integer distanceComputations, String firstLine, String locatorURI, List<String> nearestNeighbours, List<Float> distances, String candidateSetSize) {
            this(distanceComputations, firstLine, locatorURI, nearestNeighbours, distances, candidateSetSize, null);
        }

        /**
         * @param locatorURI
         * @param nearestNeighbours - locators of objects, which are nearest
         * neighbours for this query
         * @param distances - distances from this query for each object in
         * nearestNeighbours.
         * @param candidateSetSize - the size of candidate set, when the query
         * result with including this candidate set size.
         */
        public EvaluatedQuery(Integer distanceComputations, String firstLine, String locatorURI,
                List<String> nearestNeighbours, List<Float> distances,
                String candidateSetSize, Integer time) {
            this.locatorURI = locatorURI;
            this.nearestNeighbours = Tools.transformStringsToIntegers(nearestNeighbours);
            this.distances = distances;
            // The parsers pass the result file name here, and getFileName returns it.
            this.fileName = candidateSetSize;
            this.distanceComputations = distanceComputations;
            this.time = time;
            this.firstLine = firstLine;
        }

        public String getLocatorURI() {
            return locatorURI;
        }

        public List<Integer> getNearestNeighbours() {
            return nearestNeighbours;
        }

        public Set<Integer> getNearestNeighboursSet() {
            // Builds a new HashSet on each call; KNNResultsToStatPlot fetches it once per query
            // for its contains checks.
            return new HashSet<>(nearestNeighbours);
        }

        public List<Float> getDistances() {
            return distances;
        }

        public String getFileName() {
            return fileName;
        }

        public String getFirstLine() {
            return firstLine;
        }

        public Integer getTime() {
            return time;
        }

        public Integer getDistanceComputations() {
            return distanceComputations;
        }

        @Override
        public int hashCode() {
            try {
                // Numeric locators hash by value, so "007" and "7" get the same hash, which keeps
                // hashCode consistent with equals.
                return Integer.hashCode(Integer.parseInt(locatorURI));
            } catch (NumberFormatException e) {
                return locatorURI.hashCode();
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final EvaluatedQuery other = (EvaluatedQuery) obj;
            // Locators are compared as integers when both parse, so "007" equals "7". Otherwise
            // they are compared as strings, so a numeric locator never equals a non-numeric one.
            try {
                Integer thisInt = Integer.parseInt(locatorURI);
                Integer oInt = Integer.parseInt(other.locatorURI);
                return thisInt.equals(oInt);
            } catch (NumberFormatException e) {
                return locatorURI.equals(other.locatorURI);
            }
        }

        public void print(String prefix, PrintStream out) {
            // A null prefix reprints the stored header line; a query parsed from JSON stores ""
            // and so prints an empty line.
            if(prefix==null){
                out.println(firstLine);
            }else{
                out.println(prefix + locatorURI);
            }
            for (int i = 0; i < nearestNeighbours.size(); i++) {
                if (i > 0) {
                    out.print(", ");
                }
                Float dist = distances.get(i);
                Integer locator = nearestNeighbours.get(i);
                // Writes the pairs in the same comma-separated "distance: locator" form that parse
                // reads. distances must be at least as long as the neighbour list.
                out.print("" + dist + ": " + locator);
            }
            out.println();
        }
    }
}
