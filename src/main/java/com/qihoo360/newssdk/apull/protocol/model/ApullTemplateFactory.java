/*
 * Turns a response JSON string into one sorted list of ApullTemplateBase objects. It hands each
 * known array key to the matching template class's createList and merges what comes back. Each
 * public builder makes one random request id per call and passes it, with the context, the time
 * window and the request cast to RequestApull, to every createList, so all templates from one
 * response share that id. buildApullTemplate reads seven arrays and can swap the incoming string
 * for a built-in sample picked by a test setting. buildApullSplashTemplate reads three arrays and
 * keeps an mv template only when its first item has adm_type 3. Both sort with
 * ApullTemplateBase.COMPARATOR, log each template's type and uniqueid in debug mode, and return
 * null when an Exception is thrown.
 */
package com.qihoo360.newssdk.apull.protocol.model;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.page.TestSettingActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.ApullTemplateBase;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullInmobi;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullNews;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullTongCheng;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateGdt;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Holds only static builders and one private logging helper, so callers use the class name and
 * never need an instance. The builders keep no state between calls, and each call works only on
 * its own arguments and locals.
 */
public class ApullTemplateFactory {

    /**
     * Empty constructor. None of the members below read or write instance state, so creating an
     * object adds nothing.
     */
    public ApullTemplateFactory() {

    }

