/*
 * Serves Atom feeds and flat thumbnails from tab-separated channel files in one folder: handle
 * routes by path, feed reads and sorts one file, and isListed scans every file for a video id
 * before thumbnail draws its image.
 */
package com.mivorio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stands in for the YouTube channel video feeds and their video thumbnails. Each channel is a
 * file {@code <channel_id>.tsv} in the data folder: its first line is the channel's title, each
 * further line a video (video id, published time in ISO-8601, title, description; tab between).
 * {@code /youtube/feeds/videos.xml?channel_id=ID} answers the channel's 15 newest videos as an
 * Atom feed; {@code /youtube/vi/VIDEO/default.png} a 120x90 PNG of one colour computed from the
 * video id, for the videos that a channel file lists (404 otherwise).
 */
final class YouTubeFeedHandler implements HttpHandler
{
    private static final int FEED_SIZE = 15;
    private final File dir;

    YouTubeFeedHandler(File dir)
    {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException
    {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        try
        {
            if (path.equals("/youtube/feeds/videos.xml") && query != null && query.startsWith("channel_id="))
            {
                File channel = new File(dir, query.substring("channel_id=".length()) + ".tsv");
                if (channel.getParentFile().equals(dir) && channel.isFile())
                {
                    send(ex, 200, "application/atom+xml; charset=UTF-8", feed(channel).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            else if (path.startsWith("/youtube/vi/") && path.endsWith("/default.png"))
            {
                String videoId = path.substring("/youtube/vi/".length(), path.length() - "/default.png".length());
                if (isListed(videoId))
                {
                    send(ex, 200, "image/png", thumbnail(videoId));
                    return;
                }
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            ex.close();
        }
    }

    private String feed(File channel) throws IOException
    {
        List<String> lines = Files.readAllLines(channel.toPath(), StandardCharsets.UTF_8);
        List<String[]> videos = new ArrayList<>();
        for (String line : lines.subList(1, lines.size()))
        {
            if (!line.isBlank())
                videos.add(line.split("\t", -1));
        }
        // ISO-8601 times in one zone sort as text: newest first
        videos.sort((a, b) -> b[1].compareTo(a[1]));
        String channelId = channel.getName().replace(".tsv", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\">\n");
        xml.append(" <id>yt:channel:").append(esc(channelId)).append("</id>\n");
        xml.append(" <yt:channelId>").append(esc(channelId)).append("</yt:channelId>\n");
        xml.append(" <title>").append(esc(lines.get(0))).append("</title>\n");
        for (String[] v : videos.subList(0, Math.min(FEED_SIZE, videos.size())))
        {
            // Entries carry only id, video id, title, published time and a media group, unlike the
            // YouTube feed, whose entries also hold link, author and updated elements.
            xml.append(" <entry>\n  <id>yt:video:").append(esc(v[0])).append("</id>\n");
            xml.append("  <yt:videoId>").append(esc(v[0])).append("</yt:videoId>\n");
            xml.append("  <title>").append(esc(v[2])).append("</title>\n");
            xml.append("  <published>").append(esc(v[1])).append("</published>\n");
            xml.append("  <media:group>\n   <media:title>").append(esc(v[2])).append("</media:title>\n");
            xml.append("   <media:thumbnail url=\"http://localhost:").append(StandInServer.PORT).append("/youtube/vi/")
                    .append(esc(v[0])).append("/default.png\" width=\"120\" height=\"90\"/>\n");
            xml.append("   <media:description>").append(esc(v[3])).append("</media:description>\n  </media:group>\n </entry>\n");
        }
        return xml.append("</feed>\n").toString();
    }

    private boolean isListed(String videoId) throws IOException
    {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".tsv"));
        for (File f : files == null ? new File[0] : files)
        {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
            {
                if (line.startsWith(videoId + "\t"))
                    return true;
            }
        }
        return false;
    }

    private static byte[] thumbnail(String videoId) throws IOException
    {
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        // Each thumbnail is one flat colour taken from the video id's hash and written as PNG,
        // unlike YouTube, whose default thumbnail is a JPEG still of the video.
        Color colour = Color.getHSBColor((videoId.hashCode() & 0xff) / 256f, 0.6f, 0.8f);
        for (int y = 0; y < 90; y++)
            for (int x = 0; x < 120; x++)
                img.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(body);
        }
    }
}
