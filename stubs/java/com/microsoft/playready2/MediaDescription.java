// Stand-in for the Microsoft PlayReady SDK v2 (com.microsoft.playready2, not served): the streams
// of the media, read from its Smooth Streaming manifest (SmoothStreamingMedia: Duration/TimeScale,
// one StreamIndex per stream with its Type, Name, Language and QualityLevels, and the PlayReady
// Protection header with the key id and LA_URL). The first video and the first audio stream start
// selected; text streams start unselected.
package com.microsoft.playready2;

import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class MediaDescription {

    private static final String PLAYREADY_SYSTEM_ID = "9a04f079-9840-4286-ab92-e65be0885f95";

    private final List<MediaStream> streams = new ArrayList<>();
    final long durationMs;
    /** Key id (base64) and licence server of the PlayReady header; null for clear content. */
    String keyId;
    String licenseServerUrl;

    private MediaDescription(long durationMs) {
        this.durationMs = durationMs;
    }

    public int getStreamCount() {
        return streams.size();
    }

    public MediaStream getStreamAt(int index) {
        return streams.get(index);
    }

    List<MediaStream> streams() {
        return streams;
    }

    static MediaDescription load(String uri) throws IOException, MediaException {
        Document manifest;
        try (InputStream in = open(uri)) {
            manifest = parse(in);
        }
        Element root = manifest.getDocumentElement();
        if (!"SmoothStreamingMedia".equals(root.getNodeName())) {
            throw new MediaException("Not a Smooth Streaming manifest (root " + root.getNodeName() + "): " + uri);
        }
        long timeScale = number(root, "TimeScale", 10000000L);
        MediaDescription description = new MediaDescription(number(root, "Duration", 0) * 1000 / timeScale);
        boolean videoSelected = false;
        boolean audioSelected = false;
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            if ("StreamIndex".equals(element.getNodeName())) {
                MediaStream stream = stream(element, videoSelected, audioSelected);
                videoSelected |= stream.isCurrentlySelected() && stream.getMediaInfo().getType() == MediaInfo.MediaType.VIDEO;
                audioSelected |= stream.isCurrentlySelected() && stream.getMediaInfo().getType() == MediaInfo.MediaType.AUDIO;
                description.streams.add(stream);
            } else if ("Protection".equals(element.getNodeName())) {
                NodeList headers = element.getElementsByTagName("ProtectionHeader");
                for (int i = 0; i < headers.getLength(); i++) {
                    Element header = (Element) headers.item(i);
                    if (PLAYREADY_SYSTEM_ID.equalsIgnoreCase(header.getAttribute("SystemID").replaceAll("[{}]", ""))) {
                        readPlayReadyHeader(description, header.getTextContent().trim());
                    }
                }
            }
        }
        return description;
    }

    private static MediaStream stream(Element index, boolean videoSelected, boolean audioSelected) throws MediaException {
        MediaInfo.MediaType type;
        switch (index.getAttribute("Type").toLowerCase()) {
            case "video": type = MediaInfo.MediaType.VIDEO; break;
            case "audio": type = MediaInfo.MediaType.AUDIO; break;
            case "text": type = MediaInfo.MediaType.TEXT; break;
            default: type = MediaInfo.MediaType.UNKNOWN;
        }
        // The player plays the quality level with the highest bitrate.
        Element played = null;
        NodeList levels = index.getElementsByTagName("QualityLevel");
        for (int i = 0; i < levels.getLength(); i++) {
            Element level = (Element) levels.item(i);
            if (played == null || number(level, "Bitrate", 0) > number(played, "Bitrate", 0)) {
                played = level;
            }
        }
        VideoInfo videoInfo = null;
        if (type == MediaInfo.MediaType.VIDEO) {
            Element sized = played != null && played.hasAttribute("MaxWidth") ? played : index;
            videoInfo = new VideoInfo((int) number(sized, "MaxWidth", 0), (int) number(sized, "MaxHeight", 0));
        }
        String language = index.hasAttribute("Language") ? index.getAttribute("Language") : null;
        MediaInfo info = new MediaInfo(type, language, played != null ? number(played, "Bitrate", 0) : 0, videoInfo);
        boolean selected = (type == MediaInfo.MediaType.VIDEO && !videoSelected) || (type == MediaInfo.MediaType.AUDIO && !audioSelected);
        return new MediaStream(index.getAttribute("Name"), info, selected);
    }

    /**
     * A PlayReady Object: length (4 bytes), record count (2), then records of type (2), length (2) and
     * data, little endian; record type 1 is the WRMHEADER in UTF-16LE.
     */
    private static void readPlayReadyHeader(MediaDescription description, String base64) throws MediaException {
        try {
            ByteBuffer object = ByteBuffer.wrap(Base64.decode(base64, Base64.DEFAULT)).order(ByteOrder.LITTLE_ENDIAN);
            object.getInt();
            int records = object.getShort() & 0xffff;
            for (int r = 0; r < records; r++) {
                int type = object.getShort() & 0xffff;
                int length = object.getShort() & 0xffff;
                byte[] data = new byte[length];
                object.get(data);
                if (type == 1) {
                    Document header = parse(new ByteArrayInputStream(new String(data, StandardCharsets.UTF_16LE).getBytes(StandardCharsets.UTF_8)));
                    NodeList kid = header.getElementsByTagName("KID");
                    NodeList laUrl = header.getElementsByTagName("LA_URL");
                    if (kid.getLength() > 0) {
                        Element first = (Element) kid.item(0);
                        description.keyId = first.hasAttribute("VALUE") ? first.getAttribute("VALUE") : first.getTextContent().trim();
                    }
                    if (laUrl.getLength() > 0) {
                        description.licenseServerUrl = laUrl.item(0).getTextContent().trim();
                    }
                }
            }
        } catch (IllegalArgumentException | BufferUnderflowException | IOException e) {
            throw new MediaException("Unreadable PlayReady header: " + e, e);
        }
        if (description.keyId == null || description.keyId.isEmpty()) {
            throw new MediaException("PlayReady header without a key id");
        }
    }

    private static InputStream open(String uri) throws IOException {
        if (uri.startsWith("/")) {
            return new FileInputStream(uri);
        }
        URLConnection connection = new URL(uri).openConnection();
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
        }
        return connection.getInputStream();
    }

    private static Document parse(InputStream in) throws IOException, MediaException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new MediaException("Not XML: " + e.getMessage(), e);
        }
    }

    private static long number(Element element, String attribute, long otherwise) throws MediaException {
        String value = element.getAttribute(attribute);
        try {
            return value.isEmpty() ? otherwise : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new MediaException("Bad " + attribute + " in manifest: " + value, e);
        }
    }
}
