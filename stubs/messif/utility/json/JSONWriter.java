// Stands in for MESSIF's messif.utility.json.JSONWriter; Jackson writes the JSON.
package messif.utility.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

/** Writes maps as JSON objects, nested records and arrays included, and plain text. */
public class JSONWriter implements Closeable {

    private final Writer writer;
    private final ObjectWriter json;

    public JSONWriter(Writer writer, boolean indent) {
        this.writer = writer;
        ObjectMapper mapper = new ObjectMapper();
        this.json = indent ? mapper.writerWithDefaultPrettyPrinter() : mapper.writer();
    }

    public JSONWriter(OutputStream stream, boolean indent) {
        this(new OutputStreamWriter(stream, StandardCharsets.UTF_8), indent);
    }

    public void write(Map<String, Object> map) throws IOException {
        writer.write(json.writeValueAsString(map));
    }

    public void write(String text) throws IOException {
        writer.write(text);
    }

    public Writer getUnderlyingWriter() {
        return writer;
    }

    public void flush() throws IOException {
        writer.flush();
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }
}
