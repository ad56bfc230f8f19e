/*
 * Finds the heap limit in megabytes for the client. It reads the heapLimitMB attribute of a
 * resourcesconfig element from the client's XML configuration and falls back to 512 when no usable
 * value is found. That number, together with a physical-memory provider, goes to
 * ArchitectureType.getXmxMB, which returns the final figure. A missing file, a read or XPath
 * failure, zero or several matches and a non-integer value all end up as null and so use the
 * default.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.XMLConstants;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MemoryConfiguration {

    /**
     * Heap limit in megabytes used whenever the configuration file yields no integer.
     */
    private static final int DEFAULT_XMX = 512;
    private static final Logger logger = LoggerFactory.getLogger(MemoryConfiguration.class);

    /**
     * Private constructor: the class has static methods only.
     */
    private MemoryConfiguration() {

    }

    public static int getXmxConfiguration(@Nonnull Path clientConfigXmlLocation, @Nonnull ArchitectureType architectureType) {
        Preconditions.checkNotNull(clientConfigXmlLocation, "clientConfigXmlLocation cannot be null");
        Preconditions.checkNotNull(architectureType, "architectureType cannot be null");

        Integer configHeapLimitMegabytes = getHeapLimitMegabytesFromConfigFile(clientConfigXmlLocation);
        // Example: with heapLimitMB="abc", tryParse returns null and 512 is used; with "2048",
        // 2048 is passed on.
        int heapLimitMegabytes = ObjectUtils.firstNonNull(configHeapLimitMegabytes, DEFAULT_XMX);
        // A new provider per call is cheap, because RamSizeProviderImpl measures memory once per
        // JVM in a static field.
        return architectureType.getXmxMB(heapLimitMegabytes, new RamSizeProviderImpl());
    }

    @Nullable
    public static Integer getHeapLimitMegabytesFromConfigFile(@Nonnull Path clientConfigXmlLocation) {
        Preconditions.checkNotNull(clientConfigXmlLocation, "clientConfigXmlLocation cannot be null");

        // Files.notExists is true only when absence is confirmed. If the status cannot be
        // determined, reading is attempted, and any failure is caught below.
        if (Files.notExists(clientConfigXmlLocation)) {
            logger.info("Could not find configuration file (normal on the first run): {}", clientConfigXmlLocation.toAbsolutePath());
            return null;
        }

        logger.info("Parsing [{}]", clientConfigXmlLocation.toAbsolutePath());
        try {
            String rawHeapLimitMegabytes = getHeapLimitMegabytesValueFromConfigFile(clientConfigXmlLocation);
            logger.info("Raw heapLimitMegabytes: [{}]", rawHeapLimitMegabytes);
            // Returns null for text that is not a plain integer or falls outside int range, for
            // example " 1024", "1024MB" or "".
            return Ints.tryParse(rawHeapLimitMegabytes);
        } catch (RuntimeException | IOException | XPathException e) {
            logger.warn("Could not read {}: {}", clientConfigXmlLocation.toAbsolutePath(), e.getMessage());
            return null;
        }
    }

    @Nullable
    public static String getHeapLimitMegabytesValueFromConfigFile(@Nonnull Path configFile) throws IOException, XPathException {
        Preconditions.checkNotNull(configFile, "configFile cannot be null");

        // The leading "//" matches a resourcesconfig element at any depth in the document.
        String heapLimitXpath = "//resourcesconfig/@heapLimitMB";
        // try-with-resources closes the file even when parsing or the single-attribute check
        // fails.
        try (InputStream fileInputStream = Files.newInputStream(configFile)) {
            NodeList nodes = getNodes(fileInputStream, heapLimitXpath);
            Attr attribute = getSingleAttribute(nodes);
            return attribute.getValue();
        }
    }

    private static NodeList getNodes(@Nonnull InputStream inputStream, String expression) throws XPathException {
        Preconditions.checkNotNull(inputStream, "inputStream cannot be null");

        XPathFactory factory = XPathFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

        XPath xpath = factory.newXPath();
        InputSource inputSource = new InputSource(inputStream);
        // XPath parses the whole stream into a document for this single evaluation and returns
        // every matching attribute node.
        return (NodeList) xpath.evaluate(expression, inputSource, XPathConstants.NODESET);
    }

    private static Attr getSingleAttribute(NodeList nodes) {
        // Exactly one match is required. Zero means the attribute is absent, and two or more means
        // several resourcesconfig elements carry it.
        Preconditions.checkArgument(nodes.getLength() == 1, "not a single node: %s", nodes.getLength());
        Node node = nodes.item(0);
        Preconditions.checkArgument(node.getNodeType() == Node.ATTRIBUTE_NODE, "not an attribute type: %s", node.getNodeType());
        return (Attr) node;
    }

}
