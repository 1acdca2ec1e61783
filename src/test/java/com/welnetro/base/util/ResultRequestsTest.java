package com.welnetro.base.util;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.welnetro.base.bean.BResultBean;
import com.welnetro.base.bean.PHPResponseBean;
import com.welnetro.lore.bean.FeedBean;
import com.welnetro.lore.bean.MicroBaikeDetailBean;
import com.welnetro.lore.bean.SubscribeBean;
import com.welnetro.testing.Screens;
import com.welnetro.wiki.TestMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The three request classes turn the server's answer into what their callers get: the parsed data on success, the
 * server's message (or "未知错误") when the answer reports failure, "未知错误" when the answer cannot be parsed.
 * Each request runs through Volley's own dispatcher and delivery (parseNetworkResponse on Volley's thread, then
 * deliverResponse or deliverError on the main thread); only the network is replaced by one that returns the answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class ResultRequestsTest {
    private static final String NOT_JSON = "<html><body>502 Bad Gateway</body></html>";

    /** What the listeners were handed, in order: "ok ..." or "error ...". */
    private final List<String> got = new CopyOnWriteArrayList<>();
    /** The Content-Type the answer comes with. */
    private String contentType = "application/json;charset=UTF-8";

    @Test
    public void aResultRequestParsesSubscribeList() {
        // the subscriptions list of SubscribeListActivity: AResultBean{success, msg, obj[SubscribeBean]}
        assertEquals("ok [c1 历史, c2 地理]", subscribes(
                "{\"success\":true,\"obj\":[{\"columnId\":\"c1\",\"columnName\":\"历史\",\"isPush\":1},"
                        + "{\"columnId\":\"c2\",\"columnName\":\"地理\",\"isPush\":0}]}"));
        assertEquals("error 用户不存在", subscribes("{\"success\":false,\"msg\":\"用户不存在\",\"obj\":[]}"));
        assertEquals("error 未知错误", subscribes("{\"success\":false}"));
        assertEquals("error 未知错误", subscribes(NOT_JSON));
    }

    @Test
    public void bResultRequestParsesMicroBaikeDocs() {
        // the micro-baike docs of MicroBaikeAllFragment: BResultBean{result, msg, resource{data[{title}]}}
        assertEquals("ok [长城, 故宫]", docs("{\"result\":1,\"resource\":{\"data\":[{\"title\":\"长城\"},{\"title\":\"故宫\"}]}}"));
        assertEquals("error 签名错误", docs("{\"result\":0,\"msg\":\"签名错误\"}"));
        assertEquals("error 未知错误", docs("{\"result\":-1}"));
        assertEquals("error 未知错误", docs(NOT_JSON));
    }

    @Test
    public void phpResponseRequestParsesFeed() {
        // the knowledge feed of LoreFragment: PHPResponseBean{status, result{lastIndex, data[]}, error{msg}}
        assertEquals("ok 42 [第一篇, 第二篇]", feed("{\"status\":1,\"result\":{\"lastIndex\":42,\"data\":"
                + "[{\"article_id\":1,\"article_title\":\"第一篇\"},{\"article_id\":2,\"article_title\":\"第二篇\"}]}}"));
        assertEquals("error 参数错误", feed("{\"status\":0,\"error\":{\"msg\":\"参数错误\"}}"));
        assertEquals("error 未知错误", feed("{\"status\":0}"));
        assertEquals("error 未知错误", feed(NOT_JSON));
    }

    @Test
    public void answerInACharsetTheJvmLacksIsReadInTheDefaultOne() {
        contentType = "application/json;charset=utf8mb4";
        assertEquals("ok [A, B]", docs("{\"result\":1,\"resource\":{\"data\":[{\"title\":\"A\"},{\"title\":\"B\"}]}}"));
        assertEquals("ok 7 [A]", feed("{\"status\":1,\"result\":{\"lastIndex\":7,\"data\":[{\"article_id\":1,\"article_title\":\"A\"}]}}"));
    }

    private String subscribes(String answer) {
        return answer(new AResultRequest<>(SubscribeBean.class, "http://api.example/app/v2/subscribe/list?userIden=u1&pageSize=1",
                list -> got.add("ok " + list.stream().map(s -> s.getColumnId() + " " + s.getColumnName()).collect(Collectors.toList())),
                msg -> got.add("error " + msg), Request.Method.GET), answer);
    }

    private String docs(String answer) {
        return answer(new BResultRequest<MicroBaikeDetailBean>(Request.Method.GET, MicroBaikeDetailBean.class,
                "http://api.wiki-portal.example/queryDocsForCat.do?catName=x&type=all&pageNum=1&pageSize=10&sign=s",
                new BResultRequest.Listener<MicroBaikeDetailBean>() {
                    @Override
                    public void onSuccess(MicroBaikeDetailBean bean) {
                        List<String> titles = new ArrayList<>();
                        for (MicroBaikeDetailBean.DATABean doc : bean.getData()) titles.add(doc.getTitle());
                        got.add("ok " + titles);
                    }

                    @Override
                    public void onResponse(BResultBean<MicroBaikeDetailBean> result) {
                    }
                }, msg -> got.add("error " + msg)), answer);
    }

    private String feed(String answer) {
        return answer(new PHPResponseRequest<FeedBean>(Request.Method.GET, FeedBean.class,
                "http://feed.portal.example/api/v2/source/refresh?pageSize=30&platForm=2&userIden=u1",
                new PHPResponseRequest.Listener<FeedBean>() {
                    @Override
                    public void onSuccess(FeedBean bean) {
                        List<String> titles = new ArrayList<>();
                        for (FeedBean.DataBean item : bean.getData()) titles.add(item.getArticle_title());
                        got.add("ok " + bean.getLastIndex() + " " + titles);
                    }

                    @Override
                    public void onResponse(PHPResponseBean<FeedBean> bean) {
                    }
                }, msg -> got.add("error " + msg)), answer);
    }

    /** Runs the request through a Volley queue whose network returns answer; what the listeners got. */
    private String answer(Request<?> request, String answer) {
        got.clear();
        RequestQueue queue = new RequestQueue(new NoCache(), r -> new NetworkResponse(200, answer.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", contentType), false), 1);
        queue.start();
        try {
            queue.add(request);
            Screens.runUntil(5000, () -> !got.isEmpty());
            Screens.runUntil(100, () -> false); // a second, unexpected delivery would show up here
        } finally {
            queue.stop();
        }
        return String.join(" | ", got);
    }
}
