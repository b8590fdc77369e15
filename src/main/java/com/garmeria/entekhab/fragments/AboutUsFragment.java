/*
 * Shows a static about screen. onCreateView inflates the layout and keeps the three text views and
 * the chooser title; onViewCreated then fills the body, appends the installed version name and
 * makes the brand line open a web page through an app chooser.
 */
package com.garmeria.entekhab.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeria.entekhab.R;

public class AboutUsFragment extends Fragment implements View.OnClickListener {

    private TextView bodyView;
    private TextView brandView;
    private TextView versionView;
    private String chooserTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about_us, container, false);
        bodyView = root.findViewById(R.id.about_body);
        brandView = root.findViewById(R.id.about_brand);
        versionView = root.findViewById(R.id.about_version);
        chooserTitle = getResources().getString(R.string.choose_browser);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setBodyText();
        setVersionText();
        brandView.setOnClickListener(this);
    }

    /**
     * Appends to the text the version view already holds, so the layout text acts as a prefix: a
     * label "Version " with versionName "1.4" becomes "Version 1.4". Each call appends again. If
     * the package lookup fails, the line is hidden instead.
     */
    public void setVersionText() {
        try {
            PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = versionView.getText().toString() + pinfo.versionName;
            versionView.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            versionView.setVisibility(View.GONE);
        }
    }

    public void setBodyText() {
        bodyView.setText(R.string.about_body);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_brand:
                // The URI and the text/html type are set together, so the chooser offers apps that
                // can view web pages. chooserTitle was read in onCreateView.
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW);
                websiteIntent.setDataAndType(Uri.parse("http://agency.example"), "text/html");
                startActivity(Intent.createChooser(websiteIntent, chooserTitle));
        }
    }
}
