/*
 * Copies each start element's local name and attributes to the writer and never asks for deletion,
 * so the stream transformer writes every end tag itself. Namespace prefixes are not carried over.
 */
package org.talleto.p2.transformer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

class PassThroughXmlTransformer implements XmlTransformer {
    public boolean transformElement(XMLStreamReader reader, XMLStreamWriter writer) throws XMLStreamException {
        String localName = reader.getLocalName();
        writer.writeStartElement(localName);
        int len = reader.getAttributeCount();
        for (int i = 0; i < len; i++) {
            writer.writeAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
        }
        return false;
    }

    public boolean endElement(XMLStreamWriter writer) throws XMLStreamException {
        return false;
    }
}
