// Stands in for MESSIF's messif.data.util.StreamDataObjectIterator.
package messif.data.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import messif.data.DataObject;
import messif.record.RecordImpl;

/**
 * Reads the objects of a file holding one JSON object a line. Arrays of numbers with a decimal
 * point or exponent become float[], arrays of whole numbers long[], nested objects RecordImpl and
 * other arrays Object[].
 */
public class StreamDataObjectIterator implements Iterator<DataObject> {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final String path;
    private BufferedReader reader;
    private String nextLine;

    public StreamDataObjectIterator(String path) throws IOException {
        this.path = path;
        this.reader = new BufferedReader(new FileReader(path));
    }

    public StreamDataObjectIterator(BufferedReader reader) {
        this.path = null;
        this.reader = reader;
    }

    @Override
    public boolean hasNext() {
        try {
            while (nextLine == null || nextLine.isBlank()) {
                nextLine = reader.readLine();
                if (nextLine == null) {
                    return false;
                }
            }
            return true;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public DataObject next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        try {
            return new DataObject(toMap(MAPPER.readTree(nextLine)));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } finally {
            nextLine = null;
        }
    }

    /** Starts again at the first object of the file. */
    public void reset() throws IOException {
        reader.close();
        reader = new BufferedReader(new FileReader(path));
        nextLine = null;
    }

    /** The object at the 0-based position from the start of the file. */
    public DataObject getObjectByPosition(int position) throws IOException {
        reset();
        for (int i = 0; i < position; i++) {
            next();
        }
        return next();
    }

    private static Map<String, Object> toMap(JsonNode node) {
        Map<String, Object> map = new LinkedHashMap<>();
        node.properties().forEach(field -> map.put(field.getKey(), toValue(field.getValue())));
        return map;
    }

    private static Object toValue(JsonNode node) {
        if (node.isObject()) {
            return new RecordImpl(toMap(node));
        }
        if (!node.isArray()) {
            return node.isNumber() ? node.numberValue() : node.isTextual() ? node.textValue() : node.isBoolean() ? (Object) node.booleanValue() : null;
        }
        boolean numbers = node.size() > 0;
        boolean floats = false;
        for (JsonNode item : node) {
            numbers &= item.isNumber();
            floats |= item.isFloatingPointNumber();
        }
        if (numbers) {
            return floats ? MAPPER.convertValue(node, float[].class) : MAPPER.convertValue(node, long[].class);
        }
        Object[] items = new Object[node.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = toValue(node.get(i));
        }
        return items;
    }
}
