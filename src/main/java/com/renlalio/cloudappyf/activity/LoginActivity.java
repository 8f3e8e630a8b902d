/*
 * Android login screen that checks typed credentials, posts them to a configured login URL and, on
 * a success reply, stores the returned session values in YFConfig before finishing with a result.
 * Stored user names feed a history list that filters as the user name is typed. Picking an entry
 * fills both fields. A guest button, shown unless the config turns it off, skips the network and
 * writes fixed guest values instead. The LoginDBManger created in onCreate serves both the history
 * queries and saveUser, and the progress overlay found in initViews is shown and hidden by the
 * request callbacks.
 */
package com.renlalio.cloudappyf.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudappyf.R;
import com.renlalio.cloudappyf.view.ClearEditText;
import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.activity.BaseActivity;
import com.renlalio.cloudlib.activity.adapter.HistroyAdapter;
import com.renlalio.cloudlib.bean.YFUser;
import com.renlalio.cloudlib.db.LoginDBManger;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.RequestParams;
import com.renlalio.common.async.StringMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles its own clicks. onClick dispatches on the view id for the login button, the guest button
 * and the face area.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private String TGT = LoginActivity.class.getName();
    private ClearEditText et_user;
    private ClearEditText et_pass;
    private CheckBox cb_savepass;
    private Button btn_login;
    private Button btn_tmp_login;


    private ListView lv_histroy;
    private HistroyAdapter adapter;
    /**
     * Last result of the history query. The item click listener indexes it by position, so it must
     * stay the same list the adapter was built from.
     */
    private List<YFUser> users;
    private LinearLayout face;
    /**
     * Created in onCreate after initViews. This is safe only because the listeners that use it
     * cannot fire until the user interacts.
     */
    private LoginDBManger manger = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        manger = new LoginDBManger(this);
    }

    private void initViews() {
        face = (LinearLayout) findViewById(R.id.login_face);
        et_user = (ClearEditText) findViewById(R.id.login_username);
        et_pass = (ClearEditText) findViewById(R.id.login_password);
        lv_histroy = (ListView) findViewById(R.id.lv_histroy);
        cb_savepass = (CheckBox) findViewById(R.id.login_savePassword);

        btn_login = (Button) findViewById(R.id.login_btn);
        btn_tmp_login = (Button) findViewById(R.id.btn_temp_login);

        btn_login.setOnClickListener(this);
        face.setOnClickListener(this);

        // The guest button defaults to visible when the config has no value for the key.
        YFConfig config = YFConfig.instance();
        boolean temp = config.getBoolean(Key.KEY_USER_TEMP_LOGIN, true);
        if (temp) {
            btn_tmp_login.setVisibility(View.VISIBLE);
            btn_tmp_login.setOnClickListener(this);
        } else {
            btn_tmp_login.setVisibility(View.INVISIBLE);
        }
        boolean bRemPass = config.getBoolean("USER_REMPASS", true);
        cb_savepass.setChecked(bRemPass);
        // The password is filled in only when "remember" is on and the remembered name equals the
        // last saved userName. For example, userName "c01" and USER_REMNAME "c01" fill the
        // password, but a different or empty name leaves the field blank. After a real login,
        // userName holds the server's cid, not the typed name.
        String username = config.getString("userName", "");
        et_user.setText(username);
        String remname = config.getString("USER_REMNAME", "");
        if (bRemPass && remname.equals(username)) {
            et_pass.setText(config.getString("USER_REMPASSWORD", ""));
        }
        // The watcher is added after the initial setText calls, so restoring the saved name and
        // password does not run a history query or clear the password.
        et_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every edit re-queries the history with the current text and builds a fresh
                // adapter. No match hides the list and clears the password, so a remembered
                // password is dropped once the name no longer matches any stored user.
                users = manger.query(s.toString());
                if (users.size() != 0) {
                    lv_histroy.bringToFront();
                    adapter = new HistroyAdapter(LoginActivity.this, users, manger);
                    lv_histroy.setVisibility(View.VISIBLE);
                    lv_histroy.setAdapter(adapter);
                } else {
                    et_pass.setText("");
                    lv_histroy.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        lv_histroy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Setting the name below fires the text watcher, which may show the list again.
                // The list is hidden last so it stays closed.
                YFUser user = users.get(position);
                String pass = user.getDr_PW();
                String name = user.getDr_Name();
                et_pass.setText(pass);
                et_user.setText(name);
                lv_histroy.setVisibility(View.GONE);

            }
        });
        // Overlay used by showProgress and hideProgress. If the layout lacks it, it stays null and
        // both methods do nothing.
        this.task_progressbar = (RelativeLayout) findViewById(R.id.task_progressbar);

    }

    /**
     * Returns true only when both fields are non-empty. The user name is checked first, so focus
     * and the toast go to the first empty field.
     */
    private boolean check() {
        boolean ok = false;
        String username = et_user.getText().toString();
        String pass = et_pass.getText().toString();
        if (TextUtils.isEmpty(username)) {
            t("账号不能为空");
            et_user.requestFocus();
        } else if (TextUtils.isEmpty(pass)) {
            t("密码不能为空");
            et_pass.requestFocus();
        } else {
            ok = true;
        }
        return ok;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_btn) {
            if (check()) {
                final String username = et_user.getText().toString();
                final String pass = et_pass.getText().toString();
                StatService.onEvent(this, "login", username, 1); //账号监测.
                this.login(username, pass);
            }
        } else if (v.getId() == R.id.btn_temp_login) {
            YFConfig config = YFConfig.instance();
            config.putString("userToken", "");
            config.putString("userName", "游客");
            String username = config.getString("userName", "");
            String userBrand = config.getString("userBrand", "");
            config.putString("userBrand", userBrand);
            config.putString("usernm", username);

            config.putString("USER_REMPASSWORD", "");
            config.putString("USER_REMNAME", "");
            config.putString("userToken", "游客");

            Global.isTemCLient = true;
            setResult(R.string.login);
            finish();
        } else if (v.getId() == R.id.login_face) {
            // A tap on the background area closes the history dropdown.
            lv_histroy.setVisibility(View.GONE);
        }
    }


    private void login(final String usernam, final String pass) {

        // If the package lookup fails, versionName stays null and is still put as appver.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("username", usernam);
        params.put("password", pass);
        params.put("client", "android");
        params.put("appver", versionName);
        String url = YFConfig.instance().get("url_yf_login", "");
        // The handler shows the overlay in onStart and hides it in onFinish, onSuccess and
        // onFailure, so it is cleared on every outcome.
        client.post(url, params, new StringMessageHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                hideProgress();
                try {
                    // The reply is XML converted to JSON, with everything under "mobileapi". Any
                    // missing key or parse error throws a JSONException and ends in the catch,
                    // which shows the server-data error toast.
                    JSONObject jobj = Utils.xml2JSON(response).getJSONObject("mobileapi");
                    if (jobj != null && "SUCCESS".equals(jobj.getString("retcode"))) {
                        // This runs before the interface fields are read. The typed name is
                        // therefore added to the history even if a later key is missing and the
                        // catch is reached.
                        saveUser(usernam, cb_savepass.isChecked() ? pass : "");
                        l(TGT, "登录成功返回=" + jobj.toString());
                        JSONObject inte = jobj.getJSONObject("interface");
                        YFConfig config = YFConfig.instance();
                        String token = inte.getString("tk");
                        config.putString("userToken", token);
                        config.putString("userName", inte.getString("cid"));
                        String username = config.getString("userName", "");
                        System.out.println(username);
                        config.putString("usernm", inte.getString("nm"));
                        config.putString("userBrand", inte.getString("brd"));
                        config.putBoolean("USER_REMPASS", cb_savepass.isChecked());
                        // The resources object is written to the config file and also passed to
                        // Global.putConfig, so both hold the same content from this login.
                        JSONObject res = inte.getJSONObject("resources");
                        String jsonFileContent = res.toString();
                        FileUtil.save2Local(jsonFileContent, Global.configJsonFile, false);
                        Global.putConfig(LoginActivity.this, res);
                        if (cb_savepass.isChecked()) {
                            config.putString("USER_REMPASSWORD", pass);
                            // The remembered name is the cid just stored as userName. That is what
                            // initViews compares against on the next start.
                            config.putString("USER_REMNAME", username);
                        }
                        Global.isTemCLient = false;   //设置非游客状态
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                        // The result code is the R.string.login resource id, the same value the
                        // guest path sets. A caller cannot tell the two paths apart by the code
                        // alone.
                        setResult(R.string.login);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "用户名或者密码输入有误", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    t("登录失败，服务器返回数据异常");
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideProgress();
                t("登录失败，请检查网络后重试!");
            }
        });
    }

    protected void showProgress() {
        if (task_progressbar != null)
            task_progressbar.setVisibility(View.VISIBLE);
    }

    protected void hideProgress() {
        if (task_progressbar != null)
            task_progressbar.setVisibility(View.GONE);
    }


    protected RelativeLayout task_progressbar;

    // 保存用户信息
    public void saveUser(String username, String pass) {
        // Inserts only when the name is not stored yet. An existing entry keeps its old password,
        // so a changed password or the empty string passed when "remember" is off is not written
        // for a known name.
        if (!manger.queryName(username)) {
            List<YFUser> users = new ArrayList<YFUser>();
            YFUser newuser = new YFUser();
            newuser.setDr_Name(username);
            newuser.setDr_PW(pass);
            users.add(newuser);
            manger.add(users);
        }
    }


}
