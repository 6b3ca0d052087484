package com.mivorio.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the outside servers the app fetches from (radio streams and their stats pages,
 * playlists, podcast feeds, YouTube channel feeds, the Twitter REST API). It runs on this machine
 * only, on http://localhost:8765/, and computes each answer from the data files under stubs/data.
 */
public final class StandInServer
{
    public static final int PORT = 8765;
    private static HttpServer server;

    private StandInServer()
    {
    }

    /** Starts the server once per JVM; a server already listening on the port is used as it is. */
    public static synchronized void start() throws IOException
    {
        if (server != null)
            return;
        File data = new File(System.getProperty("standin.data", "stubs/data")).getAbsoluteFile();
        HttpServer s;
        try
        {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 16);
        }
        catch (BindException alreadyRunning)
        {
            return;
        }
        s.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        // the routes of each area: s.createContext("/path", handler);
        s.createContext("/youtube/", new YouTubeFeedHandler(new File(data, "youtube")));
        s.createContext("/podcast/", new PodcastFeedHandler(new File(data, "podcast")));
        AudioStandIn.register(s, new File(data, "audio"));
        s.createContext("/twitter/", new TwitterApiHandler(new File(data, "twitter")));
        s.start();
        server = s;
    }

    public static void main(String[] args) throws Exception
    {
        start();
        System.out.println("stand-in server on http://localhost:" + PORT + "/");
        Thread.currentThread().join();
    }
}
