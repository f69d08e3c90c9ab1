/*
 * Measures how closely approximate k-NN results match exact ones and writes the figures as a
 * semicolon-separated CSV. evaluateExperiments parses a ground-truth file and every ".txt" file in
 * a folder with Messif2KNNResultFileParser, keeping the first k neighbours per query.
 * evaluateRecallsAndOtherInfo hands each file's queries to evaluateInfoForCandSet. That method
 * pairs each query with its ground-truth query through EvaluatedQuery.equals, computes recall and
 * related values, and stores the rows sorted by recall under the file name. printForPlotLy writes
 * the rows only after System.out has been redirected to the output file.
 */
package tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Tool for parsing results of evaluation of experiments.
 */
public class KNNResultsToStatPlot {
    
    public static void main(String[] args) throws FileNotFoundException {
        experiments2019Curvating();
    }

    /**
     * Builds the ground-truth, input-folder and output-file paths from the dataset and
     * candidate-set names, then evaluates with k = 100.
     */
    public static void experiments2019Curvating() throws FileNotFoundException {
        String dataset = "Decaf";
        String candSet = "100000";
        String groundTruthPath = "c:\\Data\\2016\\2016_Recall_Measured_to_stats_plots\\"+dataset+"\\groundtruth-1M-q1000.txt";
        String folder = "c:\\Data\\2019\\2019_Shrinking_metric_space\\"+dataset+"\\results\\M-Index\\candset_"+candSet;
        String output = "c:\\Data\\2019\\2019_Shrinking_metric_space\\"+dataset+"\\results\\M-Index\\"+candSet+"_BoxPots.csv";
        Integer k=100;
        evaluateExperiments(groundTruthPath, folder, output, k);
    }
            
    public static void experiments2017SecondaryFiltering() throws FileNotFoundException {
        String dataset = "Decaf";
        String candSet = "ruzne_pcum0,75";
        String groundTruthPath = "c:\\Data\\2017\\Secondary_filtering\\Journal_experiments\\"+dataset+"\\groundtruth-20M-q1000.txt";
        String folder = "c:\\Data\\2017\\Secondary_filtering\\Journal_experiments\\"+dataset+"\\results\\ppp-codes\\20M_dataset\\candset_"+candSet;
        String output = "c:\\Data\\2017\\Secondary_filtering\\Journal_experiments\\"+dataset+"\\results\\ppp-codes_20M_dataset_"+candSet+"_BoxPots.csv";
        Integer k=100;
        evaluateExperiments(groundTruthPath, folder, output, k);
    }

    /**
     * Compute recall for every query in approxEvaluations.
     * @param groundTruth - containing information about correct answers
     * @param approxEvaluations - containing evaluated approximate search queries.
     * @return List of recalls for each candidate set size. Candidate set is key and its recalls are values.
     */
    private static Map<String, List<Object[]>> evaluateRecallsAndOtherInfo(List<Messif2KNNResultFileParser.EvaluatedQuery> groundTruth,
            List<List<Messif2KNNResultFileParser.EvaluatedQuery>> approxEvaluations) {
        // The TreeMap orders keys as strings, so file groups print in name order: "10000.txt"
        // comes before "5000.txt".
        Map<String, List<Object[]>> ret = new TreeMap<>();
        Comparator<Object[]> comp= new ObjectArrayFloatComparator();
        // Reverses the caller's list in place. This changes only the processing order, which
        // decides which values win in the static maps when files share a query locator.
        Collections.reverse(approxEvaluations);
        //process each candidate set size
        for (List<Messif2KNNResultFileParser.EvaluatedQuery> approxEvaluationForCandSetSize : approxEvaluations) {
            evaluateInfoForCandSet(ret, comp, approxEvaluationForCandSetSize, groundTruth);
        }
        return ret;
    }
    
    /**
     * Filled for each query from a file whose name is null or ends with "g.json", keyed by query
     * locator. A later file overwrites earlier values, and entries persist across calls.
     */
    private static final Map<String,Float> recallAfterPrimaryFiltering = new HashMap<>();
    private static final Map<String,Integer> dcAfterPrimaryFiltering = new HashMap<>();

