/*
 * Shows a customer-service chat page in a WebView. The page is built in memory and its config
 * script is filled with the stored user id, a display name, the app name, the cached login role's
 * server id and role name, and the total-paid amount passed in. It is loaded against a fixed base
 * URL so the page's relative script path resolves against that host. Values are escaped before
 * insertion so they stay inside the JavaScript string literals.
 */
package com.callaren.sdk.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.handler.DataCacheHandler;
import com.callaren.sdk.utils.ResourceUtil;
import com.callaren.sdk.utils.SharedPreferenceUtil;

import java.util.Formatter;

public class MrCustomerServiceDialog extends MrBaseDialog {

    private Activity mAct;

    public MrCustomerServiceDialog(@NonNull Activity activity, int style, String totalPay) {
        super(activity, style);
        mAct = activity;
        // Layout and view ids are looked up by name at runtime, so these resource names must exist
        // in the packaged app.
        setContentView(ResourceUtil.getLayoutIdentifier(mAct, "mr_customer_service_view"));

        // 关闭 View
        ImageView mrClose = (ImageView) findViewById(ResourceUtil.getIdIdentifier(mAct, "mr_close"));
        mrClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // WebView
        WebView webView = (WebView) findViewById(ResourceUtil.getIdIdentifier(mAct, "mr_contact_us_webview"));
        WebSettings webSettings = webView.getSettings();
        // JavaScript is required because the page's only content is script; the config's success
        // handler opens the chat window, which is why automatic window opening is allowed too.
        webSettings.setJavaScriptEnabled(true);//设置 WebView 是否支持 JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许 JS 自动打开窗口
        webSettings.setDomStorageEnabled(true);//启用 DOM 存储
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        //客服填充字段
        Formatter formatter = new Formatter();
        String uid = SharedPreferenceUtil.getUserId(mAct);
        // An empty stored username is replaced by the guest label.
        String username = SharedPreferenceUtil.getUsername(mAct).equals("")
                ? "游客" : SharedPreferenceUtil.getUsername(mAct);
        String mobile = "";//暂无
        String email = "";//暂无
        String gameName = ResourceUtil.findStringByName(mAct, "app_name");
        String serverId = "";
        String roleName = "";
        // With no cached login role, the server id and role name stay empty strings.
        MrRoleEntity roleEntity = DataCacheHandler.getLoginRoleInfo();
        if (roleEntity != null) {
            serverId = roleEntity.getServerId();
            roleName = roleEntity.getRoleName();
        }
        // The template has exactly eight %s slots, filled in order by the format call below; any
        // literal percent sign added here must be written as %% or formatting will fail or shift
        // the values.
        String html = "<!DOCTYPE html>\n" +
                "<html>\n" +
                "    <head>\n" +
                "        <meta charset=\"utf-8\">\n" +
                "        <title>Web访客接入</title>\n" +
                "    </head>\n" +
                "    <body>\n" +
                "        <script src=\"/script/YOUR_QIYU_APP_KEY.js\"\n" +
                "            charset=\"utf-8\"></script>\n" +
                "        <script type=\"text/javascript\">\n" +
                "            ysf.on({\n" +
                "                'onload': function(){\n" +
                "                    ysf.config({\n" +
                "                       uid:\"%s\",\n" +           //用户id
                "                       name:\"%s\",\n" +          //用户名称
                "                       email:\"%s\",\n" +         //用户邮箱
                "                       mobile:\"%s\",\n" +        //用户手机号码
                "                       data:JSON.stringify([{\"index\":0, \"key\":\"gamename\", \"label\":\"游戏名\", \"value\":\"%s\"},\n" +  //游戏名
                "                           {\"index\":1, \"key\":\"serverid\", \"label\":\"服务器ID\", \"value\":\"%s\"},\n" +           //登录的服务器id
                "                           {\"index\":2, \"key\":\"rolename\", \"label\":\"角色名\", \"value\":\"%s\"},\n" +              //游戏角色名字
                "                           {\"index\":3, \"key\":\"totalpay\", \"label\":\"充值总额\", \"value\":\"%s\"}]),\n" +   //游戏总充值额度
                "                       success: function(){\n" +
                "                           ysf.open();\n" +
                "                       },\n" +
                "                       error: function(){\n" +
                "                       }\n" +
                "                   });\n" +
                "                }\n" +
                "            })\n" +
                "        </script>\n" +
                "    </body>\n" +
                "</html>\n";
        // Formatter.format returns the Formatter itself, so toString() gives the filled page;
        // mobile and email are passed as the empty strings set above.
        String data = formatter.format(html, escapeJs(uid), escapeJs(username), mobile, email, escapeJs(gameName),
                escapeJs(serverId), escapeJs(roleName), escapeJs(totalPay)).toString();
        // 加载网页
        webView.loadDataWithBaseURL("https://qiyukf.com", data, "text/html", "utf-8", null);

    }

    // 转义后可安全放入 JS 双引号字符串及 HTML script 中
    private static String escapeJs(String value) {
        // A null value stays null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("<", "\\u003c")
                .replace(">", "\\u003e")
                .replace("\r", "\\r")
                .replace("\n", "\\n");
    }

}
