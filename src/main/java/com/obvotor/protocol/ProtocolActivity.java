/*
 * Shows the user agreement, built entirely in code with no layout resource, as scrolling text
 * above two equal-width buttons. Refusing only finishes the activity, so no consent is stored and
 * a later launch finds none. Agreeing stores the consent through SharedInfoService before it
 * starts GaSplashActivity and finishes, so the splash that opens next already finds the flag set.
 */
package com.obvotor.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvotor.gamecenter.GaSplashActivity;

/**
 * 用户协议：同意后记录并进入闪屏，不同意则退出
 */
public class ProtocolActivity extends Activity {

    /**
     * Plain text with newlines that the TextView shows unchanged; it sits in a ScrollView, so long
     * text scrolls instead of pushing the buttons off the screen.
     */
    private static final String PROTOCOL_TEXT = "用户协议与隐私政策\n\n"
            + "欢迎使用本游戏！在使用前，请您仔细阅读以下内容：\n"
            + "1. 为了提供登录、支付、防沉迷和广告服务，游戏会读取设备信息和存储权限。\n"
            + "2. 我们不会向第三方出售您的个人信息。\n"
            + "3. 未成年人请在监护人的陪同下阅读，并遵守防沉迷规定。\n\n"
            + "点击“同意”即表示您已阅读并同意本协议。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ScrollView scrollView = new ScrollView(this);
        TextView tv_protocol = new TextView(this);
        tv_protocol.setText(PROTOCOL_TEXT);
        tv_protocol.setPadding(40, 40, 40, 40);
        scrollView.addView(tv_protocol);
        // A height of 0 with weight 1 gives the scroll view all the height the button row leaves,
        // so the buttons stay visible.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        Button btn_refuse = new Button(this);
        // LaunchTest and StartExample find both buttons by their exact text, so changing a label
        // breaks those tests.
        btn_refuse.setText("不同意");
        btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without writing anything leaves the stored consent at its default of
                // false.
                finish();
            }
        });

        Button btn_agree = new Button(this);
        btn_agree.setText("同意");
        btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so the splash started on the next line already reads true.
                SharedInfoService.getInstance(ProtocolActivity.this).setIsAgreeProtocol(true);
                startActivity(new Intent(ProtocolActivity.this, GaSplashActivity.class));
                finish();
            }
        });

        // Width 0 with equal weight 1 splits the row evenly between the two buttons.
        buttons.addView(btn_refuse, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(btn_agree, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }
}