    private static void evaluateInfoForCandSet(Map<String, List<Object[]>> ret, Comparator<Object[]> comp,
            List<Messif2KNNResultFileParser.EvaluatedQuery> approxEvaluationForCandSetSize,
            List<Messif2KNNResultFileParser.EvaluatedQuery> groundTruth) {

        List<Object[]> recallsAndQueryLocators = new ArrayList<>();
        String fileName = null;
        //process each evaluated query
        for (int i = 0; i < approxEvaluationForCandSetSize.size(); i++) {
            Messif2KNNResultFileParser.EvaluatedQuery approxQuery = approxEvaluationForCandSetSize.get(i);
            // indexOf uses EvaluatedQuery.equals, which compares locators numerically when both
            // parse as integers. A query absent from the ground truth gives -1, and get then
            // throws IndexOutOfBoundsException.
            Messif2KNNResultFileParser.EvaluatedQuery groundTruthQuery = groundTruth.get(groundTruth.indexOf(approxQuery));
            // The file name of the first query that has one labels the whole list.
            if (fileName == null) {
                fileName = approxQuery.getFileName();
                if (fileName != null && fileName.endsWith("g.json")) {
                }
            }
            Set<Integer> approxQueryResult = approxQuery.getNearestNeighboursSet();

            List<Integer> nearestNeighbours = groundTruthQuery.getNearestNeighbours();
            //count intersection between real set and approx set
            int intersection = 0;
            for (Integer nearestNeighbour : nearestNeighbours) {
                if (approxQueryResult.contains(nearestNeighbour)) {
                    intersection++;
                }
            }
            // Recall in percent of the ground-truth list: 87 shared neighbours out of 100 gives
            // 87.0. An empty ground-truth list gives 0/0, which is NaN for floats.
            Float recallSecondary = intersection * 100.f / nearestNeighbours.size();
            List<Float> approxDists = approxQuery.getDistances();
            List<Float> correctDists = groundTruthQuery.getDistances();
            //last one in knn query result = having the largest difference or the range in range queries.
            float relativeErrorOnDist = approxDists.get(approxDists.size() - 1) / correctDists.get(approxDists.size() - 1) - 1;
            
            float secondaryFilteringAccuracy;
            float secondaryFilteringEffectiveness;
            // Primary recall (in percent, as recallSecondary) and distance count are constants
            // here. With recallSecondary 87 and 5000 distance computations, accuracy is
            // 1 - (100 - 87) / 100 = 0.87 and effectiveness is (1000000 - 5000 - 13) / 999900.
            // A null distance count fails on unboxing.
            if (fileName != null && !fileName.endsWith("g.json")) {
                // These recall;time lines are printed before evaluateExperiments redirects
                // System.out, so they go to the console and not to the CSV.
                System.out.println(recallSecondary+";"+ approxQuery.getTime());
                approxQuery.getLocatorURI();
                float recallPrimary = 100.f;
                float dcPrimary = 1000000;
                secondaryFilteringAccuracy = 1.f - (recallPrimary - recallSecondary) / recallPrimary;
                secondaryFilteringEffectiveness = (dcPrimary - approxQuery.getDistanceComputations() - (recallPrimary - recallSecondary)) / (dcPrimary - recallPrimary);
            } else {
                recallAfterPrimaryFiltering.put(approxQuery.getLocatorURI(), recallSecondary);
                dcAfterPrimaryFiltering.put(approxQuery.getLocatorURI(), approxQuery.getDistanceComputations());
                secondaryFilteringAccuracy = 1.0f;
                secondaryFilteringEffectiveness = 0.0f;
            }
            // The column order must match the header in printForPlotLy after its leading Candset
            // column. Element 0 must stay the Float recall, because ObjectArrayFloatComparator
            // casts it.
            Object[] value = {recallSecondary, approxQuery.getDistanceComputations(), approxQuery.getTime(),
                relativeErrorOnDist, secondaryFilteringAccuracy, secondaryFilteringEffectiveness,
                correctDists.get(approxDists.size() - 1),
                approxQuery.getLocatorURI()
            };
            recallsAndQueryLocators.add(value);
        }
        // Reached when the list is empty or no query in it has a file name.
        if (fileName == null) {
            fileName = "-1";
        }
        // Sorts each file's rows by ascending recall; rows with equal recall keep their input
        // order, because Collections.sort is stable.
        Collections.sort(recallsAndQueryLocators, comp);
        // A later list with the same file name replaces the earlier one.
        ret.put(fileName, recallsAndQueryLocators);
    }

