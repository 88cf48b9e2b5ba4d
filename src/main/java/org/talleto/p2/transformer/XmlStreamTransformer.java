/*
 * Streams one XML document from a StAX reader to a writer, event by event. Start and end elements
 * go to an XmlTransformer, while text, comments, processing instructions and the other listed
 * events are copied directly. A depth counter handles deletion: once transformElement returns
 * true, that element and its contents are skipped up to its matching end tag. writeAll drives the
 * loop, flushes, then closes the reader, the writer and both streams, so one instance serves a
 * single document.
 */
package org.talleto.p2.transformer;

import com.google.common.collect.Lists;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.IOUtils;

import static javax.xml.stream.XMLStreamConstants.*;

public final class XmlStreamTransformer implements Closeable {

    /**
     * Stateless, so one shared instance serves every stream; it is also used when the constructor
     * receives null.
     */
    public static final XmlTransformer PASS_THROUGH_TRANSFORMER = new PassThroughXmlTransformer();
    private final XmlTransformer transformer;
    /**
     * Holds the raw input and output streams, which are closed after the StAX reader and writer.
     */
    private final List<Closeable> toClose;

    private final XMLStreamReader reader;
    private final XMLStreamWriter writer;

    /**
     * 0 means writing normally. Deleting <a><b/></a> at a sets it to 1, b's start makes 2, b's end
     * 1 and a's end 0, and nothing is written.
     */
    private int deleteModeCounter;

    public XmlStreamTransformer(XmlTransformer transformer,
            final InputStream is, final OutputStream os,
            XMLStreamReader reader, XMLStreamWriter writer) {

        if (transformer != null) {
            this.transformer = transformer;
        } else {
            this.transformer = PASS_THROUGH_TRANSFORMER;
        }
        this.toClose = Lists.newArrayList();
        this.toClose.add(is);
        this.toClose.add(os);

        this.reader = reader;
        this.writer = writer;

        deleteModeCounter = 0;
    }

    public void writeAll() {
        try {
            // The current event is written before advancing, so the first event handled is
            // START_DOCUMENT.
            while (reader.hasNext()) {
                write();
                reader.next();
            }
            // Write the last event, which the loop does not reach
            write();
            //Need to flush manually since autoflush is not enabled on XMLStreamWriters.
            writer.flush();
        } catch (XMLStreamException e) {
            throw new RuntimeException("Could not copy XML streams due to:" + e.getMessage(), e);
        } finally {
            // Runs on both success and failure, so the streams are closed even when copying
            // throws.
            close();
        }
    }

    public void close() {
        try {
            // Each close failure is ignored so the later resources are still closed.
            reader.close();
        } catch (XMLStreamException ignored) {
        }
        try {
            writer.close();
        } catch (XMLStreamException ignored) {
        }
        for (Closeable closeable : toClose) {
            IOUtils.closeQuietly(closeable);
        }
    }

    public void write() throws XMLStreamException {
        // Inside a deleted subtree only element events are handled; text, comments and the rest are dropped.
        if (deleteModeCounter > 0 && !reader.isStartElement() && !reader.isEndElement()) {
            return;
        }
        // Event types not listed here, such as NAMESPACE or ATTRIBUTE, produce no output.
        switch (reader.getEventType()) {
            case START_ELEMENT:
                // handle element deletion
                if (deleteModeCounter > 0) {
                    //We are deleting an element, just update the counters
                    deleteModeCounter++;
                } else {
                    boolean isDeleted = transformer.transformElement(reader, writer);
                    if (isDeleted) {
                        deleteModeCounter++;
                    }
                }
                break;
            case END_ELEMENT:
                // Called for every end tag, even inside a deleted subtree, and before the counter
                // is checked. A true result skips both the decrement and the write.
                boolean isEndDeleted = transformer.endElement(writer);
                // handle element deletion
                if (!isEndDeleted) {
                    if (deleteModeCounter > 0) {
                        deleteModeCounter--;
                    } else {
                        // Closes the element most recently opened on the writer, which must be the
                        // start tag the transformer wrote.
                        writer.writeEndElement();
                    }
                }
                break;
            case PROCESSING_INSTRUCTION:
                writer.writeProcessingInstruction(reader.getPITarget(), reader.getPIData());
                writer.writeCharacters("\n");
                break;
            case CHARACTERS:
            case SPACE:
                writer.writeCharacters(
                        reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
                break;
            case COMMENT:
                writer.writeComment(reader.getText());
                break;
            case START_DOCUMENT:
                String encoding = reader.getCharacterEncodingScheme();
                String version = reader.getVersion();

                // Without a version no declaration is written, though the newline still is.
                if (encoding != null && version != null) {
                    writer.writeStartDocument(encoding, version);
                } else if (version != null) {
                    writer.writeStartDocument(version);
                }
                writer.writeCharacters("\n");
                break;
            case END_DOCUMENT:
                writer.writeEndDocument();
                break;
            case ENTITY_REFERENCE:
                // Reached when the reader does not replace entity references, as with the
                // service's input factory; the reference is written back by name rather than
                // expanded.
                writer.writeEntityRef(reader.getLocalName());
                break;
            case DTD:
                writer.writeDTD(reader.getText());
                break;
            case CDATA:
                writer.writeCData(reader.getText());
                break;
        }
    }
}
