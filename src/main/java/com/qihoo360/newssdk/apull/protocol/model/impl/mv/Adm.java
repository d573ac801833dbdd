/*
 * Maps an ad document into nested objects: Adm holds a source string and a Native part, which in
 * turn holds Img, Title and Video parts. Each class has the same four entry points. create(String)
 * parses the text and returns null for empty input or any parse error. create(JSONObject) reads
 * fields with opt getters, so missing keys give "" or 0. toJson and toJsonString turn null into
 * null. Native.create and Adm.create pass sub-objects on to the nested create methods, so a
 * missing or non-object key leaves that part null rather than failing the whole parse.
 */
package com.qihoo360.newssdk.apull.protocol.model.impl.mv;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Adm {

    public String source;
    public Native _native;
    
    public static class Video {
        
        public String url;
        public int duration;
        
        /**
         * Any exception from the JSON parser, such as malformed text, is caught and turned into
         * null, so callers cannot tell bad input from empty input.
         */
        public static Video create(String jsonstring) {
            if (TextUtils.isEmpty(jsonstring)) {
                return null;
            }
            try {
                return create(new JSONObject(jsonstring));
            } catch (Exception e) {
            }
            return null;
        }
        
        /**
         * A missing "url" gives "", and a missing "duration" gives 0.
         */
        public static Video create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            Video video = new Video();
            video.url = jo.optString("url");
            video.duration = jo.optInt("duration");
            return video;
        }

        /**
         * Serialized through toJson, so a null video gives null rather than the text "null".
         */
        public static String toJsonString(Video video) {
            JSONObject jo = toJson(video);
            if (jo != null) {
                return jo.toString();
            }
            return null;
        }

        public static JSONObject toJson(Video video) {
            if (video == null) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "url", video.url);
            JsonHelper.putIntJo(jo, "duration", video.duration);
            return jo;
        }

    }

    public static class Img {

        public String url;
        public int width;
        public int height;

        /**
         * Text that is not a JSON array is treated as a parse failure and gives null.
         */
        public static List<Img> createList(String jsonstring) {
            if (TextUtils.isEmpty(jsonstring)) {
                return null;
            }
            try {
                return createList(new JSONArray(jsonstring));
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Returns null for a null or empty array, not an empty list. optJSONObject gives null for
         * elements that are not objects, and create then returns null, so such elements are
         * skipped; [{"url":"a"},5] gives a list of one Img.
         */
        public static List<Img> createList(JSONArray ja) {
            if (ja != null && ja.length() > 0) {
                List<Img> list = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    Img img = create(ja.optJSONObject(i));
                    if (img != null) {
                        list.add(img);
                    }
                }
                return list;
            }
            return null;
        }
        
        public static Img create(String jsonstring) {
            if (TextUtils.isEmpty(jsonstring)) {
                return null;
            }
            try {
                return create(new JSONObject(jsonstring));
            } catch (Exception e) {
            }
            return null;
        }
        
        /**
         * A missing width or height reads as 0, so callers cannot tell an unknown size from a zero
         * size.
         */
        public static Img create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            Img img = new Img();
            img.url = jo.optString("url");
            img.width = jo.optInt("width");
            img.height = jo.optInt("height");
            return img;
        }

        public static String toJsonString(Img img) {
            JSONObject jo = toJson(img);
            if (jo != null) {
                return jo.toString();
            }
            return null;
        }

        public static JSONObject toJson(Img img) {
            if (img == null) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "url", img.url);
            JsonHelper.putIntJo(jo, "width", img.width);
            JsonHelper.putIntJo(jo, "height", img.height);
            return jo;
        }

        public static String listToJsonString(List<Img> list) {
            JSONArray ja = listToJson(list);
            if (ja != null) {
                return ja.toString();
            }
            return null;
        }

        /**
         * Skips entries whose toJson is null, meaning null elements in the list, and returns null
         * for a null or empty list. That matches createList, which also maps an empty array to
         * null.
         */
        public static JSONArray listToJson(List<Img> list) {
            if (list != null && list.size() > 0) {
                JSONArray ja = new JSONArray();
                for (Img img : list) {
                    JSONObject jo = toJson(img);
                    if (jo != null) {
                        ja.put(jo);
                    }
                }
                return ja;
            }
            return null;
        }

    }
    
    public static class Title {
        
        public String text;
        
        public static Title create(String jsonstring) {
            if (TextUtils.isEmpty(jsonstring)) {
                return null;
            }
            try {
                return create(new JSONObject(jsonstring));
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Only the "text" key is read; a title object without it gives a Title with text "".
         */
        public static Title create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            Title title = new Title();
            title.text = jo.optString("text");
            return title;
        }

        public static String toJsonString(Title title) {
            JSONObject jo = toJson(title);
            if (jo != null) {
                return jo.toString();
            }
            return null;
        }

        /**
         * Output has only "text", which is the same single key create reads back.
         */
        public static JSONObject toJson(Title title) {
            if (title == null) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonHelper.putStringJo(jo, "text", title.text);
            return jo;
        }

    }

    public static class Native {
        public Img linked_img;
        public List<Img> multi_imgs;
        public Title title;
        public Img img;
        public String logo;
        public String icon;
        public String desc;
        public String sub_title;
        public Video video;
        
        public static Native create(String jsonstring) {
            if (TextUtils.isEmpty(jsonstring)) {
                return null;
            }
            try {
                return create(new JSONObject(jsonstring));
            } catch (Exception e) {
            }
            return null;
        }
        
        /**
         * Each nested part is parsed on its own: a missing "img" leaves img null while the other
         * fields are still filled, and "multi_imgs" becomes null when it is missing or empty. The
         * plain string fields become "" when absent.
         */
        public static Native create(JSONObject jo) {
            if (jo == null) {
                return null;
            }
            Native _native = new Native();
            _native.linked_img = Img.create(jo.optJSONObject("linked_img"));
            _native.multi_imgs = Img.createList(jo.optJSONArray("multi_imgs"));
            _native.title = Title.create(jo.optJSONObject("title"));
            _native.img = Img.create(jo.optJSONObject("img"));
            _native.logo = jo.optString("logo");
            _native.icon = jo.optString("icon");
            _native.desc = jo.optString("desc");
            _native.sub_title = jo.optString("sub_title");
            _native.video = Video.create(jo.optJSONObject("video"));
            return _native;
        }
        
        public static String toJsonString(Native _native) {
            JSONObject jo = toJson(_native);
            if (jo != null) {
                return jo.toString();
            }
            return null;
        }
        
        /**
         * Each nested toJson returns null for a null part, and the result is passed on to
         * JsonHelper, which handles the null value. The key names match the ones Native.create
         * reads.
         */
        public static JSONObject toJson(Native _native) {
            if (_native == null) {
                return null;
            }
            JSONObject jo = new JSONObject();
            JsonHelper.putJsonObjectJo(jo, "linked_img", Img.toJson(_native.linked_img));
            JsonHelper.putJsonArrayJo(jo, "multi_imgs", Img.listToJson(_native.multi_imgs));
            JsonHelper.putJsonObjectJo(jo, "title", Title.toJson(_native.title));
            JsonHelper.putJsonObjectJo(jo, "img", Img.toJson(_native.img));
            JsonHelper.putStringJo(jo, "logo", _native.logo);
            JsonHelper.putStringJo(jo, "icon", _native.icon);
            JsonHelper.putStringJo(jo, "desc", _native.desc);
            JsonHelper.putStringJo(jo, "sub_title", _native.sub_title);
            JsonHelper.putJsonObjectJo(jo, "video", Video.toJson(_native.video));
            return jo;
        }
        
    }
    
    /**
     * The whole input must be one JSON object; empty text or a parse error gives null.
     */
    public static Adm create(String jsonstring) {
        if (TextUtils.isEmpty(jsonstring)) {
            return null;
        }
        try {
            return create(new JSONObject(jsonstring));
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * The payload is read from the key "native", and it is stored in _native, because native is a
     * reserved word in Java.
     */
    public static Adm create(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        Adm adm = new Adm();
        adm.source = jo.optString("source");
        adm._native = Native.create(jo.optJSONObject("native"));
        return adm;
    }

    public static String toJsonString(Adm adm) {
        JSONObject jo = toJson(adm);
        if (jo != null) {
            return jo.toString();
        }
        return null;
    }

    /**
     * Writes the same "source" and "native" keys that create(JSONObject) reads, so a saved Adm can
     * be parsed back.
     */
    public static JSONObject toJson(Adm adm) {
        if (adm == null) {
            return null;
        }
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "source", adm.source);
        JsonHelper.putJsonObjectJo(jo, "native", Native.toJson(adm._native));
        return jo;
    }

}