    /**
     * Builds the full template list for a normal request. startTime, endTime, requestq and the
     * context go unchanged to every createList call. The result is non-null when parsing succeeds,
     * though it may be empty. Null means an Exception was thrown somewhere in the body, for
     * example a parse failure or a requestq that is not a RequestApull.
     */
    public static List<ApullTemplateBase> buildApullTemplate(Context c, long startTime, long endTime, ApullRequestBase requestq, String jsonStr) {

        // Starts empty, but every branch below assigns it before it is parsed, so the empty value
        // is never parsed.
        String result = "";
        try {
            // demo data switch from the test settings page replaces the server response
            if(TestSettingActivity.DEMODATA.mv_video_demo.getValue() != null) {
                // The null check just above is needed: unboxing a null setting value in this cast
                // would throw NullPointerException, and the catch would then return null even
                // though jsonStr was usable. Only 1, 2 and 3 pick a sample. Any other value, for
                // example 5, reaches default and keeps jsonStr.
                switch ((int) TestSettingActivity.DEMODATA.mv_video_demo.getValue()) {
                    case 1:
                        // Sample 1 holds only an mv_style array with one entry of type 517 and one
                        // mv_list item whose adm_type is 3 and which carries video and event_track
                        // data. Every other key is absent, so each of the other createList calls
                        // gets null from optJSONArray.
                        result = "{\n" +
                                "\t\"mv_style\": [{\n" +
                                "\t\t\"type\": 517,\n" +
                                "\t\t\"seq_id\": 1,\n" +
                                "\t\t\"mv_list\": [{\n" +
                                "\t\t\t\"adm\": {\n" +
                                "\t\t\t\t\"source\": \"\",\n" +
                                "\t\t\t\t\"native\": {\n" +
                                "\t\t\t\t\t\"img\": {\n" +
                                "\t\t\t\t\t\t\"url\": \"http:\\/\\/imgx.adnetwork.example\\/cimg.png?pic=http%3A%2F%2Fmaterial.adnetwork.example%2Fgalileo%2F20160422%2F2e238ee095f6f98a072788265375cd35.jpg&size=1200x627\",\n" +
                                "\t\t\t\t\t\t\"width\": 1200,\n" +
                                "\t\t\t\t\t\t\"height\": 627\n" +
                                "\t\t\t\t\t},\n" +
                                "\t\t\t\t\t\"logo\": \"http:\\/\\/material.adnetwork.example\\/galileo\\/20160422\\/f21c596c65c6ed0be271b418eeade855.jpg\",\n" +
                                "\t\t\t\t\t\"title\": {\n" +
                                "\t\t\t\t\t\t\"text\": \"ME直播\"\n" +
                                "\t\t\t\t\t},\n" +
                                "\t\t\t\t\t\"desc\": \"速观MM狂虐高富帅\",\n" +
                                "\t\t\t\t\t\"video\": {\n" +
                                "\t\t\t\t\t\t\"url\": \"http:\\/\\/material.adnetwork.example\\/galileo\\/mobile\\/44188236.mp4\",\n" +
                                "\t\t\t\t\t\t\"duration\": 15\n" +
                                "\t\t\t\t\t},\n" +
                                "\t\t\t\t\t\"sub_title\": \"美女主播\"\n" +
                                "\t\t\t\t}\n" +
                                "\t\t\t},\n" +
                                "\t\t\t\"gray_marks\": \"{\\\"ad_id\\\":\\\"7e0dc4397e7e36e1afe3ff58f449e8f5\\\",\\\"hostname\\\":\\\"adserver3.internal.example\\\",\\\"server_ver\\\":\\\"2.0\\\",\\\"ssp_pgidx\\\":\\\"0\\\",\\\"ssp_rulenum\\\":\\\"512308\\\",\\\"user_bucket_id\\\":\\\"64\\\"}\",\n" +
                                "\t\t\t\"package_md5\": \"8b93c1441ba90af35fcb3053699c34b2\",\n" +
                                "\t\t\t\"interaction_object\": {\n" +
                                "\t\t\t\t\"deeplink\": \"tbopen://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&source=alimama&visa=VISA_PLACEHOLDER&appkey= APP_KEY_PLACEHOLDER&bc_fl_src=tanx_df_132228583&h5Url=https%3a%2f%2fclick.tanx.com%2ftfn%3fe%3dIoiG23%252frXvT96eDXgVi0mdUFNmpkPkfVvsEL8EExfPnpyF51hz6YL%252bWvQonFGTUZGc%252fDJ89NJtAynWRN7aNkl%252fhTkkukthK4YVJKQGh6rX8xZA%252bnnCuvilevukDEBxZg%26u%3dhttps%253a%252f%252f1111.tmal\",\n" +
                                "\t\t\t\t\"mail\": \"\",\n" +
                                "\t\t\t\t\"phone\": \"\",\n" +
                                "\t\t\t\t\"msg\": \"\",\n" +
                                "\t\t\t\t\"url\": \"http:\\/\\/download.alicdn.com/wireless/taobao4android/latest/702757.apk\"\n" +
                                "\t\t\t},\n" +
                                "\t\t\t\"open_type\": 1,\n" +
                                "\t\t\t\"filter_type\": 0,\n" +
                                "\t\t\t\"app_name\": \"test\",\n" +
                                "\t\t\t\"adm_type\": 3,\n" +
                                "\t\t\t\"version_code\": \"140\",\n" +
                                "\t\t\t\"unique_id\": \"PbI9feDuNSSCwh52s17zhl75tUWgZo\\/mG+GLqFU+2EvbUMSZ3yG3BN27osuDk9LMVPQ1IrvgBk3gdmA1Rb3ExRrEGO5dFSkoULTUg2utZFUN1ZzeWjRodQqpx1B\\/ZbpqJL3w\\/0NR1JYfRmpPoL73m3uK9zWaJ0V66UNM1pa8PkRRriUjRTc62X\\/r8qY5k1rFjlrBae\\/lKl2r5sb+yNAT48FIBwuR7EEJyY0dJSUNkxUbwSMdJfPRAKFO15IA9094v\\/6dxs1NH6QSxSKpXa2Pk+k+aZasbBu6hWAeCHqcpfmZp\\/3KY5EzjpeJyfZXX4zeX5zT0aIX8m1Xe+a57NgZfQ==\",\n" +
                                "\t\t\t\"height\": \"627\",\n" +
                                "\t\t\t\"banner_click\": 2,\n" +
                                "\t\t\t\"extend_size\": \"0#0#517|200#150#517|720#240#517|720#360#517|720#405#517|1200#627#517\",\n" +
                                "\t\t\t\"seq_id\": 1,\n" +
                                "\t\t\t\"rule_filter\": \"\",\n" +
                                "\t\t\t\"freq_id\": \"7_e0bcbd04de9ae070ea705be8f7608a19\",\n" +
                                "\t\t\t\"adspace_id\": \"ka5GkAv0GE\",\n" +
                                "\t\t\t\"auto_extra_info\": \"{\\\"type\\\": \\\"default-launcher-no-args\\\"}\",\n" +
                                "\t\t\t\"second_category\": \"服装内衣\",\n" +
                                "\t\t\t\"r_id\": 201,\n" +
                                "\t\t\t\"width\": \"1200\",\n" +
                                "\t\t\t\"pkgname\": \"com.taobao.taobao\",\n" +
                                "\t\t\t\"deeplink_pkgname\": \"com.taobao.taobao\",\n" +
                                "\t\t\t\"size\": 23168,\n" +
                                "\t\t\t\"interaction_type\": 3,\n" +
                                "\t\t\t\"banner_id\": \"0\",\n" +
                                "\t\t\t\"mv_type\": \"1\",\n" +
                                "\t\t\t\"adspace_type\": \"4\",\n" +
                                "\t\t\t\"package_size\": 23168,\n" +
                                "\t\t\t\"form_type\": 0,\n" +
                                "\t\t\t\"video_track\": {\n" +
                                "\t\t\t\t\"tshowtrack\": [{\n" +
                                "\t\t\t\t\t\"7\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=600&sec=7&key=ANDROID1kEy=\"]\n" +
                                "\t\t\t\t}, {\n" +
                                "\t\t\t\t\t\"10\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=600&sec=10&key=ANDROID1kEy=\"]\n" +
                                "\t\t\t\t}],\n" +
                                "\t\t\t\t\"start_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=601&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"pause_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=602&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"comp_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=605&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"conti_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=603&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"exit_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=604&key=ANDROID1kEy=\"]\n" +
                                "\t\t\t},\n" +
                                "\t\t\t\"ad_id\": \"7e0dc4397e7e36e1afe3ff58f449e8f5\",\n" +
                                "\t\t\t\"auto_extra_info_ui\": \"{\\\"type\\\": \\\"default-launcher-no-args\\\"}\",\n" +
                                "\t\t\t\"valid_date\": \"\",\n" +
                                "\t\t\t\"banner_touch\": 0,\n" +
                                "\t\t\t\"event_track\": [{\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=2&key=ANDROID1kEy=\", \"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=300&key=ANDROID1kEy=\", \"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=300&dup=1&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"event_type\": 1\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=302&key=ANDROID1kEy=\", \"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=301&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"event_type\": 2\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=400&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"event_type\": 4\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=402&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"event_type\": 5\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=403&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"event_type\": 6\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=404&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"event_type\": 7\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=405&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"event_type\": 3\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?m=__DISLIKE_RULE_ID__&p=__DISLIKE_TAG__&type=303&key=ANDROID1kEy=\"],\n" +
                                "\t\t\t\t\"event_type\": 8\n" +
                                "\t\t\t}]\n" +
                                "\t\t}]\n" +
                                "\t}]\n" +
                                "}";
                        // Without this break, control would fall into case 2 and overwrite the
                        // sample just assigned.
                        break;
                    case 2:
                        // Sample 2 has the same mv_style-only shape as sample 1, with entry type
                        // 521, seq_id 2, interaction_type 2 and three event_track groups instead
                        // of eight.
                        result = "{\n" +
                                "\t\"mv_style\": [{\n" +
                                "\t\t\"type\": 521,\n" +
                                "\t\t\"seq_id\": 2,\n" +
                                "\t\t\"mv_list\": [{\n" +
                                "\t\t\t\"adm\": {\n" +
                                "\t\t\t\t\"source\": \"\",\n" +
                                "\t\t\t\t\"native\": {\n" +
                                "\t\t\t\t\t\"img\": {\n" +
                                "\t\t\t\t\t\t\"url\": \"http:\\/\\/imgx.adnetwork.example\\/cimg.png?pic=http%3A%2F%2Fs3m.adnetwork.example%2Fgalileo%2Faad78673859f043189d914b7666119ca.jpg&size=1200x627\",\n" +
                                "\t\t\t\t\t\t\"width\": 1200,\n" +
                                "\t\t\t\t\t\t\"height\": 627\n" +
                                "\t\t\t\t\t},\n" +
                                "\t\t\t\t\t\"logo\": \"http:\\/\\/s3m.adnetwork.example\\/galileo\\/73866a025ca741d4fa5275f91622beb6.png\",\n" +
                                "\t\t\t\t\t\"title\": {\n" +
                                "\t\t\t\t\t\t\"text\": \"京东百货大促销\"\n" +
                                "\t\t\t\t\t},\n" +
                                "\t\t\t\t\t\"desc\": \"京东，多快好省\",\n" +
                                "\t\t\t\t\t\"video\": {\n" +
                                "\t\t\t\t\t\t\"url\": \"http:\\/\\/material.adnetwork.example\\/galileo\\/mobile\\/44188236.mp4\",\n" +
                                "\t\t\t\t\t\t\"duration\": 15\n" +
                                "\t\t\t\t\t},\n" +
                                "\t\t\t\t\t\"sub_title\": \"特价商品任你挑选\"\n" +
                                "\t\t\t\t}\n" +
                                "\t\t\t},\n" +
                                "\t\t\t\"gray_marks\": \"{\\\"ad_id\\\":\\\"fd20568a912e19548e0638a225b83faa\\\",\\\"hostname\\\":\\\"adserver3.internal.example\\\",\\\"server_ver\\\":\\\"2.0\\\",\\\"ssp_pgidx\\\":\\\"0\\\",\\\"ssp_rulenum\\\":\\\"512308\\\",\\\"user_bucket_id\\\":\\\"64\\\"}\",\n" +
                                "\t\t\t\"package_md5\": \"\",\n" +
                                "\t\t\t\"interaction_object\": {\n" +
                                "\t\t\t\t\"deeplink\": \"tbopen://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&source=alimama&visa=VISA_PLACEHOLDER&appkey= APP_KEY_PLACEHOLDER&bc_fl_src=tanx_df_132228583&h5Url=https%3a%2f%2fclick.tanx.com%2ftfn%3fe%3dIoiG23%252frXvT96eDXgVi0mdUFNmpkPkfVvsEL8EExfPnpyF51hz6YL%252bWvQonFGTUZGc%252fDJ89NJtAynWRN7aNkl%252fhTkkukthK4YVJKQGh6rX8xZA%252bnnCuvilevukDEBxZg%26u%3dhttps%253a%252f%252f1111.tmal\",\n" +
                                "\t\t\t\t\"mail\": \"\",\n" +
                                "\t\t\t\t\"phone\": \"\",\n" +
                                "\t\t\t\t\"msg\": \"\",\n" +
                                "\t\t\t\t\"url\": \"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=3&key=VIDEO1OID1y=&turl=http%3A%2F%2Fwww.jd.com%2F\"\n" +
                                "\t\t\t},\n" +
                                "\t\t\t\"open_type\": 1,\n" +
                                "\t\t\t\"filter_type\": 0,\n" +
                                "\t\t\t\"app_name\": \"\",\n" +
                                "\t\t\t\"adm_type\": 3,\n" +
                                "\t\t\t\"version_code\": \"\",\n" +
                                "\t\t\t\"unique_id\": \"LiO8RU4ELooAlOGV64SBhy9QDuvImX61l5p43BSoJUhllf4odz2nRC0s8TdN7XVCjyEopjNfZ5V5Wg4uAPEfEWXttvEdlmiIjfckBIVeJnFLrsaJa5PnmLQU5\\/kiH9bZzCAwC2Vh03K0s0trVzUVhkwOnTLC+Nkbzc1exeBUVVJNvsr9zQHKqdsLQpR5b1t2F5+qPCG7j4M1\\/eRaq0ulzm1z93zaEOWvDj2pyq2HOS3bK1z96mNqKN55T\\/dDS3tNXJV6OE62cQHn4V6Ks4dwlMQIRkDLHAhrstuVk0g99newLA5u1GdGDmUX8Kuhw+jAGKsiHzFCMA6AsW9uVjfXnw==\",\n" +
                                "\t\t\t\"height\": \"627\",\n" +
                                "\t\t\t\"banner_click\": 2,\n" +
                                "\t\t\t\"extend_size\": \"0#0#521|200#150#521|720#240#521|720#360#521|720#405#521|1200#627#521\",\n" +
                                "\t\t\t\"seq_id\": 1,\n" +
                                "\t\t\t\"rule_filter\": \"\",\n" +
                                "\t\t\t\"freq_id\": \"7_a7e8da0fbf8ddcfbf47db12b5e8fdb4f\",\n" +
                                "\t\t\t\"adspace_id\": \"uPPb1EPuuM\",\n" +
                                "\t\t\t\"auto_extra_info\": \"{\\\"type\\\":\\\"default-launcher-no-args\\\"}\",\n" +
                                "\t\t\t\"second_category\": \"服装内衣\",\n" +
                                "\t\t\t\"r_id\": 201,\n" +
                                "\t\t\t\"width\": \"1200\",\n" +
                                "\t\t\t\"pkgname\": \"\",\n" +
                                "\t\t\t\"deeplink_pkgname\": \"com.taobao.taobao\",\n" +
                                "\t\t\t\"size\": 0,\n" +
                                "\t\t\t\"interaction_type\": 2,\n" +
                                "\t\t\t\"banner_id\": \"0\",\n" +
                                "\t\t\t\"mv_type\": \"1\",\n" +
                                "\t\t\t\"adspace_type\": \"4\",\n" +
                                "\t\t\t\"package_size\": 0,\n" +
                                "\t\t\t\"form_type\": 0,\n" +
                                "\t\t\t\"video_track\": {\n" +
                                "\t\t\t\t\"tshowtrack\": [{\n" +
                                "\t\t\t\t\t\"7\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=600&sec=7&key=VIDEO1OID1y=\"]\n" +
                                "\t\t\t\t}, {\n" +
                                "\t\t\t\t\t\"10\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=600&sec=10&key=VIDEO1OID1y=\"]\n" +
                                "\t\t\t\t}],\n" +
                                "\t\t\t\t\"start_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=601&key=VIDEO1OID1y=\"],\n" +
                                "\t\t\t\t\"pause_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=602&key=VIDEO1OID1y=\"],\n" +
                                "\t\t\t\t\"comp_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=605&key=VIDEO1OID1y=\"],\n" +
                                "\t\t\t\t\"conti_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=603&key=VIDEO1OID1y=\"],\n" +
                                "\t\t\t\t\"exit_tracks\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=604&key=VIDEO1OID1y=\"]\n" +
                                "\t\t\t},\n" +
                                "\t\t\t\"ad_id\": \"fd20568a912e19548e0638a225b83faa\",\n" +
                                "\t\t\t\"auto_extra_info_ui\": \"{\\\"type\\\":\\\"default-launcher-no-args\\\"}\",\n" +
                                "\t\t\t\"vp_type\": \"1\",\n" +
                                "\t\t\t\"valid_date\": \"\",\n" +
                                "\t\t\t\"banner_touch\": 0,\n" +
                                "\t\t\t\"event_track\": [{\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=2&key=VIDEO1OID1y=\", \"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=300&key=VIDEO1OID1y=\", \"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=300&dup=1&key=VIDEO1OID1y=\"],\n" +
                                "\t\t\t\t\"event_type\": 1\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=302&key=VIDEO1OID1y=\", \"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=301&key=VIDEO1OID1y=\"],\n" +
                                "\t\t\t\t\"event_type\": 2\n" +
                                "\t\t\t}, {\n" +
                                "\t\t\t\t\"notify_url\": [\"http:\\/\\/test6-m.adnetwork.example\\/rtb?m=__DISLIKE_RULE_ID__&p=__DISLIKE_TAG__&type=303&key=VIDEO1OID1y=\"],\n" +
                                "\t\t\t\t\"event_type\": 8\n" +
                                "\t\t\t}]\n" +
                                "\t\t}]\n" +
                                "\t}]\n" +
                                "}";
                        // Stops fall-through into case 3, which would otherwise replace sample 2.
                        break;
                    case 3:
                        // Sample 3 is written on a single line as an mv_style entry of type 506.
                        // Like the other samples, it has no keys outside mv_style.
                        result = "{\"mv_style\":[{\"type\":506,\"seq_id\":1,\"mv_list\":[{\"adm\":{\"source\":\"\",\"native\":{\"img\":{\"url\":\"http://p0.images.example/t01295e1feb1565c061.jpg\",\"width\":1200,\"height\":627},\"logo\":\"http:\\/\\/material.adnetwork.example\\/galileo\\/20160422\\/f21c596c65c6ed0be271b418eeade855.jpg\",\"title\":{\"text\":\"ME直播\"},\"desc\":\"吃喝玩乐尽在美团\",sub_title\": \"美团\" \t\t\t} \t\t}, \t\t\"gray_marks\": \"{\\\"ad_id\\\":\\\"7e0dc4397e7e36e1afe3ff58f449e8f5\\\",\\\"hostname\\\":\\\"adserver3.internal.example\\\",\\\"server_ver\\\":\\\"2.0\\\",\\\"ssp_pgidx\\\":\\\"0\\\",\\\"ssp_rulenum\\\":\\\"512308\\\",\\\"user_bucket_id\\\":\\\"64\\\"}\",\"package_md5\":\"8b93c1441ba90af35fcb3053699c34b2\",\"interaction_object\":{\"deeplink\":\"tbopen://m.taobao.com/tbopen/index.html?action=ali.open.nav&module=h5&source=alimama&visa=VISA_PLACEHOLDER&appkey= APP_KEY_PLACEHOLDER&bc_fl_src=tanx_df_132228583&h5Url=https%3a%2f%2fclick.tanx.com%2ftfn%3fe%3dIoiG23%252frXvT96eDXgVi0mdUFNmpkPkfVvsEL8EExfPnpyF51hz6YL%252bWvQonFGTUZGc%252fDJ89NJtAynWRN7aNkl%252fhTkkukthK4YVJKQGh6rX8xZA%252bnnCuvilevukDEBxZg%26u%3dhttps%253a%252f%252f1111.tmal\",\"mail\":\"\",\"phone\":\"\",\"msg\":\"\",\"url\":\"http:\\/\\/download.alicdn.com/wireless/taobao4android/latest/702757.apk\"},\"open_type\":1,\"filter_type\":0,\"app_name\":\"test\",\"adm_type\":3,\"version_code\":\"140\",\"unique_id\":\"PbI9feduNSSCwh52s17zhl75tUWgZo\\/mG+GLqFU+2EvbUMSZ3yG3BN27osuDk9LMVPQ1IrvgBk3gdmA1Rb3ExRrEGO5dFSkoULTUg2utZFUN1ZzeWjRodQqpx1B\\/ZbpqJL3w\\/0NR1JYfRmpPoL73m3uK9zWaJ0V66UNM1pa8PkRRriUjRTc62X\\/r8qY5k1rFjlrBae\\/lKl2r5sb+yNAT48FIBwuR7EEJyY0dJSUNkxUbwSMdJfPRAKFO15IA9094v\\/6dxs1NH6QSxSKpXa2Pk+k+aZasbBu6hWAeCHqcpfmZp\\/3KY5EzjpeJyfZXX4zeX5zT0aIX8m1Xe+a57NgZfQ==\",\"height\":\"627\",\"banner_click\":1,\"extend_size\":\"0#0#517|200#150#517|720#240#517|720#360#517|720#405#517|1200#627#517\",\"seq_id\":1,\"rule_filter\":\"\",\"freq_id\":\"7_e0bcbd04de9ae070ea705be8f7608a19\",\"adspace_id\":\"ka5GkAv0GE\",\"auto_extra_info\":\"{\\\"type\\\": \\\"default-launcher-no-args\\\"}\",\"second_category\":\"服装内衣\",\"r_id\":201,\"width\":\"1200\",\"pkgname\":\"com.taobao.taobao\",\"deeplink_pkgname\":\"com.taobao.taobao\",\"size\":23168,\"interaction_type\":3,\"banner_id\":\"0\",\"mv_type\":\"1\",\"adspace_type\":\"4\",\"package_size\":23168,\"form_type\":0,\"ad_id\":\"7e0dc4397e7e36e1afe3ff58f449e8f5\",\"auto_extra_info_ui\":\"{\\\"type\\\": \\\"default-launcher-no-args\\\"}\",\"valid_date\":\"\",\"banner_touch\":0,\"event_track\":[{\"notify_url\":[\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=2&key=ANDROID1kEy=\",\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=300&key=ANDROID1kEy=\",\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=300&dup=1&key=ANDROID1kEy=\"],\"event_type\":1},{\"notify_url\":[\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=302&key=ANDROID1kEy=\",\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=301&key=ANDROID1kEy=\"],\"event_type\":2},{\"notify_url\":[\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=400&key=ANDROID1kEy=\"],\"event_type\":4},{\"notify_url\":[\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=402&key=ANDROID1kEy=\"],\"event_type\":5},{\"notify_url\":[\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=403&key=ANDROID1kEy=\"],\"event_type\":6},{\"notify_url\":[\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=404&key=ANDROID1kEy=\"],\"event_type\":7},{\"notify_url\":[\"http:\\/\\/test6-m.adnetwork.example\\/rtb?type=405&key=ANDROID1kEy=\"],\"event_type\":3},{\"notify_url\":[\"http:\\/\\/test6-m.adnetwork.example\\/rtb?m=__DISLIKE_RULE_ID__&p=__DISLIKE_TAG__&type=303&key=ANDROID1kEy=\"],\"event_type\":8}]}]}]}";
                        break;
                    default:
                        // An unrecognised setting value leaves the caller's response in use,
                        // exactly as when the setting is null.
                        result = jsonStr;
                        break;
                }
            } else {
                // Normal path: with no test setting, the string received from the caller is what
                // gets parsed.
                result = jsonStr;
            }

            // One random UUID per call, shared by every template built from this response. A
            // second call, even with the same jsonStr, gets a different id.
            String reqid = UUID.randomUUID().toString();
            // Malformed text makes the JSONObject constructor throw JSONException. The catch below
            // logs it and the method returns null rather than a partial list.
            JSONObject jsonObject = new JSONObject(result);
            // optJSONArray returns null when the key is missing or does not hold an array, and
            // that null goes straight into createList. The cast to RequestApull throws
            // ClassCastException for any other ApullRequestBase subtype, which also ends in a null
            // return.
            List<ApullTemplateBase> listApp = TemplateApullApp.createList(c, startTime, endTime, (RequestApull) requestq, jsonObject.optJSONArray("style"), reqid);
            List<ApullTemplateBase> listMV = TemplateApullMv.createList(c, startTime, endTime, (RequestApull) requestq, jsonObject.optJSONArray("mv_style"), reqid);
            List<ApullTemplateBase> listActivity = TemplateApullActivity.createList(c, startTime, endTime, (RequestApull) requestq, jsonObject.optJSONArray("activity_style"), reqid);
            List<ApullTemplateBase> listNews = TemplateApullNews.createList(c, startTime, endTime, (RequestApull) requestq, jsonObject.optJSONArray("news_style"), reqid);
            List<ApullTemplateBase> listGdt = TemplateGdt.createList(c,startTime,endTime, (RequestApull) requestq, jsonObject.optJSONArray("gdt_style"),reqid);
            List<ApullTemplateBase> listTongCheng = TemplateApullTongCheng.createList(c, startTime, endTime, (RequestApull)requestq, jsonObject.optJSONArray("tongcheng_style"), reqid);
            // Unlike the other six builders, the inmobi createList takes no Context. It still gets
            // the same time window, request and id.
            List<ApullTemplateBase> listInmobi = TemplateApullInmobi.createList(startTime, endTime, (RequestApull)requestq, jsonObject.optJSONArray("inmobi_style"), reqid);

            // Merge order is app, mv, activity, news, tongcheng, inmobi, then gdt, even though gdt
            // was built fifth. Collections.sort is stable, so this order survives only among
            // templates that COMPARATOR ranks as equal.
            List<ApullTemplateBase> listAll = new ArrayList<>();
            // A null or empty section is skipped. A missing key therefore adds nothing and never
            // stops the other sections from being merged.
            if (listApp != null && listApp.size() > 0) {
                listAll.addAll(listApp);
            }
            if (listMV != null && listMV.size() > 0) {
                listAll.addAll(listMV);
            }
            if(listActivity != null && listActivity.size() > 0) {
                listAll.addAll(listActivity);
            }
            if (listNews != null && listNews.size() > 0) {
                listAll.addAll(listNews);
            }
            if (listTongCheng != null && listTongCheng.size() > 0) {
                listAll.addAll(listTongCheng);
            }
            if (listInmobi != null && listInmobi.size() > 0) {
                listAll.addAll(listInmobi);
            }
            if (listGdt!= null && listGdt.size() >0){
                listAll.addAll(listGdt);
            }

            // Sorts listAll in place using ApullTemplateBase.COMPARATOR. Because the sort is
            // stable, two templates the comparator ranks as equal, for example an app and a gdt
            // template, keep the merge order above.
            Collections.sort(listAll, ApullTemplateBase.COMPARATOR);
            // Runs after sorting, so the debug log shows templates in the order the caller
            // receives them.
            printList(listAll);

            // Can be an empty list when no section produced templates. Callers can tell that apart
            // from null, which only signals a thrown Exception.
            return listAll;

        } catch (Exception ex) {
            // Logs with an empty message and the stack trace whether or not debug mode is on,
            // unlike the splash builder below. Execution then falls through to return null.
            Log.e("ApullTemplateFactory", "", ex);
        }

        // Reached only through the catch, because the try block returns on every path that
        // completes normally.
        return null;
    }

