package standin.news;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.StandInServer;
import standin.ads.AdRoutes;

/**
 * Stand-in for the sites that the news SDK's pages open beside its news servers: the pictures on
 * img.news-site.example and img.video-site.example (an image drawn for its path: GIF for a .gif
 * path, PNG otherwise), the weather card's page weather-site.example/CITY, the app detail page's
 * feedback form feedback.example/feedback2/detail2 (sent without a category, its script logs
 * the hint that the page turns into a toast; sent, it closes through the page's AndroidWebview
 * bridge), and the tt feed on open.snssdk.com: /auth/access/device/ a device token,
 * /data/stream/v3/ the news of the asked category (__all__ is the recommended channel), count
 * items (10 by default): a refresh (min_behot_time) the newest, the next page (max_behot_time) those
 * older than the time sent.
 */
public final class SiteRoutes {

    private SiteRoutes() {
    }

    public static void install(StandInServer server) {
        server.route("img.news-site.example", "/", AdRoutes::image);
        server.route("img.video-site.example", "/", AdRoutes::image);
        server.route("weather-site.example", "/", SiteRoutes::weatherPage);
        server.route("feedback.example", "/feedback2/", SiteRoutes::feedback);
        server.route("open.snssdk.com", "/auth/access/device", SiteRoutes::ttToken);
        server.route("open.snssdk.com", "/data/stream/v3", SiteRoutes::ttStream);
    }

    /** The weather page of the city named in the path (the weather answer's h5url). */
    static void weatherPage(StandInServer.Request r) throws IOException {
        String city = r.path.substring(1);
        if (city.isEmpty()) {
            r.sendText(404, "text/html", "<html><body>404</body></html>");
            return;
        }
        r.sendText(200, "text/html", "<html><head><title>天气详情 " + city + "</title></head><body><h1>天气详情</h1><p>"
                + city + "</p></body></html>");
    }

    /** GET: the report form; POST: the report sent, the page closes. */
    static void feedback(StandInServer.Request r) throws IOException {
        if ("POST".equals(r.method)) {
            String sent = new String(r.body, StandardCharsets.UTF_8);
            r.sendText(200, "text/html", "<html><body><p>已收到：" + sent.replace("<", "&lt;")
                    + "</p><script>if (window.AndroidWebview) AndroidWebview.close();</script></body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><title>应用举报</title></head><body><h1>应用举报</h1>")
                .append("<form method=\"post\" action=\"").append(r.path).append("\" onsubmit=\"return check(this)\">");
        String[] kinds = {"恶意扣费", "广告过多", "无法安装", "其他问题"};
        for (int k = 0; k < kinds.length; k++) {
            html.append("<label><input type=\"checkbox\" name=\"type\" value=\"").append(k + 1).append("\">").append(kinds[k]).append("</label>");
        }
        html.append("<textarea name=\"content\"></textarea><input type=\"submit\" value=\"提交\"></form>")
                .append("<script>function check(f) { if (f.querySelectorAll('input[name=type]:checked').length == 0) {")
                .append(" console.log('请勾选举报问题分类'); return false; } return true; }</script></body></html>");
        r.sendText(200, "text/html", html.toString());
    }

    /** A device token derived from the device and partner, valid two hours. */
    static void ttToken(StandInServer.Request r) throws IOException {
        try {
            String token = NewsRoutes.md5("tt" + r.param("openudid", "") + r.param("partner", ""));
            json(r, new JSONObject().put("ret", 0).put("data", new JSONObject().put("access_token", token).put("expires_in", 7200)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The category's news as tt items; ret 1 for a category the server does not know. */
    static void ttStream(StandInServer.Request r) throws IOException {
        try {
            String category = r.param("category", "__all__");
            List<JSONObject> news = NewsRoutes.newsOf("__all__".equals(category) ? "youlike" : category);
            if (news == null) {
                json(r, new JSONObject().put("ret", 1).put("msg", "unknown category " + category));
                return;
            }
            int count = Math.max(1, Integer.parseInt(r.param("count", "10")));
            long older = Long.parseLong(r.param("max_behot_time", "0"));
            JSONArray data = new JSONArray();
            for (JSONObject jo : news) {
                long t = jo.getLong("showtime");
                if ((older > 0 && t >= older) || data.length() >= count) {
                    continue;
                }
                String url = jo.getString("u");
                long id = Long.parseLong(NewsRoutes.md5(url).substring(0, 12), 16);
                JSONObject image = new JSONObject().put("url", jo.getString("i")).put("width", 228).put("height", 150)
                        .put("url_list", new JSONArray().put(new JSONObject().put("url", jo.getString("i"))));
                data.put(new JSONObject().put("group_id", id).put("item_id", id + 1).put("tag", category)
                        .put("title", jo.getString("t")).put("source", jo.getString("f")).put("article_url", url)
                        .put("url", url).put("share_url", url).put("behot_time", t).put("abstract", jo.getString("s"))
                        .put("middle_image", image).put("comment_count", Integer.parseInt(jo.getString("cmt_num"))));
            }
            json(r, new JSONObject().put("ret", 0).put("req_id", NewsRoutes.md5(category + r.param("min_behot_time", "") + older)).put("data", data));
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    private static void json(StandInServer.Request r, JSONObject jo) throws IOException {
        r.sendText(200, "application/json", jo.toString());
    }
}
