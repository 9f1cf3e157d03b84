package com.solrivo.direct.videodownloaderfortwitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the web download service that MainActivity scrapes, on 127.0.0.1 at a free port.
 * POST /download.php with URL=<link> answers, for a Twitter status link, a page in the service's
 * shape: the tweet's text in a p, an img-thumbnail (served at GET /thumb/ID.png) and a table with
 * one link per video size and one for the sound alone; for any other link, a page without the table.
 */
public class DownloadServiceStandIn {

    private static final Pattern STATUS = Pattern.compile("^https?://([\\w-]+\\.)*twitter\\.com/(\\w+)/status/(\\d+)");
    private static final String[] SIZES = {"1280x720", "640x360", "320x180"};

    private final HttpServer server;

    public DownloadServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/download.php", this::download);
        server.createContext("/thumb/", this::thumb);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void download(HttpExchange exchange) throws IOException {
        String form = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
        String link = form != null && form.startsWith("URL=") ? URLDecoder.decode(form.substring(4), "UTF-8") : "";
        Matcher status = STATUS.matcher(link);
        StringBuilder page = new StringBuilder("<html><body>");
        if (status.find()) {
            String user = status.group(2), id = status.group(3);
            page.append("<img class=\"img-responsive img-thumbnail\" src=\"").append(url("/thumb/" + id + ".png")).append("\">")
                    .append("<p>Video ").append(id).append(" by ").append(user).append("</p>")
                    .append("<table class=\"table table-bordered table-hover table-striped\">");
            for (String size : SIZES)
                page.append(row(size, url("/ext_tw_video/" + id + "/pu/vid/" + size + "/" + id + ".mp4")));
            page.append(row("MP3", url("/ext_tw_video/" + id + "/pu/" + id + ".mp3"))).append("</table>");
        } else {
            page.append("<p>No video could be found in this link.</p>");
        }
        send(exchange, "text/html", page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String row(String label, String videoUrl) {
        return "<tr><td>" + label + "</td><td><a onclick=\"downloadX('" + videoUrl + "')\" href=\"#\">Download</a></td></tr>";
    }

    private void thumb(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().replaceAll("\\D", "");
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(id.hashCode()));
        graphics.fillRect(0, 0, 64, 36);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
