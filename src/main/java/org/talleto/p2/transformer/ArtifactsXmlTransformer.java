/*
 * Rewrites the repository-level properties block of an artifacts XML document so that the
 * p2.mirrorsURL entry is dropped. Each start element is pushed onto a name stack that endElement
 * pops. Inside the first properties element directly under the root, property pairs are collected
 * instead of written. When that element closes, a fresh one is written with the remaining pairs,
 * and after that every element passes through. Each transformElement call must be matched by one
 * endElement call to keep the stack balanced.
 */
package org.talleto.p2.transformer;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Stack;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

@SuppressWarnings({"JavadocReference"})
class ArtifactsXmlTransformer extends PassThroughXmlTransformer {
    public static final String PROPERTIES = "properties";
    public static final String PROPERTY = "property";
    public static final String P2_MIRRORS_URL = "p2.mirrorsURL";
    // Names of the currently open elements, with the root at index 0.
    Stack<String> elementNames = new Stack<String>();
    // Set once the replacement properties element is written; after that no element is
    // intercepted.
    boolean removedMirror = false;
    // A repeated name keeps its last value, and HashMap iteration means the rewritten order need
    // not follow the input.
    Map<String, String> repoProps = Maps.newHashMap();

    /**
     * Only cares about the properties element containing the p2.mirrorsURL. The top element is artifacts so we are
     * looking at elementNames(artifact, properties, property)
     *
     * @return False; elements inside the repository properties are accumulated instead of written
     */
    public boolean transformElement(XMLStreamReader reader, XMLStreamWriter writer) throws XMLStreamException {
        String localName = reader.getLocalName();
        // The push happens before the check, so the properties element itself, at depth 2, already
        // counts as inside.
        elementNames.push(localName);
        if (!removedMirror && isInRepoProps()) {
            if (PROPERTY.equals(localName)) {
                String name = null;
                String value = null;
                int len = reader.getAttributeCount();
                for (int i = 0; i < len; i++) {
                    String attributeName = reader.getAttributeLocalName(i);
                    String attributeValue = reader.getAttributeValue(i);
                    if ("name".equals(attributeName)) {
                        name = attributeValue;
                    }
                    if ("value".equals(attributeName)) {
                        value = attributeValue;
                    }
                }
                // A property missing either attribute is left out of the output.
                if (name != null && value != null) {
                    repoProps.put(name, value);
                }
            }
            return false;
        } else {
            return super.transformElement(reader, writer);
        }
    }

    /**
     * If we are in the repo properties, accumulate but don't write.
     * In case we are at the end of the properties element, write the new accumulated repo properties.
     */
    public boolean endElement(XMLStreamWriter writer) throws XMLStreamException {
        // Read before the pop so that the closing properties tag still sees properties at index 1.
        boolean inRepoProps = isInRepoProps();
        String localName = elementNames.pop();
        if (!removedMirror && inRepoProps) {
            if (PROPERTIES.equals(localName)) {
                removedMirror = true;
                writer.writeStartElement(PROPERTIES);
                int size = repoProps.size();
                // Example: pairs a, b and p2.mirrorsURL give a size of 2.
                if (repoProps.containsKey(P2_MIRRORS_URL)) {
                    size--;
                }
                writer.writeAttribute("size", "" + size);
                for (Map.Entry<String, String> entry : repoProps.entrySet()) {
                    if (!P2_MIRRORS_URL.equals(entry.getKey())) {
                        writer.writeStartElement(PROPERTY);
                        writer.writeAttribute("name", entry.getKey());
                        writer.writeAttribute("value", entry.getValue());
                        writer.writeEndElement();
                    }
                }
                writer.writeEndElement();
            }
            // True stops the stream transformer from writing the original end tag, which for
            // properties was already written above.
            return true;
        } else {
            return super.endElement(writer);
        }
    }

    private boolean isInRepoProps() {
        // Index 1 is the root's child, so repository/artifacts/artifact/properties does not match,
        // because artifacts sits at that index.
        return elementNames.size() >= 2 && PROPERTIES.equals(elementNames.get(1));
    }
}
