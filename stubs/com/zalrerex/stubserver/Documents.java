package com.zalrerex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The stand-in's document libraries, kept per user in memory. A document is uploaded (checked
 * against its md5; one the library holds already is not taken twice), then converted into pages
 * by a stand-in of the conversion service: plain PNG pages and thumbnails that show the
 * document's name and page number. A PDF gets one page per page object, any other file one page
 * per started 100 KB (at most 20); an empty file fails. Pictures uploaded for the board are kept
 * per user, one per md5. Calls name their user with ?access_token=, but a document's detail and
 * files are open to whoever has its id (students load them).
 */
class Documents {
    static final int CONVERTING = 1;
    static final int CONVERTED = 2;
    static final int FAILED = 3;
    /** Conversion time of one page. */
    private static final long PAGE_MS = 150;
    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    private final StubServer server;
    /** user id → the user's documents, in upload order */
    private final Map<String, List<Doc>> libraries = new ConcurrentHashMap<>();
    private final Map<String, Doc> docs = new ConcurrentHashMap<>();
    /** path under /doc/file/ → the file's bytes */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** user id → md5 → the board picture */
    private final Map<String, Map<String, JsonObject>> pictures = new ConcurrentHashMap<>();
    /** uploader id → user id, and back */
    private final Map<Long, String> uploaders = new ConcurrentHashMap<>();
    private final Map<String, Long> uploaderIds = new ConcurrentHashMap<>();
    private final AtomicLong lastUploader = new AtomicLong(5000);
    private final ExecutorService converter = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DocConverter");
        thread.setDaemon(true);
        return thread;
    });

    static class Doc {
        final String docId = UUID.randomUUID().toString();
        String name;
        String md5;
        byte[] bytes;
        volatile int status = CONVERTING;
        volatile int progress;
        volatile int pages;
    }

    Documents(StubServer server, HttpServer http) {
        this.server = server;
        System.setProperty("java.awt.headless", "true");
        server.route("/api/doc/check", this::check);
        server.route("/api/doc/upload", this::upload);
        server.route("/api/doc/status", this::status);
        server.route("/api/doc/list", this::list);
        server.route("/api/doc/detail", this::detail);
        server.route("/api/doc/pic/check", this::checkPictures);
        server.route("/api/doc/pic/upload", this::uploadPicture);
        http.createContext("/doc/file/", ex -> {
            byte[] bytes = files.get(ex.getRequestURI().getPath().substring("/doc/file/".length()));
            if (bytes == null) {
                StubServer.send(ex, 404, "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            StubServer.send(ex, 200, bytes);
        });
    }

    /** ?md5=: the library's document with that md5 (its state), or data without a docId. */
    private JsonObject check(HttpExchange ex) {
        String uid = server.userOf(ex);
        if (uid == null) {
            return expired();
        }
        Doc doc = byMd5(uid, StubServer.query(ex).get("md5"));
        return StubServer.ok(doc == null ? new JsonObject() : state(doc));
    }

    /** POST ?name=&md5=, the file as the body: the new (or held) document's state. */
    private JsonObject upload(HttpExchange ex) throws IOException {
        String uid = server.userOf(ex);
        if (uid == null) {
            return expired();
        }
        Map<String, String> q = StubServer.query(ex);
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String md5 = md5(bytes);
        if (!md5.equals(q.get("md5"))) {
            return StubServer.fail(1301, "文件校验失败");
        }
        synchronized (this) {
            Doc doc = byMd5(uid, md5);
            if (doc == null) {
                doc = new Doc();
                doc.name = q.getOrDefault("name", "document");
                doc.md5 = md5;
                doc.bytes = bytes;
                docs.put(doc.docId, doc);
                libraries.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(doc);
                Doc converting = doc;
                converter.execute(() -> convert(converting));
            }
            return StubServer.ok(state(doc));
        }
    }

    /** ?docId=: how far the user's document is converted. */
    private JsonObject status(HttpExchange ex) {
        String uid = server.userOf(ex);
        if (uid == null) {
            return expired();
        }
        Doc doc = docs.get(StubServer.query(ex).getOrDefault("docId", ""));
        if (doc == null || !libraries.getOrDefault(uid, List.of()).contains(doc)) {
            return StubServer.fail(1302, "文档不存在");
        }
        return StubServer.ok(state(doc));
    }

    /**
     * ?pid=&type=: the converted documents, newest first (the library has only its root folder,
     * "0").
     */
    private JsonObject list(HttpExchange ex) {
        String uid = server.userOf(ex);
        if (uid == null) {
            return expired();
        }
        JsonArray items = new JsonArray();
        List<Doc> library = libraries.getOrDefault(uid, List.of());
        for (int i = library.size() - 1; i >= 0; i--) {
            Doc doc = library.get(i);
            if (doc.status == CONVERTED) {
                JsonObject item = new JsonObject();
                item.addProperty("docId", doc.docId);
                item.addProperty("name", doc.name);
                item.addProperty("thumbnail", url(doc, "thumb_1.png"));
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("itemList", items);
        return StubServer.ok(data);
    }

    /** ?docId=: a converted document's pages, each with its picture and thumbnail URL. */
    private JsonObject detail(HttpExchange ex) {
        Doc doc = docs.get(StubServer.query(ex).getOrDefault("docId", ""));
        if (doc == null || doc.status != CONVERTED) {
            return StubServer.fail(1303, "文档不存在或尚未转换完成");
        }
        JsonArray pictures = new JsonArray();
        for (int page = 1; page <= doc.pages; page++) {
            JsonObject picture = new JsonObject();
            JsonArray urls = new JsonArray();
            urls.add(url(doc, "page_" + page + ".png"));
            JsonArray thumbs = new JsonArray();
            thumbs.add(url(doc, "thumb_" + page + ".png"));
            picture.add("urls", urls);
            picture.add("thumbnailUrls", thumbs);
            picture.addProperty("title", doc.name + " " + page + "/" + doc.pages);
            pictures.add(picture);
        }
        JsonObject data = new JsonObject();
        data.addProperty("docId", doc.docId);
        data.addProperty("name", doc.name);
        data.add("pictures", pictures);
        return StubServer.ok(data);
    }

    /**
     * POST form sids (the course), md5s (comma-separated): the uploader id for the pictures not
     * held (status 1), and the held ones' data (status 0).
     */
    private JsonObject checkPictures(HttpExchange ex) throws IOException {
        String uid = server.userOf(ex);
        if (uid == null) {
            return expired();
        }
        Map<String, JsonObject> held = pictures.getOrDefault(uid, Map.of());
        JsonArray list = new JsonArray();
        for (String md5 : StubServer.form(StubServer.body(ex)).getOrDefault("md5s", "").split(",")) {
            JsonObject file = held.get(md5);
            if (file == null) {
                file = new JsonObject();
                file.addProperty("status", 1);
                file.addProperty("filemd5", md5);
            }
            list.add(file);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", 1);
        data.addProperty("uid", uploaderIds.computeIfAbsent(uid, k -> {
            long id = lastUploader.incrementAndGet();
            uploaders.put(id, k);
            return id;
        }));
        data.add("files", list);
        return StubServer.ok(data);
    }

    /** POST ?uid=&name=, the picture as the body: the picture's data. */
    private JsonObject uploadPicture(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String uid = uploaders.get(Long.parseLong(q.getOrDefault("uid", "0")));
        if (uid == null) {
            return StubServer.fail(401, "上传者无效");
        }
        byte[] bytes = ex.getRequestBody().readAllBytes();
        String md5 = md5(bytes);
        String name = q.getOrDefault("name", "picture");
        JsonObject picture = pictures.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).computeIfAbsent(md5, k -> {
            String fileid = UUID.randomUUID().toString();
            int dot = name.lastIndexOf('.');
            String path = "pic/" + fileid + (dot >= 0 ? name.substring(dot) : "");
            files.put(path, bytes);
            JsonObject file = new JsonObject();
            file.addProperty("status", 0);
            file.addProperty("filemd5", md5);
            file.addProperty("fileid", fileid);
            file.addProperty("name", name);
            file.addProperty("origin", server.getUrl() + "doc/file/" + path);
            file.addProperty("thumb", server.getUrl() + "doc/file/" + path);
            return file;
        });
        return StubServer.ok(picture);
    }

    /** Renders the pages one after another, the progress going up with each. */
    private void convert(Doc doc) {
        if (doc.bytes.length == 0) {
            doc.status = FAILED;
            return;
        }
        Matcher pdfPages = PDF_PAGE.matcher(new String(doc.bytes, StandardCharsets.ISO_8859_1));
        int pages = 0;
        if (doc.name.toLowerCase().endsWith(".pdf")) {
            while (pdfPages.find()) {
                pages++;
            }
        }
        if (pages == 0) {
            pages = Math.min(20, 1 + doc.bytes.length / (100 * 1024));
        }
        doc.pages = pages;
        try {
            for (int page = 1; page <= pages; page++) {
                Thread.sleep(PAGE_MS);
                files.put(doc.docId + "/page_" + page + ".png", render(doc.name, page, pages, 800, 600));
                files.put(doc.docId + "/thumb_" + page + ".png", render(doc.name, page, pages, 160, 120));
                doc.progress = page * 100 / pages;
            }
            doc.status = CONVERTED;
        } catch (InterruptedException | IOException e) {
            doc.status = FAILED;
        }
    }

    /** A plain page: a light fill, a border, the document's name and "page / pages". */
    private static byte[] render(String name, int page, int pages, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFF8E1));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, width, height / 12);
        g.drawRect(0, 0, width - 1, height - 1);
        try {
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height / 12));
            g.drawString(name, width / 20, height / 3);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, height / 6));
            g.drawString(page + " / " + pages, width / 20, height * 2 / 3);
        } catch (RuntimeException | Error e) {
            // A host without fonts gets pages without text.
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Doc byMd5(String uid, String md5) {
        for (Doc doc : libraries.getOrDefault(uid, List.of())) {
            if (doc.md5.equals(md5)) {
                return doc;
            }
        }
        return null;
    }

    private static JsonObject state(Doc doc) {
        JsonObject state = new JsonObject();
        state.addProperty("docId", doc.docId);
        state.addProperty("name", doc.name);
        state.addProperty("status", doc.status);
        state.addProperty("progress", doc.progress);
        state.addProperty("pages", doc.pages);
        if (doc.status == FAILED) {
            state.addProperty("msg", "文档转换失败");
        }
        return state;
    }

    private String url(Doc doc, String file) {
        return server.getUrl() + "doc/file/" + doc.docId + "/" + file;
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject expired() {
        return StubServer.fail(401, "登录已失效");
    }
}
