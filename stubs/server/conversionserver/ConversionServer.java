// Replacement of the conversion server that the app talks to, which can't be reached here: it serves
// the app's protocol on 127.0.0.1 with NanoHTTPD, reads the uploaded Word file with Apache POI and
// writes its text into the PDF with OpenPDF, paragraph by paragraph.
package conversionserver;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.extractor.ExtractorFactory;

public class ConversionServer extends NanoHTTPD {
    private final Map<String, String> texts = new ConcurrentHashMap<String, String>();
    private final Map<String, byte[]> pdfs = new ConcurrentHashMap<String, byte[]>();

    public ConversionServer() throws IOException {
        super("127.0.0.1", 0);
        start(SOCKET_READ_TIMEOUT, true);
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String[] path = session.getUri().split("/");
        String job = path.length > 3 ? path[2] + "/" + path[3] : "";
        try {
            if (path.length == 3 && path[1].equals("upload") && session.getMethod() == Method.POST) {
                return upload(session, path[2]);
            }
            if (path.length == 4 && path[1].equals("convert") && texts.containsKey(job)) {
                pdfs.put(job, pdf(texts.get(job)));
                return newFixedLengthResponse(Response.Status.OK, "application/json", "{}");
            }
            if (path.length == 5 && path[1].equals("download") && pdfs.containsKey(job)) {
                byte[] pdf = pdfs.get(job);
                return newFixedLengthResponse(Response.Status.OK, "application/pdf", new ByteArrayInputStream(pdf), pdf.length);
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
    }

    private Response upload(IHTTPSession session, String key) throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        session.parseBody(files);
        String id = new String(Files.readAllBytes(Paths.get(files.get("id"))), "UTF-8");
        String text;
        try (InputStream in = new FileInputStream(files.get("file"))) {
            text = ExtractorFactory.createExtractor(in).getText();
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"error\":\"Not a Word document\"}");
        }
        texts.put(key + "/" + id, text);
        return newFixedLengthResponse(Response.Status.OK, "application/json", "{\"id\":\"" + id + "\"}");
    }

    private static byte[] pdf(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        for (String paragraph : text.split("\n")) {
            document.add(new Paragraph(paragraph));
        }
        document.close();
        return out.toByteArray();
    }
}
