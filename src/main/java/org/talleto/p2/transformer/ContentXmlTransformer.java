package org.talleto.p2.transformer;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

@SuppressWarnings({"JavadocReference"})
class ContentXmlTransformer extends PassThroughXmlTransformer {
    /**
     * Only cares about the references element that needs to be removed.
     * @return True to delete the references element.
     */
    public boolean transformElement(XMLStreamReader reader, XMLStreamWriter writer) throws XMLStreamException {
        String localName = reader.getLocalName();
        // Nothing is written and true is returned, so the references element, its descendants and
        // its end tag are all dropped.
        if ("references".equals(localName)) {
            return true;
        } else {
            return super.transformElement(reader, writer);
        }
    }
}
