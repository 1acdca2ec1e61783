/*
 * Lets a signed-in user edit the structured info fields of one document. initViews asks the server
 * to lock the document. When that reply is successful with flag 0, fetchTemplate loads the field
 * template, fills MessageAdapter with the available and custom modules, and seeds fieldValues from
 * their current values. A 15-second Timer posts message 1 to the handler, which re-sends the lock
 * request, and onDestroy stops it and asks for an unlock. The adapter's listeners write edits into
 * fieldValues and raise docChanged or customChanged; saveTemplate prunes empty entries and posts
 * the map as JSON. Selecting text in an edit field calls showPolysemy, which replaces the
 * selection with braced link markup.
 */
package com.welnetro.wiki.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.welnetro.baike3g.R;
import com.welnetro.base.base.BaseActivity;
import com.welnetro.base.util.ToastUtils;
import com.welnetro.base.util.VolleyUtils;
import com.welnetro.base.view.ProgressDialog2;
import com.welnetro.wiki.AppInitProvider;
import com.welnetro.wiki.bean.BeanEditMessage;
import com.welnetro.wiki.bean.BeanEditMessage.ObjBean;
import com.welnetro.wiki.view.PolysemyDialog;
import com.welnetro.wiki.view.SelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 编辑资料
 */

public class EditMessageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Bound by ButterKnife.bind in onCreate; like the three bindings below, this field is null
     * until that call has run.
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;
    /**
     * Clicking it calls saveTemplate. It is also the focus target while the list is being dragged.
     */
    @BindView(R.id.text_right)
    TextView text_right;
    /**
     * Clicking it finishes the activity, and onDestroy then releases the lock.
     */
    @BindView(R.id.iv_title_left)
    ImageView iv_title_left;
    /**
     * Gets its adapter and layout manager only after the template reply arrives, so it stays blank
     * while locking and loading.
     */
    @BindView(R.id.rv_edit_message)
    RecyclerView recyclerView;


    /**
     * Maps server field names to current values and is serialized whole as the queryparams JSON on
     * save. fetchTemplate seeds it, and the adapter's listeners update it. A value can be a
     * String, a List (one entry per row), an Integer or String "num", or null when a bean value
     * was null.
     */
    private Map<String, Object> fieldValues = new HashMap<>();
    /**
     * Names whose empty String values must survive the pruning in saveTemplate. It is a list, so a
     * name can appear more than once; contains still works with duplicates.
     */
    private List<String> emptyFields = new ArrayList<>();
    /**
     * Built with the activity but attached to recyclerView only in fetchTemplate's success path.
     */
    private MessageAdapter adapter = new MessageAdapter();
    /**
     * Set by template-module listeners and sent as "docinfotemplateChange". Several listeners set
     * it back to false when their latest value equals the original, so it tracks the most recent
     * edit checked, not every edit.
     */
    private boolean docChanged = false;
    /**
     * Counterpart of docChanged for custom modules, sent as "docinfotemplateCustomChange".
     * saveTemplate refuses to send anything while both flags are false.
     */
    private boolean customChanged = false;
    /**
     * Drives the periodic relock. Its task runs on the Timer's own thread, which is why it only
     * posts a message to the handler. onDestroy cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Read from the "doc" extra. It names the document in every lock, template, save and unlock
     * request.
     */
    private String docTitle;
    /**
     * Read from the "moudle" extra. It is passed as the template title to fetchTemplate and as
     * templet_title on save.
     */
    private String moduleName;
    /**
     * All template modules from the last template reply, including unavailable ones, so
     * unavailable fields are still seeded into fieldValues.
     */
    private List<BeanEditMessage.ObjBean.ModuleBeanX.ModuleBean> moduleBeans;
    /**
     * Custom modules from the reply, or null when the reply has none. The 1-based index set on
     * each one forms its attr_desc_/attr_value_ keys.
     */
    private List<BeanEditMessage.ObjBean.ModulecustomBean> customModules;
    /**
     * From the "type" extra, defaulting to 0. It decides which EventBus events a successful save
     * posts: none for 0 or any value other than 1 and 2.
     */
    private int editType;

    /**
     * Counts the unlock retries still allowed after replies with success false. Starting at 2, a
     * document gets at most three unlock requests: the first call plus two retries. Error
     * responses and unparsable replies do not use a retry.
     */
    private int unlockRetries = 2;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * activity, which is the main thread. Timer ticks therefore turn into lock requests made from
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 is acted on; any other message is ignored.
            if (msg.what == 1)
                lockDocumentFor(docTitle);
        }
    };

    /**
     * setContentView and ButterKnife.bind must run before initViews, which uses the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_message);
        ButterKnife.bind(this);
        initViews();
    }

    /**
     * Reads the extras, wires the title bar, sends the first lock request and starts the relock
     * timer. The template is not requested here; it waits for the lock reply.
     */
    private void initViews() {
        Intent intent = getIntent();
        docTitle = intent.getStringExtra("doc");
        editType = intent.getIntExtra("type",0);
        // Concatenating with "" turns a missing "doc" extra into the visible text "null".
        tvTitle.setText(docTitle+"");
        moduleName = intent.getStringExtra("moudle");
        iv_title_left.setOnClickListener(this);
        text_right.setOnClickListener(this);
        // Starts the lock → fetchTemplate chain. If the lock is refused, the list never loads.
        lockDocument();

        // While the user starts dragging, focus is asked to move to text_right. When that view can
        // take focus, the EditText that held it loses focus, and its focus-change listener in
        // MessageAdapter stores the typed text in fieldValues.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    text_right.requestFocus();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // A fresh Message is built on each tick because a Message must not be reused while it is
        // still queued.
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The first relock fires 15 000 ms after start and then every 15 000 ms. It keeps running
        // while the activity is paused, until onDestroy cancels the timer.
        timer.schedule(task, 1000 * 15, 1000 * 15);
    }

    /**
     * Called from lockDocument's success path with moduleName. It shows a progress dialog, GETs
     * the template for docTitle, and turns the reply into the adapter's item list plus the initial
     * contents of fieldValues and emptyFields.
     */
    private void fetchTemplate(final String templateTitle) {
        // The dialog cannot be cancelled, so the screen stays blocked until a reply or an error
        // dismisses it.
        final ProgressDialog2 progressDialog = ProgressDialog2.createProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Both titles are URI-encoded. AppInitProvider.userIdentity is appended as it is, with no
        // encoding.
        String url = "http://api.encyclopedia.example/app/getinfotemplet.do?docTitle="+Uri.encode(docTitle) +"&templetTitle="+Uri.encode(templateTitle)+""+ AppInitProvider.userIdentity;
        StringRequest tRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String)response);
                    }

                    public void handleResponse(String response) {
                        // Dismissing first makes every return below leave the screen usable.
                        progressDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            ToastUtils.showToast("");
                            return;
                        }
                        BeanEditMessage template = null;
                        // A JSON syntax error is only printed. template stays null and is handled
                        // like an empty reply.
                        try {
                            template = new Gson().fromJson(response, new TypeToken<BeanEditMessage>() {
                            }.getType());
                        }catch (JsonSyntaxException e){
                            e.printStackTrace();
                        }
                        if (template==null){
                            ToastUtils.showToast("");
                            return;
                        }
                        // An unsuccessful reply with a message shows it and closes the screen. An
                        // unsuccessful reply with a null message falls through to the checks below
                        // and can still load if obj is present.
                        if (!template.isSuccess()){
                            if (template.getMsg() != null){
                                ToastUtils.showToast(template.getMsg());
                                finish();
                                return;
                            }

                        }
                        // Guards the getObj().getModule().getModule() chain that is used next.
                        if (template.getObj() == null || template.getObj().getModule() == null || template.getObj().getModule().getModule() == null){
                            ToastUtils.showToast("");
                            return;
                        }
                        moduleBeans = template.getObj().getModule().getModule();
                        // Holds the rows the adapter will show: available template modules first,
                        // then every custom module. String.valueOf compares getAvailable by its
                        // text form, so only values that print as "true" pass.
                        List HavaUIlist = new ArrayList();
                        for (int i = 0; i <moduleBeans.size() ; i++) {
                            BeanEditMessage.ObjBean.ModuleBeanX.ModuleBean moduleBean =moduleBeans.get(i);
                            String string =moduleBean.getType();
                            moduleBean.setType(string);
                            if (String.valueOf(moduleBean.getAvailable()).equals("true")){
                                HavaUIlist.add(moduleBean);
                            }
                        }
                        // Custom modules get indexes starting at 1. In convert case 3, index 1
                        // decides where the custom-section title appears, and the index also
                        // builds their field keys.
                        customModules = template.getObj().getModulecustom();
                        if (customModules != null) {
                            for (int i = 0; i < customModules.size(); i++) {
                                BeanEditMessage.ObjBean.ModulecustomBean mCustomModulecustomBean = customModules.get(i);
                                mCustomModulecustomBean.setIndex(i + 1);
                                HavaUIlist.add(mCustomModulecustomBean);
                            }
                        }
                        // setNewData replaces any earlier rows. Nothing is laid out until a layout
                        // manager is set, and both are set here together.
                        adapter.setNewData(HavaUIlist);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(EditMessageActivity.this));
                        // Seeds fieldValues from every template module, whether or not it is
                        // available, according to its type. Types other than string, complextype,
                        // date and select add nothing.
                        if (!moduleBeans.isEmpty()) {
                            for (int x =0 ;x<moduleBeans.size();x++) {
                                BeanEditMessage.ObjBean.ModuleBeanX.ModuleBean moduleBean = moduleBeans.get(x);
                                // Plain string modules store their value directly under the module
                                // name.
                                if (moduleBean.getType().equals("string")) {
                                    fieldValues.put(moduleBean.getName(), moduleBean.getValue());


                                } else if (moduleBean.getType().equals("complextype")) {

                                    // A complextype module adds nothing unless it has rule text
                                    // with a non-empty list of sub-fields and a non-null first
                                    // sub-field. The rows themselves are the first sub-field's
                                    // value list, which Gson parsed as one LinkedTreeMap per row
                                    // keyed by sub-field name.
                                    if (moduleBean.getComplexTypeRuleText() != null &&
                                            moduleBean.getComplexTypeRuleText().getValue() != null &&
                                            !moduleBean.getComplexTypeRuleText().getValue().isEmpty() &&
                                            moduleBean.getComplexTypeRuleText().getValue().get(0) != null) {
                                        // With more than one sub-field, the first sub-field's type
                                        // chooses the layout: one String per sub-field for
                                        // "select", or two parallel lists otherwise.
                                        if (moduleBean.getComplexTypeRuleText().getValue().size() > 1) {
                                            // Each sub-field name gets that row's String, so with
                                            // several rows the last row wins. For example, rows
                                            // [{a:"x",b:""},{a:"y",b:"z"}] leave a→"y" and b→"z".
                                            // emptyFields still keeps "b" from the first row.
                                            if (moduleBean.getComplexTypeRuleText().getValue().get(0).getType().equals("select")) {
                                                List<String> fieldName = new ArrayList<>();
                                                List<BeanEditMessage.ObjBean.ModuleBeanX.ComplexTypeRuleText.ValueBean> ValueBeans = moduleBean.getComplexTypeRuleText().getValue();
                                                for (int i = 0; i < ValueBeans.size(); i++) {
                                                    fieldName.add(ValueBeans.get(i).getName());
                                                }
                                                List<?> values = moduleBean.getComplexTypeRuleText().getValue().get(0).getValue();
                                                for (int i = 0; i < values.size(); i++) {
                                                    // The raw LinkedTreeMap cast relies on Gson having
                                                    // parsed each row as an object. Each lookup by
                                                    // sub-field name yields that row's String.
                                                    LinkedTreeMap<String, String> ff = (LinkedTreeMap) values.get(i);

                                                    for (int j = 0; j < fieldName.size(); j++) {
                                                        fieldValues.put(fieldName.get(j), ff.get(fieldName.get(j)));
                                                        if (TextUtils.isEmpty(ff.get(fieldName.get(j)))) {
                                                            emptyFields.add(fieldName.get(j));
                                                        }
                                                    }
                                                }

                                            } else {
                                                // Only the first two sub-field names are used;
                                                // size() > 1 above guarantees both exist. Rows
                                                // [{n:"A",m:"1"},{n:"B",m:"2"}] give n→["A","B"] and
                                                // m→["1","2"], which convert case 5 reads by row
                                                // index.
                                                List<String> fieldName = new ArrayList<>();
                                                List<BeanEditMessage.ObjBean.ModuleBeanX.ComplexTypeRuleText.ValueBean> ValueBeans = moduleBean.getComplexTypeRuleText().getValue();
                                                for (int i = 0; i < ValueBeans.size(); i++) {
                                                    fieldName.add(ValueBeans.get(i).getName());
                                                }
                                                List<?> values = moduleBean.getComplexTypeRuleText().getValue().get(0).getValue();
                                                List<String> key = new ArrayList<String>();
                                                List<String> value = new ArrayList<String>();
                                                for (int i = 0; i < values.size(); i++) {
                                                    LinkedTreeMap<String, String> ff = (LinkedTreeMap) values.get(i);
                                                    String k = ff.get(fieldName.get(0));
                                                    String v = ff.get(fieldName.get(1));
                                                    key.add(k);
                                                    value.add(v);

                                                }
                                                fieldValues.put(fieldName.get(0), key);
                                                fieldValues.put(fieldName.get(1), value);
                                            }
                                        } else {
                                            // With a single sub-field, that column's values become
                                            // one list under its name. When there are no rows,
                                            // nothing is stored, and convert case 1 creates the
                                            // list itself.
                                            String columnName = moduleBean.getComplexTypeRuleText().getValue().get(0).getName();
                                            List<?> values = moduleBean.getComplexTypeRuleText().getValue().get(0).getValue();
                                            List<Object> value = new ArrayList<Object>();
                                            if (values == null || values.isEmpty()) {
                                            } else {
                                                for (int i = 0; i < values.size(); i++) {
                                                    LinkedTreeMap ff = (LinkedTreeMap) values.get(i);
                                                    Object abc = ff.get(columnName);
                                                    value.add(abc);
                                                }
                                                fieldValues.put(moduleBean.getComplexTypeRuleText().getValue().get(0).getName(), value);
                                            }

                                        }
                                    }


                                } else if (moduleBean.getType().equals("date")) {
                                    // Date parts are handled by position: index 0 is the year, and
                                    // indexes 1 and 2 are the parts shown together in the
                                    // month/day view. Each part with a non-null value also goes
                                    // into emptyFields, so saveTemplate keeps it even when it is
                                    // empty.
                                    List<BeanEditMessage.ObjBean.ModuleBeanX.DateRuleText.ValueBean> dateValues = moduleBeans.get(x).getDateRuleText().getValue();
                                    for (int i = 0; i < dateValues.size(); i++) {
                                        if (dateValues.get(i) != null && dateValues.get(i).getValue() != null) {
                                            // The year is stored in a rewritten form. One branch
                                            // drops the first three characters and adds a leading
                                            // minus sign; the other keeps the first split piece.
                                            if (i == 0) {

                                                emptyFields.add(dateValues.get(i).getName());
                                                if (dateValues.get(i).getValue().split("")[0].startsWith("")) {
                                                    fieldValues.put(dateValues.get(i).getName(), "-" + dateValues.get(i).getValue().split("")[0].substring(3));

                                                } else {

                                                    fieldValues.put(dateValues.get(i).getName(), dateValues.get(i).getValue().split("")[0]);
                                                }
                                            }
                                            // Parts 1 and 2 are stored exactly as the server sent
                                            // them.
                                            if (i == 1) {
                                                fieldValues.put(dateValues.get(i).getName(), dateValues.get(i).getValue());
                                                emptyFields.add(dateValues.get(i).getName());

                                            }
                                            if (i == 2) {
                                                fieldValues.put(dateValues.get(i).getName(), dateValues.get(i).getValue());
                                                emptyFields.add(dateValues.get(i).getName());
                                            }
                                        }
                                    }


                                }else if(moduleBean.getType().equals("select")){
                                    // Top-level select modules, like strings, store their value
                                    // under the module name.
                                    fieldValues.put(moduleBean.getName(), moduleBean.getValue());
                                }
                            }
                        }

                        // Flattens the custom modules into indexed keys plus a count. Three
                        // modules give attr_desc_1..3 and attr_value_1..3 with num = 2 as an
                        // Integer. An empty list gives the Integer -1.
                        if (customModules!=null){
                            for (int i = 0; i <customModules.size() ; i++) {
                                BeanEditMessage.ObjBean.ModulecustomBean moduleBean3 =customModules.get(i);
                                fieldValues.put("attr_desc_"+moduleBean3.getIndex(),moduleBean3.getDescription());
                                fieldValues.put("attr_value_"+moduleBean3.getIndex(),moduleBean3.getValue());
                            }
                            fieldValues.put("num",customModules.size()-1);
                        }else {
                            // Without any custom list, num is the String "-1" rather than an
                            // Integer, so its JSON form is quoted.
                            fieldValues.put("num","-1");
                        }

                    }
                },
                new Response.ErrorListener() {
                    // On a network error the dialog closes and the list stays empty. Nothing
                    // retries.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        ToastUtils.showToast("");
                    }
                }
        );
        // Template, save and unlock requests share the TAG, while lock and polysemy requests are
        // tagged with the activity itself. A cancel by one tag therefore leaves the other group
        // queued.
        tRequest.setTag(TAG);
        VolleyUtils.getRequestQueue().add(tRequest);
    }




    /**
     * Dispatches the two title-bar clicks. The back arrow just finishes, and the right-hand text
     * starts a save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.text_right:
                saveTemplate();

                break;
        }
    }

    /**
     * The first lock request, with lock_type 04. A reply with success true and flag 0 starts
     * fetchTemplate(moduleName). Any other parsed reply leaves the list empty with no message, and
     * a network error shows a toast.
     */
    private void lockDocument() {
        // Same URL shape as lockDocumentFor, so the initial lock and the periodic relock hit the
        // same resource.
        String url = "http://api.encyclopedia.example/app/lockResource.do?doc_title="+Uri.encode(docTitle) +""+AppInitProvider.userIdentity+"&lock_type=04";
        StringRequest tRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener() {
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // optBoolean yields false when "success" is missing, and optInt yields
                            // 0 when "flag" is missing. A reply of {"success":true} with no flag
                            // therefore counts as a granted lock.
                            Boolean success = (Boolean) jsonObject.optBoolean("success");
                            int flag = jsonObject.optInt("flag");
                            if (success && flag == 0) {
                                fetchTemplate(moduleName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.showToast("");
                    }
                }
        );
        tRequest.setTag(this);
        VolleyUtils.getRequestQueue().add(tRequest);
    }

    /**
     * Sends the edited fields. It returns with a toast when neither change flag is set. Otherwise
     * it removes empty entries from fieldValues itself, so they stay gone for later saves and
     * rebinds, then posts the JSON with form parameters.
     */
    private void saveTemplate() {
        Iterator<Map.Entry<String, Object>> iterator;
        if (!docChanged && !customChanged) {
            ToastUtils.showToast("你没有做任何修改");
            return;
        }

        // Entries are removed through iterator.remove, because removing through the map during
        // iteration would throw ConcurrentModificationException. With {"a":"","b":"","c":[]} and
        // emptyFields ["b"], only "b" survives. Integers, nulls and lists holding empty strings
        // are kept.
        for (iterator = this.fieldValues.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<String, Object> entry = iterator.next();
            String key = entry.getKey();
            Object o = entry.getValue();
            if (o instanceof String) {
                String val = (String) o;
                if ((TextUtils.isEmpty(val)) && !emptyFields.contains(key))
                    iterator.remove();
            } else if (o instanceof List) {
                List values = (List) o;
                if (values.isEmpty()) {
                    iterator.remove();
                }
            }
        }
        // The JSON is frozen here and captured by getParams, so edits made while the request is in
        // flight do not reach it.
        String json = new Gson().toJson(fieldValues);
        // Non-cancelable like the loading dialog. It blocks input until the reply or an error
        // dismisses it.
        final ProgressDialog2 progressDialog = ProgressDialog2.createProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest tRequest = new StringRequest(
                StringRequest.Method.POST,
                "http://api.encyclopedia.example/app/saveinfotemplet.do",
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String)response);
                    }

                    public void handleResponse(String response) {
                        progressDialog.dismiss();
                        if (TextUtils.isEmpty(response)) {
                            ToastUtils.showToast("");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean and getJSONObject throw JSONException when a key is
                            // missing or has the wrong type. The catch below turns that into a
                            // toast.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                JSONObject object = jsonObject.getJSONObject("obj");
                                boolean flag = object.getBoolean("flag");
                                // Only obj.flag true counts as saved. The server's "info" text is
                                // shown otherwise.
                                if (flag) {
                                    // editType 1 notifies listeners of edit_entry_success.
                                    // editType 2 additionally asks the entry detail screen to
                                    // close through finish_entry_detail_activity.
                                    if (editType == 1) {
                                        EventBus.getDefault().post("", "edit_entry_success");
                                    }else if (editType==2){
                                        EventBus.getDefault().post("", "edit_entry_success");
                                        EventBus.getDefault().post("", "finish_entry_detail_activity");
                                    }
                                    ToastUtils.showToast("");
                                    // Opens the result screen for this document, then finishes,
                                    // which triggers the unlock in onDestroy.
                                    Intent intent = new Intent(EditMessageActivity.this,AddLinkResultActivity.class);
                                    intent.putExtra("title",docTitle);
                                    startActivity(intent);
                                    finish();


                                } else {
                                    // optString returns "" when "info" is absent, so a toast is
                                    // shown even then.
                                    ToastUtils.showToast(object.optString("info"));
                                }
                            } else {
                                ToastUtils.showToast("");
                            }
                        } catch (JSONException e) {
                            ToastUtils.showToast("");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        ToastUtils.showToast("");
                    }
                }
        ) {
            // Volley calls this while building the POST body and form-encodes the map. The change
            // flags travel as "true"/"false" strings next to the frozen JSON.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("", AppInitProvider.userIdentity);
                map.put("doc_title",docTitle);
                map.put("templet_title",moduleName);
                map.put("docinfotemplateChange",String.valueOf(docChanged));
                map.put("docinfotemplateCustomChange", String.valueOf(customChanged));
                map.put("queryparams", json);
                return map;
            }
        };
        tRequest.setTag(TAG);
        VolleyUtils.getRequestQueue().add(tRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The relock machinery must stop before the unlock request is sent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling first stops new ticks. removeMessages then drops a relock already queued,
        // which could otherwise be sent after the unlock.
        timer.cancel();
        handler.removeMessages(1);
        // The unlock and its retries run after the activity is destroyed. Their callbacks still
        // refer to this instance.
        unlockDocument();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The periodic relock, same request as lockDocument, but its reply changes nothing and errors
     * are silent. The parameter shadows the docTitle field; the handler passes that field in.
     */
    private void lockDocumentFor(final String docTitle) {
        String url = "http://api.encyclopedia.example/app/lockResource.do?doc_title="+Uri.encode(docTitle) +""+AppInitProvider.userIdentity+"&lock_type=04";
        StringRequest tRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener() {
                    public void onResponse(Object response) {
                        handleResponse((String)response);
                    }

                    public void handleResponse(String response) {

                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Boolean success = (Boolean) jsonObject.optBoolean("success");
                            // A successful relock needs no follow-up, so both outcomes end here.
                            if (success) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        );
        // Tagged with the activity, like lockDocument, rather than TAG.
        tRequest.setTag(this);
        VolleyUtils.getRequestQueue().add(tRequest);

    }

    /**
     * Releases the lock taken by lockDocument. Parsed replies with success false trigger another
     * call while unlockRetries is above zero, each retry using one. A missing "success" key throws
     * and is only printed, with no retry.
     */
    private void unlockDocument() {
        String url = "http://api.encyclopedia.example/app/unlockResource.do?doc_title="+Uri.encode(docTitle)+""+AppInitProvider.userIdentity+"&lock_type=04";
        StringRequest tRequest = new StringRequest(StringRequest.Method.GET, url,
                new Response.Listener() {
                    public void onResponse(Object response) {
                        handleResponse((String)response);

                    }

                    public void handleResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean success = jsonObject.getBoolean("success");
                            if (!success) {
                                // The shared counter is decremented before the recursive call,
                                // which bounds the chain of retries.
                                if (unlockRetries > 0) {
                                    unlockRetries = unlockRetries - 1;
                                    unlockDocument();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.showToast("");
                    }
                }
        );
        // Unlike the lock requests, this one uses TAG.
        tRequest.setTag(TAG);
        VolleyUtils.getRequestQueue().add(tRequest);
    }


    /**
     * Multi-type list adapter. Each item's view type picks one of the layouts registered in the
     * constructor, and convert switches on the same number to bind it. Types 0–2 and 4–6 are
     * template modules; type 3 is a custom module.
     */
    private class MessageAdapter extends BaseMultiItemQuickAdapter<BeanEditMessage.MessageAdapterBean,BaseViewHolder> {

        /**
         * Set by the era picker in date rows and read when the year field loses focus to decide
         * whether a minus sign is prepended. One flag is shared by all date rows.
         */
        boolean isReverse = false;
        public MessageAdapter() {
            // Starts without data; fetchTemplate supplies the rows through setNewData.
            super(null);
            // Types 1 and 6 share a layout, as do 3 and 4, so they differ in binding code only.
            addItemType(0, R.layout.edit_message_date_layout);
            addItemType(1, R.layout.edit_message_item2_layout);
            addItemType(2, R.layout.edit_message_item_textview_layout);
            addItemType(3, R.layout.edit_message_item_layout);
            addItemType(4, R.layout.edit_message_item_layout);
            addItemType(5, R.layout.zhiye_edit_message_layout);
            addItemType(6, R.layout.edit_message_item2_layout);


        }

        /**
         * Runs on every bind, including rebinding a recycled holder. Containers are therefore
         * cleared before rows are added, and listeners are attached anew each time.
         */
        @Override
        protected void convert(BaseViewHolder holder, BeanEditMessage.MessageAdapterBean messageAdapterBean) {
            switch (holder.getItemViewType()){
                // Date row. Part 0 fills the era and year views or the year view is hidden. With
                // more than two parts, parts 1 and 2 are joined into the month/day text, and each
                // of the three views gets an editor below.
                case 0: {
                    final ObjBean.ModuleBeanX.ModuleBean moduleBean = (ObjBean.ModuleBeanX.ModuleBean)messageAdapterBean;
                    holder.setText(R.id.edit_message_date,moduleBean.getDescribe());
                    // The rest of the binding reads parts 0, 1 and 2 by index, so the views depend
                    // on the server's part order.
                    if (moduleBean.getDateRuleText().getValue() != null){
                        final List<ObjBean.ModuleBeanX.DateRuleText.ValueBean> mllist = moduleBean.getDateRuleText().getValue();
                        if (mllist.get(0) != null &&mllist.get(0).getDescribe() != null){
                            if(mllist.get(0).getDescribe().equals("") && mllist.size()>0 ){
                                if (moduleBean.getDateRuleText().getValue().get(0).getValue().startsWith("")){
                                    holder.setText(R.id.edit_message_month_gongyuan, "");
                                    holder.setText(R.id.edit_message_year,moduleBean.getDateRuleText().getValue().get(0).getValue().substring(3).split("")[0]);
                                } else if (((ObjBean.ModuleBeanX.DateRuleText.ValueBean)moduleBean.getDateRuleText().getValue().get(0)).getValue().startsWith("")){
                                    holder.setText(R.id.edit_message_month_gongyuan, "");
                                    holder.setText(R.id.edit_message_year, 0);
                                }else if (((ObjBean.ModuleBeanX.DateRuleText.ValueBean)moduleBean.getDateRuleText().getValue().get(0)).getValue().startsWith("")){
                                    holder.setText(R.id.edit_message_month_gongyuan, "");
                                    holder.setText(R.id.edit_message_year,moduleBean.getDateRuleText().getValue().get(0).getValue().substring(2).split("")[0]);
                                } else{
                                    holder.setText(R.id.edit_message_month_gongyuan, "");
                                    holder.setText(R.id.edit_message_year,moduleBean.getDateRuleText().getValue().get(0).getValue().split("")[0]);
                                }

                            }else{
                                holder.getView(R.id.edit_message_year).setVisibility(View.GONE);
                            }
                        }

                        // Each part is appended only when its trimmed describe passes the check,
                        // so either one can be missing from the month/day text.
                        if(mllist.size()>2){
                            StringBuffer sb=new StringBuffer();
                            if (moduleBean.getDateRuleText().getValue().get(1).getDescribe().trim().equals("")){
                                sb.append(moduleBean.getDateRuleText().getValue().get(1).getValue());
                            }
                            if (moduleBean.getDateRuleText().getValue().get(2).getDescribe().trim().equals("")){
                                sb.append(moduleBean.getDateRuleText().getValue().get(2).getValue());
                            }
                            holder.setText(R.id.edit_message_month_day,sb);
                        }
                    }





                    // The picker marks docChanged as soon as it opens, before anything is chosen.
                    holder.getView(R.id.edit_message_month_gongyuan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            docChanged = true;
                            // The dialog is pinned to the bottom and stretched to the full screen
                            // width. Every SelectDialog in this adapter is set up the same way.
                            final SelectDialog dialog = new SelectDialog(EditMessageActivity.this, 2);
                            Window window = dialog.getWindow();
                            window.setGravity(Gravity.BOTTOM);
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width =   EditMessageActivity.this.getResources().getDisplayMetrics().widthPixels;
                            window.setAttributes(lp);
                            dialog.setData(null,new String[]{"",""},null);
                            dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    holder.setText(R.id.edit_message_month_gongyuan, dialog.getSelectedValue());
                                    // The chosen label decides isReverse, which the year field
                                    // later uses for a minus sign.
                                    if (dialog.getSelectedValue().equals("")){
                                        isReverse = true;
                                    }else {
                                        isReverse = false;
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();


                        }
                    });
                    // Month/day picker. It rewrites parts 1 and 2 in both fieldValues and the
                    // bean, or clears both when nothing is picked.
                    holder.getView(R.id.edit_message_month_day).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Because the flag is raised when the picker opens, the comparison on
                            // confirm can only leave it true.
                            docChanged = true;
                            final SelectDialog dialog = new SelectDialog(EditMessageActivity.this, 0);
                            Window window = dialog.getWindow();
                            window.setGravity(Gravity.BOTTOM);
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = EditMessageActivity.this.getResources().getDisplayMetrics().widthPixels;
                            window.setAttributes(lp);
                            dialog.setData(null,null,null);

                            dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String monthAndDay = dialog.getSelectedValue();

                                    if (!monthAndDay.equals(moduleBean.getDateRuleText().getValue().get(1).getValue()+moduleBean.getDateRuleText().getValue().get(2).getValue()))
                                        docChanged = true;


                                    holder.setText(R.id.edit_message_month_day, monthAndDay);
                                    TextView t8= holder.getView(R.id.edit_message_month_day);
                                    String aaa=  t8.getText().toString();
                                    // A non-empty pick is split into pieces that are stored under
                                    // the names of parts 1 and 2.
                                    if (!TextUtils.isEmpty(aaa)){
                                        fieldValues.put(moduleBean.getDateRuleText().getValue().get(1).getName(),aaa.split("")[0]+"");
                                        moduleBean.getDateRuleText().getValue().get(1).setValue(aaa.split("")[0]+"");
                                        fieldValues.put(moduleBean.getDateRuleText().getValue().get(2).getName(),aaa.split("")[1]);
                                        moduleBean.getDateRuleText().getValue().get(2).setValue(aaa.split("")[0]+"");
                                    }else
                                    {
                                        // An empty pick removes both parts from fieldValues and
                                        // blanks them in the bean. As listed in emptyFields they
                                        // are not pruned, but here they are simply absent.
                                        fieldValues.remove(moduleBean.getDateRuleText().getValue().get(1).getName());
                                        fieldValues.remove(moduleBean.getDateRuleText().getValue().get(2).getName());
                                        moduleBean.getDateRuleText().getValue().get(1).setValue("");
                                        moduleBean.getDateRuleText().getValue().get(2).setValue("");
                                    }

                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }});

                    // Year edits are saved when the field loses focus. An empty field removes the
                    // year from fieldValues and sets the bean's year to "0". Otherwise the text is
                    // stored, prefixed with "-" while isReverse is set: "221" becomes "-221".
                    holder.getView(R.id.edit_message_year).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(!hasFocus){
                                TextView tv = holder.getView(R.id.edit_message_year);
                                if (TextUtils.isEmpty(((EditText)tv).getText())) {
                                    fieldValues.remove(moduleBean.getDateRuleText().getValue().get(0).getName());
                                    moduleBean.getDateRuleText().getValue().get(0).setValue("0");
                                } else {
                                    if (isReverse) {
                                        fieldValues.put(moduleBean.getDateRuleText().getValue().get(0).getName(), "-" + (((EditText)  holder.getView(R.id.edit_message_year)).getText().toString()));
                                    }else{
                                        fieldValues.put(moduleBean.getDateRuleText().getValue().get(0).getName(), ((EditText)  holder.getView(R.id.edit_message_year)).getText().toString());
                                    }

                                    // The change test uses the typed text without the minus sign
                                    // against the bean's year value, which this listener does not
                                    // update.
                                    if (!((EditText)  holder.getView(R.id.edit_message_year)).getText().toString().equals(moduleBean.getDateRuleText().getValue().get(0).getValue())) {
                                        docChanged = true;
                                    }
                                }
                            }
                        }});
                    break;
                }
                // Multi-line text row. It edits the list stored under the first sub-field's name,
                // with one EditText per row, and writes each row back by index when its field
                // loses focus.
                case 1: {
                    ObjBean.ModuleBeanX.ModuleBean moduleBean = (ObjBean.ModuleBeanX.ModuleBean) messageAdapterBean;
                    holder.setText(R.id.tv_editmessage_left, moduleBean.getDescribe());
                    List values = null;
                    // The first sub-field's name keys the list that fetchTemplate built for
                    // single-column complex types.
                    String name =((ObjBean.ModuleBeanX.ComplexTypeRuleText.ValueBean)moduleBean.getComplexTypeRuleText().getValue().get(0)).getName();
                    values = (List) fieldValues.get(name);
                    // When fetchTemplate stored nothing, for example because there were no rows, a
                    // new list is put into fieldValues so the edits below land in the map.
                    if (values == null) {
                        values = new ArrayList<>();
                        fieldValues.put(((ObjBean.ModuleBeanX.ComplexTypeRuleText.ValueBean)moduleBean.getComplexTypeRuleText().getValue().get(0)).getName(), values);
                    }
                    final LinearLayout layout = (LinearLayout) holder.getView(R.id.ly_chengjiu_add);
                    // A recycled holder still contains the previous rows, so they are removed
                    // first.
                    layout.removeAllViews();
                    final List finalValues = values;
                    // getRow is parsed as the number of rows to show and throws
                    // NumberFormatException when it is not numeric.
                    int num = Integer.parseInt(moduleBean.getRow());
                    // Short lists are padded with "" to exactly that many rows. Row "3" with
                    // stored ["a"] gives ["a","",""] and three inputs; longer lists keep their
                    // extra entries unshown.
                    if (values.size() < num) {
                        int initSize = finalValues.size();
                        for (int j = 0; j < num - initSize; j++) {
                            finalValues.add("");
                        }

                    }
                    for(int i = 0;i<num;i++) {
                        final int index = i;
                        View view = LayoutInflater.from(EditMessageActivity.this).inflate(R.layout.chengjiu_add_layout, null);
                        final EditText text1 = (EditText) view.findViewById(R.id.text1);
                        text1.setText((CharSequence) finalValues.get(i));
                        // On focus loss, a text that differs from the stored row replaces it in
                        // place and sets docChanged. Identical text leaves the flag as it was.
                        text1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(!hasFocus) {
                                    Object oldVal = finalValues.get(index);
                                    String newVal = text1.getText().toString();
                                    if (!newVal.equals(oldVal)) {
                                        finalValues.set(index, newVal);
                                        docChanged = true;
                                    }
                                }
                            }});
                        // Selecting words in the field opens showPolysemy for that span, which may
                        // rewrite the selection as braced markup.
                        new com.jaeger.library.SelectableTextHelper.Builder(text1).setSelectedColor(getResources().getColor(com.welnetro.fm.R.color.FCD5B5))
                                .setCursorHandleSizeInDp(15.0F)
                                .setCursorHandleColor(getResources().getColor(com.welnetro.fm.R.color.c_0091DC)).setOnSelectListener(new com.jaeger.library.SelectableTextHelper.OnSelectListener() {
                            @Override
                            public void onTextSelected(String words, int start, int end) {
                                showPolysemy(words, start, end, text1);
                            }
                        }).build();
                        layout.addView(view);
                    }
                    break;
                }
                // Single-choice row. It shows the current value from fieldValues and opens a
                // picker whose options come from the module's ruletext split on ";", so "a;b;c"
                // gives three options.
                case 2: {
                    final ObjBean.ModuleBeanX.ModuleBean moduleBean = (ObjBean.ModuleBeanX.ModuleBean) messageAdapterBean;
                    holder.setText(R.id.tv_editmessage_left_textview, moduleBean.getDescribe());
                    // Shown only when a value exists for the module name. Otherwise the layout's
                    // own text remains.
                    if (moduleBean.getName()!=null && fieldValues.get(moduleBean.getName()) != null && fieldValues.get(moduleBean.getName()).toString()!= null){
                        holder.setText(R.id.tv_edit_message_textview,fieldValues.get(moduleBean.getName()).toString());
                    }
                    holder.getView(R.id.tv_edit_message_textview).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] strings = ((String)moduleBean.getRuletext()).split(";");
                            final SelectDialog dialog = new SelectDialog(EditMessageActivity.this, 1);
                            Window window = dialog.getWindow();

                            window.setGravity(Gravity.BOTTOM);
                            WindowManager.LayoutParams lp = window.getAttributes();
                            lp.width = EditMessageActivity.this.getResources().getDisplayMetrics().widthPixels;
                            window.setAttributes(lp);
                            dialog.setData(null,strings,null);
                            dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A pick equal to the stored value changes nothing. A
                                    // different pick is stored, and docChanged then reports
                                    // whether it differs from the module's original value,
                                    // overwriting whatever earlier edits set.
                                    if(!dialog.getSelectedValue().equals(fieldValues.get(moduleBean.getName()))) {
                                        fieldValues.put(moduleBean.getName(),dialog.getSelectedValue());
                                        if(dialog.getSelectedValue().equals(moduleBean.getValue())){
                                            docChanged=false;
                                        }
                                        else{
                                            docChanged=true;
                                        }
                                    }
                                    holder.setText(R.id.tv_edit_message_textview,dialog.getSelectedValue());
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                    break;
                }
                // Single-line text row. The field is filled from the bean's value, which focus
                // loss does not update, so the typed text lives in fieldValues.
                case 4: {
                    final ObjBean.ModuleBeanX.ModuleBean moduleBean = (ObjBean.ModuleBeanX.ModuleBean) messageAdapterBean;
                    holder.setText(R.id.tv_editmessage_left,moduleBean.getDescribe());
                    holder.setText(R.id.et_edit_message,moduleBean.getValue());
                    ((EditText)holder.getView(R.id.et_edit_message)).setHint(moduleBean.getDescription());
                    // On focus loss a changed text is stored under the module name, and docChanged
                    // is set to whether it differs from the original value.
                    holder.getView(R.id.et_edit_message).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(!hasFocus){
                                EditText t = (EditText) v;
                                if(!t.getText().toString().equals(fieldValues.get(moduleBean.getName()))){
                                    fieldValues.put(moduleBean.getName(),t.getText().toString());
                                    if( t.getText().toString().equals(moduleBean.getValue())){
                                        docChanged = false;
                                    }else{
                                        docChanged = true;
                                    }
                                }
                            }
                        }
                    });
                    // Same selection-to-polysemy hook as in multi-line rows.
                    new com.jaeger.library.SelectableTextHelper.Builder((EditText)holder.getView(R.id.et_edit_message)).setSelectedColor(getResources().getColor(com.welnetro.fm.R.color.FCD5B5))
                            .setCursorHandleSizeInDp(15.0F)
                            .setCursorHandleColor(getResources().getColor(com.welnetro.fm.R.color.c_0091DC)).setOnSelectListener(new com.jaeger.library.SelectableTextHelper.OnSelectListener() {
                        @Override
                        public void onTextSelected(String words, int start, int end) {
                            showPolysemy(words, start, end, (TextView) holder.getView(R.id.et_edit_message));
                        }
                    }).build();
                    ((EditText)holder.getView(R.id.et_edit_message)).setText(((EditText) holder.getView(R.id.et_edit_message)).getText(), TextView.BufferType.NORMAL);
                    break;
                }
                // Paired-input row with one line per row of the first sub-field's values. The left
                // and right inputs edit, by row index, the two parallel lists that fetchTemplate
                // stored under the first and second sub-field names.
                case 5: {

                    final List ryc = new ArrayList();
                    ObjBean.ModuleBeanX.ModuleBean moduleBean = (ObjBean.ModuleBeanX.ModuleBean) messageAdapterBean;
                    List<ObjBean.ModuleBeanX.ComplexTypeRuleText.ValueBean> valueBeans = moduleBean.getComplexTypeRuleText().getValue();
                    ((TextView)holder.getView(R.id.tv_zhiye_description)).setText(moduleBean.getDescribe());
                    // ryc collects the sub-field names in order, so its first and second entries
                    // are the keys of the left and right lists.
                    for (int j = 0; j <valueBeans.size() ; j++) {
                        ryc.add(valueBeans.get(j).getName());
                    }
                    // The row count comes from the template beans, while the texts come from
                    // fieldValues. Both were derived from the same rows in fetchTemplate.
                    List<?> values3= moduleBean.getComplexTypeRuleText().getValue().get(0).getValue();
                    LinearLayout ly_zhiye_add = holder.getView(R.id.ly_zhiye_add);
                    // A recycled holder still contains the old rows, so they are removed first.
                    ly_zhiye_add.removeAllViews();
                    for (int j = 0; j <values3.size() ; j++) {
                        int index =j;
                        View view = LayoutInflater.from(EditMessageActivity.this).inflate(R.layout.edit_message_add_view_layout,null);
                        final EditText etLeft = (EditText) view.findViewById(R.id.et_ly_edit_left);
                        // Prefilling skips entries that are empty or the literal text "null",
                        // leaving the hint visible.
                        if (ryc.size() > 0) {
                            List leftValues = (List) fieldValues.get(ryc.get(0));

                            if (leftValues != null && !TextUtils.isEmpty((String) leftValues.get(j)) && !((String)leftValues.get(j)).equals("null")) {
                                etLeft.setText((String) leftValues.get(j));
                            }
                        }

                        final EditText etRight = (EditText) view.findViewById(R.id.et_ly_edit_right);
                        if (ryc.size() > 1) {
                            List rightValues = (List) fieldValues.get(ryc.get(1));
                            if (rightValues != null && !TextUtils.isEmpty((String) rightValues.get(j)) && !((String)rightValues.get(j)).equals("null")) {
                                etRight.setText((String) rightValues.get(j));
                            }

                        }
                        ly_zhiye_add.addView(view);
                        // This listener has no hasFocus check, so it runs when focus arrives and
                        // when it leaves. It writes the current text into the left list at this
                        // row.
                        etLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (ryc.size() > 0) {
                                    List list =
                                            (List) fieldValues.get(ryc.get(0));


                                    String oldVal = (String) list.get(index);

                                    if (!etLeft.getText().equals(oldVal)) {
                                        list.set(index, etLeft.getText().toString());
                                        docChanged = true;
                                    } else {
                                        docChanged = false;
                                    }


                                }
                            }});
                        // Mirrors the left listener for the second list, guarded by ryc having at
                        // least two names.
                        etRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (ryc.size() > 1) {
                                    List list =
                                            (List) fieldValues.get(ryc.get(1));

                                    String oldVal = (String) list.get(index);
                                    if (!etRight.getText().equals(oldVal)) {
                                        list.set(index, etRight.getText().toString());
                                        docChanged = true;
                                    } else {
                                        docChanged = false;
                                    }
                                }
                            }});
                    }
                    break;
                }
               // One picker per sub-field. Each sub-field shows its value from fieldValues under
               // its own name, which the select branch of fetchTemplate seeded, and offers the
               // options from that sub-field's ruletext split on ";".
               case 6: {
                   final ObjBean.ModuleBeanX.ModuleBean moduleBean =(ObjBean.ModuleBeanX.ModuleBean)messageAdapterBean;
                   holder.setText(R.id.tv_editmessage_left, moduleBean.getDescribe());

                   List<ObjBean.ModuleBeanX.ComplexTypeRuleText.ValueBean> udmlist =moduleBean.getComplexTypeRuleText().getValue();
                   final LinearLayout layout1 = (LinearLayout) holder.getView(R.id.ly_chengjiu_add);
                   layout1.removeAllViews();
                   // Rows are rebuilt from scratch on each bind after removeAllViews above.
                   for (int j = 0; j <udmlist.size() ; j++) {

                       final ObjBean.ModuleBeanX.ComplexTypeRuleText.ValueBean moduleBean3 =udmlist.get(j);
                       View view = LayoutInflater.from(EditMessageActivity.this).inflate(R.layout.edit_message_text_layout,null);
                       final TextView tv_edit_message_select = (TextView) view.findViewById(R.id.tv_edit_message_select);
                       // The stored value is cast to String. Empty values and the literal text
                       // "null" leave the view's default text.
                       String value = (String) fieldValues.get(moduleBean3.getName());
                       if(!TextUtils.isEmpty(value) && ! value.equals("null")) {
                           tv_edit_message_select.setText(value);
                       }
                       final int typePosition = j;
                       tv_edit_message_select.setOnClickListener(new View.OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               // typePosition picks the ruletext of the sub-field that this view
                               // was built for.
                               String[] strings = moduleBean.getComplexTypeRuleText().getValue().get(typePosition).getRuletext().split(";");

                               final SelectDialog dialog = new SelectDialog(EditMessageActivity.this, 1);
                               Window window = dialog.getWindow();
                               window.setGravity(Gravity.BOTTOM);
                               WindowManager.LayoutParams lp = window.getAttributes();
                               lp.width=EditMessageActivity.this.getResources().getDisplayMetrics().widthPixels;
                               window.setAttributes(lp);
                               dialog.setData(null,strings,null);

                               dialog.getConfirmButton().setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       // Only a value different from the stored one is written,
                                       // and then docChanged is raised. An unchanged pick leaves
                                       // the flag alone.
                                       if(!dialog.getSelectedValue().equals(fieldValues.get(moduleBean3.getName()))) {
                                           fieldValues.put(moduleBean3.getName(), dialog.getSelectedValue());
                                           docChanged = true;
                                       }
                                       tv_edit_message_select.setText(dialog.getSelectedValue());

                                       dialog.dismiss();
                                   }
                               });
                               dialog.show();
                           }
                       });
                       layout1.addView(view);//添加view到layout1
                   }
                   break;
               }
                //自定义模块
                case 3: {
                    // Custom module row. It edits attr_value_N and reports changes through
                    // customChanged rather than docChanged.
                    final BeanEditMessage.ObjBean.ModulecustomBean moduleBean3 = (BeanEditMessage.ObjBean.ModulecustomBean)messageAdapterBean;
                    Log.i("moduleBean3","moduleBean3.getIndex()==="+moduleBean3.getIndex());
                    Log.i("moduleBean3","list.size()=="+moduleBeans.size());
                    Log.i("moduleBean3","listModulecustomBean.size()==="+String.valueOf(customModules.size()));
                    //当为第一个模块的时候需要显示标题
                    if (moduleBean3.getIndex() == 1){
                        // Index 1 is the first custom module, so the custom-section title appears
                        // above that row alone.
                        holder.getView(R.id.title_diy_moudle).setVisibility(View.VISIBLE);
                    }else {
                        holder.getView(R.id.title_diy_moudle).setVisibility(View.GONE);
                    }
                    holder.setText(R.id.tv_editmessage_left,moduleBean3.getDescription());
                    holder.setText(R.id.et_edit_message,moduleBean3.getValue());
                    // On focus loss a changed text is stored under attr_value_N, and customChanged
                    // is set to whether it differs from the module's original value.
                    holder.getView(R.id.et_edit_message).setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if(!hasFocus){
                                EditText t = (EditText) v;
                                if(!t.getText().toString().equals(fieldValues.get("attr_value_"+moduleBean3.getIndex()))) {
                                    fieldValues.put("attr_value_"+moduleBean3.getIndex(),t.getText().toString());
                                    if( t.getText().toString().equals(moduleBean3.getValue())){
                                        customChanged=false;
                                    }
                                    else{
                                        customChanged=true;
                                    }


                                }
                            }
                        }
                    });
                    new com.jaeger.library.SelectableTextHelper.Builder((EditText)holder.getView(R.id.et_edit_message)).setSelectedColor(getResources().getColor(com.welnetro.fm.R.color.FCD5B5))
                            .setCursorHandleSizeInDp(15.0F)
                            .setCursorHandleColor(getResources().getColor(com.welnetro.fm.R.color.c_0091DC)).setOnSelectListener(new com.jaeger.library.SelectableTextHelper.OnSelectListener() {
                        @Override
                        public void onTextSelected(String words, int start, int end) {
                            showPolysemy(words, start, end, (TextView) holder.getView(R.id.et_edit_message));
                        }
                    }).build();
                    ((EditText)holder.getView(R.id.et_edit_message)).setText(((EditText) holder.getView(R.id.et_edit_message)).getText(), TextView.BufferType.NORMAL);
                    break;
                }

            }
        }
    }

    /**
     * Looks up the meanings of the selected words. A non-empty list opens a chooser, and OK with a
     * choice replaces start..end with {title[choice]}; choosing "fruit" for "Apple" at 4..9
     * inserts "{Apple[fruit]}" at 4. An empty list replaces the selection with {title} at once.
     */
    private void showPolysemy(final String title, final int start, final int end, final TextView textView) {
        final List<String> polysemies = new ArrayList<>();
        // The selected words are URI-encoded as docTitle; the user identity is appended unencoded.
        final String url = "http://api.encyclopedia.example/app/polysemylist.do?docTitle="+Uri.encode(title) + ""+AppInitProvider.userIdentity;
        StringRequest mRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String)response);
            }
            public void handleResponse(String response) {
                if(TextUtils.isEmpty(response)){
                    ToastUtils.showToast("请求多义词失败");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when "success" is missing. The exception is only printed,
                    // so no toast appears in that case.
                    boolean success = jsonObject.getBoolean("success");
                    if(success){
                        JSONObject object = jsonObject.optJSONObject("obj");
                        if(object == null){
                            ToastUtils.showToast("请求多义词失败");
                            return;
                        }
                        // A missing "PolysemyList" array throws and is handled the same way. Each
                        // entry is cast to String.
                        JSONArray array = object.getJSONArray("PolysemyList");
                        for(int i=0;i<array.length();i++){
                            polysemies.add((String) array.get(i));
                        }
                        final PolysemyDialog dialog = new PolysemyDialog(EditMessageActivity.this,title,polysemies);
                        // The dialog is built even for an empty list, but is shown only when there
                        // is something to choose.
                        if(!polysemies.isEmpty()){
                            dialog.setupList();
                            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // OK without a selection just closes the dialog and leaves the
                                    // text untouched.
                                    if(!TextUtils.isEmpty(dialog.getSelectedItem())){
                                        textView.getEditableText().delete(start,end);
                                        textView.getEditableText().insert(start,"{"+title+"["+dialog.getSelectedItem()+"]}");
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }else{//没有数据就回填
                            // Callers pass EditTexts, so getEditableText returns their buffer. The
                            // rewritten text reaches fieldValues when that field next loses focus.
                            textView.getEditableText().delete(start,end);
                            textView.getEditableText().insert(start,"{"+title+"}");
                        }
                    }
                    else{
                        ToastUtils.showToast("请求多义词失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast("请求多义词失败");
            }
        });

        // Tagged with the activity, like the lock requests.
        mRequest.setTag(this);
        VolleyUtils.getRequestQueue().add(mRequest);
    }






}
