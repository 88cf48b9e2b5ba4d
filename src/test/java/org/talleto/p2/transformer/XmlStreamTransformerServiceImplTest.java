/*
 * Tests the host's XML stream transformer service, which rewrites P2 metadata while streaming it.
 * In artifacts metadata, the p2.mirrorsURL property and properties without a value are dropped
 * from the first repository-level properties block, and its size is fixed. In content metadata,
 * the references block is dropped with all it contains. In composite children, locations are
 * rewritten under BASE_URL/p2, using the remote URLs of the virtual p2 repository's members. The
 * transform helper builds a transformer for a resource kind and streams text through it; every
 * other event passes through unchanged.
 */
package org.talleto.p2.transformer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talleto.host.ExampleHost;
import org.talleto.p2.P2TestSite;
import org.talleto.p2.common.P2Resource;
import org.talleto.p2.common.P2Utils;

import static org.junit.Assert.*;

public class XmlStreamTransformerServiceImplTest {
    private static final String BASE_URL = "http://localhost:8081/talleto";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ExampleHost host;
    private XmlStreamTransformerService service;

    @Before
    public void setUp() throws Exception {
        host = P2TestSite.host(tmp.getRoot(),
                "remote.eclipse.url=http://localhost:1/eclipse",
                "virtual.p2.repositories=eclipse",
                "virtual.p2.p2Urls=");
        service = host.context.beanForType(XmlStreamTransformerService.class);
    }

    private String transform(P2Resource resource, String xml) throws Exception {
        // Maps the remote URLs of p2's members, here only eclipse, to locations under BASE_URL.
        XmlTransformer transformer = service.getXmlTransformer(resource,
                P2Utils.getRemoteUrls(BASE_URL, host.repositoryService.virtualRepositoryByKey("p2")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        service.getXmlStreamTransformer(transformer, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
                out).writeAll();
        // Whitespace between tags is removed so the assertions ignore indentation.
        return out.toString("UTF-8").replaceAll(">\\s+<", "><").trim();
    }

    @Test
    public void transformCommandRewritesEachKindOfP2Metadata() throws Exception {
        File artifacts = tmp.newFile("artifacts.xml");
        FileUtils.writeStringToFile(artifacts, "<?xml version='1.0' encoding='UTF-8'?>\n<repository name='r'>"
                + "<properties size='2'><property name='p2.mirrorsURL' value='http://m'/>"
                + "<property name='p2.compressed' value='true'/></properties></repository>", "UTF-8");
        // mirrorsURL is dropped and size goes from 2 to 1; the writer emits double quotes and
        // explicit end tags.
        String out = host.run("transform", "p2", BASE_URL, artifacts.getPath()).replaceAll(">\\s+<", "><");
        assertTrue(out, out.endsWith("<repository name=\"r\"><properties size=\"1\">"
                + "<property name=\"p2.compressed\" value=\"true\"></property></properties></repository>\n"));

        assertEquals("<repository><units size=\"0\"></units></repository>", transform(P2Resource.content,
                "<repository><references size='1'><repository url='http://x'/></references><units size='0'/></repository>"));

        assertEquals("<repository><children size=\"3\"><child location=\"" + BASE_URL + "/p2/eclipse/a\"></child>"
                + "<child location=\"" + BASE_URL + "/p2/b\"></child><child location=\"relative\"></child></children></repository>",
                transform(P2Resource.compositeArtifacts, "<repository><children size='3'>"
                        + "<child location='http://localhost:1/eclipse/a'/><child location='http://other/b'/>"
                        + "<child location='relative'/></children></repository>"));
    }

    @Test
    public void artifactsKeepNestedAndLaterPropertiesBlocks() throws Exception {
        // Of the first block's three properties, both mirrorsURL and the one without a value are
        // dropped (size 1); the second block and the nested artifact properties keep mirrorsURL.
        String out = transform(P2Resource.artifacts, "<repository><properties size='3'>"
                + "<property name='a' value='1'/><property name='p2.mirrorsURL' value='http://m'/><property name='half'/>"
                + "</properties><properties size='1'><property name='p2.mirrorsURL' value='kept'/></properties>"
                + "<artifacts><artifact><properties><property name='p2.mirrorsURL' value='kept too'/></properties>"
                + "</artifact></artifacts></repository>");
        assertEquals("<repository><properties size=\"1\"><property name=\"a\" value=\"1\"></property></properties>"
                + "<properties size=\"1\"><property name=\"p2.mirrorsURL\" value=\"kept\"></property></properties>"
                + "<artifacts><artifact><properties><property name=\"p2.mirrorsURL\" value=\"kept too\"></property>"
                + "</properties></artifact></artifacts></repository>", out);
    }

    @Test
    public void droppedElementsTakeTheirChildrenWhileOtherEventsPassThrough() throws Exception {
        // The processing instruction, DOCTYPE and comment pass through, and the references element
        // disappears with a, b and c inside it.
        String out = transform(P2Resource.content, "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<?metadataRepository version='1.1.0'?><!DOCTYPE repository [<!ENTITY e 'x'>]>"
                + "<repository><!-- note --><references><a><b><c/></b></a></references>"
                + "<unit><![CDATA[<raw>]]>&e;text</unit></repository>");
        assertTrue(out, out.contains("<?metadataRepository version='1.1.0'?><!DOCTYPE repository [<!ENTITY e 'x'>]>"));
        // The JDK's reader reports CDATA as text, which is written escaped
        assertTrue(out, out.endsWith("<repository><!-- note --><unit>&lt;raw&gt;&e;text</unit></repository>"));
    }
}
