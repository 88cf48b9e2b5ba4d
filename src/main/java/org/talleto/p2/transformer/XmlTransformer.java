package org.talleto.p2.transformer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Invariant: a transformer returning true from transformElement must not write a start tag. One
 * returning true from endElement must write any end tag itself.
 */
public interface XmlTransformer {

    /**
     * Apply the transformation on the current reader and writer element.
     *
     * @param reader Current start element reader pointer
     * @param writer Current start element writer
     * @return True iff the element should be deleted (and the next elements until the children are consumed).
     */
    boolean transformElement(XMLStreamReader reader, XMLStreamWriter writer)
            throws XMLStreamException;

    /**
     * Apply the transformation on the current writer element. Used to modify an
     * element at the end element reading position (END_ELEMENT).
     *
     * @param writer Current end element writer
     * @return True iff the end element should be deleted.
     */
    boolean endElement(XMLStreamWriter writer) throws XMLStreamException;

}