    /**
     * Builds templates for the splash case straight from jsonStr, with no test-setting override.
     * Only the style, activity_style and mv_style keys are read, so any other array in the
     * response is ignored here. Null is returned when an Exception is thrown.
     */
    public static List<ApullTemplateBase> buildApullSplashTemplate(Context c, long startTime, long endTime, ApullRequestBase requestq, String jsonStr) {
        try {
            // Like the other builder, each call draws a new UUID shared by all templates from this
            // response.
            String reqid = UUID.randomUUID().toString();
            JSONObject jsonObject = new JSONObject(jsonStr);
            List<ApullTemplateBase> listApp = TemplateApullApp.createList(c, startTime, endTime, (RequestApull) requestq,
                    jsonObject.optJSONArray("style"), reqid);
            // The list returned here becomes the result: mv and app templates are added into it
            // below. The code therefore needs createList to return a modifiable, non-null list.
            // Otherwise the add, addAll or sort calls throw, and the catch turns that into a null
            // return.
            List<ApullTemplateBase> listActivity = TemplateApullActivity.createList(c, startTime, endTime,
                    (RequestApull)requestq, jsonObject.optJSONArray("activity_style"), reqid);
            List<ApullTemplateBase> listMV = TemplateApullMv.createList(c, startTime, endTime,
                    (RequestApull)requestq, jsonObject.optJSONArray("mv_style"), reqid);
            // only video (adm_type 3) mv templates are used for the splash
            if(listMV != null && listMV.size() > 0) {
                // Filters mv templates by their first item only. For example, if template A's
                // first item has adm_type 3 and template B's has adm_type 1, only A is kept,
                // whatever B's later items hold.
                for(ApullTemplateBase item : listMV) {
                    // Entries that are not TemplateApullMv are passed over without error.
                    if(item != null && item instanceof  TemplateApullMv) {
                        TemplateApullMv mv = (TemplateApullMv)item;
                        if(mv != null) {
                            // An mv template with a null or empty mv_list has no first item to
                            // test, so it is left out of the splash list.
                            if(mv.mv_list  != null && mv.mv_list.size() > 0) {
                                ApullMvItem mvItem = mv.mv_list.get(0);
                                if(mvItem != null && mvItem.adm_type == 3) {
                                    // Matching mv templates go after the activity templates
                                    // already in the list, so before sorting the order is
                                    // activity, then mv.
                                    listActivity.add(mv);
                                }
                            }

                        }
                    }
                }
            }

            // App templates are appended last. mv templates that failed the adm_type test are not
            // in the list at all, unlike the full builder, which keeps every mv template.
            if (listApp != null && listApp.size() > 0) {
                listActivity.addAll(listApp);
            }

            // Same comparator as the full builder. Because the sort is stable, templates ranked
            // equal keep the order activity, mv, app.
            Collections.sort(listActivity, ApullTemplateBase.COMPARATOR);
            printList(listActivity);
            return listActivity;
        } catch (Exception ex) {
            // The exception is printed only when NewsSDK.isDebug() is true. In other builds the
            // failure leaves no trace here, and the caller just receives null.
            if(NewsSDK.isDebug()) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Debug-only trace of a built list. It writes two lines per non-null element, type then
     * uniqueid, and skips null entries. The list itself must be non-null, which holds for both
     * callers because they pass the list they just sorted.
     */
    private static void printList(List<ApullTemplateBase> list) {
        if (NewsSDK.isDebug()) {
            for (ApullTemplateBase b : list) {
                if (b != null) {
                    // Logs through the Logger class in the video.net package under the
                    // NEWS_SDK_NETWORK tag. The fully qualified name is written here because that
                    // class is not imported.
                    com.qihoo360.newssdk.video.net.Logger.d("NEWS_SDK_NETWORK", "template type:"+b.type);
                    com.qihoo360.newssdk.video.net.Logger.d("NEWS_SDK_NETWORK", "template uniqueid:"+b.uniqueid);
                }
            }
        }
    }
}
