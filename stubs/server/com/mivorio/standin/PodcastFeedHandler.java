package com.mivorio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Stands in for the podcast hosts: /podcast/NNNN/feed.xml is an RSS 2.0 feed (with iTunes tags)
 * built from stubs/data/podcast/NNNN/channel.txt and episodes.txt (date, audio file, title,
 * description, left out of the item when empty; newest episode first), and
 * /podcast/NNNN/media/FILE serves an episode's audio file as its enclosure. An enclosure's length
 * is the file's size; its itunes:duration is read from the file's WAV header and left out for
 * other files. An episode without an audio file has no enclosure.
 * A "rate" in channel.txt paces the enclosures of that host to that many bytes a second.
 */
final class PodcastFeedHandler implements HttpHandler
{
    private final File dir;

    PodcastFeedHandler(File dir)
    {
        this.dir = dir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            // "", "podcast", NNNN, "feed.xml" | "media", FILE
            File podcast = parts.length >= 4 && parts[2].matches("[0-9]+") ? new File(dir, parts[2]) : null;
            if (podcast != null && parts.length == 4 && parts[3].equals("feed.xml") && podcast.isDirectory())
            {
                String base = "http://" + host(exchange) + "/podcast/" + parts[2] + "/";
                send(exchange, 200, "application/rss+xml; charset=utf-8", feed(podcast, base).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File media = podcast != null && parts.length == 5 && parts[3].equals("media") && !parts[4].startsWith(".") ? new File(podcast, parts[4]) : null;
            if (media != null && media.isFile() && mimeType(media) != null)
            {
                byte[] audio = Files.readAllBytes(media.toPath());
                int rate = Integer.parseInt(channel(podcast).getProperty("rate", "0"));
                if (rate > 0)
                    sendPaced(exchange, mimeType(media), audio, rate);
                else
                    send(exchange, 200, mimeType(media), audio);
                return;
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            exchange.close();
        }
    }

    private static String host(HttpExchange exchange)
    {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host != null ? host : "localhost:" + StandInServer.PORT;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head)
        {
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        }
    }

    /** A host with a "rate" in channel.txt sends its episodes at that many bytes a second. */
    private static void sendPaced(HttpExchange exchange, String type, byte[] body, int rate) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            int chunk = Math.max(1, rate / 10);
            for (int sent = 0; sent < body.length; sent += chunk)
            {
                out.write(body, sent, Math.min(chunk, body.length - sent));
                out.flush();
                Thread.sleep(100);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        catch (IOException clientLeft)
        {
            // the client stopped reading (a cancelled download)
        }
    }

    private static Properties channel(File podcast) throws IOException
    {
        Properties channel = new Properties();
        channel.load(Files.newBufferedReader(new File(podcast, "channel.txt").toPath(), StandardCharsets.UTF_8));
        return channel;
    }

    private static String feed(File podcast, String base) throws IOException
    {
        Properties channel = channel(podcast);
        List<String[]> episodes = new ArrayList<>();
        for (String line : Files.readAllLines(new File(podcast, "episodes.txt").toPath(), StandardCharsets.UTF_8))
        {
            if (!line.trim().isEmpty())
                episodes.add(line.split("\t", -1));
        }
        episodes.sort((a, b) -> b[0].compareTo(a[0]));

        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            .append("<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n");
        element(xml, "title", channel.getProperty("title", ""));
        element(xml, "link", base);
        element(xml, "description", channel.getProperty("description", ""));
        element(xml, "itunes:author", channel.getProperty("author", ""));
        for (String[] e : episodes)
        {
            Date date;
            try
            {
                date = in.parse(e[0]);
            }
            catch (java.text.ParseException bad)
            {
                throw new IOException("bad date in " + podcast + ": " + e[0]);
            }
            xml.append("<item>\n");
            element(xml, "title", e[2]);
            if (e.length > 3 && !e[3].isEmpty())
                element(xml, "description", e[3]);
            element(xml, "pubDate", rfc822.format(date));
            element(xml, "guid", base + "episode/" + e[0].replaceAll("[^0-9]", ""));
            File audio = e[1].isEmpty() ? null : new File(podcast, e[1]);
            if (audio != null && audio.isFile())
            {
                xml.append("  <enclosure url=\"").append(escape(base + "media/" + e[1]))
                    .append("\" length=\"").append(audio.length())
                    .append("\" type=\"").append(mimeType(audio)).append("\"/>\n");
                int seconds = wavSeconds(audio);
                if (seconds >= 0)
                    element(xml, "itunes:duration", String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            }
            xml.append("</item>\n");
        }
        return xml.append("</channel>\n</rss>\n").toString();
    }

    private static void element(StringBuilder xml, String name, String text)
    {
        xml.append("  <").append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
    }

    private static String escape(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String mimeType(File file)
    {
        String name = file.getName();
        if (name.endsWith(".wav"))
            return "audio/x-wav";
        if (name.endsWith(".ogg"))
            return "audio/ogg";
        return null;
    }

    /** The playing time of a WAV file in whole seconds (data size / byte rate), or -1 for another file. */
    private static int wavSeconds(File file) throws IOException
    {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() < 12 || b.getInt(0) != 0x46464952 /* RIFF */ || b.getInt(8) != 0x45564157 /* WAVE */)
            return -1;
        int byteRate = 0;
        for (int pos = 12; pos + 8 <= b.limit(); )
        {
            int id = b.getInt(pos);
            int size = b.getInt(pos + 4);
            if (id == 0x20746d66 /* "fmt " */)
                byteRate = b.getInt(pos + 16);
            else if (id == 0x61746164 /* "data" */ && byteRate > 0)
                return Math.round((float) size / byteRate);
            pos += 8 + size + (size & 1);
        }
        return -1;
    }
}
