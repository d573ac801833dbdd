package standin.news;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * Stand-in for the news SDK's news servers: feed.example and open-feed.example (/sdkv2/list news by
 * channel and page, /sdkv2/tabs channels, /sdkv2/place ad policy, /sdkv2/city cities,
 * /sdkv2/access_token sdk token, /sdkv2/local location), geo-feed.example (/sdkv2/weather weather by
 * city, /sdkv2/local), mobile-feed.example (/relate related videos, /relate/news related news,
 * /detail article content or a news' pictures, /service/shorturl), user-feed.example (likes /article/zc and /article/zc_add,
 * followed media /attention/*, /user/sqid), video-feed.example (video channels), u.api.example
 * (comments) and the report hosts (report.example, stats.example and their open- twins), whose
 * requests the server records and answers with an empty 200.
 * A small feed: each channel holds twelve news, newest first, ten minutes apart, in its channel's
 * card styles (none: text, 2 text and picture, 3 three pictures, 4/17 large picture, 5-7 picture
 * sets, 8/9/21 video, 13 news group, 14 joke, 15 gif, 16 picture); a list request pages
 * by the shown times it sends (newest for a refresh, oldest for the next page). Video news point
 * at video-site.example (/info video info, /play play link), article urls at news-site.example.
 */
public final class NewsRoutes {

    /** Publish time of the newest news of every channel, seconds. */
    static final long NEWEST_SHOWTIME = 1765872000L;
    static final int NEWS_PER_CHANNEL = 12;

    /** Channel id, name, title words. */
    private static final String[][] CHANNELS = {
            {"youlike", "推荐", "今日要闻", "城市新变化", "一周回顾"},
            {"tech", "科技", "新手机发布", "芯片产能", "开源项目进展"},
            {"sport", "体育", "联赛首轮", "马拉松报名", "冠军之夜"},
            {"finance", "财经", "市场观察", "消费数据", "新能源投资"},
            {"ent", "娱乐", "新片定档", "演唱会开票", "综艺收官"},
            {"auto", "汽车", "新车上市", "充电桩建设", "车展看点"},
    };
    /** The first channels are shown by default, the others offered in the channel editor. */
    private static final int SHOWN_CHANNELS = 4;

    /**
     * Card styles of each channel's news, in turn (same order as CHANNELS); 0 sends no style (the
     * default card, 1). The recommended channel's first page holds the other styles that have
     * cards: 3 three pictures, 4 and 17 large picture, 5-7 picture sets, 8 video, 13 news group.
     */
    private static final int[][] STYLES = {{0, 9, 3, 4, 5, 6, 7, 8, 13, 17, 2, 2}, {2, 21}, {16, 15}, {14, 2}, {2, 16}, {2, 21}};

    /** City channel, name, index letter, weather text, temperature. */
    private static final String[][] CITIES = {
            {"local_beijing", "北京", "B", "晴", "3"},
            {"local_shanghai", "上海", "S", "多云", "9"},
            {"local_guangzhou", "广州", "G", "小雨", "18"},
    };

    /** Like and dislike counts by article url. */
    private static final Map<String, int[]> ZAN_CAI = new ConcurrentHashMap<String, int[]>();
    /** Comments by page key, oldest first. */
    private static final Map<String, List<JSONObject>> COMMENTS = new ConcurrentHashMap<String, List<JSONObject>>();
    private static final AtomicInteger COMMENT_IDS = new AtomicInteger(1000);
    /** Followed media by user. */
    private static final Map<String, List<String>> FOLLOWED = new ConcurrentHashMap<String, List<String>>();

    private NewsRoutes() {
    }

    public static void install(StandInServer server) {
        for (String host : new String[]{"feed.example", "open-feed.example"}) {
            server.route(host, "/sdkv2/list", NewsRoutes::list);
            server.route(host, "/sdkv2/tabs", NewsRoutes::tabs);
            server.route(host, "/sdkv2/place", NewsRoutes::policy);
            server.route(host, "/sdkv2/city", NewsRoutes::cities);
            server.route(host, "/sdkv2/local", NewsRoutes::location);
            server.route(host, "/sdkv2/theme", NewsRoutes::themes);
        }
        server.route("open-feed.example", "/sdkv2/access_token", NewsRoutes::token);
        server.route("geo-feed.example", "/sdkv2/weather", NewsRoutes::weather);
        server.route("geo-feed.example", "/sdkv2/local", NewsRoutes::location);
        server.route("mobile-feed.example", "/relate", NewsRoutes::relateVideo);
        server.route("mobile-feed.example", "/relate/news", NewsRoutes::relateNews);
        server.route("mobile-feed.example", "/detail", NewsRoutes::detail);
        server.route("mobile-feed.example", "/service/shorturl", NewsRoutes::shortUrl);
        server.route("news-site.example", "/", NewsRoutes::article);
        server.route("video-site.example", "/info", NewsRoutes::videoInfo);
        server.route("video-site.example", "/play", NewsRoutes::videoPlay);
        server.route("user-feed.example", "/article/zc", NewsRoutes::zanCaiQuery);
        server.route("user-feed.example", "/article/zc_add", NewsRoutes::zanCaiAdd);
        server.route("user-feed.example", "/attention/", NewsRoutes::attention);
        server.route("user-feed.example", "/user/sqid", NewsRoutes::sqid);
        server.route("video-feed.example", "/video/list", NewsRoutes::videoChannels);
        server.route("u.api.example", "/comment/", NewsRoutes::comments);
        for (String host : new String[]{"report.example", "open-report.example", "stats.example", "open-stats.example"}) {
            server.route(host, "/", r -> r.send(200, "image/gif", new byte[0]));
        }
    }

    // ---------------------------------------------------------------- news

    static String channelName(String c) {
        for (String[] ch : CHANNELS) {
            if (ch[0].equals(c)) {
                return ch[1];
            }
        }
        return null;
    }

    /** The channel's news, newest first; null for an unknown channel. */
    static List<JSONObject> newsOf(String c) throws JSONException {
        String[] channel = null;
        int[] styles = null;
        for (int n = 0; n < CHANNELS.length; n++) {
            if (CHANNELS[n][0].equals(c)) {
                channel = CHANNELS[n];
                styles = STYLES[n];
            }
        }
        for (String[] city : CITIES) {
            if (city[0].equals(c)) {
                // the local channel's news of the city that the user picked
                channel = new String[]{c, city[1], "街道新貌", "地铁新线", "周末去处"};
                styles = new int[]{2};
            }
        }
        if (channel == null) {
            return null;
        }
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int k = 0; k < NEWS_PER_CHANNEL; k++) {
            String words = channel[2 + k % 3];
            int style = styles[k % styles.length];
            // the finance channel's picture news open in the native page, with related news
            String url = "http://news-site.example/" + c + "/" + (k + 1) + ".html" + ("finance".equals(c) && style == 2 ? "?relatestyle=2" : "");
            JSONObject jo = new JSONObject();
            jo.put("t", channel[1] + "：" + words + " 第" + (k + 1) + "条");
            jo.put("u", url);
            jo.put("rawurl", url);
            jo.put("i", "http://img.news-site.example/" + c + "/" + (k + 1) + ".jpg");
            jo.put("f", channel[1] + "频道");
            jo.put("s", words);
            jo.put("c", c);
            jo.put("showtime", NEWEST_SHOWTIME - k * 600L);
            if (style != 0) {
                jo.put("style", style);
            }
            String id = c + "_" + (k + 1);
            String image = "http://img.news-site.example/" + c + "/" + (k + 1);
            if (style == 3) {
                jo.put("i", image + "_1.jpg|" + image + "_2.jpg|" + image + "_3.jpg");
            } else if (style >= 5 && style <= 7) {
                // a picture set: p2h5 "0" opens the picture page, "1" the article
                jo.put("pnum", "3").put("display", new JSONObject().put("from", "1").put("p2h5", style == 7 ? "1" : "0"));
            } else if (style == 13) {
                JSONArray group = new JSONArray();
                for (int g = 1; g <= 2; g++) {
                    String u = "http://news-site.example/" + c + "/" + (k + 1) + ".html?part=" + g;
                    group.put(new JSONObject().put("t", words + " 专题第" + g + "条").put("u", u).put("rawurl", u).put("f", jo.getString("f"))
                            .put("showtime", NEWEST_SHOWTIME - k * 600L));
                }
                jo.put("ex_data", new JSONObject().put("name", words + "专题").put("data", group));
            }
            if (style == 8 || style == 9 || style == 21) {
                jo.put("videoUrl", "http://video-site.example/info?id=" + id);
                jo.put("ex_data", new JSONObject().put("totalTimeStr", String.format("%02d:%02d", 1 + k, 5 * k % 60)).put("playCnt", String.valueOf(1200 * (k + 1))));
            } else if (style == 14) {
                jo.put("ex_data", new JSONObject().put("text", words + "：" + channel[1] + "笑话第" + (k + 1) + "则"));
            } else if (style == 15 || style == 16) {
                jo.put("i", "http://img.news-site.example/" + c + "/" + (k + 1) + (style == 15 ? ".gif" : ".jpg"));
                jo.put("bimg", "http://img.news-site.example/" + c + "/" + (k + 1) + "_big.jpg");
            }
            jo.put("relate_api", "http://mobile-feed.example/relate/news?c=" + c);
            int[] counts = ZAN_CAI.get(url);
            jo.put("zan_num", String.valueOf(counts == null ? 0 : counts[0]));
            jo.put("cai_num", String.valueOf(counts == null ? 0 : counts[1]));
            List<JSONObject> comments = COMMENTS.get(md5(url));
            jo.put("cmt_num", String.valueOf(comments == null ? 0 : comments.size()));
            out.add(jo);
        }
        return out;
    }

    /**
     * c channel, n count (default 10), action 2 = next page (news older than oldest), otherwise a
     * refresh (news newer than newest, or the first page when newest is 0).
     */
    static void list(StandInServer.Request r) throws IOException {
        try {
            List<JSONObject> news = newsOf(r.param("c", "youlike"));
            if (news == null) {
                json(r, new JSONObject().put("errno", 1001).put("errmsg", "unknown channel"));
                return;
            }
            int n = intParam(r, "n", 10);
            int action = intParam(r, "action", 0);
            long newest = longParam(r, "newest", 0);
            long oldest = longParam(r, "oldest", 0);
            JSONArray res = new JSONArray();
            for (JSONObject jo : news) {
                long t = jo.getLong("showtime");
                boolean take = action == 2 ? (oldest == 0 || t < oldest) : (newest == 0 || t > newest);
                if (take && res.length() < n) {
                    res.put(jo);
                }
            }
            json(r, ok().put("sid", md5(r.param("c", "") + action + newest + oldest)).put("data", new JSONObject().put("res", res)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static void tabs(StandInServer.Request r) throws IOException {
        try {
            JSONArray data = new JSONArray();
            for (int n = 0; n < CHANNELS.length; n++) {
                data.put(new JSONObject().put("c", CHANNELS[n][0]).put("name", CHANNELS[n][1])
                        .put("status", n < SHOWN_CHANNELS ? "show" : "hide").put("update", "0"));
            }
            // the local channel, shown last: a city picked in the city list takes its place
            data.put(new JSONObject().put("c", "local").put("name", "本地").put("status", "show").put("update", "0"));
            json(r, ok().put("data", data));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * One policy for scene 1 / sub scene 1, first load (action 0) of any channel: four news slots
     * around one app ad slot (template codes 1 news, 2 ssp).
     */
    static void policy(StandInServer.Request r) throws IOException {
        try {
            JSONObject p = new JSONObject().put("scene", 1).put("subscene", 1).put("action", 0).put("channel", "")
                    .put("templates", new JSONArray().put(1).put(1).put(2).put(1).put(1));
            json(r, ok().put("data", new JSONArray().put(p)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static void relateNews(StandInServer.Request r) throws IOException {
        try {
            List<JSONObject> news = newsOf(r.param("c", "youlike"));
            if (news == null) {
                news = newsOf("youlike");
            }
            int n = intParam(r, "n", 3);
            JSONArray data = new JSONArray();
            for (int k = 0; k < news.size() && data.length() < n; k++) {
                JSONObject jo = news.get(news.size() - 1 - k);
                // a related news opens its trans_url
                data.put(jo.put("trans_url", jo.getString("u")).put("b_id", k == 0 ? 61 : 1));
            }
            json(r, ok().put("data", data));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Related videos of the video id (the video info's relateUrl), twelve per video, paged by p
     * (page index) and n (per page); page_token is the next page.
     */
    static void relateVideo(StandInServer.Request r) throws IOException {
        try {
            String id = r.param("id", "v");
            int n = Math.max(1, intParam(r, "n", 4));
            int start = intParam(r, "p", 0) * n;
            JSONArray data = new JSONArray();
            for (int k = start; k < start + n && k < 12; k++) {
                data.put(relatedVideo(id, k));
            }
            int next = start + data.length();
            json(r, ok().put("data", data).put("page_token", String.valueOf(intParam(r, "p", 0) + 1)).put("more", next < 12 ? 1 : 0));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Related video k (from 0) of the video id, "id-(k+1)": the later k, the older and the more played. */
    static JSONObject relatedVideo(String id, int k) throws JSONException {
        String related = id + "-" + (k + 1);
        return new JSONObject().put("title", "相关视频 " + related)
                .put("url", "http://video-site.example/" + related + ".html")
                .put("videoUrl", "http://video-site.example/info?id=" + related)
                .put("image_url", "http://img.video-site.example/" + related + ".jpg")
                .put("playcnt", String.valueOf(1000 * (k + 1)))
                .put("pub_time", String.valueOf(NEWEST_SHOWTIME - k * 3600L));
    }

    /**
     * The article page of a news (/channel/n.html): its title, source and summary; its script
     * tells the page's web view, through the console, that the content is rendered.
     */
    static void article(StandInServer.Request r) throws IOException {
        try {
            String[] parts = r.path.split("/");
            List<JSONObject> news = parts.length == 3 ? newsOf(parts[1]) : null;
            int k = news == null ? -1 : Integer.parseInt(parts[2].replace(".html", "")) - 1;
            if (k < 0 || k >= news.size()) {
                r.sendText(404, "text/html", "<html><body>404</body></html>");
                return;
            }
            JSONObject jo = news.get(k);
            r.sendText(200, "text/html", "<html><head><title>" + jo.getString("t") + "</title></head><body><h1>" + jo.getString("t")
                    + "</h1><p>" + jo.getString("f") + "</p><p>" + jo.getString("s") + "</p><script>console.log('$contentRendered');</script></body></html>");
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    /**
     * Info of the video id: a feed video ("tech_2") has its news' title and its channel's media
     * (zmt, with the attention urls of the user asking, uid), any other id (a related video
     * "tech_2-1") a title made from it and no media; with its play link, like urls and related list url.
     * Its play count and time (milliseconds) are those that its feed card or related list lists;
     * errno 1 for an id that names neither.
     */
    static void videoInfo(StandInServer.Request r) throws IOException {
        try {
            String id = r.param("id", "");
            if (id.isEmpty()) {
                json(r, new JSONObject().put("errno", 1).put("errmsg", "no video id"));
                return;
            }
            String title = "相关视频 " + id;
            int sep = id.lastIndexOf('_'), dash = id.lastIndexOf('-');
            long playcnt = 0, pubTime = 0;
            List<JSONObject> news = sep > 0 ? newsOf(id.substring(0, sep)) : null;
            if (news != null && dash < 0) {
                int k = Integer.parseInt(id.substring(sep + 1)) - 1;
                if (k >= 0 && k < news.size() && news.get(k).has("videoUrl")) {
                    title = news.get(k).getString("t");
                    playcnt = news.get(k).getJSONObject("ex_data").getLong("playCnt");
                    pubTime = news.get(k).getLong("showtime");
                }
            } else if (dash > 0) {
                int k = Integer.parseInt(id.substring(dash + 1)) - 1;
                if (k >= 0 && k < 12) {
                    JSONObject item = relatedVideo(id.substring(0, dash), k);
                    playcnt = item.getLong("playcnt");
                    pubTime = item.getLong("pub_time");
                }
            }
            if (pubTime == 0) {
                json(r, new JSONObject().put("errno", 1).put("errmsg", "unknown video"));
                return;
            }
            String page = "http://video-site.example/" + id + ".html";
            JSONObject data = new JSONObject().put("vid", id).put("title", title).put("wapurl", page)
                    .put("playLink", "http://video-site.example/play?id=" + id)
                    .put("img_url", "http://img.video-site.example/" + id + ".jpg").put("playcnt", playcnt)
                    .put("pub_time", pubTime * 1000L).put("duration", 65).put("description", title).put("category", "video");
            if (news != null && id.indexOf('-') < 0) {
                String mid = id.substring(0, sep), u = java.net.URLEncoder.encode(r.param("uid", ""), "UTF-8");
                data.put("zmt", new JSONObject().put("id", mid).put("name", mediaName(mid)).put("pic", "http://img.news-site.example/media/" + mid + ".png")
                        .put("att_add", "http://user-feed.example/attention/add?u=" + u).put("att_get", "http://user-feed.example/attention/get?u=" + u + "&id=" + mid));
            }
            String urls = java.net.URLEncoder.encode(new JSONArray().put(page).toString(), "UTF-8");
            JSONObject ext = new JSONObject().put("relateUrl", "http://mobile-feed.example/relate?id=" + id)
                    .put("zc_get", "http://user-feed.example/article/zc?urls=" + urls)
                    .put("zc_add", "http://user-feed.example/article/zc_add?url=" + java.net.URLEncoder.encode(page, "UTF-8"))
                    .put("shareUrl", page);
            json(r, ok().put("data", data).put("ext", ext));
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    static void videoPlay(StandInServer.Request r) throws IOException {
        try {
            json(r, ok().put("data", new JSONObject().put("url", "http://video-site.example/" + r.param("id", "v") + ".mp4")));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The content of the article at url; with f=json (the image page) the news' picture set: its
     * title, source and time, three pictures (img_data) each with its own text.
     */
    static void detail(StandInServer.Request r) throws IOException {
        try {
            String url = r.param("url", "");
            if (!"json".equals(r.param("f", ""))) {
                json(r, ok().put("data", new JSONObject().put("content", "正文：" + url)));
                return;
            }
            // the news of http://news-site.example/channel/n.html
            String[] parts = url.split("\\?")[0].split("/");
            List<JSONObject> news = parts.length == 5 && "news-site.example".equals(parts[2]) ? newsOf(parts[3]) : null;
            int k = news == null ? -1 : Integer.parseInt(parts[4].replace(".html", "")) - 1;
            if (k < 0 || k >= news.size()) {
                json(r, new JSONObject().put("errno", 1).put("errmsg", "unknown news"));
                return;
            }
            JSONObject jo = news.get(k);
            JSONArray img = new JSONArray();
            for (int p = 1; p <= 3; p++) {
                img.put(new JSONObject().put("url", "http://img.news-site.example/" + parts[3] + "/" + (k + 1) + "_" + p + ".jpg")
                        .put("desc", jo.getString("s") + "：图" + p).put("title", jo.getString("t")).put("width", 640).put("height", 480));
            }
            JSONObject data = new JSONObject().put("title", jo.getString("t")).put("src", jo.getString("f"))
                    .put("pub_time", jo.getLong("showtime")).put("content", jo.getString("s")).put("wapurl", url)
                    .put("category", "image").put("rptid", md5(url)).put("img_data", new JSONArray().put(new JSONObject().put("img", img)));
            json(r, ok().put("data", data).put("ext", new JSONObject().put("shareUrl", url)));
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    static void shortUrl(StandInServer.Request r) throws IOException {
        try {
            String url = r.param("url", "");
            json(r, ok().put("data", new JSONObject().put("url", "http://s.example/" + md5(url).substring(0, 8)).put("ifnew", true)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static void videoChannels(StandInServer.Request r) throws IOException {
        try {
            JSONArray online = new JSONArray();
            online.put(new JSONObject().put("id", 1).put("name", "热门").put("status", "1").put("seq", "0"));
            online.put(new JSONObject().put("id", 2).put("name", "搞笑").put("status", "1").put("seq", "1"));
            json(r, ok().put("list", new JSONObject().put("online", online)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The scenes' themes: none set, so every scene keeps its default theme. */
    static void themes(StandInServer.Request r) throws IOException {
        try {
            json(r, ok().put("data", new JSONArray()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The user's sqid, derived from the user id. */
    static void sqid(StandInServer.Request r) throws IOException {
        try {
            json(r, ok().put("data", new JSONObject().put("sqid", md5("sqid" + r.param("u", "")))));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- city, weather, token

    static void cities(StandInServer.Request r) throws IOException {
        try {
            JSONArray city = new JSONArray();
            for (String[] c : CITIES) {
                city.put(new JSONObject().put("c", c[0]).put("name", c[1]).put("index", c[2]));
            }
            json(r, ok().put("data", new JSONObject().put("city", city)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * The location answer carries the position encrypted with the server's private key ("enc"); the
     * stand-in holds no such key, so its answer has no "enc" and the SDK keeps its stored city.
     */
    static void location(StandInServer.Request r) throws IOException {
        try {
            json(r, ok().put("data", new JSONObject()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Weather of the city named by "city" (its name); errno 1 for a city the server does not know. */
    static void weather(StandInServer.Request r) throws IOException {
        try {
            String name = r.param("city", "");
            String[] city = null;
            for (String[] c : CITIES) {
                if (c[1].equals(name)) {
                    city = c;
                }
            }
            if (city == null) {
                json(r, new JSONObject().put("errno", 1).put("errmsg", "unknown city"));
                return;
            }
            int temp = Integer.parseInt(city[4]);
            JSONObject realtime = new JSONObject().put("imgid", "0").put("text", city[3]).put("centigrade", city[4])
                    .put("windtype", "北风").put("windpower", "3-4级");
            JSONArray days = new JSONArray();
            String[] weeks = {"星期三", "星期四", "星期五"};
            for (int d = 0; d < 3; d++) {
                days.put(new JSONObject().put("date", "2026-12-" + (16 + d)).put("week", weeks[d]).put("nongli", "")
                        .put("day", new JSONObject().put("imgid", "0").put("text", city[3]).put("centigrade", String.valueOf(temp + 4 - d)).put("windtype", "北风").put("windpower", "3-4级").put("time", "07:10"))
                        .put("night", new JSONObject().put("imgid", "1").put("text", city[3]).put("centigrade", String.valueOf(temp - 4 - d)).put("windtype", "北风").put("windpower", "微风").put("time", "17:20"))
                        .put("pm25", new JSONObject().put("pm25", "30").put("curpm", "30").put("level", "一级").put("quality", "优").put("desc", "适宜户外运动")));
            }
            JSONObject data = new JSONObject().put("city", city[1]).put("h5url", "http://weather-site.example/" + java.net.URLEncoder.encode(city[1], "UTF-8"))
                    .put("realtime", realtime).put("weather", days).put("alert", new JSONArray());
            json(r, ok().put("sid", md5(city[0] + NEWEST_SHOWTIME)).put("data", data));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A token derived from the user and appkey, valid two hours. */
    static void token(StandInServer.Request r) throws IOException {
        try {
            json(r, ok().put("data", new JSONObject().put("access_token", md5("token" + r.param("u", "") + r.param("sign", ""))).put("expires_in", 7200)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- likes, media, comments

    static void zanCaiQuery(StandInServer.Request r) throws IOException {
        try {
            JSONArray urls = new JSONArray(r.param("urls", "[]"));
            JSONArray data = new JSONArray();
            for (int k = 0; k < urls.length(); k++) {
                String url = urls.optString(k);
                int[] counts = ZAN_CAI.get(url);
                data.put(new JSONObject().put("url", url).put("zan", String.valueOf(counts == null ? 0 : counts[0]))
                        .put("cai", String.valueOf(counts == null ? 0 : counts[1])));
            }
            json(r, ok().put("data", data));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** type 1 likes, 2 dislikes; the answer's data is the new count. */
    static void zanCaiAdd(StandInServer.Request r) throws IOException {
        try {
            String url = r.param("url", "");
            int type = intParam(r, "type", 1);
            if (url.isEmpty() || (type != 1 && type != 2)) {
                json(r, new JSONObject().put("errno", 1).put("errmsg", "bad request"));
                return;
            }
            int[] counts = ZAN_CAI.computeIfAbsent(url, k -> new int[2]);
            int value;
            synchronized (counts) {
                value = ++counts[type - 1];
            }
            json(r, ok().put("data", String.valueOf(value)));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A channel's media is named after the channel. */
    static String mediaName(String mid) {
        return channelName(mid) == null ? "媒体" + mid : channelName(mid) + "频道";
    }

    /** getAll lists the user's followed media; add follows (do 1) or unfollows (do 2) the media id; get and rnum count. */
    static void attention(StandInServer.Request r) throws IOException {
        try {
            String user = r.param("u", "");
            List<String> followed = FOLLOWED.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<String>()));
            String mid = r.param("id", "");
            if (r.path.endsWith("/add")) {
                if ("1".equals(r.param("do", "1"))) {
                    if (!mid.isEmpty() && !followed.contains(mid)) {
                        followed.add(mid);
                    }
                    json(r, ok().put("data", 1));
                } else {
                    followed.remove(mid);
                    json(r, ok().put("data", 2));
                }
            } else if (r.path.endsWith("/getAll")) {
                JSONArray data = new JSONArray();
                int k = 0;
                for (String id : new ArrayList<String>(followed)) {
                    data.put(new JSONObject().put("id", id).put("name", mediaName(id)).put("pic", "http://img.news-site.example/media/" + id + ".png")
                            .put("ptitle", "媒体" + id + "的最新文章").put("pdate", String.valueOf(NEWEST_SHOWTIME - (k++) * 60L))
                            .put("update", "1").put("url", "http://news-site.example/media/" + id));
                }
                json(r, ok().put("data", data).put("update_time", String.valueOf(NEWEST_SHOWTIME)).put("moreurl", "http://news-site.example/media"));
            } else if (r.path.endsWith("/get")) {
                json(r, ok().put("data", followed.contains(mid) ? 1 : 0));
            } else {
                json(r, ok().put("data", followed.size()));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Comments by page key: post adds one, lists and hot read them, like counts one up, count counts. */
    static void comments(StandInServer.Request r) throws IOException {
        try {
            Map<String, String> form = form(r);
            String pageKey = form.containsKey("page_key") ? form.get("page_key") : md5(form.getOrDefault("url", ""));
            List<JSONObject> list = COMMENTS.computeIfAbsent(pageKey, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
            if (r.path.endsWith("/post")) {
                String message = form.getOrDefault("message", "");
                // the poster is the login that the cookie (Q=...;T=...;) carries
                String user = "";
                for (String part : String.valueOf(r.header("Cookie")).split(";")) {
                    if (part.trim().startsWith("Q=")) {
                        user = part.trim().substring(2);
                    }
                }
                if (message.isEmpty()) {
                    json(r, new JSONObject().put("errno", 1).put("message", "empty comment"));
                    return;
                }
                JSONObject c = new JSONObject().put("id", String.valueOf(COMMENT_IDS.incrementAndGet())).put("pid", form.getOrDefault("pid", ""))
                        .put("page_id", pageKey).put("message", message).put("likes", 0).put("status", 1)
                        .put("pdate", commentDate(NEWEST_SHOWTIME + list.size())).put("uid", user)
                        .put("user_info", new JSONObject().put("user_name", "用户" + user).put("nick_name", "用户" + user)
                                .put("img_url", "http://img.news-site.example/user/" + user + ".png"));
                list.add(c);
                json(r, new JSONObject().put("errno", 0).put("message", "ok").put("data", c));
            } else if (r.path.endsWith("/lists")) {
                int num = Math.max(1, Integer.parseInt(form.getOrDefault("num", "10")));
                int page = Math.max(1, Integer.parseInt(form.getOrDefault("page", "1")));
                List<JSONObject> copy = new ArrayList<JSONObject>(list);
                Collections.reverse(copy);
                JSONArray out = new JSONArray();
                for (int k = (page - 1) * num; k < copy.size() && k < page * num; k++) {
                    out.put(copy.get(k));
                }
                int pages = (copy.size() + num - 1) / num;
                json(r, new JSONObject().put("errno", 0).put("data", new JSONObject().put("comments", out)
                        .put("next", page < pages ? 1 : 0).put("pages", pages).put("total", copy.size())));
            } else if (r.path.endsWith("/hot")) {
                List<JSONObject> copy = new ArrayList<JSONObject>(list);
                copy.sort((a, b) -> b.optInt("likes") - a.optInt("likes"));
                JSONArray out = new JSONArray();
                for (int k = 0; k < copy.size() && k < 3; k++) {
                    out.put(copy.get(k));
                }
                json(r, new JSONObject().put("errno", 0).put("data", out));
            } else if (r.path.endsWith("/like")) {
                String id = form.getOrDefault("comment_id", "");
                for (JSONObject c : new ArrayList<JSONObject>(list)) {
                    if (id.equals(c.optString("id"))) {
                        c.put("likes", c.optInt("likes") + 1);
                        json(r, new JSONObject().put("errno", 0).put("data", c.optInt("likes")));
                        return;
                    }
                }
                json(r, new JSONObject().put("errno", 1).put("message", "no such comment"));
            } else {
                JSONObject data = new JSONObject();
                JSONArray urls = new JSONArray(form.getOrDefault("urls", "[]"));
                for (int k = 0; k < urls.length(); k++) {
                    String key = urls.optJSONObject(k) == null ? null : urls.optJSONObject(k).optString("page_key", null);
                    if (key != null) {
                        List<JSONObject> l = COMMENTS.get(key);
                        data.put(key, l == null ? 0 : l.size());
                    }
                }
                json(r, new JSONObject().put("errno", 0).put("data", data));
            }
        } catch (JSONException | NumberFormatException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A comment's time as the comment api writes it, "yyyy-MM-dd HH:mm:ss" (Beijing time). */
    private static String commentDate(long seconds) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new java.util.Date(seconds * 1000));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("errno", 0);
    }

    private static void json(StandInServer.Request r, JSONObject jo) throws IOException {
        r.sendText(200, "application/json", jo.toString());
    }

    private static int intParam(StandInServer.Request r, String name, int fallback) {
        try {
            return Integer.parseInt(r.param(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long longParam(StandInServer.Request r, String name, long fallback) {
        try {
            return Long.parseLong(r.param(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Form fields of a POST body, then the query's. */
    private static Map<String, String> form(StandInServer.Request r) {
        Map<String, String> out = new LinkedHashMap<String, String>(r.query);
        String body = new String(r.body, StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                out.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return out;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