    /**
     * Orders rows by the Float recall in element 0; Float.compareTo places NaN after every number.
     */
    private static class ObjectArrayFloatComparator implements Comparator<Object[]> {

        public ObjectArrayFloatComparator() {
        }

        @Override
        public int compare(Object[] o1, Object[] o2) {
            Float f1 = (Float) o1[0];
            Float f2 = (Float) o2[0];
            return f1.compareTo(f2);
        }

    }

    /**
     * for the given folder and its files, we compute main statistics (cand set
     * size, recall, time,...)
     *
     * @param groundTruthPath
     * @param folder
     * @param output
     * @param k - value of nearest neighbours.
     * @throws FileNotFoundException
     * @throws NullPointerException
     */
    private static void evaluateExperiments(String groundTruthPath, String folder, String output, Integer k) throws FileNotFoundException {
        // listFiles returns null when folder is not a readable directory, and the loop below then
        // throws NullPointerException. The order of the returned files is not defined.
        File[] files = new File(folder).listFiles((File dir, String name) -> name.endsWith(".txt"));
        // Null makes printForPlotLy print every file.
        String[] printedValues = null;

        //groundTruth
        List<Messif2KNNResultFileParser.EvaluatedQuery> groundTruth = new Messif2KNNResultFileParser(groundTruthPath, k).getEvaluatedQueries();
        List<List<Messif2KNNResultFileParser.EvaluatedQuery>> approxEvaluations = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            List<Messif2KNNResultFileParser.EvaluatedQuery> approxEvaluation = new Messif2KNNResultFileParser(files[i].getAbsolutePath(), k).getEvaluatedQueries();
            // Files that yield no queries are left out, so every list passed on holds at least one
            // query.
            if (!approxEvaluation.isEmpty()) {
                approxEvaluations.add(approxEvaluation);
            }
        }
        
        Map<String, List<Object[]>> recalls = evaluateRecallsAndOtherInfo(groundTruth, approxEvaluations);
        // Creates or truncates the output file and sends all later System.out output there. This
        // PrintStream does not flush on each line, so the flush below pushes out the buffered
        // rows.
        System.setOut(new PrintStream(output));
        printForPlotLy(recalls,printedValues);
        System.out.flush();
    }

    private static void printForPlotLy(Map<String, List<Object[]>> recallsForCandSetSize, String[] printedValues) {
        System.out.println("Candset;Recall secondary;Distance computations;Time;Relative error on dist;SFA;SFE;Last distance (range);Query locator");
        for (Map.Entry<String, List<Object[]>> recallsForCandSetSizesEntries : recallsForCandSetSize.entrySet()) {
            String candSetSize = recallsForCandSetSizesEntries.getKey();
            // A filter, when given, must be sorted ascending for binarySearch to work; keys not
            // found in it are skipped.
            if(printedValues!=null && Arrays.binarySearch(printedValues, candSetSize)<0){
                continue; //do not print this value
            }
            List<Object[]> recallsAndQueryLocators = recallsForCandSetSizesEntries.getValue();
            for (Object[] info : recallsAndQueryLocators) {
                System.out.print(candSetSize);
                for (int i = 0; i < info.length; i++) {
                    // Each value prints through its toString, so a missing time or distance count
                    // appears as "null".
                    System.out.print(";" + info[i]);

                }
                System.out.println();
            }
            System.out.println();

        }
    }

}
