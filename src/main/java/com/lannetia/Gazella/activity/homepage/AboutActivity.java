/*
 * Builds an about screen that shows the installed app version right away, then asks the exchange
 * service for the current user's personal information. The reply arrives later in
 * callbackByExchange, which fills in the signature and register date. It also shows or hides a
 * second about text depending on the signature's first five characters. The return button only
 * finishes the activity.
 */
package com.lannetia.Gazella.activity.homepage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.exchange.android.engine.Uoi;
import com.exchange.android.engine.Uoo;
import com.juts.framework.exp.JException;
import com.juts.framework.vo.DataSet;
import com.juts.framework.vo.Row;
import com.lannetia.Gazella.exchange.ServicesBase;
import com.elvomex.newband.BaseActivity;
import com.elvomex.newband.GazelleApplication;
import com.elvomex.partner.R;

/*
 * 关于界面
 * */
public class AboutActivity extends BaseActivity {
    private TextView v_text;
    private TextView SN;
    private TextView aboutStr2;
    private TextView fwv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutactivity);
        SN = (TextView) findViewById(R.id.SN);
        fwv = (TextView) findViewById(R.id.fwv);
        v_text = (TextView) findViewById(R.id.v_text);
        // getVersion returns null when the package lookup throws, so the view can end up without a
        // version.
        v_text.setText(this.getVersion());
        View vw = getWindow().getDecorView();
        // aboutStr2 is looked up here because the callback later changes its visibility.
        aboutStr2 = (TextView) vw.findViewById(R.id.ab_str2);
        Log.e("", "=====00998===dd==" + aboutStr2);
        Log.e("", "=====00998===fwv==" + fwv);
        Log.e("", "=====00998===SN==" + SN);

        try {
            // Only sends the request; the views are filled later when the reply reaches
            // callbackByExchange. On JException the screen keeps just the version.
            queryPersonalInformation();
        } catch (JException e3) {
            e3.printStackTrace();
        }
        findViewById(R.id.returnBtn)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AboutActivity.this.finish();
                    }
                });
    }

    /**
     * Reads versionName for this app's own package name, with flags 0.
     */
    public String getVersion() {//取版本号
        String str = null;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            str = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    private void queryPersonalInformation() throws JException {//查询个人信息
        // This service name is what callbackByExchange compares against to pick the reply.
        Uoi uoi = new Uoi("queryPersonalInformation");
        uoi.set("user_id", GazelleApplication.USER_ID);
        ServicesBase.connectService(this, uoi, true);
    }

    @Override
    public void callbackByExchange(Uoi uoi, Uoo uoo) {
        // A null reply or one with iCode of zero or less leaves the screen as it is.
        if (uoo != null && uoo.iCode > 0) {
            if (uoi.sService.equals("queryPersonalInformation")) {
                try {
                    DataSet ds = uoo.getDataSet("ds");
                    // Every row writes to the same views, so the last row that carries a field
                    // decides what is shown.
                    for (int i = 0; i < ds.size(); i++) {
                        Row rs = (Row) ds.get(i);
                        if (rs.getString("signature") != null) {
                            ((TextView) findViewById(R.id.SN))
                                    .setText(rs.getString("signature"));
                            // For example, a signature starting with H1001 or H1003 makes
                            // aboutStr2 visible, and any other prefix hides it.
                            String fh = rs.getString("signature").substring(0,
                                    5);
                            if (fh.equals("H1001") || fh.equals("H1003")) {
                                aboutStr2.setVisibility(View.VISIBLE);
                            } else {
                                aboutStr2.setVisibility(View.GONE);
                            }
                        }

                        if (rs.getString("register_date") != null) {
                            // The register date is written only when the fwv view exists in the
                            // layout.
                            if ((TextView) findViewById(R.id.fwv) != null) {
                                ((TextView) findViewById(R.id.fwv))
                                        .setText(rs.getString("register_date"));
                            }
                        }
                    }
                } catch (JException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
