/*
 * Shows a static information screen with an up button and an empty title. It also shows a
 * disclaimer whose embedded link can be tapped, and a button that opens a product web page in
 * another app.
 */
package com.brarono.pooplog.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.brarono.pooplog.R;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class RelistorActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so inflated views pass through its interceptors, as
        // the other activities here do.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_relistor);

        // back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // set title
        setTitle("");

        // clickable link to the prescribing information
        TextView relistorHtmlDisclaimer = findViewById(R.id.relistor_html_string);
        String htmlString = "Please <a href='https://shared.pharma-partner.example/globalassets/pi/product-pi.pdf?id=811664a'>click here</a> for full Prescribing Information for RELISTOR tablets and RELISTOR injection.";
        // Html.fromHtml turns the anchor into a clickable span. The LinkMovementMethod set next is
        // what makes a tap on that span open the link; without it the text would only look like a
        // link.
        relistorHtmlDisclaimer.setText(Html.fromHtml(htmlString));
        relistorHtmlDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.learn_more_relistor_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UTM-tagged product page
                Uri uri = Uri.parse("https://product-site.example?utm_campaign=campaign2022&utm_medium=article&utm_source=sample_app&utm_content=learnmore");
                // ACTION_VIEW with a web URI lets the system choose an app able to show the page.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The up arrow closes this screen; other items go to the superclass.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
